/*
 * Reports app usage to Google Analytics through one static Tracker shared by every method.
 * initAnalytics has to run before any track method, because they all call the tracker and it stays
 * null until then. trackAction sends a screen view, a Start event and, when symbols were searched,
 * an App Search event. The other methods send a single event or timing hit.
 */
package name.cyvoria.appdialer;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.util.DelayMeasurer;
import name.cyvoria.appdialer.util.Helper;
import name.cyvoria.appdialer.util.Log;

/**
 * Google Analytics interactions.
 */
public class Analytics {

    @SuppressLint("StaticFieldLeak")
    private static Tracker tracker;

    /**
     * Calling this again replaces the shared tracker with a new one, and the caller gets back the
     * GoogleAnalytics instance.
     */
    static GoogleAnalytics initAnalytics(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(context.getString(R.string.ga_trackingId));
        return analytics;
    }

    public static void trackAction(Action action, Referrer referrer) {
        boolean isTab = Helper.a();

        Map<String, String> parms = new HashMap<>();
        int searchLen = referrer.mSearchedSymbols.length();
        parms.put("action", action.name());
        parms.put("launcher type", referrer.mType.name());
        parms.put("on tablet", Boolean.toString(isTab));
        parms.put("searched symbols count", Integer.toString(searchLen));

        // The screen name joins the action with the launcher type and the search length. For
        // example, a type printing as T with 3 searched symbols gives "ACTION(T3)".
        String dim1 = referrer.mType + String.valueOf(searchLen);
        tracker.setScreenName(action.name() + "(" + dim1 + ")");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // The search length goes into both the label and the numeric value, so the value is 0 when
        // nothing was typed.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Start")
                .setAction(action.name())
                .setLabel("symbols: " + searchLen)
                .setValue((long) searchLen)
                .build());

        // A Search event is sent only when at least one symbol was typed, and its label is the
        // referrer's keyboard.
        if (searchLen > 0) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("App")
                    .setAction("Search")
                    .setLabel(referrer.mKeyboard)
                    .setValue((long)searchLen)
                    .build());
        }
    }

    public static void trackPromo(PromoType type) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Share")
                .setAction(type.toString())
                .setLabel("accepted: true")
                .build());
    }

    public static void placeholder() {
        // Intentionally empty.
    }

    public static void trackFirstActionTimeout() {
        trackTiming("firstActionTimeout");
    }

    public static void trackLastActionTimeout() {
        trackTiming("lastActionTimeout");
    }

    /**
     * The delay from DelayMeasurer.c is read before DelayMeasurer.b is called with the same name.
     */
    private static void trackTiming(String name) {
        long delay = DelayMeasurer.c(name);
        DelayMeasurer.b(name);

        // A zero or negative delay is neither sent nor logged.
        if(delay <= 0) return;

        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory("Performance")
                .setVariable(name)
                .setLabel(name)
                .setValue(delay)
                .build());

        Log.a(name + " = " +delay);
    }

    public static void trackIconPackSettings(String packageName) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Settings")
                .setAction("Icon pack")
                .setLabel(packageName)
                .build());
    }
}
