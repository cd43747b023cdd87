/*
 * Orders RankItems by descending score and breaks ties by the seeds' toString in reverse lexical
 * order, so equal scores still sort the same way every time.
 */
package name.cyvoria.appdialer.search;

import java.util.Comparator;

class RankComparator implements Comparator {

    final PiRank rank;

    RankComparator(PiRank piRank) {
        this.rank = piRank;
    }

    @Override
    public int compare(Object o1, Object o2) {
        PiRank.RankItem i1 = (PiRank.RankItem) o1;
        PiRank.RankItem i2 = (PiRank.RankItem) o2;

        int compareResult = Float.compare(i2.score, i1.score);
        if (compareResult == 0)
            compareResult = i2.seed.toString().compareTo(i1.seed.toString());
        return compareResult;
    }
}
