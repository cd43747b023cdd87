/*
 * Takes an app from an intent extra, records the launch, starts that app's activity with the
 * launcher type name from a second extra, and finishes at once; createLaunchPendingIntent builds
 * the PendingIntent that carries both extras here.
 */
package name.cyvoria.appdialer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Random;

import name.cyvoria.appdialer.dictionary.App;

/**
 * Launches the app passed in the intent extras and finishes.
 */
public class LauncherActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final App app = getIntent().getParcelableExtra(EXTRA_APP);
		final String launcherTypeName = getIntent().getStringExtra(EXTRA_LAUNCHER_TYPE);


		// Without an app there is no package or class to start.
		if (app == null) throw new IllegalStateException("Try launch app but EXTRA_APP is null");

		// The launch is recorded before the target activity starts.
		LaunchHelper.registerLaunch(this, ContextHelper.from(this), app);
		ActivityLauncher.launch(this, app.getPackageName(), app.getClassName(), launcherTypeName);
		finish();

	}


	/*--- LAUNCHER EXTRA ------------------------------------------------------------------------*/
	public static PendingIntent createLaunchPendingIntent(Context context, App app, LauncherType launcherType) {
		final Intent intent = new Intent(context, LauncherActivity.class);
		// The cast picks the Parcelable overload of putExtra, so onCreate can read it back with
		// getParcelableExtra.
		intent.putExtra(EXTRA_APP, (Parcelable) app);
		intent.putExtra(EXTRA_LAUNCHER_TYPE, launcherType.toString());
		// A varying request code keeps PendingIntent.getActivity from returning an existing
		// matching PendingIntent with its old extras; the int cast and the addition may wrap,
		// which is harmless.
		final int uniqueId = (int) System.currentTimeMillis() + new Random().nextInt();
		return PendingIntent.getActivity(context, uniqueId, intent, 0);
	}

	private static final String EXTRA_APP = "extra-app";
	private static final String EXTRA_LAUNCHER_TYPE = "extra-launcher-type";

}
