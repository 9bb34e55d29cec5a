package bike.x.ui.common.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dranoren.kaluga.resources.KalugaImage
import com.dranoren.kaluga.resources.compose.Composable

/**
 * Draws the [imageLayers] on top of each other, the first one at the bottom.
 */
@Composable
fun OnboardingImage(
    imageLayers: List<KalugaImage>,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.size(160.dp)) {
        imageLayers.forEach {
            it.Composable(modifier = Modifier.fillMaxSize(), contentDescription = null)
        }
    }
}
