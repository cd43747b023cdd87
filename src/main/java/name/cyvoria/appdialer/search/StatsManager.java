/*
 * Keeps the most-recently-used seed list and per-seed usage Stats keyed by hashCode, saving both
 * through Storage after changes. load reads the stored history and stats. When the history is
 * empty it imports from the older DbHelper store. If that is empty as well, it fills the recent
 * list with up to twenty seeds from the given index. recordUse moves a seed to the front and bumps
 * its stats. applyIndexChange and resetStaleActions keep the recent list and stats in step with
 * the index.
 */
package name.cyvoria.appdialer.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.cyvoria.appdialer.Storage;
import name.cyvoria.appdialer.db.DbHelper;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Extra;
import name.cyvoria.appdialer.search.contacts.Contact;

public class StatsManager {

    private List recentSeeds = new ArrayList<>();
    private Map statsByHash = new HashMap<>();

    public final void load(Set<Seed> index) {
        recentSeeds = Storage.loadHistory();
        statsByHash = Storage.loadStats();

        // Migration runs only when no stored history came back.
        if (isRecentEmpty()) {
            migrateOldDb(index);
        }
    }

    private synchronized boolean isRecentEmpty() {
        return recentSeeds.isEmpty();
    }

    private synchronized void migrateOldDb(Set<Seed> index) {
        List seeds = DbHelper.instance.readHistorySeeds();
        Map stats = DbHelper.instance.readStats();
        recentSeeds.addAll(seeds);
        statsByHash.putAll(stats);
        // A migration counts if either history or stats came from the old store; both are then
        // written to Storage so the next load finds them.
        boolean migrated = !recentSeeds.isEmpty() || !statsByHash.isEmpty();
        if (migrated) {
            Storage.saveHistory(recentSeeds);
            Storage.saveStats(statsByHash);
        }

        if (migrated)
            return;
        // Fallback when neither store has anything: the index set is copied into a list, and up to
        // its first twenty seeds, in set iteration order, become the recent list.
        List<Seed> seedsClone = new ArrayList(index);
        recentSeeds.addAll(truncate(seedsClone));
        Storage.saveHistory(recentSeeds);
    }

    public final void recordUse(Action action, Seed seed, Extra extra) {
        // markRecent and updateStats each take the lock separately, so another thread can run
        // between the two steps.
        markRecent(seed);
        updateStats(action, seed, extra);
    }

    /**
     * The stats of every seed used so far, keyed by seed hash.
     */
    public final synchronized Map getEntries() {
        // Returns the internal map itself, so callers see later updates.
        return statsByHash;
    }

    public final synchronized Stats getStats(Seed seed) {
        // Returns null for a seed that has never been used.
        return (Stats) statsByHash.get(seed.hashCode());
    }

    public final synchronized void markRecent(Seed seed) {
        // Removing first and then inserting at 0 moves an existing seed to the front without
        // duplicating it.
        if(recentSeeds.contains(seed))
            recentSeeds.remove(seed);
        recentSeeds.add(0, seed);
        // Only the first twenty entries are saved; the in-memory list itself is not shortened.
        Storage.saveHistory(truncate(recentSeeds));
    }

    private synchronized void updateStats(Action action, Seed seed, Extra extra) {
        int hash = seed.hashCode();

        Stats target = (Stats) statsByHash.get(hash);
        if (target == null) {
            target = new Stats(seed);
            statsByHash.put(target.seedHash, target);
        }

        target.mUseCount++;
        target.lastUseTimestamp = System.currentTimeMillis();

        // DEFAULT launches leave the remembered non-default action and extra untouched.
        if (action != Action.DEFAULT) {
            target.mLastUsedAction = action;
            target.mLastUsedExtra = extra;
        }

        Storage.saveStats(statsByHash);
    }

    /**
     * Returns a view of the first min(size, 20) entries: 25 items give indices 0 to 19, and 5
     * items give all 5.
     */
    private static List truncate(List src) {
        int toIndex = 20;
        if (src.size() <= toIndex)
            toIndex = src.size();
        return src.subList(0, toIndex);
    }

    public final synchronized List getRecentSeeds() {
        // Returns the internal list itself, not a snapshot.
        return recentSeeds;
    }


    /**
     * Applies added, removed and updated seeds to the recent list.
     */
    public final synchronized void applyIndexChange(Set<Seed> added, Set<Seed> removed,
                                                    Collection<Seed> updated) {
        for (Seed seed : removed) {
            recentSeeds.remove(seed);
        }


        // New non-contact seeds are each pushed to the front, so the last one iterated ends up
        // first.
        for (Seed seed : added) {
            if(seed instanceof Contact) {
                continue; // a new contact doesn't enter the recent list
            }

            if (recentSeeds.contains(seed))
                recentSeeds.remove(seed);
            recentSeeds.add(0, seed);
        }

        // Updated seeds replace their equal entry in place and keep their position; seeds not in
        // the list are ignored.
        for (Seed seed : updated) {
            int index = recentSeeds.indexOf(seed);
            if(index >= 0)
                recentSeeds.set(index, seed);
        }

        Storage.saveHistory(recentSeeds);

    }

    public final synchronized void resetStaleActions(Collection<Seed> present) {
        boolean changed = false;
        for (Seed seed : present) {
            Stats stats = (Stats) statsByHash.get(seed.hashCode());
            if (stats == null)
                continue;

            Action lastUsedAction = stats.mLastUsedAction;
            // For CALL or SMS the seed is cast to Contact, so seeds with these actions must be
            // contacts with a non-null extra. The remembered action is dropped when its number is
            // no longer among the contact's numbers.
            if(lastUsedAction == Action.CALL || lastUsedAction == Action.SMS) {
                if(!((Contact)seed).getPhoneNumbersCopy().contains(stats.mLastUsedExtra.mExtra)) {
                    stats.mLastUsedAction = null;
                    stats.mLastUsedExtra = null;
                    changed = true;
                }
            }
        }

        // Stats are saved only when at least one action was reset.
        if(changed)
            Storage.saveStats(statsByHash);
    }

}
