/*
 * Describes the QWERTY keyboard: each key's characters, its neighbours and its label. It also
 * builds a dictionary whose finder gets both the key map and the neighbours; these are computed on
 * first use, when createDictionary runs.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import kotlin.math.abs
import name.cyvoria.appdialer.dictionary.Dictionary
import name.cyvoria.appdialer.dictionary.FuzzyTrieFinder
import name.cyvoria.appdialer.dictionary.Grain
import name.cyvoria.appdialer.widgets.IWidgetKeyboardRenderer
import name.cyvoria.appdialer.widgets.WidgetQwertyRenderer

/**
 * Three rows of letter keys. A key types its letter, the digit of its column in the top row, the
 * local letters of the additional language and accented letters.
 */
class Qwerty(val additionalLang: String) : IKeyboard {

    override val name: String = "Qwerty"

    /**
     * The comma is a key of the last row, so it counts in keys, lastKeys and neighbours.
     */
    private val rows = listOf("QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM,")

    /**
     * Keys in row order.
     */
    val keys: List<Char> = rows.flatMap { it.toList() }
    /**
     * Q, A and Z start the rows; P, L and the comma end them.
     */
    val firstKeys: Set<Char> = rows.map { it.first() }.toSet()
    val lastKeys: Set<Char> = rows.map { it.last() }.toSet()

    /**
     * Only ru and uk add local letters; any other language, the empty one included, adds none.
     */
    val keyMapLocal: Map<Char, String> = when (additionalLang) {
        "ru" -> QwertyRes.qwertyMapRu
        "uk" -> QwertyRes.qwertyMapUk
        else -> mapOf()
    }

    private val keyMap by lazy {
        // For example, Q types Q and 1, then its local and accented letters; a key outside the top
        // row has no digit.
        keys.associateWith {
            "$it${digitFor(it).orEmpty()}${keyMapLocal[it].orEmpty()}${QwertyRes.qwertyMapUmlauts[it].orEmpty()}"
                .toCharArray()
        }
    }

    /**
     * The keys touching a key: beside it in its row, and above or below it. Each row is shifted
     * half a key to the right of the one above, so a key touches two keys of a neighbouring row.
     */
    val neighbours: Map<Char, List<Char>> by lazy {
        // Column in half keys: the row's shift plus two per key.
        val places = rows.flatMapIndexed { row, letters ->
            letters.mapIndexed { i, key -> Triple(key, row, row + 2 * i) }
        }
        // In the same row two keys touch when they are two half keys apart, and in the next row
        // when they are one half key off. For M (row 2, column 14) that gives N and the comma at
        // columns 12 and 16, and J and K at columns 13 and 15 in the row above.
        places.associate { (key, row, column) ->
            key to places.filter { (_, r, c) -> abs(r - row) <= 1 && abs(r - row) + abs(c - column) == 2 }
                .map { it.first }
        }
    }

    override val renderer: BaseKeyboardRenderer = QwertyRenderer(this)

    override fun createWidgetRenderer(context: Context): IWidgetKeyboardRenderer {
        return WidgetQwertyRenderer(this, context)
    }

    override fun createDictionary(grains: List<Grain>): Dictionary {
        val finder = FuzzyTrieFinder(keyMap, neighbours.mapValues { it.value.toCharArray() })
        return Dictionary(grains, finder)
    }

    /**
     * The key's digit, its letter and its local letters, each in its own colour.
     */
    fun formatKey(key: Char, numberColor: Int, enColor: Int, localColor: Int): CharSequence {
        val label = SpannableStringBuilder()
        fun add(text: String?, color: Int) {
            if (text.isNullOrEmpty()) return
            // A space separates the parts, so W without local letters reads "2 W".
            if (label.isNotEmpty()) label.append(' ')
            label.append(text, ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        add(digitFor(key), numberColor)
        add(key.toString(), enColor)
        add(keyMapLocal[key], localColor)
        return label
    }

    /**
     * Top-row keys type the digits 1 to 9 and 0.
     */
    private fun digitFor(key: Char): String? {
        val column = rows[0].indexOf(key)
        // For example, P in column 9 types 0.
        return if (column < 0) null else "1234567890"[column].toString()
    }
}
