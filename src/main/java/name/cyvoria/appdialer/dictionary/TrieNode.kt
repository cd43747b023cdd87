/*
 * Node of the key trie; childrenGenes spares a prefix lookup any walk through the subtree below.
 */
package name.cyvoria.appdialer.dictionary

/**
 * One key of a key sequence: genes end here, childrenGenes end further down.
 */
class TrieNode {
    val children = HashMap<Char, TrieNode>()
    val genes = HashSet<String>()
    val childrenGenes = HashSet<String>()
}
