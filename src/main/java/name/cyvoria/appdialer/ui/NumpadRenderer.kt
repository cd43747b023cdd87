/*
 * Labels and wires up the numpad buttons for a Numpad and attaches the key and clear listeners
 * inherited from BaseKeyboardRenderer. render pairs each entry of numpad.keys with the button id
 * at the same index in numpadButtonIds, so key order decides which button shows which key. Letter
 * labels come from numpad.letters and numpad.keyMapLocal, and digit text comes from
 * formatKeyLabel.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import name.cyvoria.appdialer.pro.R
import name.cyvoria.appdialer.util.AnimationHelper

class NumpadRenderer(private val numpad: Numpad) : BaseKeyboardRenderer() {

    /**
     * Call this only once per dialer: ViewStub.inflate replaces the stub, so on a second call
     * R.id.stub_numpad is no longer found and the cast fails.
     */
    override fun render(context: Context, dialer: Dialer) {
        val res = context.resources
        val font = FontManager.getInstance()

        // Inflate numpad
        val numpadView = (dialer.findViewById(R.id.stub_numpad) as ViewStub).inflate()
        val maxRippleRadiusButton = res.getDimensionPixelSize(R.dimen.maxRippleRadiusButton)

        // Clear button of the numpad
        val clearButton = numpadView.findViewById(R.id.btn_numpad_clear) as ViewGroup

        // idx indexes numpadButtonIds, which holds eight ids, so a ninth key would throw
        // ArrayIndexOutOfBoundsException.
        numpad.keys.forEachIndexed { idx, ch ->
            // 1. Create layout reference
            val btnLayout = numpadView.findViewById(numpadButtonIds[idx]) as ViewGroup
            val localCharsText = btnLayout.findViewById(R.id.lbl_local_chars) as TextView
            val latinCharsText = btnLayout.findViewById(R.id.lbl_en_chars) as TextView
            val numberLatinText = btnLayout.findViewById(R.id.lbl_number_en) as TextView
            val numberLocalText = btnLayout.findViewById(R.id.lbl_number_loc) as TextView

            // Either lookup may be null; a null Latin entry leaves latinCharsText empty, and a
            // null local entry takes the else branch below.
            val latinChars = numpad.letters[ch]
            val localChars = numpad.keyMapLocal[ch]

            // Exactly one of the two digit labels is visible afterwards, because the other is set
            // to GONE.
            fun setNumber(shownLabel: TextView, hiddenLabel: TextView) {
                shownLabel.text = formatKeyLabel(ch.toString())
                shownLabel.setTypeface(font.lightTypeface, Typeface.BOLD)
                shownLabel.visibility = View.VISIBLE
                hiddenLabel.visibility = View.GONE
            }
            // 2. Apply digits/chars
            if (localChars != null) {
                localCharsText.text = localChars
                localCharsText.visibility = View.VISIBLE
                latinCharsText.setTypeface(latinCharsText.typeface, Typeface.BOLD)
                setNumber(numberLocalText, numberLatinText)
            }
            else {
                setNumber(numberLatinText, numberLocalText)
            }
            latinCharsText.text = latinChars
            // The tag is the key as a one-character string, e.g. "5", and every button gets the
            // same listener objects.
            btnLayout.tag = ch.toString()

            // 3. Attach listeners
            btnLayout.setOnClickListener(keyClickListener)
            btnLayout.setOnLongClickListener(keyLongClickListener)
            btnLayout.isLongClickable = true
            // Each button background in the layout must be a RippleDrawable, or this cast throws
            // ClassCastException.
            val ripple = btnLayout.background as RippleDrawable
            AnimationHelper.setRippleMaxRadius(ripple, maxRippleRadiusButton)
        }

        // 4. Apply clear button listeners
        clearButton.setOnClickListener(clearClickListener)
        clearButton.setOnLongClickListener(clearLongClickListener)

        val lblClear = numpadView.findViewById(R.id.lbl_clear) as TextView
        lblClear.setTypeface(font.lightTypeface, Typeface.BOLD)
    }

    companion object {
        private val numpadButtonIds = arrayOf(
            R.id.btn_numpad_2,
            R.id.btn_numpad_3,
            R.id.btn_numpad_4,
            R.id.btn_numpad_5,
            R.id.btn_numpad_6,
            R.id.btn_numpad_7,
            R.id.btn_numpad_8,
            R.id.btn_numpad_9
        )
        /**
         * Returns the ids in key order, so index 0 is the button for the first numpad key.
         */
        fun getButtonIds() = numpadButtonIds
    }
}

fun formatKeyLabel(key: String): String {
    return when (key) {
        // Hair space between the two digits
        "2" -> "1\u200a${key}"
        "9" -> "${key}\u200a0"
        else -> key
    }
}
