/*
 * Application subclass that runs once per process: it sets up analytics and crash reporting
 * according to the usage-stats setting, turns logging off, then creates the shared Engine and
 * starts its first index build in the background. Screens reach the engine and analytics through
 * the static getters, and the two change callbacks restart the engine so its index is rebuilt.
 */
package name.cyvoria.appdialer;

import android.annotation.SuppressLint;
import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.utils.L;

import io.fabric.sdk.android.Fabric;

import name.cyvoria.appdialer.Klib.LogKt;
import name.cyvoria.appdialer.analytics.Analytics;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.FontManager;
import name.cyvoria.appdialer.util.Log;
import name.cyvoria.appdialer.widgets.SearchWidgetService;

/**
 * holds application singleton objects
 */
public class AppDialerApp extends Application {

	private static AppDialerApp appInstance;

	@SuppressLint("StaticFieldLeak")
	private static Engine engine;
	private static Analytics analytics;

	@Override
	public void onCreate() {
		// Set first so static getInstance works for code that runs during the rest of startup.
		appInstance = this;

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		analytics = new Analytics(firebaseAnalytics);

		Storage.init(this);

		boolean analyticsEnabled = Settings.isUsageStatsEnabled(this);
		// Crash reporting starts only when usage stats are allowed, and Firebase collection is
		// switched to match the same setting.
		if (analyticsEnabled) {
			//noinspection deprecation
			Fabric.with(this, new Crashlytics());
		}
		firebaseAnalytics.setAnalyticsCollectionEnabled(analyticsEnabled);

		Log.disable();
		LogKt.disableDebug();
		L.writeLogs(false);

		super.onCreate();

		FontManager.init(this);

		// The engine is created last, after Storage, fonts and settings are ready; startEngine
		// only queues work, so onCreate does not wait for indexing.
		engine = new Engine(this);
		engine.startEngine();
	}

	public static AppDialerApp getInstance() {
		return appInstance;
	}

	public static Engine getEngine() {
		return engine;
	}
	public static Analytics getAnalytics() { return analytics; }

	/**
	 * The engine rebuilds its index with the keyboard now set, and the widget redraws with it.
	 */
	public void onKeyboardChanged() {
		engine.restartEngine();
		SearchWidgetService.requestUpdate(this);
	}

	/**
	 * The engine restarts, so the screens redraw their icons from the new pack.
	 */
	public void onIconPackChanged() {
		engine.restartEngine();
	}
}
