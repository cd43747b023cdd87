/*
 * Lets a PendingIntent run a launch through an activity. createPendingIntent packs the action
 * name, seed and referrer into intent extras. onCreate unpacks them, delegates to the shared
 * LaunchManager and then finishes at once.
 */
package name.cyvoria.appdialer.launch;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Random;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.search.Seed;

public class LauncherActivity extends Activity {
    private static final String EXTRA_SEED = "extra-seed";
    private static final String EXTRA_ACTION = "extra-action";

    private static final String EXTRA_LAUNCHER_REFERRER = "extra-launcher-referrer";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action travels as its name; if that extra is missing, valueOf throws
        // NullPointerException before the seed check is reached.
        Action action = Action.valueOf(getIntent().getStringExtra(EXTRA_ACTION));
        Seed seed = (Seed) getIntent().getSerializableExtra(EXTRA_SEED);
        Referrer referrer = (Referrer) getIntent().getSerializableExtra(EXTRA_LAUNCHER_REFERRER);
        if (seed == null) {
            throw new IllegalStateException("Try launch seed but EXTRA_SEED is null");
        }
        LaunchManager launchManager = AppDialerApp.getEngine().getLaunchManager();
        launchManager.launch(action, seed, referrer);
        // Finishing right away keeps this activity from staying on screen after the launch.
        finish();
    }

    public static PendingIntent createPendingIntent(
            Context context, Action action, Seed seed, Referrer referrer) {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.putExtra(EXTRA_ACTION, action.name());
        intent.putExtra(EXTRA_SEED, seed);
        intent.putExtra(EXTRA_LAUNCHER_REFERRER, referrer);
        // A fresh request code on each call keeps the system from treating PendingIntents that
        // differ only in their extras as the same one. The int cast truncates the milliseconds,
        // and the sum may wrap around.
        int id = (int) System.currentTimeMillis() + new Random().nextInt();
        return PendingIntent.getActivity(context, id, intent, 0);
    }

}
