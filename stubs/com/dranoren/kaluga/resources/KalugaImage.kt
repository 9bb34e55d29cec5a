// Stand-in for the kaluga library (com.dranoren.kaluga): images from the app's drawables, looked up
// by name, optionally tinted.
package com.dranoren.kaluga.resources

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.dranoren.kaluga.base.AndroidHost

/**
 * A drawable of the app, drawn in [tint] (an ARGB colour) when one is set.
 */
data class KalugaImage(@DrawableRes val drawableId: Int, @ColorInt val tint: Int? = null)

/**
 * The drawable named by this string (a resource name such as `bike_battery`), or [defaultValue]
 * when the app has none of that name.
 */
fun String.asImage(defaultValue: KalugaImage?): KalugaImage? {
    val application = AndroidHost.application
    val id = application.resources.getIdentifier(this, "drawable", application.packageName)
    return if (id != 0) KalugaImage(id) else defaultValue
}

/**
 * This image drawn in [color] (an ARGB colour): its shape kept, its colours replaced.
 */
fun KalugaImage.tinted(@ColorInt color: Int): KalugaImage = copy(tint = color)
