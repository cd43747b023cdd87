/*
 * Creates and owns the managers for apps, contacts, stats, icons, launches, permissions,
 * extensions and search, and builds the search index away from the main thread. startEngine and
 * restartEngine queue a task on a single-worker executor; each task calls runEngine, which reloads
 * data when a full reindex is needed, feeds apps and contacts to the SearchManager with the
 * current keyboard, and then marks the engine running. StartHandler hands start and restart events
 * to the registered listeners on the thread that created the engine. Index changes from the app,
 * contact and extension managers update stats and the icon cache, then queue a restart.
 */
package name.cyvoria.appdialer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import name.cyvoria.appdialer.extension.ExtIconStorage;
import name.cyvoria.appdialer.extension.ExtensionManager;
import name.cyvoria.appdialer.icon.IconManager;
import name.cyvoria.appdialer.launch.LaunchManager;
import name.cyvoria.appdialer.notifications.NotificationServiceKt;
import name.cyvoria.appdialer.permission.PermissionManager;
import name.cyvoria.appdialer.search.OnIndexChangeListener;
import name.cyvoria.appdialer.search.PiRank;
import name.cyvoria.appdialer.search.PinyinConverter;
import name.cyvoria.appdialer.search.SearchManager;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.app.AppGenesExtractor;
import name.cyvoria.appdialer.search.app.AppManager;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.search.contacts.ContactGenesExtractor;
import name.cyvoria.appdialer.search.contacts.ContactManager;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.IKeyboard;
import name.cyvoria.appdialer.ui.Numpad;
import name.cyvoria.appdialer.ui.Qwerty;
import name.cyvoria.appdialer.util.CrashableTask;
import name.cyvoria.appdialer.util.DelayMeasurer;
import name.cyvoria.appdialer.util.Helper;
import name.cyvoria.appdialer.util.Log;

public class Engine {

	private final Context appContext;
	private final AppManager appManager;
	final StatsManager statsManager;
	final IconManager iconManager;
	private final LaunchManager launchManager;
	private final SearchManager searchManager;
	private final PermissionManager permissionManager;
	private final ContactManager contactManager;
	private final ExtensionManager extensionManager;
	private IKeyboard keyboard;

	public final SearchManager getSearchManager() {
		return searchManager;
	}

	public final AppManager getAppManager() { return appManager; }

	public final ContactManager getContactManager() {
		return contactManager;
	}

	public final IconManager getIconManager() {
		return iconManager;
	}

	public final StatsManager getStatsManager() {
		return statsManager;
	}

	public final LaunchManager getLaunchManager() {
		return launchManager;
	}

	public final ExtensionManager getExtensionManager() {
		return extensionManager;
	}

	public final PermissionManager getPermissionManager() {
		return permissionManager;
	}

	/**
	 * One instance is shared by the app, contact and extension managers, so any index change leads
	 * to the same steps.
	 */
	class IndexChangeListener implements OnIndexChangeListener {

		@Override
		public final void onIndexReset() {
			Log.debug("On all apps reindexed");
			iconManager.clearCache();
		}

		@Override
		public final void onIndexUpdated(Set<Seed> addedSeeds, Set<Seed> removedSeeds, Collection<Seed> updateSeeds) {
			Log.debug("Index set changed. " + addedSeeds.size() + " added, " + removedSeeds.size() + " removed");
			for (Seed s : addedSeeds) {
				Log.debug("Added " + s);
			}
			for (Seed s : removedSeeds) {
				Log.debug("Removed " + s);
			}

			// Stats and the icon cache are updated before the restart is queued, so the rebuilt
			// index sees the new seeds.
			statsManager.applyIndexChange(addedSeeds, removedSeeds, updateSeeds);
			iconManager.clearCacheFor(removedSeeds);
			statsManager.resetStaleActions(updateSeeds);
			restartEngine();
		}
	}

	public interface OnActionListener {
		void onEngineStarted();
		void onEngineRestarted();
	}

