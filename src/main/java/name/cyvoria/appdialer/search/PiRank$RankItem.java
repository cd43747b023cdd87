package name.cyvoria.appdialer.search;

import name.cyvoria.appdialer.dictionary.Gene;

/**
 * One search hit. stats and score are filled in by PiRank.rank.
 */
class PiRank$RankItem {
    final Seed seed;
    final Gene gene;
    Stats stats;
    float score;

    public PiRank$RankItem(Seed seed, Gene gene) {
        this.seed = seed;
        this.gene = gene;
    }
}
