/*
 * Builds the search index once, in the constructor, from every gene of every grain. A query walks
 * the trie through the finder, and the matched texts are mapped back to the seeds that carry them.
 */
package name.cyvoria.appdialer.dictionary

import name.cyvoria.appdialer.search.Seed

/**
 * The search index: each gene's text, turned into keys by the finder, in a trie of key sequences.
 */
class Dictionary(grains: List<Grain>, private val finder: TrieFinder) {

    private val root = TrieNode()
    /**
     * Several seeds can share one text, so each text keeps every seed and gene pair that carries
     * it.
     */
    private val hitsByText = HashMap<String, MutableList<Pair<Seed, Gene>>>()

    init {
        for (grain in grains) {
            for (gene in grain.genes) {
                hitsByText.getOrPut(gene.text) { mutableListOf() } += grain.seed to gene
                var node = root
                for (key in finder.keysFor(gene.text)) {
                    // Each node passed on the way down records the text, root included; a text
                    // with no typable character ends at the root itself.
                    node.childrenGenes += gene.text
                    node = node.children.getOrPut(key) { TrieNode() }
                }
                node.genes += gene.text
            }
        }
    }

    /**
     * One grain per seed that has a gene matching the query, holding those genes.
     */
    fun find(query: String): Collection<Grain> {
        // Keeps seeds in the order in which they first match.
        val matched = LinkedHashMap<Seed, MutableSet<Gene>>()
        for (text in finder.findGenes(root, query)) {
            for ((seed, gene) in hitsByText[text].orEmpty()) {
                matched.getOrPut(seed) { HashSet() } += gene
            }
        }
        return matched.map { (seed, genes) -> Grain(seed, genes) }
    }
}
