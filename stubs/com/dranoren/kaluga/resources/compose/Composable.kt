// Stand-in for the kaluga library (com.dranoren.kaluga): draws a KalugaImage in Compose.
package com.dranoren.kaluga.resources.compose

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource

import com.dranoren.kaluga.resources.KalugaImage

@Composable
fun KalugaImage.Composable(modifier: Modifier, contentDescription: String?) {
    Image(
        painter = painterResource(drawableId),
        contentDescription = contentDescription,
        modifier = modifier,
        colorFilter = tint?.let { ColorFilter.tint(Color(it)) },
    )
}
