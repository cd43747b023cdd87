/*
 * Lays out a widget QWERTY keyboard in three RemoteViews rows and inserts it into the root's
 * w_keyboard container. Keys are walked in keyboard order, and membership in firstKeys or lastKeys
 * picks the row and the edge layouts. Each key gets styled text from formatKey and a PendingIntent
 * carrying its character, and a clear key is appended at the end.
 */
package name.cyvoria.appdialer.widgets

import android.content.Context
import android.widget.RemoteViews

import name.cyvoria.appdialer.pro.R
import name.cyvoria.appdialer.ui.Qwerty
import name.cyvoria.appdialer.ui.WidgetThemesHelper

class WidgetQwertyRenderer(private val keyboard: Qwerty, private val context: Context) : IWidgetKeyboardRenderer {
    private val packageName: String = context.packageName
    private val themesHelper = WidgetThemesHelper(context)

    override fun render(root: RemoteViews) {
        val qwerty = RemoteViews(packageName, R.layout.qwerty)
        root.removeAllViews(R.id.w_keyboard)
        val keysRows =
            intArrayOf(
                R.id.keys_row1,
                R.id.keys_row2,
                R.id.keys_row3
            )
        for (row in keysRows) {
            qwerty.removeAllViews(row)
        }

        // Theme colors are looked up once and reused for every key's formatted label.
        val numberColor = themesHelper.themeColor(R.id.lbl_number_en)
        val enColor = themesHelper.themeColor(R.id.lbl_en_chars)
        val localColor = themesHelper.themeColor(R.id.lbl_local_chars)

        // Each first key of a row moves on to the next row
        var row = -1
        for (c in keyboard.keys) {
            val first = keyboard.firstKeys.contains(c)
            val last = keyboard.lastKeys.contains(c)
            // Because row starts at -1, keys must begin with a first key and contain at most three
            // first keys, or keysRows indexing fails.
            if (first) row += 1
            val parent = keysRows[row]
            // A key in both firstKeys and lastKeys gets the first-key layout.
            val layout = if (first) R.layout.w_qw_key_first
                else if (last) R.layout.w_qw_key_last
                else R.layout.w_qw_key

            val key = keyboard.formatKey(c, numberColor, enColor, localColor)

            val keyView = RemoteViews(packageName, layout)
            keyView.setTextViewText(R.id.qw_key_all, key)

            keyView.setOnClickPendingIntent(R.id.w_button,
                SearchWidgetService.buttonPendingIntent(context, c.toString()))
            themesHelper.applyTheme(keyView, R.id.w_button)

            qwerty.addView(parent, keyView)
        }

        val clearKeyView = RemoteViews(packageName, R.layout.w_qw_key_clear)
        clearKeyView.setOnClickPendingIntent(R.id.w_button_clear,
            SearchWidgetService.buttonPendingIntent(context, "button-clear"))
        themesHelper.applyTheme(clearKeyView, R.id.w_button_clear)
        themesHelper.applyTheme(clearKeyView, R.id.w_button_backspace)
        // The clear key comes after every character key, at the end of the third row.
        qwerty.addView(keysRows.last(), clearKeyView)

        root.addView(R.id.w_keyboard, qwerty)
    }
}
