/*
 * Decides whether pro features are on from the build-wide ProVersion flag, a stored integer state
 * and a stored boolean preference, and builds Play Store intents for the pro package.
 */
package name.cyvoria.appdialer.iab;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Random;

import name.cyvoria.appdialer.pro.R;

public class ProHelper {

    private static int cachedState = 0;

    @SuppressWarnings("deprecation")
    public static boolean isPro(Context context) {
        // With proEnabled true and no stored state, loadProState returns its default 0, and 0 >= 0
        // makes this true; the preference flag alone also makes it true.
        return (ProVersion.proEnabled && loadProState(context) >= 0)
                || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KKJJhhjjKKjhh234kkjhhk434kad", false);
    }

    public static String getAppName(Context context) {
        return isPro(context) ? context.getString(R.string.app_name_pro) : context.getString(R.string.app_name);
    }

    public static int loadProState(Context context) {
        int i;

        // Only a state of 1 is kept in memory; anything else is re-read from preferences
        if (cachedState == 1) {
            i = cachedState;
        } else {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            i = p.getInt("silefjksvjvjk948jfkjnsadf", 0);
            // A stored -1 is cached but still re-read on every call, since only 1 is served from
            // memory.
            cachedState = i;
        }

        return i;
    }

    public static void openPlayStore(Context context) {
        Intent intent = buildPlayStoreIntent();
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "Couldn't find Play Store installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static PendingIntent buildPlayStorePendingIntent(Context context) {
        Intent intent = buildPlayStoreIntent();
        // The request code is the truncated time in milliseconds plus a random int, wrapping on
        // overflow, so successive calls most likely get distinct PendingIntents rather than one
        // reused.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis() + new Random().nextInt(), intent, 0);
    }

    private static Intent buildPlayStoreIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("market://details?id=name.cyvoria.appdialer.pro"));
        return intent;
    }

}
