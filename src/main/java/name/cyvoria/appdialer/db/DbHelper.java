/*
 * Persists and restores the app list, recent search seeds, per-seed stats and contacts as named
 * entries in one PaperDb store, through a single process-wide instance. Every save and read goes
 * through getPaperDb, which opens the store on first use, and each method logs the item count.
 */
package name.cyvoria.appdialer.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.search.Stats;
import name.cyvoria.appdialer.util.Log;

public class DbHelper {

    /**
     * The context is fixed when this class is first initialized, so AppDialerApp.getInstance()
     * must already return a usable value by then.
     */
    public static final DbHelper instance = new DbHelper(AppDialerApp.getInstance());

    private volatile PaperDb db;
    private final Context context;

    private DbHelper(Context context) {
        this.context = context;
    }

    public void saveApps(Collection apps) {
        getPaperDb().write("apps_cache", apps);
        Log.debug("Save apps " + apps.size());
    }

    public Set loadApps() {
        List appsList = getPaperDb().read("apps_cache");
        Log.debug("Read apps " + appsList.size());
        // Copying into a HashSet drops apps that compare equal, so three stored items with two
        // equal yield a set of two.
        return new HashSet(appsList);
    }

    public void saveRecentSeeds(List seeds) {
        ArrayList toSave = new ArrayList(seeds);
        getPaperDb().write("history", toSave);
        Log.debug("Save recent seeds " + seeds.size());
    }

    public List readHistorySeeds() {
        List seedList = getPaperDb().read("history");
        Log.debug("Read history seeds " + seedList.size());
        return new ArrayList(seedList);
    }

    public void saveStats(Map stats) {
        // Only the values are stored; readStats rebuilds the keys from each Stats.seedHash, so map
        // keys that differ from it are lost.
        ArrayList statsList = new ArrayList(stats.values());
        getPaperDb().write("stats", statsList);
        Log.debug("Save stats " + statsList.size());
    }

    public Map readStats() {
        List statsList = getPaperDb().read("stats");
        HashMap statsMap = new HashMap(statsList.size());
        // A later entry with the same seedHash replaces an earlier one.
        for (Stats stats : (List<Stats>) statsList) {
            statsMap.put(stats.seedHash, stats);
        }
        Log.debug("Read stats " + statsList.size());
        return statsMap;
    }

    public void saveContacts(Collection contacts) {
        getPaperDb().write("contact_cache", contacts);
        Log.debug("Save contacts " + contacts.size());
    }

    public List readContacts() {
        List contacts = getPaperDb().read("contact_cache");
        Log.debug("Read contacts " + contacts.size());
        return contacts;
    }

    /**
     * Synchronized so that concurrent first calls create only one PaperDb.
     */
    private synchronized PaperDb getPaperDb() {
        if (db == null) {
            db = new PaperDb(context);
        }
        return db;
    }

}
