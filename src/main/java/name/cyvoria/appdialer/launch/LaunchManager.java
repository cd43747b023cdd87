/*
 * Routes a launch to the launcher registered for the seed's exact class and then hands the
 * bookkeeping to a background index update service. On success, launchWithExtra packs the action,
 * seed, referrer and extra into a serializable LaunchData and sends it inside a post-launch
 * intent. handlePostLaunch unpacks that LaunchData, records the use in the stats manager, bumps a
 * launch counter and refreshes the notification, search widget and analytics. applyLastUsedActions
 * reads the same stats back to preset the number and action on contact icons.
 */
package name.cyvoria.appdialer.launch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.extension.ExtAction;
import name.cyvoria.appdialer.extension.ExtActionLauncher;
import name.cyvoria.appdialer.notifications.NotificationServiceKt;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.Stats;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.update.IndexUpdateServiceKt;
import name.cyvoria.appdialer.util.Counter;
import name.cyvoria.appdialer.util.Log;
import name.cyvoria.appdialer.widgets.SearchWidgetService;

public class LaunchManager {
    private final StatsManager statsManager;
    private final HashMap launchers;
    private final Context context;


    public LaunchManager(Context context, StatsManager statsManager) {
        this.context = context;
        this.statsManager = statsManager;
        // Keys are exact classes, and the lookup uses seed.getClass(), so a subclass of App or
        // Contact would find no launcher.
        launchers = new HashMap<>();
        launchers.put(App.class, new AppLauncher(context));
        launchers.put(Contact.class, new ContactLauncher(context));
        launchers.put(ExtAction.class, new ExtActionLauncher(context));
    }

    public final void launch(Action action, Seed seed, Referrer referrer) {
        launchWithExtra(action, seed, referrer, null);
    }

    public final void launchWithExtra(Action action, Seed seed, Referrer referrer, Extra extra) {

        Launcher launcher = (Launcher) launchers.get(seed.getClass());
        // An unmatched seed type is logged and dropped, and no use is recorded for it.
        if (launcher == null) {
            Log.error("Couldn't find proper launcher for " + seed);
            return;
        }
        try {
            launcher.launch(action, seed, extra);
        } catch (ActivityNotFoundException | SecurityException e) {
            // A failed launch is not recorded as a use.
            Log.errorWithCause("Couldn't perform action " + action, e);
            return;
        }
        // The data travels as a serializable intent extra, so the seed, referrer and extra must
        // all be serializable at runtime.
        LaunchData data = new LaunchData();
        data.action = action;
        data.extra = extra;
        data.referrer = referrer;
        data.seed = seed;
        Intent postLaunchIntent = new Intent("name.cyvoria.appdialer.POST_LAUNCH");
        postLaunchIntent.putExtra("launch-data", data);
        IndexUpdateServiceKt.startIndexUpdateServiceAsync(context, postLaunchIntent);
    }

    public static class LaunchData implements Serializable {

        public Action action;
        public Seed seed;
        public Referrer referrer;
        public Extra extra;
    }

    public final void handlePostLaunch(Intent intent) {
        // The key must match the one written in launchWithExtra; if the extra is missing,
        // launchData is null and the next line throws.
        LaunchData launchData = (LaunchData) intent.getSerializableExtra("launch-data");
        Action action = launchData.action;
        Seed seed = launchData.seed;
        Referrer referrer = launchData.referrer;
        Extra extra = launchData.extra;
        // Contact actions other than CALL and SMS are recorded as DEFAULT, so EDIT or PIN_HOME on
        // a contact is stored and logged as DEFAULT. As a result, only a call or message choice
        // becomes the contact's last used action.
        if (seed instanceof Contact && action != Action.CALL && action != Action.SMS) {
            action = Action.DEFAULT;
        }
        statsManager.recordUse(action, seed, extra);
        Counter.increment(context, "key-launch-app-count");
        NotificationServiceKt.refreshNotification(context);
        SearchWidgetService.requestUpdate(context);
        AppDialerApp.getAnalytics().logLaunchEvent(action, referrer);
    }

    /**
     * Each item is cast to LaunchIcon, and only ContactIcon entries are changed. A contact whose
     * stats hold a last-used extra gets that number and action back; otherwise its action is set
     * to CALL.
     */
    public static void applyLastUsedActions(StatsManager statsManager, List list) {
        for (Object item : list) {
            LaunchIcon ico = (LaunchIcon) item;
            if (ico instanceof ContactIcon) {
                ContactIcon contactIcon = (ContactIcon) ico;
                Stats stats = statsManager.getStats(contactIcon.seed);
                // Stats from a use with no extra, such as a DEFAULT launch that passed null, also
                // fall through to the CALL default.
                if (stats != null && stats.mLastUsedExtra != null) {
                    contactIcon.setSelectedPhoneNumber(stats.mLastUsedExtra.mExtra);
                    contactIcon.setAction(stats.mLastUsedAction);
                } else {
                    contactIcon.setAction(Action.CALL);
                }
            }
        }
    }
}
