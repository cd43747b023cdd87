package name.cyvoria.appdialer.dictionary

/**
 * Trie-based finder with similar characters support.
 * Two words are equal if their letters are pairwise equal,
 * equality means char equality or char similarity.
 */
class FuzzyTrieFinder(keyMap: Map<Char, CharArray>,
                      private val keyToFuzzyCharMap: Map<Char, CharArray>)
    : TrieFinder(keyMap) {

    /**
     * Walks the prefix one char at a time, keeping every node reached by the exact char or any
     * similar char.
     */
    override fun findGenes(root: TrieNode, prefix: String): Set<String> {
        var nodes = listOf(root)
        prefix.toCharArray().forEach { c ->
            val nextNodes = mutableListOf<TrieNode>()
            nodes.forEach { node ->
                val exactNode = node.children[c]
                if (exactNode != null) {
                    nextNodes += exactNode
                }
                val fuzzyNodes = keyToFuzzyCharMap[c]
                        ?.map { node.children[it] }?.filterNotNull()
                if (fuzzyNodes != null) {
                    nextNodes.addAll(fuzzyNodes)
                }
            }
            // No node matches this char, so no word can have the prefix; stop early.
            if (nextNodes.isEmpty()) {
                return emptySet()
            }
            nodes = nextNodes
        }
        // Genes of all matched nodes and their subtrees; an empty prefix yields everything under
        // root.
        return nodes
                .flatMap { node -> node.genes union node.childrenGenes }
                .toSet()
    }
}
