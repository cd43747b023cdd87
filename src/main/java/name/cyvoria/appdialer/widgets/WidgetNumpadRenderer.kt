/*
 * Builds a widget's numeric keypad as RemoteViews and places it in the root's w_keyboard
 * container. render inflates the keypad and wires its clear button. For each id from
 * NumpadRenderer it then fills a button with its digit and letter labels, attaches a
 * SearchWidgetService PendingIntent carrying the digit, and themes it.
 */
package name.cyvoria.appdialer.widgets

import android.content.Context
import android.view.View
import android.widget.RemoteViews

import name.cyvoria.appdialer.pro.R
import name.cyvoria.appdialer.ui.Numpad
import name.cyvoria.appdialer.ui.NumpadRenderer
import name.cyvoria.appdialer.ui.WidgetThemesHelper
import name.cyvoria.appdialer.ui.formatKeyLabel

class WidgetNumpadRenderer(private val keyboard: Numpad, private val context: Context): IWidgetKeyboardRenderer {
    private val packageName: String = context.packageName
    private val themesHelper = WidgetThemesHelper(context)

    override fun render(root: RemoteViews) {
        val numpad = RemoteViews(packageName, R.layout.w_numpad)
        // Emptying the container first stops repeated renders on the same root from stacking
        // keypads.
        root.removeAllViews(R.id.w_keyboard)

        numpad.setOnClickPendingIntent(R.id.w_button_clear,
            SearchWidgetService.buttonPendingIntent(context, "button-clear"))
        themesHelper.applyTheme(numpad, R.id.w_button_clear)
        themesHelper.applyTheme(numpad, R.id.lbl_clear)

        // Each slot is emptied before refill, so it ends up holding exactly one button view.
        NumpadRenderer.getButtonIds().forEachIndexed {i, id ->
            numpad.removeAllViews(id)

            // Letter buttons start at digit 2
            val num = (i+2).toString()
            // Only the first character of num is looked up, and a null English result becomes an
            // empty label.
            val en = keyboard.lettersFor(num[0])
            val loc = keyboard.localLettersFor(num[0])

            val button = RemoteViews(packageName, R.layout.w_button)
            // Shows the digit in one label and hides the other one
            fun showNumber(shownId: Int, hiddenId: Int) {
                button.setTextViewText(shownId, formatKeyLabel(num))
                button.setViewVisibility(shownId, View.VISIBLE)
                button.setViewVisibility(hiddenId, View.GONE)
            }
            // Without local letters only the English row is filled and the digit goes to the en
            // label; with them both rows are set and the digit moves to the loc label.
            if (loc == null) {
                button.setTextViewText(R.id.lbl_en_chars, en ?: "")
                showNumber(R.id.lbl_number_en, R.id.lbl_number_loc)
            } else {
                button.setTextViewText(R.id.lbl_local_chars, loc)
                button.setViewVisibility(R.id.lbl_local_chars, View.VISIBLE)
                button.setTextViewText(R.id.lbl_en_chars, en ?: "")
                showNumber(R.id.lbl_number_loc, R.id.lbl_number_en)
            }
            // Tapping the first button sends "2" to the service.
            numpad.setOnClickPendingIntent(id,
                SearchWidgetService.buttonPendingIntent(context, num))
            themesHelper.applyTheme(button, R.id.lbl_number_loc)
            themesHelper.applyTheme(button, R.id.lbl_number_en)
            themesHelper.applyTheme(button, R.id.lbl_en_chars)
            themesHelper.applyTheme(button, R.id.lbl_local_chars)
            themesHelper.applyTheme(button, R.id.w_button)

            numpad.addView(id, button)
        }

        root.addView(R.id.w_keyboard, numpad)
    }
}
