/*
 * Holds read-only letter groups for numpad keys '2' to '9', one map per alphabet, and each map is
 * built only on its first access through lazy.
 */
package name.cyvoria.appdialer.ui

object NumpadRes {
    /**
     * These Cyrillic groups have four letters per key; numpadMapUk differs only at key '8', which
     * has two letters.
     */
    val numpadMapRu by lazy {
        mapOf(
            '2' to "АБВГ",
            '3' to "ДЕЖЗ",
            '4' to "ИЙКЛ",
            '5' to "МНОП",
            '6' to "РСТУ",
            '7' to "ФХЦЧ",
            '8' to "ШЩЪЫ",
            '9' to "ЬЭЮЯ"
        )
    }
    val numpadMapUk by lazy {
        mapOf(
            '2' to "АБВГ",
            '3' to "ДЕЖЗ",
            '4' to "ИЙКЛ",
            '5' to "МНОП",
            '6' to "РСТУ",
            '7' to "ФХЦЧ",
            '8' to "ШЩ",
            '9' to "ЬЭЮЯ"
        )
    }
    /**
     * Hebrew groups do not follow key order: key '3' holds the first letters of the alphabet and
     * key '2' the next ones, with final forms kept beside their base letters.
     */
    val numpadMapHe by lazy {
        mapOf(
            '2' to "דהו",
            '3' to "אבג",
            '4' to "מםנן",
            '5' to "יכךל",
            '6' to "זחט",
            '7' to "רשת",
            '8' to "צץק",
            '9' to "סעפף"
        )
    }
    /**
     * Letters in this map and numpadMapAr are separated by spaces, and those spaces are part of
     * the string values.
     */
    val numpadMapFa by lazy {
        mapOf(
            '2' to "ب پ ت ث",
            '3' to "ا آ إ أء",
            '4' to "س ش ص ض",
            '5' to "د ذ ر ز ژ",
            '6' to "ج چ ح خ",
            '7' to "ن و ه ی",
            '8' to "ف ق ک گ ل م",
            '9' to "ط ظ ع غ"
        )
    }

    val numpadMapAr by lazy {
        mapOf(
            '2' to "ج ح خ",
            '3' to "ا ب ت ث",
            '4' to "ط ظ ع غ",
            '5' to "س ش ص ض",
            '6' to "د ذ ر ز",
            '7' to "و ي ء ة",
            '8' to "م ن ه",
            '9' to "ف ق ك ل",
        )
    }
    /**
     * Three capital letters per key cover all 24 Greek letters in alphabetical order.
     */
    val numpadMapEl by lazy {
        mapOf(
            '2' to "ΑΒΓ",
            '3' to "ΔΕΖ",
            '4' to "ΗΘΙ",
            '5' to  "ΚΛΜ",
            '6' to "ΝΞΟ",
            '7' to "ΠΡΣ",
            '8' to "ΤΥΦ",
            '9' to "ΧΨΩ"
        )
    }
}
