/*
 * Drives a started dialer through typing and tapping, and checks what follows a launch: the
 * started intent, the finishing dialer, the recorded Stats, the recent list and the analytics
 * event. The helpers icon and contextMenu reach into the dialer's view pager and its context menu,
 * and await polls for results the app produces in the background. All tests share the app-wide
 * engine, its StatsManager and the FirebaseAnalytics event list, so a test that reads analytics
 * clears that list before it starts the dialer.
 */
package name.cyvoria.appdialer.launch;

import static name.cyvoria.appdialer.AppDialerTest.startDialer;
import static name.cyvoria.appdialer.AppDialerTest.type;
import static name.cyvoria.appdialer.Start.idle;
import static name.cyvoria.appdialer.Start.shownLabels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.Stats;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class LaunchTest {

    /**
     * The app that the "226" query reaches. Its package and activity names are the ones asserted
     * on the started intents, and it is the key under which its Stats are looked up.
     */
    static final App CAMERA = new App("Camera", "com.example.camera", "com.example.camera.Main");

    /**
     * The result icon view that shows label.
     */
    static View icon(AppDialer dialer, String label) {
        // Takes the first view in the pager whose text holds the label, then climbs to the
        // ancestor tagged with a LaunchIcon, which is the clickable result. At least one match
        // must exist or get(0) throws, and the climb expects such an ancestor above the match.
        List<View> found = new ArrayList<>();
        // found is an ArrayList, so the unchecked cast through the raw List holds at run time.
        dialer.findViewById(R.id.pager).findViewsWithText((ArrayList<View>) (List) found, label, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!(view.getTag() instanceof name.cyvoria.appdialer.ui.LaunchIcon)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Waits, at most 5 s, for work that the app runs in the background.
     */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times with a 20 ms sleep and idle(20) between checks, about 5 s in all.
        // The final assert evaluates the condition once more, so a timeout fails the test instead
        // of returning quietly.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(condition.call());
    }

    static List<MenuItem> contextMenu(AppDialer dialer, View icon) {
        // Builds a real menu and lets the dialer fill it as if the icon had been long-pressed,
        // with no menu info. Items are copied in menu order so the tests can select them by index.
        ContextMenuBuilder menu = new ContextMenuBuilder(dialer);
        dialer.onCreateContextMenu(menu, icon, null);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        return items;
    }

    @Test
    public void tappingAnAppLaunchesItRecordsTheUseAndFinishes() throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppDialerApp.getInstance());
        analytics.events.clear();
        AppDialer dialer = startDialer();
        // On the phone keypad "226" spells C-A-M, which reaches Camera. The three keys typed are
        // what the event later reports as searched_symbols_count "3".
        type(dialer, "226");
        icon(dialer, "Camera").performClick();

        Intent started = shadowOf(AppDialerApp.getInstance()).getNextStartedActivity();
        assertEquals("com.example.camera.Main", started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The whole flag set is compared, so any extra flag added to the launch intent fails here.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
        // Finishing is checked only after idle(300), which gives the dialer time to finish after
        // it has started the activity.
        idle(300);
        assertTrue(dialer.isFinishing());

        StatsManager stats = AppDialerApp.getEngine().getStatsManager();
        // Waits for the analytics event, which appears with the background use record; the stats
        // are read only after it has been logged.
        await(() -> !analytics.events.isEmpty());
        Stats use = stats.getStats(CAMERA);
        assertEquals(1, use.mUseCount);
        assertTrue(use.lastUseTimestamp > 0);
        // The launched app becomes the head of the recent list.
        assertEquals(CAMERA, stats.getRecentSeeds().get(0));
        FirebaseAnalytics.Event event = analytics.events.get(analytics.events.size() - 1);
        assertEquals("select_content", event.name);
        assertEquals("3", event.params.getString("searched_symbols_count"));
        assertEquals("Numpad", event.params.getString("keyboard_type"));

        // Used, Camera now comes before Calculator-like rivals on "2": first of all results.
        AppDialer next = startDialer();
        type(next, "2");
        assertEquals("Camera", shownLabels(next).get(0));
    }

    @Test
    public void withoutUsageStatsNothingIsLogged() throws Exception {
        // Usage stats are switched off before the dialer starts, so the setting holds from the
        // first query.
        PreferenceManager.getDefaultSharedPreferences(AppDialerApp.getInstance()).edit()
                .putBoolean("pref_key_usage_stats_enabled", false).commit();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppDialerApp.getInstance());
        analytics.events.clear();
        AppDialer dialer = startDialer();
        type(dialer, "226");
        icon(dialer, "Camera").performClick();
        // The use itself is still recorded. Waiting for its Stats entry shows the launch went
        // through, and the extra 200 ms leaves time for any event that might be logged after it.
        await(() -> AppDialerApp.getEngine().getStatsManager().getStats(CAMERA) != null);
        Thread.sleep(200);
        assertTrue(analytics.events.isEmpty());
    }

    @Test
    public void appContextMenuActions() throws Exception {
        AppDialer dialer = startDialer();
        type(dialer, "226");
        View camera = icon(dialer, "Camera");
        List<MenuItem> items = contextMenu(dialer, camera);
        // The four actions come in this order: pin a shortcut, open the store page, open the app
        // details settings, and uninstall. The calls below select them by these indices.
        assertEquals(4, items.size());

        dialer.onMenuItemSelected(0, items.get(0));
        ShortcutManager shortcuts = AppDialerApp.getInstance().getSystemService(ShortcutManager.class);
        // Pinning goes through ShortcutManager, and the pinned shortcut carries the app label.
        assertEquals("Camera", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());

        dialer.onMenuItemSelected(0, items.get(1));
        Intent play = shadowOf(AppDialerApp.getInstance()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.camera", play.getDataString());

        dialer.onMenuItemSelected(0, items.get(2));
        Intent info = shadowOf(AppDialerApp.getInstance()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.camera", info.getDataString());

        dialer.onMenuItemSelected(0, items.get(3));
        Intent delete = shadowOf(AppDialerApp.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // Unlike a tap, asking to uninstall leaves the dialer open.
        assertFalse(dialer.isFinishing());
        // Each action is recorded as a use.
        StatsManager stats = AppDialerApp.getEngine().getStatsManager();
        // Four selections give a use count of 4. The null check comes first because the entry is
        // written in the background.
        await(() -> stats.getStats(CAMERA) != null && stats.getStats(CAMERA).mUseCount == 4);
    }
}
