/*
 * Three card composables share the large corner radius and the theme's surface colour. RoundedCard
 * raises the card with a shadow. NonElevatedRoundedCard keeps it flat and lets callers swap the
 * colour and shape. OverlayCard pins a RoundedCard to the bottom of the screen and stacks its
 * content in a padded, evenly spaced column.
 */
package bike.x.ui.common.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor

/**
 * A raised card with rounded corners on the surface colour.
 */
@Composable
fun RoundedCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The 4 dp elevation gives the shadow that sets this card apart from NonElevatedRoundedCard,
    // which passes 0 dp.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
        backgroundColor = LocalAppColors.current.surfaceColor.composeThemedColor(),
        elevation = 4.dp,
        content = content,
    )
}

/**
 * A card at the bottom of the screen over the home content, its [content] in a padded column.
 */
@Composable
fun OverlayCard(content: @Composable ColumnScope.() -> Unit) {
    // Filling the screen and aligning to BottomCenter keeps the card against the bottom edge
    // whatever its height.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The outer padding leaves a medium gap between the card and the screen edges.
        RoundedCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LayoutConstants.paddingMedium.dp),
        ) {
            // The content is a ColumnScope lambda, so callers' children stack vertically with a
            // medium gap between each pair.
            Column(
                modifier = Modifier.padding(LayoutConstants.paddingLarge.dp),
                verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingMedium.dp),
                content = content,
            )
        }
    }
}

/**
 * A flat card with rounded corners.
 */
@Composable
fun NonElevatedRoundedCard(
    modifier: Modifier = Modifier,
    color: Color = LocalAppColors.current.surfaceColor.composeThemedColor(),
    shape: Shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
    content: @Composable () -> Unit,
) {
    // Zero elevation draws no shadow; only the colour and shape mark the card's edge.
    Card(
        modifier = modifier,
        shape = shape,
        backgroundColor = color,
        elevation = 0.dp,
        content = content,
    )
}
