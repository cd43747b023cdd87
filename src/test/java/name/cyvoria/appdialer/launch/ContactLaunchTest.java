/*
 * Tests contact results. For this class HostApp serves Anna Berg with two numbers and Bob with
 * one, and typing 2662 brings Anna Berg up. A tap needs CALL_PHONE before it calls; then the
 * dialer finishes and the use is recorded. The remembered action and number decide what the next
 * tap does, until a number the contact no longer has resets them. The long-press menu offers call
 * and SMS per number plus edit, info and shortcut, each recorded as a use. Stats are written in
 * the background, so LaunchTest.await polls for them.
 */
package name.cyvoria.appdialer.launch;

import static name.cyvoria.appdialer.AppDialerTest.startDialer;
import static name.cyvoria.appdialer.AppDialerTest.type;
import static name.cyvoria.appdialer.Start.idle;
import static name.cyvoria.appdialer.launch.LaunchTest.contextMenu;
import static name.cyvoria.appdialer.launch.LaunchTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.Stats;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.contacts.Contact;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ContactLaunchTest {

    /**
     * Set before any test starts, since HostApp reads the property in onCreate, and each test gets
     * a new application.
     */
    @BeforeClass
    public static void contacts() {
        System.setProperty("contacts", "Anna Berg:555 0101/555 0202,Bob:777");
    }

    @AfterClass
    public static void noContacts() {
        // Cleared so that test classes run later in the same JVM start without contacts.
        System.clearProperty("contacts");
    }

    static Intent nextStarted() {
        // Removes and returns the oldest activity start recorded on the application, or null when
        // none is left.
        return shadowOf(AppDialerApp.getInstance()).getNextStartedActivity();
    }

    @Test
    public void tappingAContactCallsOnceThePermissionIsGranted() throws Exception {
        AppDialer dialer = startDialer();
        type(dialer, "2662");
        View anna = icon(dialer, "Anna Berg");
        // Two numbers: the one a tap uses is shown.
        assertEquals("555 0101", ((TextView) anna.findViewById(R.id.app_desc)).getText().toString());
        // CALL_PHONE is not granted, so the tap asks for it instead of calling.
        anna.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(dialer).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The system's permission dialog, nothing else.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());

        // A denial starts nothing, so the call is not placed.
        dialer.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted());
        // The shadow's grant comes before the granted result, so the app's own permission check
        // passes when it places the call.
        shadowOf(AppDialerApp.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialer.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // In the tel: URI the space of "555 0101" is encoded as %20.
        assertEquals("tel:555%200101", call.getDataString());
        // The dialer finishes only after 300 ms of looper time, not at the moment of the call.
        idle(300);
        assertTrue(dialer.isFinishing());
        Contact contact = (Contact) ((name.cyvoria.appdialer.ui.LaunchIcon) anna.getTag()).seed;
        StatsManager stats = AppDialerApp.getEngine().getStatsManager();
        // The use is recorded off the main thread, so the test polls until the stats hold it with
        // CALL as the last action.
        LaunchTest.await(() -> stats.getStats(contact) != null && stats.getStats(contact).mLastUsedAction == Action.CALL);
    }

    @Test
    public void aContactIsReachedByItsLastActionAndNumber() throws Exception {
        AppDialer dialer = startDialer();
        type(dialer, "2662");
        Contact anna = (Contact) ((name.cyvoria.appdialer.ui.LaunchIcon) icon(dialer, "Anna Berg").getTag()).seed;
        StatsManager stats = AppDialerApp.getEngine().getStatsManager();
        // Records an SMS to the second number, so the next dialer shows that number and a tap
        // sends an SMS to it.
        stats.recordUse(Action.SMS, anna, new Extra("555 0202"));

        dialer = startDialer();
        type(dialer, "2662");
        View icon = icon(dialer, "Anna Berg");
        assertEquals("555 0202", ((TextView) icon.findViewById(R.id.app_desc)).getText().toString());
        icon.performClick();
        // The smsto: URI keeps the space as typed, while tel: encodes it.
        assertEquals("smsto:555 0202", nextStarted().getDataString());
        // Two uses: the one recorded directly and the tap.
        LaunchTest.await(() -> stats.getStats(anna).mUseCount == 2);
        assertEquals(Action.SMS, stats.getStats(anna).mLastUsedAction);

        // A number the contact no longer has resets the remembered action.
        Stats stale = stats.getStats(anna);
        // 999 is not among Anna Berg's rows, so the reset below treats the remembered action as
        // stale.
        stale.mLastUsedExtra = new Extra("999");
        stats.resetStaleActions(java.util.Collections.singletonList(anna));
        assertNull(stats.getStats(anna).mLastUsedAction);
    }

    @Test
    public void contactContextMenu() throws Exception {
        AppDialer dialer = startDialer();
        type(dialer, "2662");
        View anna = icon(dialer, "Anna Berg");
        List<MenuItem> items = contextMenu(dialer, anna);
        // Call and SMS for each number, the default marked, then edit, info and shortcut.
        assertEquals(7, items.size());
        // Menu items 0 and 1 call each number and items 2 and 3 send an SMS to each number; only
        // the default, 555 0101, carries the diamond mark. Items 4 to 6 are edit, info and
        // shortcut.
        assertEquals("*555 0101 \u25C6", items.get(0).getTitle().toString());
        assertEquals("*555 0202", items.get(1).getTitle().toString());
        assertEquals("*555 0101", items.get(2).getTitle().toString());

        // Granted before item 1 is chosen, so the call starts at once rather than asking for the
        // permission.
        shadowOf(AppDialerApp.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialer.onMenuItemSelected(0, items.get(1));
        assertEquals("tel:555%200202", nextStarted().getDataString());
        dialer.onMenuItemSelected(0, items.get(3));
        assertEquals("smsto:555 0202", nextStarted().getDataString());
        dialer.onMenuItemSelected(0, items.get(4));
        Intent edit = nextStarted();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Item 6 pins a shortcut labelled with the contact's name.
        dialer.onMenuItemSelected(0, items.get(6));
        ShortcutManager shortcuts = AppDialerApp.getInstance().getSystemService(ShortcutManager.class);
        assertEquals("Anna Berg", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
        // Each action is recorded as a use.
        Contact contact = (Contact) ((name.cyvoria.appdialer.ui.LaunchIcon) anna.getTag()).seed;
        StatsManager stats = AppDialerApp.getEngine().getStatsManager();
        // Four items were chosen (call, SMS, edit and shortcut), so four uses are expected.
        LaunchTest.await(() -> stats.getStats(contact) != null && stats.getStats(contact).mUseCount == 4);
    }
}
