package name.cyvoria.appdialer.dictionary

import name.cyvoria.appdialer.search.Seed

/**
 * A seed with its genes. Dictionary.find answers grains that hold only the genes that matched.
 */
class Grain(val seed: Seed, val genes: Set<Gene>) {
    /**
     * The best-scoring gene, the one PiRank scores.
     */
    val matchedGene: Gene
        get() = genes.maxBy { it.score }
}
