/*
 * Covers how StatsManager keeps and restores usage: history and stats surviving a restart,
 * recent-list updates when the index changes, and migration from the old database on first run.
 * The first test records uses through the shared engine, then re-runs the application's onCreate
 * to get a new engine. The others build a StatsManager directly and read back what Storage saved.
 * Storage and DbHelper.instance are shared by all tests, so each test sets or clears what it
 * reads.
 */
package name.cyvoria.appdialer.search;

import static name.cyvoria.appdialer.Start.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.Storage;
import name.cyvoria.appdialer.db.DbHelper;
import name.cyvoria.appdialer.extension.ExtAction;
import name.cyvoria.appdialer.extension.ExtIntent;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Extra;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.search.contacts.ContactId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class StatsManagerTest {

    /**
     * Seeds are compared by their toString, which the assertions on "Clock" and "D" expect to be
     * the label.
     */
    private static List<String> labels(Iterable<?> seeds) {
        List<String> labels = new ArrayList<>();
        for (Object seed : seeds) {
            labels.add(seed.toString());
        }
        return labels;
    }

    private static App app(String name) {
        // The package is derived from the name, so two calls with the same name give Apps that the
        // migration test expects to compare equal.
        return new App(name, "com.example." + name.toLowerCase(), "Main");
    }

    /**
     * The second start uses the stored apps (5 or more), history and stats, then refreshes the
     * apps with the packages changed since.
     */
    @Test
    public void secondStartReadsAppsHistoryAndStatsBack() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        Engine engine = AppDialerApp.getEngine();
        engine.awaitLaunch();
        App whatsApp = new App("WhatsApp", "com.example.whatsapp", "com.example.whatsapp.Main");
        Contact anna = new Contact(new ContactId("key1", 1), "Anna");
        ExtAction like = new ExtAction("ext", "like", "Like", new ExtIntent("pkg", "Activity"), null);
        // One launch, one SMS with an extra, and one extension action marked recent give three
        // kinds of seed to read back.
        engine.getStatsManager().recordUse(Action.LAUNCH, whatsApp, null);
        engine.getStatsManager().recordUse(Action.SMS, anna, new Extra("111"));
        engine.getStatsManager().markRecent(like);
        // Notes and Clock are installed after the first start, but only Clock is reported as a
        // changed package.
        HostApp.installApp(application, "Notes", "com.example.notes", "com.example.notes.Main");
        HostApp.installApp(application, "Clock", "com.example.clock", "com.example.clock.Main");
        shadowOf(application.getPackageManager()).addChangedPackage(0, "com.example.clock");

        // Running onCreate again creates a new engine, fetched below, which has to load what was
        // stored.
        application.onCreate();
        engine = AppDialerApp.getEngine();
        engine.awaitLaunch();
        // Up to 2000 rounds of idle(10) and a 10 ms sleep wait for the refresh to add Clock. The
        // loop itself never fails; the asserts after it do.
        for (int i = 0; i < 2000 && !labels(engine.getAppManager().getApps()).contains("Clock"); i++) {
            idle(10);
            Thread.sleep(10);
        }
        List<String> apps = labels(engine.getAppManager().getApps());
        assertTrue(apps.contains("Clock"));
        // Notes is absent because the stored app list is used and Notes is not among the changed
        // packages.
        assertFalse(apps.contains("Notes"));
        StatsManager statsManager = engine.getStatsManager();
        assertTrue(statsManager.getRecentSeeds().containsAll(Arrays.asList(like, anna, whatsApp)));
        assertEquals(1, statsManager.getStats(whatsApp).mUseCount);
        assertEquals(Action.SMS, statsManager.getStats(anna).mLastUsedAction);
        // The last action and its extra are kept for each seed.
        assertEquals("111", statsManager.getStats(anna).mLastUsedExtra.mExtra);
    }

    @Test
    public void applyIndexChangeRemovesAddsAndReplaces() {
        StatsManager statsManager = new StatsManager();
        statsManager.markRecent(app("C"));
        statsManager.markRecent(app("B"));
        // Marked in this order, the recent list reads A, B, C, newest first.
        statsManager.markRecent(app("A"));
        App relabelled = new App("C2", "com.example.c", "Main");
        // An added contact stays out of the recent list and the rest of the change still applies.
        Set<Seed> added = new LinkedHashSet<>(Arrays.asList(new Contact(new ContactId("key9", 9), "Zoe"), app("D")));
        // Adds Zoe and D, removes B, and replaces C with C2, which has C's package and activity.
        statsManager.applyIndexChange(added, Collections.singleton(app("B")),
                Collections.singletonList(relabelled));
        // D goes to the front, B leaves, C2 takes C's place and Zoe is left out. The same order is
        // saved to the history.
        assertEquals(Arrays.asList("D", "A", "C2"), labels(statsManager.getRecentSeeds()));
        assertEquals(Arrays.asList("D", "A", "C2"), labels(Storage.loadHistory()));
    }

    /**
     * With nothing in the old database the history is the first 20 seeds of the index; what the
     * old database holds is taken over.
     */
    @Test
    public void firstRunMigratesOldDatabaseOrSeedsFromIndex() {
        AppDialerApp.getEngine().awaitLaunch();
        Set<Seed> index = new LinkedHashSet<>();
        for (int i = 0; i < 25; i++) {
            index.add(app("App" + i));
        }
        // An empty saved history makes load take the first-run path.
        Storage.saveHistory(new ArrayList());
        StatsManager statsManager = new StatsManager();
        statsManager.load(index);
        // With the old database empty, the recent list is the first 20 of the 25 index seeds in
        // index order, and those 20 are saved.
        assertEquals(new ArrayList<>(index).subList(0, 20), statsManager.getRecentSeeds());
        assertEquals(20, Storage.loadHistory().size());

        Stats stats = new Stats(app("Maps"));
        stats.mUseCount = 3;
        Map<Integer, Stats> oldStats = new HashMap<>();
        oldStats.put(stats.seedHash, stats);
        // The old database now holds Maps as recent, with a use count of 3.
        DbHelper.instance.saveRecentSeeds(Collections.singletonList(app("Maps")));
        DbHelper.instance.saveStats(oldStats);
        try {
            Storage.saveHistory(new ArrayList());
            statsManager = new StatsManager();
            statsManager.load(index);
            assertEquals(Collections.singletonList(app("Maps")), statsManager.getRecentSeeds());
            assertEquals(3, statsManager.getStats(app("Maps")).mUseCount);
            assertEquals(Collections.singletonList(app("Maps")), Storage.loadHistory());
        } finally {
            DbHelper.instance.saveRecentSeeds(new ArrayList());
            DbHelper.instance.saveStats(new HashMap());
        }
    }
}