	/**
	 * Iterated on the handler's thread in StartHandler; add and remove come from activities, on
	 * the main thread where the engine is created.
	 */
	final Set<OnActionListener> listeners = new HashSet<>();
	/**
	 * Volatile because they are written on the executor thread and read from the main thread, for
	 * example by isRunning.
	 */
	private volatile boolean running = false;
	private volatile boolean starting = false;
	/**
	 * Holds the last submitted task, which awaitLaunch waits on.
	 */
	private volatile Future engineFuture;
	/**
	 * Core size 0, at most one thread and an unbounded queue: tasks run one at a time in the order
	 * submitted, and the thread ends as soon as the queue is empty.
	 */
	private ExecutorService executor = new ThreadPoolExecutor(0, 1,
			0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());

	Engine(Context context) {
		this.appContext = context.getApplicationContext();

		ExtIconStorage iconStorage = new ExtIconStorage(context);
		appManager = new AppManager(context);
		iconManager = new IconManager(context, appManager);
		statsManager = new StatsManager();
		launchManager = new LaunchManager(appContext, statsManager);
		searchManager = new SearchManager(new PiRank(statsManager));
		permissionManager = new PermissionManager(appContext);
		contactManager = new ContactManager(context);
		IndexChangeListener indexChangeListener = new IndexChangeListener();
		appManager.setIndexChangeListener(indexChangeListener);
		contactManager.setIndexChangeListener(indexChangeListener);
		extensionManager = new ExtensionManager(statsManager, iconStorage, indexChangeListener);
	}

	/**
	 * StartHandler notifies all listeners when the engine has started or restarted
	 */
	static class StartHandler extends Handler {

		private final Engine engine;

		StartHandler(Engine engine) {
			this.engine = engine;
		}

		@Override
		public void handleMessage(Message inputMessage) {
			switch (inputMessage.what) {
				// 1 and 2 are the codes passed to CrashableTask by startEngine and restartEngine.
				case 1:
					Log.debug("Engine has started");
					for (OnActionListener listener : engine.listeners) {
						listener.onEngineStarted();
					}
					break;
				case 2:
					Log.debug("Engine has restarted");
					for (OnActionListener listener : engine.listeners) {
						listener.onEngineRestarted();
					}
					break;
			}
		}
	}

	private final Handler startHandler = new StartHandler(this);

	public final void startEngine() {
		engineFuture = executor.submit(new CrashableTask(startHandler, startTask, 1));
	}

	/**
	 * restart engine in background
	 */
	public final void restartEngine() {
		engineFuture = executor.submit(new CrashableTask(startHandler, restartTask, 2));
	}

	private Runnable startTask = new Runnable() {
		@Override
		public void run() {
			startEngineIfIdle();
		}
	};

	private Runnable restartTask = new Runnable() {
		@Override
		public void run() {
			doRestart();
		}
	};

	public final boolean isRunning() {
		return running;
	}

	public final IKeyboard getKeyboard() {
		// Built lazily from settings; it stays null when the keyboard setting is neither "qwerty"
		// nor "numpad". doRestart resets it so a changed setting is read again.
		if (keyboard == null) {
			String keyboardType = Settings.getKeyboard(appContext);
			String localeLang = Settings.getAdditionalLanguage(appContext);
			if ("qwerty".equals(keyboardType)) {
				keyboard = new Qwerty(localeLang);
			} else if ("numpad".equals(keyboardType)) {
				keyboard = new Numpad(appContext.getResources(), localeLang);
			}
		}
		return keyboard;
	}

	public final void addActionListener(OnActionListener listener) {
		listeners.add(listener);
	}

