/*
 * Builds intents and hands them to the system. pinAppShortcut turns an app's component into a
 * launcher intent for pinShortcut, which goes through ShortcutManagerCompat; both Play helpers end
 * in open, a view intent started in a new task.
 */
package name.cyvoria.appdialer.launch;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Home-screen shortcuts and Play Store pages, shared by the launchers and the banners.
 */
public class CommonActions {

    public static void pinAppShortcut(Context context, String name, String packageName,
                                      String activityName, Bitmap icon) {
        // A main launcher intent with an explicit component starts that activity the way the home
        // screen would.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, activityName));
        pinShortcut(context, name, intent, icon);
    }

    /**
     * Asks the home screen to pin a shortcut that fires intent; the intent's URI is its id.
     */
    public static void pinShortcut(Context context, String label, Intent intent, Bitmap icon) {
        // Because the id comes from the intent, pinning the same intent twice gives the same id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, intent.toUri(0))
                .setShortLabel(label)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    /**
     * The app's page on the Google Play web site.
     */
    public static void openOnGooglePlay(Context context, String packageName) {
        open(context, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * The app's page in the Play Store app, or on the web site where that app is missing.
     */
    public static void openInPlayStore(Context context, String packageName) {
        try {
            open(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openOnGooglePlay(context, packageName);
        }
    }

    private static void open(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Needed because the context may be an application context, from which an activity can
        // only be started in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
