/*
 * Reorders each new result list so that results shown in the first three slots last time keep
 * those slots while they are still visible. State carries between calls. The first call after
 * construction or reset returns the results unchanged and only records their leading entries.
 */
package name.cyvoria.appdialer.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchResultRearranger {
    private List previousResults;
    private final int maxVisible = 3;

    public final void reset() {
        previousResults = null;
    }

    // Keeps results that were already visible at their previous positions
    public final List rearrange(List results) {
        List rearranged = new ArrayList(results);
        int visibleSize = rearranged.size() > maxVisible ? maxVisible : rearranged.size();
        if (previousResults == null) {
            rememberResults(rearranged, visibleSize);
            return rearranged;
        }

        // Swaps each remembered entry for the equal object from the new list, so the output holds
        // the new instances.
        for (int i = 0; i < previousResults.size(); i++) {
            int idx = rearranged.indexOf(previousResults.get(i));
            if (idx >= 0) {
                previousResults.set(i, rearranged.get(idx));
            }
        }

        // A remembered result keeps its slot only if it is still within the new visible range.
        // Example: previous [A,B,C] and new [B,D,A,E] keep A and B, free C's slot, and produce
        // [A,B,D,E].
        for (int i = 0; i < previousResults.size(); i++) {
            int idx = rearranged.indexOf(previousResults.get(i));
            if (idx < 0 || idx >= visibleSize) {
                previousResults.set(i, null);
            } else {
                rearranged.set(idx, null);
            }
        }

        Iterator it = rearranged.iterator();
        while (it.hasNext()) {
            if (it.next() == null) {
                it.remove();
            }
        }

        List reordered = new ArrayList();
        while (rearranged.size() > 0) {
            int idx = reordered.size();
            Object result = idx < previousResults.size() ? previousResults.get(idx) : null;
            if (result != null) {
                reordered.add(result);
                previousResults.set(idx, null);
            } else {
                reordered.add(rearranged.remove(0));
            }
        }
        // Remembered results whose slot lies past the end of the new results are appended; for
        // example, previous [A,B,C] and new [C] give [C].
        for (Object icon: previousResults) {
            if (icon != null) {
                reordered.add(icon);
            }
        }

        rememberResults(reordered, visibleSize);
        return reordered;
    }

    /**
     * Remembers at most three results, the first visibleSize of the list.
     */
    private void rememberResults(List rearranged, int visibleSize) {
        previousResults = new ArrayList(rearranged.subList(0, visibleSize));
    }
}
