/*
 * Common contract for drawing a widget keyboard into a host RemoteViews.
 */
package name.cyvoria.appdialer.widgets

import android.widget.RemoteViews

interface IWidgetKeyboardRenderer {
    fun render(root: RemoteViews)
}
