/*
 * Robolectric tests that reach the settings screen the way a user does, by a long press on the
 * dialer's clear key, then change preferences through the screen's preference fragment and check
 * what follows. openSettings builds the settings activity from the intent the dialer started for a
 * result, and fragment finds the preference fragment in the content container. A keyboard change
 * is reported with result code 2 and a theme change with 1. The first test hands code 2 back to
 * the dialer and waits for the dialer to be recreated.
 */
package name.cyvoria.appdialer.settings;

import static name.cyvoria.appdialer.AppDialerTest.startDialer;
import static name.cyvoria.appdialer.Start.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.launch.LaunchTest;
import name.cyvoria.appdialer.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SettingsTest {

    /**
     * The long press must start the settings screen for a result. Its intent is replayed into a
     * new activity that setup() takes through create, start and resume, so the fragment is
     * attached when this returns.
     */
    static SettingsActivity openSettings(AppDialer dialer) {
        dialer.findViewById(R.id.btn_numpad_clear).performLongClick();
        Intent intent = shadowOf(dialer).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * This cast holds only while the settings screen puts a PreferenceFragment in the content
     * container.
     */
    static PreferenceFragment fragment(SettingsActivity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void changedKeyboardComesBackAsResult2AndTheDialerShowsIt() {
        AppDialer dialer = startDialer();
        SettingsActivity settings = openSettings(dialer);
        assertEquals("Settings", settings.getActionBar().getTitle().toString());
        ((ListPreference) fragment(settings).findPreference("pref_key_keyboard")).setValue("qwerty");
        // The result is set as soon as the value changes, before the Home item below leaves the
        // screen.
        assertEquals(2, shadowOf(settings).getResultCode());
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());

        // The engine must have finished starting before the dialer gets code 2, which recreates
        // the dialer and has the engine rebuild for the new keyboard.
        AppDialerApp.getEngine().awaitLaunch();
        shadowOf(dialer).receiveResult(new Intent(dialer, SettingsActivity.class), 2, null);
        idle(1100);
        // recreate() gives a new AppDialer; the engine built its index for QWERTY.
        assertEquals("Qwerty", AppDialerApp.getEngine().getKeyboard().getName());
    }

    @Test
    public void preferencesTakeEffect() throws Exception {
        AppDialer dialer = startDialer();
        SettingsActivity settings = openSettings(dialer);
        PreferenceFragment fragment = fragment(settings);
        ((ListPreference) fragment.findPreference("pref_key_theme")).setValue("warm");
        // A theme change returns 1, not the 2 that a keyboard change returns.
        assertEquals(1, shadowOf(settings).getResultCode());

        NotificationManager notifications = settings.getSystemService(NotificationManager.class);
        ((CheckBoxPreference) fragment.findPreference("pref_key_notifications")).setChecked(true);
        // The notification is posted and cancelled later than setChecked, so each state is waited
        // for rather than read at once.
        LaunchTest.await(() -> shadowOf(notifications).size() == 1);
        ((CheckBoxPreference) fragment.findPreference("pref_key_notifications")).setChecked(false);
        LaunchTest.await(() -> shadowOf(notifications).size() == 0);

        // Contact search needs READ_CONTACTS: it is asked for, and refused it switches off again.
        ((CheckBoxPreference) fragment.findPreference("pref_key_contact_search")).setChecked(true);
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(Manifest.permission.READ_CONTACTS,
                request.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Request code 1 with grant result -1 (PackageManager.PERMISSION_DENIED) is a refusal,
        // after which the preference must read as off.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        assertTrue(!Settings.isContactSearchEnabled(settings));

        android.preference.Preference iconPack = fragment.findPreference("pref_key_icon_pack");
        // The listener is called directly. With no icon pack installed, it answers with a toast
        // instead of a list.
        iconPack.getOnPreferenceClickListener().onPreferenceClick(iconPack);
        assertEquals(settings.getString(R.string.no_iconpacks_summary), ShadowToast.getTextOfLatestToast());
    }
}
