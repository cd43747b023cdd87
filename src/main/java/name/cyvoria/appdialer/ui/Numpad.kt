/*
 * Phone-style numpad where digits 2–9 map to Latin, accented and optional locale letters, and that
 * key map feeds a trie-based dictionary. The locale table is picked from additionalLang and merged
 * lazily when the first dictionary is built.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import android.content.res.Resources
import name.cyvoria.appdialer.Klib.appendIfNotNull
import name.cyvoria.appdialer.dictionary.Dictionary
import name.cyvoria.appdialer.dictionary.TrieFinder
import name.cyvoria.appdialer.dictionary.Grain
import name.cyvoria.appdialer.widgets.IWidgetKeyboardRenderer
import name.cyvoria.appdialer.widgets.WidgetNumpadRenderer

class Numpad(
    private val resources: Resources,
    val additionalLang: String
) : IKeyboard {

    override val name: String = "Numpad"

    val keys = arrayOf('2', '3', '4', '5', '6', '7', '8', '9')

    val letters = mapOf(
            '2' to "ABC",
            '3' to "DEF",
            '4' to "GHI",
            '5' to "JKL",
            '6' to "MNO",
            '7' to "PQRS",
            '8' to "TUV",
            '9' to "WXYZ"
    )

    val extraLetters = mapOf(
            '2' to "1ÀÁÂÃÄÅĂĄΆČÇĆ",
            '3' to "ÐĎÊÈÉËĖĘĚΈ",
            '4' to "ĞΉIÎÌÍÏİΊΪΐ",
            '5' to "ŁĽĹ",
            '6' to "ŇÑŃŌØÖÕÔÒÓΌ",
            '7' to "ŘßŚŞŠȘ",
            '8' to "ŤȚŰŮÛÙÚÜΎΫΰ",
            '9' to "0ÝŹŻŽΏ"
    )

    /**
     * Each key's chars are the digit, then its Latin and extra letters, then the locale letters
     * via appendIfNotNull; for '5' with no locale entry the array starts "5JKLŁ".
     */
    private val keyMap by lazy {
        keys.associateWith {
            "$it${letters[it]}${extraLetters[it]}"
                .appendIfNotNull(keyMapLocal[it])
                .toCharArray()
        }
    }

    /**
     * Unknown languages get an empty map, which leaves only the built-in letters; "he" and "iw"
     * are both Hebrew codes.
     */
    val keyMapLocal by lazy {
        when (additionalLang) {
            "el" -> NumpadRes.numpadMapEl
            "ru" -> NumpadRes.numpadMapRu
            "uk" -> NumpadRes.numpadMapUk
            "ar" -> NumpadRes.numpadMapAr
            "he", "iw" -> NumpadRes.numpadMapHe
            "fa" -> NumpadRes.numpadMapFa
            else -> mapOf<Char, String>()
        }
    }

    override val renderer: BaseKeyboardRenderer = NumpadRenderer(
            this
    )

    override fun createWidgetRenderer(context: Context): IWidgetKeyboardRenderer {
        return WidgetNumpadRenderer(this, context)
    }

    override fun createDictionary(grains: List<Grain>): Dictionary {
        val finder = TrieFinder(keyMap)
        return Dictionary(grains, finder)
    }

    /**
     * Gives only the base Latin letters, without the digit or the extras, and null for keys
     * outside 2–9.
     */
    fun lettersFor(c: Char): String? {
        return letters[c]
    }

    /**
     * Null when the language has no table or its table has no entry for this key.
     */
    fun localLettersFor(c: Char): String? {
        return keyMapLocal[c]
    }
}
