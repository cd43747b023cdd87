/*
 * Builds the on-screen QWERTY keyboard inside the dialer's numpad stub. One key view is created
 * per keyboard key, placed in one of three rows, labelled with theme colours and wired to the
 * shared click listener. Each key also gets a touch listener that highlights its neighbour keys
 * while it is held. The outer keys of each row are then widened with edge spacers, and the
 * settings and clear keys are added to the ends of the last row.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import name.cyvoria.appdialer.Klib.getEdgeSpaceFraction
import name.cyvoria.appdialer.Klib.firstChild
import name.cyvoria.appdialer.Klib.lastChild
import name.cyvoria.appdialer.Klib.setWeight
import name.cyvoria.appdialer.pro.R

class QwertyRenderer(private val keyboard: Qwerty) : BaseKeyboardRenderer() {
    /**
     * These are the three row containers, and the padding loop below indexes them as 0..2.
     */
    private val rowIds = arrayOf(R.id.keys_row1, R.id.keys_row2, R.id.keys_row3)

    override fun render(context: Context, dialer: Dialer) {
        val resources = context.resources
        val stub = dialer.findViewById<ViewStub>(R.id.stub_numpad)
        stub.layoutResource = R.layout.qwerty
        val layout = stub.inflate() as LinearLayout
        val inflater = LayoutInflater.from(context)
        val attrs = context.theme.obtainStyledAttributes(intArrayOf(
                R.attr.numberTextColor, R.attr.enLabelTextColor, R.attr.localLabelTextColor))
        // The indexes follow the order of the attribute array above, and red is used when the
        // theme defines none.
        val numberColor = attrs.getColor(0, Color.RED)
        val latin = attrs.getColor(1, Color.RED)
        val local = attrs.getColor(2, Color.RED)
        // The attributes must be recycled only after all three colours are read.
        attrs.recycle()

        val keyViews = hashMapOf<Char, View>()
        val rows = rowIds.map { layout.findViewById<LinearLayout>(it) }
        // Starts before the first row because a key listed in firstKeys moves to the next row
        // before it is added, so it opens a new row. The first key must be in firstKeys, or
        // rows[-1] throws.
        var row = -1
        keyboard.keys.forEach { key ->
            if (key in keyboard.firstKeys) row++
            val rowLayout = rows[row]
            val labelSpan = keyboard.formatKey(key, numberColor, latin, local)
            val keyHolder = inflater.inflate(R.layout.qw_key, rowLayout, false)
            val tv = keyHolder.findViewById<TextView>(R.id.qw_key_all)
            tv.text = labelSpan
            // The tag carries the key character as a one-character String.
            keyHolder.tag = key.toString()
            keyHolder.setOnClickListener(keyClickListener)
            rowLayout.addView(keyHolder)
            // If a key appears twice in keys, the later view replaces the earlier one here.
            keyViews[key] = keyHolder
        }

        // Neighbours without a key view are dropped, and keys left with no neighbours get no
        // entry, so the lookup below may be null.
        val neighbourViews = keyboard.neighbours
                .mapValues { (_, neighbours) -> neighbours.mapNotNull { keyViews[it] } }
                .filter { it.value.isNotEmpty() }
        // Highlight the neighbouring keys while a key is held down
        keyViews.forEach { (key, view) ->
            val neighbours = neighbourViews[key]
            // This per-key state makes isSelected change only on real press or release
            // transitions.
            var pressed = false
            view.setOnTouchListener { view, event ->
                val show = when(event.action) {
                    ACTION_DOWN -> true
                    ACTION_UP -> false
                    else -> view.isPressed
                }
                // Other actions follow the view's own pressed state, so the highlight clears once
                // the view stops being pressed.
                if (show != pressed) {
                    pressed = show
                    neighbours?.forEach { it.isSelected = pressed }
                }
                // Returning false leaves the event unconsumed, so the click listener still runs.
                false
            }
        }

        // Pad the outer keys of every row with extra space on the edges
        val edgeSpaceSize = resources.getEdgeSpaceFraction()
        for (row in 0..2) {
            val rowLayout = layout.findViewById<LinearLayout>(rowIds[row])
            // This runs before the settings and clear keys are added, so only the letter keys at
            // each row end get padded.
            val firstWrapper = rowLayout.firstChild as LinearLayout
            firstWrapper.setWeight(edgeSpaceSize)
            inflater.inflate(R.layout.qw_key_extra_space, firstWrapper, false).apply {
                // For example, with an edge fraction of 1.5 the wrapper weight is 1.5, the spacer
                // weight is 1/3 and the key weight is 2/3. The key keeps 2/3 of 1.5, so it is as
                // wide as an unpadded weight of 1.
                setWeight(1f - 1f / edgeSpaceSize)
            }.also {
                // Index 0 puts the spacer on the outer left, which leaves the key as the last
                // child.
                firstWrapper.addView(it, 0)
            }
            firstWrapper.lastChild.setWeight(1f / edgeSpaceSize)

            val lastWrapper = rowLayout.lastChild as LinearLayout
            inflater.inflate(R.layout.qw_key_extra_space, lastWrapper, false).apply {
                setWeight(1f - 1f / edgeSpaceSize)
            }.also {
                // Appending puts the spacer on the outer right, which leaves the key as the first
                // child.
                lastWrapper.addView(it)
            }
            lastWrapper.setWeight(edgeSpaceSize)
            lastWrapper.firstChild.setWeight(1f / edgeSpaceSize)
        }

        val lastRow = rows.last()
        val settingsLayout = inflater.inflate(R.layout.qw_key_settings, lastRow, false)
        val clearLayout = inflater.inflate(R.layout.qw_key_clear, lastRow, false)

        // The settings key goes at the start and the clear key at the end, both after the padding
        // step.
        lastRow.addView(settingsLayout, 0)
        lastRow.addView(clearLayout)

        settingsLayout.setOnLongClickListener(clearLongClickListener)
        clearLayout.setOnClickListener(clearClickListener)
    }
}
