/*
 * Holds lazily built tables that map a Latin key character to the extra letters shown on that key.
 */
package name.cyvoria.appdialer.ui

object QwertyRes {
    val qwertyMapRu: Map<Char, String> by lazy {
        mapOf('Q' to "Й", 'W' to "Ц", 'E' to "У", 'R' to "К", 'T' to "Е",
            'Y' to "Н", 'U' to "Г", 'I' to "Ш", 'O' to "З", 'P' to "Х",
            'A' to "Ф", 'S' to "Ы", 'D' to "В", 'F' to "А", 'G' to "П",
            'H' to "Р", 'J' to "О", 'K' to "Л", 'L' to "ДЖ", 'Z' to "Я",
            'X' to "Ч", 'C' to "С", 'V' to "М", 'B' to "И", 'N' to "Т",
            'M' to "Ь", ',' to "БЮ"
        )
    }

    /**
     * This copies the Russian table and changes only S, so reading it first builds qwertyMapRu.
     */
    val qwertyMapUk: Map<Char, String> by lazy {
        qwertyMapRu.mapValues { (key, value) ->
            if (key == 'S') "ІЇ" else value
        }
    }

    /**
     * Only the listed letters have entries, and a lookup for any other key returns null.
     */
    val qwertyMapUmlauts: Map<Char, String> by lazy {
        mapOf('E' to "ÉÈÊĚ", 'R' to "ŘŔ", 'T' to "ŤŢЭ", 'Y' to "Ý", 'U' to "ÛÚÜÙŮ",
            'I' to "ÌÎÍIİЩ", 'O' to "ÕØÔÒÓÖ", 'A' to "ÀÁÄÆÂÃÅ",
            'S' to "ŞŠŚß", 'D' to "ĐĎ", 'G' to "Ğ", 'L' to "ŁĽĹ", 'Z' to "ŽŹŻ", 'C' to "ÇČĆ", 'N' to "ÑŇŃ"
        )
    }
}
