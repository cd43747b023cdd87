/*
 * Keeps named integer counters in the default shared preferences. An absent key reads as 0, so the
 * first increment stores and returns 1.
 */
package name.cyvoria.appdialer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Counter {

  public static int increment(Context context, String name) {
    final SharedPreferences common = PreferenceManager.getDefaultSharedPreferences(context);
    int count = getCount(context, name);
    count++;
    // apply saves in the background, but the next getCount already reads the new value.
    common.edit().putInt(name, count).apply();
    return count;
  }

  public static int getCount(Context context, String name) {
    final SharedPreferences common = PreferenceManager.getDefaultSharedPreferences(context);
    return common.getInt(name,0);
  }
}