	public final void removeActionListener(OnActionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Blocks until the last submitted engine task has finished.
	 */
	public final void awaitLaunch() {
		Log.debug("Wait for launch engine");
		try {
			// Errors from the task or an interrupt are only logged, so a caller cannot tell a
			// failed start from a finished one.
			engineFuture.get();
		} catch (InterruptedException | ExecutionException e) {
			Crashlytics.logException(e);
		}

		Log.debug("Engine has been launched");
	}

	/**
	 * -1 never equals a computed state, so the first runEngine always does a full reindex.
	 */
	private int lastProviderState = -1;

	/**
	 * Start engine for first time or restart it.
	 * Loads apps and contacts if needed, builds index and starts search engine afterwards.
	 *
	 * @param forceFullReindex reload apps, stats and contacts before building the index
	 */
	private void runEngine(boolean forceFullReindex) {
		// doRestart clears running first; a second startEngine after a finished start ends here
		// with only a log entry.
		if (running) {
			// it shouldn't happens
			Log.error("Engine already running who try to start it again?");
			return;
		}

		starting = true;

		Log.debug("Set fire engine!");

		// enable or disable contacts provider according to settings and permission
		boolean contactsSettingsEnabled = Settings.isContactSearchEnabled(appContext);
		// If contact search is on but the read-contacts permission is missing, the setting is
		// switched off and the contact manager is disabled.
		if (!contactsSettingsEnabled || permissionManager.canReadContacts()) {
			contactManager.setEnabled(contactsSettingsEnabled);
		} else {
			Settings.setContactSearchEnabled(appContext, false);
			contactManager.setEnabled(false);
		}

		boolean[] contactsEnabled = new boolean[]{contactsSettingsEnabled};
		int providerState = 0;
		// Sums the enabled providers (contacts is the only one) into a number. For example,
		// turning contacts on moves it from 0 to 1, which forces a full reload even on a plain
		// restart.
		for (int i = 0; i <= 0; i++) {
			providerState += contactsEnabled[i] ? 1 : 0;
		}
		if (lastProviderState != providerState) {
			lastProviderState = providerState;
			Log.debug("Provider config changed, full restart needed");
			forceFullReindex = true;
		}

		if (forceFullReindex) {
			DelayMeasurer.start("init-apps");
			appManager.loadApps();
			DelayMeasurer.finish("init-apps");

			DelayMeasurer.start("init-history");
			// Stats are loaded after the apps, since they take the freshly loaded app set.
			statsManager.load(appManager.getApps());
			DelayMeasurer.finish("init-history");

			DelayMeasurer.start("init-contacts");
			contactManager.load();
			DelayMeasurer.finish("init-contacts");
		}

		Set<App> apps = appManager.getApps();
		Collection<Contact> contacts = contactManager.getContacts();

		// warm up the icon cache on this worker thread
		if (forceFullReindex) {
			iconManager.warmUpCache(apps);
		}

		DelayMeasurer.start("Init search manager");

		boolean isChinese = Helper.isChinese(appContext);

		new SearchManager.BUILDER(searchManager)
				.setKeyboard(getKeyboard())
				.addSeeds(apps, new AppGenesExtractor(isChinese))
				.addSeeds(contacts, new ContactGenesExtractor(isChinese))
				.build();

		if (isChinese) {
			PinyinConverter.release();
		}

		DelayMeasurer.finish("Init search manager");

		// starting is cleared before running is set, and both happen only after the index has been
		// built.
		starting = false;
		running = true;
	}

	final void startEngineIfIdle() {
		// Skips the start if another one is still in progress.
		if (starting) {
			// a start is already in progress
			return;
		}
		runEngine(true);
		NotificationServiceKt.refreshNotification(appContext);
	}

	/**
	 * Restart engine without a full reload of apps and contacts,
	 * unless the provider config has changed.
	 */
	final void doRestart() {
		Log.debug("Do restart engine!");
		// running must be false before runEngine, or runEngine would return at once.
		running = false;
		// keyboard will be lazily recreated
		keyboard = null;

		runEngine(false);
		NotificationServiceKt.refreshNotification(appContext);

		// clear reindex flag
		PreferenceManager.getDefaultSharedPreferences(appContext)
				.edit()
				.putBoolean("pref_key_reindex_in_progress", false)
				.apply();
	}
}
