/*
 * Reads and writes user preferences in the app's default SharedPreferences, with one static
 * accessor per key, each taking a Context to reach the store. Getters return a fixed fallback when
 * a key is unset, and setters write asynchronously through apply(). The additional language is the
 * one value with a computed fallback: when it is unset it is detected from the device locale, and
 * detection stores its answer so later reads find it saved.
 */
package name.cyvoria.appdialer.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Settings {
    /**
     * Codes that detection accepts; Hebrew is listed as both "he" and "iw" because Java's Locale
     * has long reported it with the older "iw" code.
     */
    private static final List supportedLanguages = Arrays.asList(new String[]{"ru", "uk", "he", "iw", "fa", "zh", "ar", "el"});

    public static boolean isNotificationsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_notifications", false);
    }

    public static boolean isWidgetShowLastUsedApps(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_widget_show_last_used_apps", true);
    }

    public static boolean isContactSearchEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_contact_search", false);
    }

    public static void setContactSearchEnabled(Context context, Boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_key_contact_search", enabled).apply();
    }

    public static String getKeyboard(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_keyboard", "numpad");
    }

    public static void setKeyboard(Context context, String keyboard) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_keyboard", keyboard).apply();
    }

    public static String getAdditionalLanguage(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_additional_lang", null);
        // Only a missing key triggers detection, and detection writes the key, so after the first
        // call the stored value is returned unless the key is removed.
        return language == null ? detectAdditionalLanguage(context) : language;
    }

    /**
     * Maps the default locale's language to a stored code: for example "iw" is saved as "he" and
     * "de" is saved as "none". It overwrites any earlier value under the key, including one the
     * user chose.
     */
    public static String detectAdditionalLanguage(Context context) {
        String language = Locale.getDefault().getLanguage();
        if (supportedLanguages.contains(language)) {
            if ("iw".equals(language)) {
                language = "he";
            }
        } else {
            language = "none";
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_additional_lang", language).apply();
        return language;
    }

    public static void setIconPackPackage(Context context, String iconPackPackage) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_icon_pack_package", iconPackPackage).apply();
    }

    public static String getIconPackPackage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_icon_pack_package", "default_icon_pack");
    }

    public static boolean isUsageStatsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_usage_stats_enabled", true);
    }
}
