/*
 * Checks the ongoing notification of recent items: its channel, priority and row layout, the
 * trampoline activity its icons start, the use recorded from it, its reposting on boot, and its
 * cancelling when switched off. Two HostApp subclasses set the notifications preference, and
 * install extra apps, before the app's own onCreate runs, so the notification is posted during
 * startup. Helpers inflate the RemoteViews into real views and click an icon to capture the intent
 * it starts. await runs the main looper until a condition holds.
 */
package name.cyvoria.appdialer.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.launch.LauncherActivity;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Notifications switched on before the app starts.
     */
    public static class NotifOn extends HostApp {
        @Override
        public void onCreate() {
            // Committed before super.onCreate, so the setting is already on when the app starts
            // and decides whether to post.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("pref_key_notifications", true).commit();
            super.onCreate();
        }
    }

    /**
     * Notifications on, with more recent items than the expanded view holds.
     */
    public static class ManyApps extends NotifOn {
        @Override
        public void onCreate() {
            // Six more apps, installed before startup, push the recent list past the eight slots
            // of the expanded view.
            for (int i = 1; i <= 6; i++) {
                installApp(this, "App" + i, "com.example.app" + i, "com.example.app" + i + ".Main");
            }
            super.onCreate();
        }
    }

    /**
     * These initializers run for each test after Robolectric has created the configured
     * application, so both refer to that test's app.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    @Config(application = ManyApps.class)
    public void afterStartNotificationShowsRecentItemsThatLaunchThroughTrampoline() {
        AppDialerApp.getEngine().awaitLaunch();
        // The notification is posted asynchronously after launch, and exactly one is expected.
        await(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("DEFAULT_CHANNEL_ID", n.getChannelId());
        assertEquals(Notification.PRIORITY_MIN, n.priority);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        List<?> recent = AppDialerApp.getEngine().getStatsManager().getRecentSeeds();
        // With more than eight recent items both rows are full, so the child counts below are
        // limited by the layout and not by the data.
        assertTrue(recent.size() > 8);
        // Collapsed: one row of 4; expanded: 4 and 4 in two rows.
        ViewGroup collapsed = apply(n.contentView);
        assertEquals(4, ((ViewGroup) collapsed.findViewById(R.id.notif_row_1)).getChildCount());
        assertEquals(View.GONE, collapsed.findViewById(R.id.notif_stub_row_2).getVisibility());
        ViewGroup expanded = apply(n.bigContentView);
        assertEquals(4, ((ViewGroup) expanded.findViewById(R.id.notif_row_1)).getChildCount());
        assertEquals(4, ((ViewGroup) expanded.findViewById(R.id.notif_row_2)).getChildCount());
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.notif_stub_row_2).getVisibility());

        // Tapping the second item starts the trampoline, which launches that app and finishes.
        Intent trampoline = tap(collapsed, 1);
        assertEquals(LauncherActivity.class.getName(), trampoline.getComponent().getClassName());
        App seed = (App) seedOf(trampoline);
        assertEquals(recent.get(1), seed);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearNextStartedActivities();
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(app);
        // The events are counted before the trampoline runs, so the later await waits for the
        // event from this launch and not an older one.
        int events = fa.events.size();
        // Only create() is needed, because the trampoline starts the app and finishes in it. The
        // earlier clearNextStartedActivities makes the next started activity the launched app.
        LauncherActivity trampolineActivity =
                Robolectric.buildActivity(LauncherActivity.class, trampoline).create().get();
        assertTrue(trampolineActivity.isFinishing());
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(seed.getPackageName(), started.getComponent().getPackageName());
        assertEquals(seed.getActivityName(), started.getComponent().getClassName());

        // The use is recorded with referrer NOTIFICATION, and the refreshed notification shows
        // that item first.
        await(() -> fa.events.size() > events);
        // recent is the list read before the tap, and the test expects it now to hold the launched
        // seed first.
        assertEquals(seed, recent.get(0));
        assertEquals("NOTIFICATION", fa.events.get(fa.events.size() - 1).params.getString("launcher_type"));
        // The notification is rebuilt in the background, so the test re-inflates the current one
        // and taps its first icon until that icon carries the launched seed.
        await(() -> seed.equals(seedOf(tap(apply(shadowOf(nm).getAllNotifications().get(0).contentView), 0))));
    }

    @Test
    @Config(application = NotifOn.class)
    public void bootRefreshesAndFinishesAndSwitchingOffCancels() {
        AppDialerApp.getEngine().awaitLaunch();
        await(() -> shadowOf(nm).size() == 1);
        // Removing the notification first makes sure the one seen after the boot broadcast was
        // posted by the boot receiver.
        nm.cancelAll();
        // Boot: the receiver posts the notification again and finishes the ordered broadcast.
        boolean[] finished = {false};
        // As the result receiver of an ordered broadcast, this one runs only after the app's
        // receivers are done, so finished marks that the boot handling has completed.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        finished[0] = true;
                    }
                }, null, 0, null, null);
        await(() -> finished[0] && shadowOf(nm).size() == 1);

        // Switched off on the settings screen: the notification is cancelled.
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_notifications", false).commit();
        await(() -> shadowOf(nm).size() == 0);
        settings.destroy();
    }

    private ViewGroup apply(RemoteViews views) {
        // Inflates the RemoteViews with a FrameLayout as parent, so findViewById works on the
        // result.
        return (ViewGroup) views.apply(app, new FrameLayout(app));
    }

    /**
     * Taps the index-th icon of the row(s) and returns the intent its PendingIntent started.
     */
    private Intent tap(ViewGroup notification, int index) {
        // Indices 0 to 3 are in the first row and 4 to 7 in the second; index 5, for example, is
        // child 1 of row 2. The click goes to the icon holder inside the child.
        ViewGroup row = notification.findViewById(index < 4 ? R.id.notif_row_1 : R.id.notif_row_2);
        row.getChildAt(index % 4).findViewById(R.id.notif_icon_holder).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static Seed seedOf(Intent trampoline) {
        // The trampoline intent carries the seed as a Serializable under "extra-seed".
        return (Seed) trampoline.getSerializableExtra("extra-seed");
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s.
     */
    private static void await(BooleanSupplier condition) {
        // Runs up to 400 rounds of 50 ms of looper time plus a 50 ms real sleep that lets
        // background threads progress. Interruption is rethrown unchecked because the method
        // declares no exceptions, and the final assert fails the test on timeout.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
