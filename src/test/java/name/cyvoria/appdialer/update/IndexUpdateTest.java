/*
 * Robolectric tests that change what the engine indexes and check that the engine restarts and
 * that its apps, recent items and contacts follow. The changes are package broadcasts, a locale
 * change or a contacts provider change. awaitRestart carries every such change: it waits for the
 * engine's launch, attaches a listener that counts onEngineRestarted, runs the change and pumps
 * the main looper until the count rises. The class sets a system property with one contact before
 * its tests and clears it after them. Rows added to HostApp.contactRows are cleared after each
 * test. The last test drives a separate AppManager directly and checks the per-package diff it
 * reports.
 */
package name.cyvoria.appdialer.update;

import static name.cyvoria.appdialer.Start.idle;
import static name.cyvoria.appdialer.Start.shownLabels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.AppDialerTest;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.OnIndexChangeListener;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.app.AppManager;
import name.cyvoria.appdialer.settings.Settings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class IndexUpdateTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Only ever incremented, by restartCounter. awaitRestart compares it with its value from
     * before the change.
     */
    private int restarts;
    /**
     * onEngineStarted is ignored, so the first launch never counts as a restart.
     */
    private final Engine.OnActionListener restartCounter = new Engine.OnActionListener() {
        @Override public void onEngineStarted() {}
        @Override public void onEngineRestarted() { restarts++; }
    };

    @BeforeClass
    public static void withContacts() {
        System.setProperty("contacts", "Anna:111");
    }

    @After
    public void clearContactRows() {
        HostApp.contactRows.clear();
    }

    @AfterClass
    public static void withoutContacts() {
        System.clearProperty("contacts");
    }

    /**
     * Makes the change (a broadcast, as the manifest and the app's receivers route it, or a
     * provider change) and runs the main looper until the engine has restarted with it. From
     * Android O on, package added and changed reach the app through AppUpdatesWatcher's receiver.
     */
    private void awaitRestart(Runnable change) throws InterruptedException {
        Engine engine = AppDialerApp.getEngine();
        engine.awaitLaunch();
        engine.addActionListener(restartCounter);
        // Taken before the change, so only a restart after it passes the check below.
        int before = restarts;
        change.run();
        // At most 2000 rounds, each idling the main looper and sleeping 10 ms, so a missing
        // restart fails after at least 20 seconds. The sleep lets work off the main thread go on
        // between rounds.
        for (int i = 0; i < 2000 && restarts == before; i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue("engine restarted", restarts > before);
    }

    private void send(Intent intent) throws InterruptedException {
        awaitRestart(() -> app.sendBroadcast(intent));
    }

    private static Intent packageIntent(String action, String pkg) {
        // Package broadcasts carry the package as a package: URI, for example
        // package:com.example.notes.
        return new Intent(action, Uri.parse("package:" + pkg));
    }

    /**
     * Labels are read through toString, so these lists compare whatever each element's toString
     * gives.
     */
    private static List<String> labels(Iterable<?> seeds) {
        List<String> labels = new ArrayList<>();
        for (Object seed : seeds) {
            labels.add(seed.toString());
        }
        return labels;
    }

    private static List<String> recentLabels() {
        return labels(AppDialerApp.getEngine().getStatsManager().getRecentSeeds());
    }

    private static List<String> appLabels() {
        return labels(AppDialerApp.getEngine().getAppManager().getApps());
    }

    @Test
    public void addedPackageIsFoundByTheOpenQueryAndIsRecent() throws Exception {
        AppDialer dialer = AppDialerTest.startDialer();
        // Keys 6, 6, 8 spell the start of Notes on a phone keypad (N and O on 6, T on 8). The
        // query is therefore open before the app exists.
        for (String key : new String[]{"6", "6", "8"}) {
            dialer.findViewById(R.id.root_view).findViewWithTag(key).performClick();
        }
        idle(500);
        HostApp.installApp(app, "Notes", "com.example.notes", "com.example.notes.Main");
        send(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.notes"));
        idle(500);
        // After the restart the open query runs again and finds only the new app.
        assertEquals(Arrays.asList("Notes"), shownLabels(dialer));
        assertEquals("Notes", recentLabels().get(0));
    }

    @Test
    public void changedPackageIsRelabelled() throws Exception {
        // Reinstalls the existing com.example.maps package under the label Atlas. The asserts
        // below show it was listed as Maps before.
        HostApp.installApp(app, "Atlas", "com.example.maps", "com.example.maps.Main");
        send(packageIntent(Intent.ACTION_PACKAGE_CHANGED, "com.example.maps"));
        assertTrue(appLabels().contains("Atlas"));
        assertFalse(appLabels().contains("Maps"));
        assertTrue(recentLabels().contains("Atlas"));
    }

    @Test
    public void fullyRemovedPackageLeavesResultsRecentsAndIconPack() throws Exception {
        // The icons warmed up at start load first, so only the removal can revert the icon pack.
        AppDialerApp.getEngine().awaitLaunch();
        // Every thread named warm-up-icon-cache is joined for up to 20 seconds before the icon
        // pack is set.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("warm-up-icon-cache")) {
                thread.join(20000);
            }
        }
        // Points the icon pack setting at the package about to be removed, so the last check shows
        // that the removal reset it to default_icon_pack.
        Settings.setIconPackPackage(app, "com.example.maps");
        shadowOf(app.getPackageManager()).removePackage("com.example.maps");
        Intent removed = packageIntent(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.maps");
        // Robolectric registers the manifest's receivers without their data scheme, so the one the
        // manifest routes this broadcast to is registered with it.
        assertEquals(AppUpdateReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name);
        // A filter with the package scheme matches the package: URI that the broadcast carries.
        IntentFilter filter = new IntentFilter(removed.getAction());
        filter.addDataScheme("package");
        app.registerReceiver(new AppUpdateReceiver(), filter);
        send(removed);
        assertFalse(appLabels().contains("Maps"));
        assertFalse(recentLabels().contains("Maps"));
        assertEquals("default_icon_pack", Settings.getIconPackPackage(app));
    }

    @Test
    public void externalApplicationsUnavailableThenAvailable() throws Exception {
        Intent unavailable = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        // These broadcasts name their packages in EXTRA_CHANGED_PACKAGE_LIST, not in a data URI
        // like the other package broadcasts.
        unavailable.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[]{"com.example.camera"});
        send(unavailable);
        assertFalse(appLabels().contains("Camera"));
        Intent available = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        available.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[]{"com.example.camera"});
        send(available);
        assertTrue(appLabels().contains("Camera"));
    }

    @Test
    public void localeChangeDetectsTheLanguageAgain() throws Exception {
        // The additional language is detected again from the default locale, here ru, once the
        // locale broadcast has restarted the engine.
        Locale.setDefault(new Locale("ru"));
        send(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals("ru", Settings.getAdditionalLanguage(app));
    }

    @Test
    public void contactsProviderChangeReloadsContacts() throws Exception {
        // A contact row that HostApp serves from now on; clearContactRows removes it after the
        // test.
        HostApp.contactRows.add(new Object[]{99, "key99", "Boris", "222"});
        // The change is a notification on the phone numbers URI; no broadcast is sent.
        awaitRestart(() -> app.getContentResolver().notifyChange(Phone.CONTENT_URI, null));
        assertTrue(labels(AppDialerApp.getEngine().getContactManager().getContacts()).contains("Boris"));
    }

    /**
     * Per package: a new activity is added, a gone one deleted, a relabelled one neither; other
     * packages are kept.
     */
    @Test
    public void updatePackagesDiffsOnePackage() {
        AppDialerApp.getEngine().awaitLaunch();
        // A new AppManager apart from the engine's, so its listener sees only the diff of the call
        // below.
        AppManager appManager = new AppManager(app);
        appManager.loadApps();
        Set<Seed> added = new HashSet<>();
        Set<Seed> removed = new HashSet<>();
        appManager.setIndexChangeListener(new OnIndexChangeListener() {
            @Override public void onIndexReset() {}
            @Override public void onIndexUpdated(Set<Seed> a, Set<Seed> r, java.util.Collection<Seed> all) {
                added.addAll(a);
                removed.addAll(r);
            }
        });
        // com.example.maps loses its Main activity and gets a Go activity labelled Maps Go.
        // com.example.camera keeps its Main activity under a new label, Atlas.
        shadowOf(app.getPackageManager()).removePackage("com.example.maps");
        HostApp.installApp(app, "Maps Go", "com.example.maps", "com.example.maps.Go");
        HostApp.installApp(app, "Atlas", "com.example.camera", "com.example.camera.Main");
        appManager.updatePackages("com.example.maps", "com.example.camera");
        // Only the new activity is added and only the old Maps one is removed. The relabelled
        // camera activity is in neither set.
        assertEquals(Arrays.asList("Maps Go"), labels(added));
        assertEquals(Arrays.asList("Maps"), labels(removed));
        assertTrue(labels(appManager.getApps()).containsAll(Arrays.asList("Maps Go", "Atlas", "WhatsApp")));
        // WhatsApp belongs to a package not passed to updatePackages and stays listed.
        assertEquals(7, appManager.getApps().size());
    }
}
