package name.cyvoria.appdialer.dictionary

/**
 * Maps every char of the key map values to the key it belongs to.
 */
fun <K> invertCharMap(keyMap: Map<K, CharArray>): Map<Char, K> =
        keyMap.flatMap { entry ->
            entry.value.map { Pair(it, entry.key) }
        }.toMap()
