/*
 * Refreshes the app's notification in the background. On Jelly Bean or later with notifications
 * enabled in settings, it starts this IntentService, whose worker thread calls
 * NotificationHelper.show; otherwise it cancels the last notification. Start failures are logged
 * and exceptions from show go to Crashlytics.
 */
package name.cyvoria.appdialer.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.util.Log;

/**
 * Sync notifications data on a background thread when necessary
 *
 */
public class NotificationService extends IntentService {
    public NotificationService() {
        super("NotificationService");
    }

    public static void startIfEnabled(Context context) {
        // Below Jelly Bean it returns at once, neither starting the service nor cancelling
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;
        if (Settings.isNotificationsEnabled(context)) { // if enabled, launch an intent
            Intent service = new Intent(context, NotificationService.class);
            try {
                // startService can throw IllegalStateException, which is caught and logged so the
                // caller carries on.
                context.startService(service);
            } catch (IllegalStateException e) {
                Log.errorWithCause("Couldn't start NotificationService", e);
            }
        } else {
            NotificationHelper.cancelNotification(context);// if not, cancel last and don't launch an intent
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.debug("Start refresh notification");
        try {
            // Any exception here is reported to Crashlytics rather than propagated.
            NotificationHelper.show(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
