/*
 * Scores the grains that matched a query and returns them best first. A first pass looks up each
 * seed's usage stats, using a fresh zeroed Stats when none exist, and records the highest use
 * count. A second pass combines five terms into one float per item: normalized use count, recency,
 * gene score, a seed-type lift and an exact-match bonus. Finally the items are sorted with
 * RankComparator.
 */
package name.cyvoria.appdialer.search;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import name.cyvoria.appdialer.dictionary.Grain;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.dictionary.Gene;

public class PiRank {

    private final StatsManager statsManager;

    public PiRank(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    final List rank(Collection<Grain> grains, int queryLength) {

        List<RankItem> rankItems = new LinkedList<>();
        int maxUse = 0;
        for (Grain grain : grains) {
            Seed seed = grain.getSeed();
            RankItem rankItem = new RankItem(seed, grain.getMatchedGene());
            rankItem.stats = statsManager.getStats(seed);
            if (rankItem.stats == null)
                rankItem.stats = new Stats(seed);

            // The highest use count normalizes every item's count in the second pass.
            if(maxUse<rankItem.stats.mUseCount)
                maxUse = rankItem.stats.mUseCount;


            rankItems.add(rankItem);
        }

        for (RankItem rankItem : rankItems) {

            int geneScore = rankItem.gene.score;
            int useCount = rankItem.stats.mUseCount;

            long lastUsed = System.currentTimeMillis() - rankItem.stats.lastUseTimestamp;
            // Three days is 259,200,000 ms, which still fits in int arithmetic before widening to
            // long.
            long threeDays = 3 * 24 * 60 * 60 * 1000;

            int maxExtraLifting = 10;

            // Apps get a lift of 10 (normalized 1.0) and every other seed type gets 7 (0.7).
            int extraLifting = rankItem.seed instanceof App ? maxExtraLifting : 7;

            float geneScoreNorm = geneScore/100f;
            // The +1 keeps the ratio defined when maxUse is 0. Example: useCount 4 and maxUse 9
            // give 5/10 = 0.5.
            float useCountNorm = (useCount+1f)/(maxUse+1f);
            // Recency decays linearly to zero over three days; a use 36 hours ago gives 0.5. A
            // never-used seed has timestamp 0, so it falls past three days and scores 0.
            float lastUsedNorm = lastUsed>threeDays ? 0f : 1f - (float)lastUsed/(float)threeDays;
            float extraLiftNorm = extraLifting / (float)maxExtraLifting;


            // Counts as exact only when the gene scored 100 and its text is exactly as long as the
            // query.
            float isExact = (geneScore==100 &&
                    (rankItem.gene.text.length() == queryLength)) ? 1f : 0f;

            // Example: an app with the top use count, unused for a week, with an exact 100 match
            // gives 3 + 0 + 2 + 2 + 3 = 10.
            rankItem.score = useCountNorm * 3 + lastUsedNorm * 2 + geneScoreNorm * 2 +
                    extraLiftNorm*2 + isExact*3;


        }

        Collections.sort(rankItems, new RankComparator(this));

        return rankItems;

    }

    /**
     * Working record for one match: the seed, the gene that matched it, its stats and the computed
     * score.
     */
    static class RankItem {
        final Seed seed;
        final Gene gene;
        Stats stats;
        float score;

        public RankItem(Seed seed, Gene gene) {
            this.seed = seed;
            this.gene = gene;
        }
    }
}
