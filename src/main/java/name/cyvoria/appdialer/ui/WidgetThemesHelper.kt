/*
 * Resolves theme attributes to colours for each widget view id and applies them to RemoteViews: a
 * background colour for keys and a text colour for labels.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import android.graphics.Color
import android.view.ContextThemeWrapper
import android.widget.RemoteViews
import name.cyvoria.appdialer.pro.R

/**
 * Colours for the widget's views, taken from the app theme the user chose.
 */
class WidgetThemesHelper(context: Context) {

    /**
     * Starts from the light theme, then lets ThemeHelper apply the chosen theme to this wrapper.
     */
    private val themed = ContextThemeWrapper(context, R.style.App_LightTheme)
        .also { ThemeHelper.applyAppTheme(it) }

    fun themeColor(id: Int): Int {
        val attrs = themed.obtainStyledAttributes(intArrayOf(attrFor(id)))
        // Black when the theme doesn't resolve the attribute.
        val color = attrs.getColor(0, Color.BLACK)
        attrs.recycle()
        return color
    }

    /**
     * Buttons get the key background colour, labels their text colour.
     */
    fun applyTheme(views: RemoteViews, id: Int) {
        if (attrFor(id) == R.attr.widgetKeyColor) {
            views.setInt(id, "setBackgroundColor", themeColor(id))
        } else {
            views.setTextColor(id, themeColor(id))
        }
    }

    /**
     * Any id not listed, such as a number label, uses the number text colour.
     */
    private fun attrFor(id: Int) = when (id) {
        R.id.w_button, R.id.w_button_clear -> R.attr.widgetKeyColor
        R.id.lbl_en_chars -> R.attr.enLabelTextColor
        R.id.lbl_local_chars -> R.attr.localLabelTextColor
        else -> R.attr.numberTextColor
    }
}
