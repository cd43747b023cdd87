package name.cyvoria.appdialer.dictionary

// Inverts the key map: every character listed for a key maps back to that key
public fun <K> buildCharToKeyMap(keyMap: Map<K, CharArray>): Map<Char, K> {
  val map = HashMap<Char, K>()
  for (entry in keyMap.entries) {
    val cs = entry.value
    for (i in cs.indices) {
      val ch = cs[i]
      val key = entry.key
      // A character listed under several keys maps to the last one iterated.
      map.put(ch, key)
    }
  }
  return map
}
