/*
 * Persists the app set, history list, stats map and contact map under fixed Paper keys, logging
 * each size at debug level. init must run before any other call because it initialises Paper. Each
 * load falls back to an empty collection when its key is absent and returns a new mutable copy, so
 * callers can change the result without altering the collection Paper returned.
 */
package name.cyvoria.appdialer;

import android.content.Context;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.cyvoria.appdialer.util.Log;

public class Storage {

    private static Context appContext;

    public static void init(Context context) {
        // Keeping the application context stops the static field from holding a short-lived
        // context such as an activity.
        appContext = context.getApplicationContext();
        Paper.init(appContext);
    }

    public static void saveApps(Set data) {
        Paper.put("apps_cache", data);
        Log.debug("Save apps " + data.size());
    }

    @SuppressWarnings("unchecked")
    public static Set loadApps() {
        // Paper.get returns the given default for a missing key, and the raw stored type is not
        // checked, hence the suppressed warning.
        Set data = Paper.get("apps_cache", Collections.emptySet());
        Log.debug("Read apps " + data.size());
        return new HashSet(data);
    }

    public static void saveHistory(List data) {
        Paper.put("history", data);
        Log.debug("Save recent seeds " + data.size());
    }

    @SuppressWarnings("unchecked")
    public static List loadHistory() {
        List data = Paper.get("history", Collections.emptyList());
        Log.debug("Read history seeds " + data.size());
        return new ArrayList(data);
    }

    public static void saveStats(Map data) {
        Paper.put("stats", data);
        Log.debug("Save stats " + data.size());
    }

    @SuppressWarnings("unchecked")
    public static Map loadStats() {
        Map data = Paper.get("stats", Collections.emptyMap());
        Log.debug("Read stats " + data.size());
        return new HashMap(data);
    }

    public static void saveContacts(Map data) {
        Paper.put("contact_cache", data);
        Log.debug("Save contacts " + data.size());
    }

    @SuppressWarnings("unchecked")
    public static Map loadContacts() {
        Map data = Paper.get("contact_cache", Collections.emptyMap());
        Log.debug("Read contacts " + data.size());
        return new HashMap(data);
    }

    public static void clearContacts() {
        Paper.delete("contact_cache");
    }
}
