/*
 * Resource helpers: read a fraction resource as a float, load the placeholder drawable against the
 * context's theme, and convert a drawable to a bitmap through BitmapUtils.
 */
package name.cyvoria.appdialer.Klib

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import name.cyvoria.appdialer.pro.R
import name.cyvoria.appdialer.util.BitmapUtils

fun Resources.getEdgeSpaceFraction(): Float
{
    val value = TypedValue()
    // resolveRefs is true so references are followed to the final value.
    getValue(R.fraction.qw_extra_space_along_edges, value, true)
    return value.float
}

fun Context.getThemedDrawable(): Drawable?
{
    return ResourcesCompat.getDrawable(resources, R.drawable.ic_ext_placeholder, theme)
}

fun Drawable.toBitmap(): Bitmap = BitmapUtils.toBitmap(this)
