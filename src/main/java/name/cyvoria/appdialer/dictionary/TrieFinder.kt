/*
 * Turns text into key sequences for indexing, and walks the trie along the typed keys to collect
 * every text in the subtree that is reached.
 */
package name.cyvoria.appdialer.dictionary

/**
 * Finds the genes whose key sequence starts with the typed keys. keyMap lists the characters
 * each key types.
 */
open class TrieFinder(keyMap: Map<Char, CharArray>) {

    private val charToKey = invertCharMap(keyMap)

    /**
     * The keys that type text. The maps hold upper-case letters; a character no key types is left
     * out.
     */
    fun keysFor(text: String): String =
            text.mapNotNull { charToKey[it] ?: charToKey[it.uppercaseChar()] }.joinToString("")

    open fun findGenes(root: TrieNode, prefix: String): Set<String> {
        var node = root
        for (c in prefix) {
            // A key with no child ends the search with nothing; an empty prefix stays at the root
            // and returns every indexed text.
            node = node.children[c] ?: return emptySet()
        }
        return node.genes union node.childrenGenes
    }
}
