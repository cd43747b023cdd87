/*
 * Callback for index changes: either an incremental diff of added, removed and updated seeds, or a
 * full reset.
 */
package name.cyvoria.appdialer.search;

import java.util.Collection;
import java.util.Set;

public interface OnIndexChangeListener {
    void onIndexUpdated(Set<Seed> addedSet, Set<Seed> removedSet, Collection<Seed> updatedSet);
    void onIndexReset();
}
