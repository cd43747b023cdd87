/*
 * Applies a package install or removal to the shared dictionary in the background. Each start
 * command copies its extras into fields and starts an UpdateThread. That thread snapshots the
 * fields, updates the dictionary's app list, rebuilds the dictionary if asked, and calls stopSelf
 * with its start id. A non-zero serviceState tells onDestroy that a rebuild started, so it
 * notifies the app and refreshes the notification and the widgets.
 */
package name.cyvoria.appdialer.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.ContextHelper;
import name.cyvoria.appdialer.dictionary.Dictionary;
import name.cyvoria.appdialer.util.Logger;
import name.cyvoria.appdialer.notifications.NotificationService;
import name.cyvoria.appdialer.widgets.SearchWidgetService;

public class AppUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("Start command");
		// After a sticky restart the intent can be null, and then no work is started.
		if (intent != null) {
			action = intent.getStringExtra("action");
			packageName = intent.getStringExtra("package-name");
			helper = new ContextHelper(this);

			new UpdateThread(startId).start();

		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		// A non-zero state means some thread reached a rebuild, so the dependents see stale data.
		if (serviceState > 0) {
			AppDialerApp.getInstance().onDictionaryChanged();
			NotificationService.refreshNotification(this);
			SearchWidgetService.updateWidgets(this);
		}

		Logger.log("Destroyed");
	}

	String action;
	String packageName;
	ContextHelper helper;
	/**
	 * The field is volatile because worker threads write it and onDestroy reads it on the main
	 * thread; 0 means no rebuild, 1 means rebuilding, 2 means rebuilt.
	 */
	volatile int serviceState = 0;

	/**
	 * Applies the package change to the dictionary in the background.
	 */
	private class UpdateThread extends Thread {
		// Each thread keeps the command it was started for; a later command changes the fields.
		private final String action = AppUpdateService.this.action;
		private final String packageName = AppUpdateService.this.packageName;
		private final ContextHelper helper = AppUpdateService.this.helper;
		private final int startId;

		UpdateThread(int startId) {
			this.startId = startId;
		}

		@Override
		public void run() {
			boolean needRebuild = false;
			Dictionary dictionary = AppDialerApp.getInstance().getDictionary();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				needRebuild = dictionary.getApps().onPackageAdded(helper, packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				needRebuild = dictionary.getApps().onPackageRemoved(helper, packageName);
			} else {
				// The exception is thrown on the worker thread, so stopSelf is not reached for
				// this command.
				throw new IllegalStateException("Uknown action in upd serv " + action);
			}

			if (needRebuild) {
				Logger.log("Know needs to rebuild");
				// The state is set before the rebuild, so a rebuild that is still running also
				// triggers the refresh in onDestroy.
				serviceState = 1;
				dictionary.rebuild();
				serviceState = 2;
				Logger.log("Dictionary rebuilt");
			}
			// Stops the service once the latest command is done, so onDestroy refreshes.
			stopSelf(startId);

		}
	}
}
