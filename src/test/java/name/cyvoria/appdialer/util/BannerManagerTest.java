/*
 * Robolectric tests for the banner at the top of the dialer. They cover the first-start intro that
 * offers the QWERTY keyboard, then the new-features banner, the question whether the app is
 * enjoyed, and the feedback, rating or sharing banners that follow it. Which banner is due depends
 * on values in the default shared preferences: a launch count, the first start time and an
 * already-asked flag. The tests write these values and then call showPendingBanner on a new
 * BannerManager. bannerText reads the shown text or null, and tap waits out the reveal and hide
 * animations around a button press.
 */
package name.cyvoria.appdialer.util;

import static name.cyvoria.appdialer.AppDialerTest.startDialer;
import static name.cyvoria.appdialer.Start.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.ui.Qwerty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class BannerManagerTest {

    /**
     * null covers both a missing and a hidden banner, so assertNull checks that no banner shows.
     */
    static String bannerText(Activity activity) {
        View banner = activity.findViewById(R.id.banner);
        return banner == null || banner.getVisibility() != View.VISIBLE ? null
                : ((TextView) banner.findViewById(R.id.banner_text)).getText().toString();
    }

    /**
     * Lets the banner's reveal animation run, taps a button and lets the hide animation end.
     */
    static void tap(Activity activity, int button) {
        idle(1000);
        activity.findViewById(button).performClick();
        idle(1000);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartIntroSwitchesToQwerty() {
        // Built with a controller because the tap below recreates the dialer, and controller.get()
        // then gives the new instance.
        ActivityController<AppDialer> controller = Robolectric.buildActivity(AppDialer.class).setup();
        AppDialerApp.getEngine().awaitLaunch();
        idle(1100);
        AppDialer dialer = controller.get();
        assertEquals(dialer.getString(R.string.intro_switch_kb_message), bannerText(dialer));

        // The intro's negative button is the one that switches to QWERTY.
        tap(dialer, R.id.banner_button_negative);
        // The dialer is recreated with the QWERTY keys and the engine rebuilt for them; the intro
        // doesn't come back.
        assertTrue(controller.get() != dialer);
        AppDialerApp.getEngine().awaitLaunch();
        idle(1100);
        assertTrue(AppDialerApp.getEngine().getKeyboard() instanceof Qwerty);
        assertNotNull(controller.get().findViewById(R.id.root_view).findViewWithTag("Q"));
        assertNull(bannerText(controller.get()));
    }

    @Test
    public void bannersComeInTheirOrder() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppDialerApp.getInstance());
        // Stored before the dialer starts, so the banner chosen at start already sees the 40
        // launches.
        prefs.edit().putInt("key-launch-app-count", 40).commit();
        AppDialer dialer = startDialer();
        // A user with launches gets the new-features banner instead of the intro.
        assertEquals(dialer.getString(R.string.bn_new_feature_text), bannerText(dialer));
        tap(dialer, R.id.banner_button_positive);
        // The positive button opens another app's Play Store page through a market: URI.
        assertEquals("market://details?id=com.example.notenger", nextStarted(dialer).getDataString());

        // 40 launches, but the first start was today: no question yet.
        new BannerManager(dialer).showPendingBanner();
        assertNull(bannerText(dialer));

        // Three days later: "enjoying?"; "not really" leads to feedback mail.
        prefs.edit().putLong("key-timestamp-first-start", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).commit();
        new BannerManager(dialer).showPendingBanner();
        assertEquals(dialer.getString(R.string.bn_ask_enjoying_app), bannerText(dialer));
        tap(dialer, R.id.banner_button_negative);
        assertEquals(dialer.getString(R.string.bn_giving_me_some_feedback), bannerText(dialer));
        tap(dialer, R.id.banner_button_positive);
        // The started intent wraps the mail intent in EXTRA_INTENT.
        Intent mail = nextStarted(dialer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        // Asked once only.
        new BannerManager(dialer).showPendingBanner();
        assertNull(bannerText(dialer));

        // "Yes!" asks for a rating in the Play Store or for sharing.
        prefs.edit().putBoolean("key-already-asked", false).commit();
        new BannerManager(dialer).showPendingBanner();
        tap(dialer, R.id.banner_button_positive);
        // Either the rating banner or the sharing one may follow. The check accepts both: a
        // market: URI for rating, or a chooser action for sharing.
        boolean rating = dialer.getString(R.string.bn_how_about_rating_in_play_store).equals(bannerText(dialer));
        tap(dialer, R.id.banner_button_positive);
        Intent next = nextStarted(dialer);
        assertEquals(rating ? "market://details?id=" + dialer.getPackageName() : Intent.ACTION_CHOOSER,
                rating ? next.getDataString() : next.getAction());
    }
}
