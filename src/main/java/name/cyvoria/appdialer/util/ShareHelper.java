package name.cyvoria.appdialer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.pro.R;

public class ShareHelper {

    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public static int getSharedCount() {
        // The count is the number of entries held by the engine's stats manager when called.
        return AppDialerApp.getEngine().getStatsManager().getEntries().size();
    }

    /** Returns the count included in the shared message */
    public final int shareStats() {
        int sharedCount = getSharedCount();
        String text = context.getString(R.string.promo_share_stats_message, sharedCount);
        Intent shareIntent = createShareChooser(text);
        context.startActivity(shareIntent);
        return sharedCount;
    }

    public final void shareEnjoyment() {
        String text = context.getString(R.string.promo_share_enjoyment_message);
        Intent shareIntent = createShareChooser(text);
        context.startActivity(shareIntent);
    }

    private Intent createShareChooser(final String fallbackText) {
        List intentList = new ArrayList();
        Intent initiator = createShareIntent("image/*", fallbackText);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(initiator, 0);
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo ri : activities) {
            final String targetedShareIntentPackage = ri.activityInfo.packageName;
            final String name = ri.activityInfo.name;
            Intent intent;

            // Known social apps are placed at the top of the chooser
            boolean first = true;
            if (targetedShareIntentPackage.contains("com.facebook.katana")) {
                intent = createShareIntent("image/*", null);
            } else if (targetedShareIntentPackage.contains("com.twitter.android") ||
                    targetedShareIntentPackage.contains("com.google.android.apps.plus") ||
                    targetedShareIntentPackage.contains("com.levelup.touiteur") ||
                    targetedShareIntentPackage.contains("org.mariotaku.twidere") ||
                    targetedShareIntentPackage.contains("com.vkontakte.android") ) {
                intent = createShareIntent("*/*", fallbackText);
            } else if (targetedShareIntentPackage.contains("com.dotsandlines.carbon") ||
                    targetedShareIntentPackage.contains("com.handmark.tweetcaster") ||
                    targetedShareIntentPackage.contains("com.klinker.android") ||
                    targetedShareIntentPackage.contains("com.echofon") ||
                    targetedShareIntentPackage.contains("com.aaplab.android.robird") ||
                    targetedShareIntentPackage.contains("com.tweetlanes.android") ||
                    targetedShareIntentPackage.contains("com.dwdesign.tweetings") ||
                    targetedShareIntentPackage.contains("com.handlerexploit.tweedle") ||
                    targetedShareIntentPackage.contains("com.hootsuite.droid.full") ||
                    targetedShareIntentPackage.contains("it.mvilla.android.fenix")) {
                intent = createShareIntent("text/plain", fallbackText);
            } else {
                intent = createShareIntent("text/plain", fallbackText);
                first = false;
            }
            intent.setPackage(targetedShareIntentPackage);
            intent.setClassName(targetedShareIntentPackage, name);
            // ri.icon is a resource id inside the target package, which is passed as the label's
            // source package.
            LabeledIntent labeledIntent = new LabeledIntent(intent, targetedShareIntentPackage, ri.loadLabel(pm), ri.icon);
            if (first) {
                // Preferred targets are inserted at index 0. For example, if A and then B match, B
                // is listed before A.
                intentList.add(0, labeledIntent);
            } else {
                intentList.add(labeledIntent);
            }
        }

        Intent chooserIntent = Intent.createChooser(initiator, null);
        // The per-app labeled intents are added through EXTRA_INITIAL_INTENTS on top of the base
        // intent's own matches.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                (LabeledIntent[]) intentList.toArray(new LabeledIntent[intentList.size()]));
        return chooserIntent;
    }

    private static Intent createShareIntent(String type, String fallbackText) {
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType(type);
        // A null text, used for the first package group, leaves EXTRA_TEXT unset.
        if (fallbackText != null) {
            result.putExtra(Intent.EXTRA_TEXT, fallbackText);
        }
        return result;
    }

}
