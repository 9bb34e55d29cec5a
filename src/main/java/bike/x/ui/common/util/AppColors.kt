package bike.x.ui.common.util

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

import bike.x.shared.resources.Colors

import org.koin.mp.KoinPlatform

/**
 * The colours the layouts paint with, taken from the app's [Colors].
 */
class AppColors(colors: Colors) {
    val primaryColor = colors.primary
    val onPrimaryColor = colors.onPrimary
    val backgroundColor = colors.background
    val surfaceColor = colors.surface
}

/**
 * The app colours; without a provider they come from the [Colors] in Koin.
 */
val LocalAppColors = staticCompositionLocalOf { AppColors(KoinPlatform.getKoin().get()) }

/**
 * An ARGB colour as a Compose colour.
 */
fun Int.composeThemedColor(): Color = Color(this)
