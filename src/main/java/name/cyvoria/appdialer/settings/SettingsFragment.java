/*
 * Shows the preference screen and reacts to its changes while the screen is resumed. Theme and
 * keyboard changes set the activity's result, and the keyboard change also goes to the app.
 * Language and contact search changes restart the search engine. Turning contact search on first
 * asks for the contacts permission, and the answer either restarts the engine or unchecks the box.
 */
package name.cyvoria.appdialer.settings;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.util.IconPackHelper;

/**
 * The preferences. A changed theme or keyboard is reported to the dialer as result 1 or 2. The
 * engine reads the keyboard, language and contact search only when it runs, so it restarts.
 */
public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String KEY_CONTACT_SEARCH = "pref_key_contact_search";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The icon pack entry stores nothing; a click only opens the chooser and reports the click
        // as handled.
        findPreference("pref_key_icon_pack").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        IconPackHelper.showIconPackChooser(getActivity());
                        return true;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered from onResume to onPause, so only changes made while the screen is shown are
        // seen.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "pref_key_theme":
                // The result codes overwrite each other: changing the theme and then the keyboard
                // leaves 2.
                getActivity().setResult(1);
                break;
            case "pref_key_keyboard":
                getActivity().setResult(2);
                AppDialerApp.getInstance().onKeyboardChanged();
                break;
            case KEY_CONTACT_SEARCH:
                // The engine switches contact search off without the permission, so it restarts
                // once the permission is answered.
                if (Settings.isContactSearchEnabled(getActivity())
                        && !AppDialerApp.getEngine().getPermissionManager().canReadContacts()) {
                    // Uses request code 1; the answer comes back to onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                    break;
                }
                // With the permission already held, or with search turned off, the engine restarts
                // right away.
                AppDialerApp.getEngine().restartEngine();
                break;
            case "pref_key_additional_lang":
                AppDialerApp.getEngine().restartEngine();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppDialerApp.getEngine().restartEngine();
        } else {
            // Unchecking it restarts the engine through onSharedPreferenceChanged.
            ((CheckBoxPreference) findPreference(KEY_CONTACT_SEARCH)).setChecked(false);
        }
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version when the package info can't be found.
            return "";
        }
    }
}
