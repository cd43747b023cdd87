/*
 * Builds and posts an ongoing, minimum-priority notification that offers quick-launch buttons for
 * recently used seeds. buildNotification loads up to eight recent icons with their bitmaps and
 * makes sure the channel exists. It then fills a collapsed layout with up to four icons and an
 * expanded layout with up to eight icons split over two rows. Tapping an icon starts the launcher
 * activity for that seed with a notification referrer, and tapping the body opens the main dialer
 * screen. show and cancelNotification post and remove the notification under the shared
 * notificationId.
 */
package name.cyvoria.appdialer.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.extension.ExtAction;
import name.cyvoria.appdialer.icon.IconManager;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.LauncherActivity;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.ExtIcon;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.ui.LaunchIconHelper;

public class NotificationHelper {
    /**
     * Shared by show and cancelNotification: if it changes after show, cancelNotification no
     * longer targets the posted notification.
     */
    public static int notificationId = 1;
    /**
     * Used both to create the channel and to build the notification, so on API 26+ the
     * notification lands in the channel created here.
     */
    private static String channelId = "DEFAULT_CHANNEL_ID";


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void show(Context context) {
        //create the base notification
        Notification notification = buildNotification(context);
        // Nothing is posted when no notification was built.
        if(null==notification)
            return;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(notificationId, notification);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Notification buildNotification(Context context) {
        // Each icon's bitmap is loaded synchronously, so building the notification blocks until
        // all of them are read.
        List<LaunchIcon> extraIcons = loadRecentIcons();
        if(null==extraIcons)
            extraIcons = new ArrayList<>();

        // On API 26+ a notification must belong to an existing channel, so the channel is created
        // before the notification is built.
        createChannel(context);
        //create some quick launch buttons
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notif);

        //this is gonna be the collapsed (normal) view - add the top row of icons
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, channelId)
                .setContent(contentView)
                .setSmallIcon(R.drawable.ic_stat_icon_notif)
                .setShowWhen(false)
                .setOngoing(true);

        // The row is emptied first, so it holds only the icon views added below.
        contentView.removeAllViews(R.id.notif_row_1);

        // Only indices 0 to 3 are examined, and entries without a seed or bitmap are skipped
        // rather than replaced. With two of the first four unusable, the collapsed row shows just
        // two icons.
        for(int i = 0; i < 4 && i < extraIcons.size(); i++) {
            LaunchIcon li = extraIcons.get(i);
            if ((li != null) && (li.seed != null) && (li.bitmap!=null)) {
                RemoteViews iconView = createIconView(context, li);
                contentView.addView(R.id.notif_row_1, iconView);
            }
        }

        //and set the launch intent for the main body of the notification
        Intent launch =  new Intent(context, AppDialer.class);
        // Request code 0 and no flags are passed to PendingIntent.getActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, 0);
        nb.setContentIntent(contentIntent);

        // Minimum priority governs placement before API 26; from API 26 the channel's
        // IMPORTANCE_MIN plays that role.
        nb.setPriority(NotificationCompat.PRIORITY_MIN);
        // The notification is built from the collapsed view first; the expanded view is attached
        // afterwards to the built object.
        Notification notif = nb.build();

        //the expanded view shows both rows of icons
        contentView = new RemoteViews(context.getPackageName(),
                R.layout.notif);
        // Only the expanded layout shows the second row stub.
        contentView.setViewVisibility(R.id.notif_stub_row_2, View.VISIBLE);

        contentView.removeAllViews(R.id.notif_row_1);
        contentView.removeAllViews(R.id.notif_row_2);
        // Indices 0 to 3 go to row 1 and 4 to 7 to row 2. For example, six icons give four in the
        // top row and two in the second.
        for(int i = 0; i < 8 && i < extraIcons.size(); i++) {
            RemoteViews iconView =  createIconView(context, extraIcons.get(i));
            contentView.addView(i < 4 ? R.id.notif_row_1 : R.id.notif_row_2, iconView);
        }

        notif.bigContentView = contentView;

        return notif;
    }

    /**
     * Turns the recent seeds into launch icons, passing 8 as the limit. It then fills in each
     * bitmap by icon type: apps, contacts and extension actions. Any other icon type keeps the
     * bitmap it already had.
     */
    private static List loadRecentIcons() {
        //load the icons
        Engine e = AppDialerApp.getEngine();
        StatsManager sm = e.getStatsManager();
        IconManager im = e.getIconManager();

        List<Seed> seeds = sm.getRecentSeeds();
        List<LaunchIcon> icons = LaunchIconHelper.createIcons(seeds, 8);

        for (LaunchIcon li : icons) {
            if (li instanceof AppIcon) {
                li.bitmap = im.loadAppIcon((App) li.seed);
            } else if (li instanceof ContactIcon) {
                li.bitmap = im.loadContactIconSync((Contact) li.seed);
            } else if (li instanceof ExtIcon) {
                li.bitmap = im.loadActionIconSync((ExtAction) li.seed);
            }
        }
        return icons;
    }

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(notificationId);
    }

    /**
     * Inflates one icon layout and sets its bitmap only when one is present. A click on the holder
     * launches the seed with the default action.
     */
    private static RemoteViews createIconView(Context context, LaunchIcon li) {

        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notif_icon);

        if (null != li.bitmap) {
            view.setImageViewBitmap(R.id.notif_icon, li.bitmap);
        }

        // The notification referrer type marks launches that come from this notification.
        Referrer referrer = new Referrer(Referrer.Type.NOTIFICATION, "", "");
        view.setOnClickPendingIntent(R.id.notif_icon_holder,
                LauncherActivity.createPendingIntent(context, Action.DEFAULT, li.seed, referrer));

        return view;
    }

    /**
     * Create the NotificationChannel, but only on API 26+
     */
    private static void createChannel(Context context) {
        // NotificationChannel exists only from API 26 (O), so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            // Minimum importance matches the PRIORITY_MIN set on the builder for older devices.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
