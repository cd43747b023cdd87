/*
 * Applies the app theme or the settings theme named by the "pref_key_theme" preference to a
 * Context, looking the name up in one of two maps filled once by the static block. A name with no
 * entry falls back to that map's light style. As with any Android setTheme call, it must run
 * before the views that should use the theme are inflated.
 */
package name.cyvoria.appdialer.ui;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import name.cyvoria.appdialer.pro.R;

public class ThemeHelper {
    private static Map appThemes = new HashMap();
    private static Map settingsThemes = new HashMap();

    static {
        appThemes.put("light", R.style.App_LightTheme);
        appThemes.put("warm", R.style.App_WarmTheme);
        settingsThemes.put("light", R.style.Settings_LightTheme);
        settingsThemes.put("warm", R.style.Settings_WarmTheme);
    }

    public static void applyAppTheme(Context context) {
        String theme_name = getThemeName(context);
        Integer theme = (Integer)appThemes.get(theme_name);
        context.setTheme(theme != null ? theme.intValue() : R.style.App_LightTheme );
    }

    public static void applySettingsTheme(Context context) {
        String theme_name = getThemeName(context);
        Integer theme = (Integer)settingsThemes.get(theme_name);
        context.setTheme(theme != null ? theme.intValue() : R.style.Settings_LightTheme );
    }

    private static String getThemeName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_theme", "light");
    }
}
