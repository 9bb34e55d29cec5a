// Stand-in for compose-markdown's MarkdownText (served only from JitPack, which can't be had here):
// renders Markdown with Markwon into a TextView inside Compose.
package dev.jeziellago.compose.markdowntext

import android.widget.TextView

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import io.noties.markwon.Markwon

@Composable
fun MarkdownText(markdown: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val markwon = remember(context) { Markwon.create(context) }
    AndroidView(
        factory = { TextView(it) },
        modifier = modifier,
        update = { markwon.setMarkdown(it, markdown) },
    )
}
