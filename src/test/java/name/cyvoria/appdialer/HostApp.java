/*
 * Registers launcher activities in Robolectric's package manager, fills a static row list that a
 * stub contacts provider serves, and writes preferences, all before the real application's
 * onCreate runs, so the app's startup sees them as on a device. Apps come from the "apps" system
 * property or the default list. Contacts come from "contacts", and a non-empty value also grants
 * READ_CONTACTS and turns contact search on. The static contactRows list is written here and read
 * by ContactsProvider.query and its subclasses. afterTest blocks on the engine's launch so its
 * worker ends inside the test that started it.
 */
package name.cyvoria.appdialer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part before the app starts: the launcher apps installed on the device and, when
 * given, the contacts in the contacts provider (contact search on, READ_CONTACTS granted).
 * Apps: "Label:package:activity,..." (property "apps"); contacts: "Name:number/number,..."
 * (property "contacts"); "keyboard" and "lang" set those preferences.
 */
public class HostApp extends AppDialerApp implements TestLifecycleApplication {

    /**
     * Each entry is split on "," and then ":" into label, package and activity, so a label can't
     * contain either character; "Maps:com.example.maps:com.example.maps.Main" gives label Maps,
     * package com.example.maps and activity com.example.maps.Main.
     */
    public static final String APPS = "Maps:com.example.maps:com.example.maps.Main,"
            + "Camera:com.example.camera:com.example.camera.Main,"
            + "WhatsApp:com.example.whatsapp:com.example.whatsapp.Main,"
            + "Play Store:com.example.vending:com.example.vending.Main,"
            + "Карты:com.example.karty:com.example.karty.Main,"
            + "微信:com.example.weixin:com.example.weixin.Main";

    /**
     * Rows of the contacts provider: contact id, lookup key, name, number.
     */
    public static final java.util.List<Object[]> contactRows = new java.util.ArrayList<>();

    @Override
    public void onCreate() {
        // When the property is unset, the default list is used, so every test gets these six apps
        // unless it sets "apps".
        for (String app : System.getProperty("apps", APPS).split(",")) {
            String[] parts = app.split(":");
            installApp(this, parts[0], parts[1], parts[2]);
        }
        String contacts = System.getProperty("contacts", "");
        // The list is static and outlives each application instance in the JVM, so it is emptied
        // before refilling; otherwise rows from an earlier test would still be served.
        contactRows.clear();
        if (!contacts.isEmpty()) {
            // Ids start at 1 and count contacts, not numbers, so a contact's numbers share its id
            // and lookup key: "Anna Berg:555 0101/555 0202,Bob:777" gives (1, key1, Anna Berg, 555
            // 0101), (1, key1, Anna Berg, 555 0202) and (2, key2, Bob, 777).
            int id = 0;
            for (String contact : contacts.split(",")) {
                // Each entry needs a name and at least one number after ":", because parts[1] is
                // read without a check.
                String[] parts = contact.split(":");
                id++;
                for (String number : parts[1].split("/")) {
                    contactRows.add(new Object[]{id, "key" + id, parts[0], number});
                }
            }
            // Granted only when contacts are given, so without them the app runs as if the
            // permission were refused, and contact search keeps its stored setting.
            shadowOf(this).grantPermissions(Manifest.permission.READ_CONTACTS);
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("pref_key_contact_search", true).commit();
        }
        // Registered even when contactRows is empty, so contact queries get an empty cursor rather
        // than no provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Only properties that are set are written, so an unset "keyboard" or "lang" leaves the
        // stored preference as it was; "lang" goes to pref_key_additional_lang and "keyboard" to
        // pref_key_keyboard.
        for (String pref : new String[]{"keyboard", "lang"}) {
            String value = System.getProperty(pref);
            if (value != null) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString(pref.equals("lang") ? "pref_key_additional_lang" : "pref_key_keyboard", value)
                        .commit();
            }
        }
        // Called last so that the packages, provider and preferences set above are already in
        // place when the app's own startup reads them.
        super.onCreate();
    }

    @Override
    public void beforeTest(java.lang.reflect.Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The engine's worker thread would otherwise outlive the test and fail in the next one.
     */
    @Override
    public void afterTest(java.lang.reflect.Method method) {
        getEngine().awaitLaunch();
    }

    /**
     * Installs the package and adds one exported activity carrying the label as nonLocalizedLabel,
     * with a MAIN/LAUNCHER filter, so queries for launcher activities resolve it; no icon is set,
     * so the platform default is used for it.
     */
    public static void installApp(android.content.Context context, String label, String pkg, String activity) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = activity;
        ai.nonLocalizedLabel = label;
        ai.exported = true;
        // The activity and the package share one ApplicationInfo object, so both report the same
        // package.
        ai.applicationInfo = info.applicationInfo;
        pm.installPackage(info);
        pm.addOrUpdateActivity(ai);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
    }

    /**
     * The phone rows of the contacts provider, one per number.
     */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns follow the order of each contactRows entry: contact id, lookup key,
            // name, number.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID,
                    ContactsContract.Contacts.LOOKUP_KEY, Phone.DISPLAY_NAME, Phone.NUMBER});
            // The match is by prefix, so the phone content URI and any path under it get every row
            // in insertion order; projection, selection, arguments and sort order are ignored, and
            // any other URI gets an empty cursor with the same columns.
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                for (Object[] row : contactRows) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
