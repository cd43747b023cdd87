/*
 * Runs the dialer screen: keys typed on the Dialer grow a search query, matching apps, contacts
 * and extension actions are shown as icons, and picking an icon or a context-menu item launches it
 * through the LaunchManager. Most setup waits for a delayed post in onCreate, which fetches the
 * shared Engine and its managers, so those fields are null for the first 50 ms. The engine
 * listener and the key callbacks share searchRequest; they either rerun the query or fall back to
 * the recently used list. Launches usually close the screen after a short delay, and a CALL
 * without permission is held until the permission result arrives.
 */
package name.cyvoria.appdialer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import name.cyvoria.appdialer.extension.ExtAction;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Extra;
import name.cyvoria.appdialer.launch.LaunchManager;
import name.cyvoria.appdialer.launch.PostponedAction;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.permission.PermissionManager;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.SearchManager;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.settings.SettingsActivity;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.Dialer;
import name.cyvoria.appdialer.ui.ExtIcon;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.ui.LaunchIconHelper;
import name.cyvoria.appdialer.ui.OnDialerActionsListener;
import name.cyvoria.appdialer.ui.ThemeHelper;
import name.cyvoria.appdialer.update.IndexUpdateServiceKt;
import name.cyvoria.appdialer.util.BannerManager;
import name.cyvoria.appdialer.util.Counter;
import name.cyvoria.appdialer.util.DelayMeasurer;
import name.cyvoria.appdialer.util.IconPackHelper;
import name.cyvoria.appdialer.util.Log;

public class AppDialer extends Activity implements OnDialerActionsListener {

	ViewGroup rootView;
	Dialer mDialer;
	/**
	 * True while the no-results overlay is up, so showResults raises it only once; hideEmptyHint
	 * clears it.
	 */
	private boolean mEmptyHintShown = false;
	/**
	 * Collects every long-pressed key and is never cleared, so once a "7" is long-pressed the
	 * check in onKeyLongPressed matches again on each later "7".
	 */
	private String mTypedText = "";
	Engine engine;
	SearchManager searchManager;
	LaunchManager launchManager;
	StatsManager statsManager;
	PermissionManager permissionManager;
	/**
	 * Icon whose context menu was opened last; onMenuItemSelected acts on it, because MenuItem
	 * carries no reference to the icon.
	 */
	private LaunchIcon selectedIcon;
	/**
	 * Set when an action is launched that should finish this activity once it is stopped.
	 */
	private boolean returningFromLaunch = false;

	/**
	 * Handler callbacks from the engine; onEngineRestarted keeps the user's place by rerunning a
	 * non-empty query instead of jumping back to recent apps.
	 */
	Engine.OnActionListener engineListener = new Engine.OnActionListener() {
		@Override public void onEngineStarted() {
			showLastUsedApps();
		}

		@Override public void onEngineRestarted() {
			if (searchRequest.isEmpty()) {
				showLastUsedApps();
			} else {
				search(searchRequest);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {

		DelayMeasurer.start("start");
		DelayMeasurer.start("firstActionTimeout");
		DelayMeasurer.start("lastActionTimeout");

		// apply custom theme before super.onCreate and findViewById
		ThemeHelper.applyAppTheme(this);

		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_up_bottom, 0);
		setContentView(R.layout.main);
		mDialer = (Dialer) findViewById(R.id.dialer);


		// Handler bound to the main thread; the work is split into posts so the layout can be
		// drawn before the engine is touched.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				DelayMeasurer.logElapsed("start", "on Create");
			}
		});
		// Manager fields are assigned only here, 50 ms after onCreate, so callbacks must not use
		// them before this runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Counter.increment(AppDialer.this, "key-start-count");
				rootView = (ViewGroup) findViewById(R.id.root_view);
				engine = AppDialerApp.getEngine();
				// The listener is added before isRunning is checked, so a start that finishes
				// between the two steps still reaches showLastUsedApps through onEngineStarted.
				engine.addActionListener(engineListener);

				searchManager = engine.getSearchManager();
				statsManager = engine.getStatsManager();
				launchManager = engine.getLaunchManager();
				permissionManager = engine.getPermissionManager();

				mDialer.bindKeyboard(engine.getKeyboard());
				mDialer.setListener(AppDialer.this);
				if (engine.isRunning()) {
					// engine is ready, just show last used apps
					showLastUsedApps();
				}

				//noinspection Convert2Lambda
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						finish();
					}
				});
				DelayMeasurer.finish("start");
			}

		}, 50);

		// After one second a still-starting engine gets a progress indicator; hideProgress in
		// showLastUsedApps removes it once the engine has started.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!engine.isRunning()) {
					mDialer.showProgress();
				}

				new BannerManager(AppDialer.this).showPendingBanner();
			}
		}, 1000);
	}

	/**
	 * Shared query state: onKeyPressed appends to it, resetSearch clears it, and createReferrer
	 * reads the query from it.
	 */
	final SearchManager.SearchRequest searchRequest = new SearchManager.SearchRequest();

	/**
	 * Shows up to 6 icons built from the recent seeds in StatsManager, after clearing the query
	 * and any previous results.
	 */
	void showLastUsedApps() {
		mDialer.hideProgress();
		resetSearch();
		List<Seed> latestSeeds = statsManager.getRecentSeeds();
		List<LaunchIcon> actions = LaunchIconHelper.createIcons(
				latestSeeds, 6);
		LaunchManager.applyLastUsedActions(statsManager, actions);
		mDialer.showResults(actions);
		Log.debug("Set last used apps");
	}


	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// Each registered icon view carries its LaunchIcon as the tag, so the cast relies on
		// onRegisterForContextMenu being called only for such views.
		LaunchIcon icon = (LaunchIcon) v.getTag();
		selectedIcon = icon;
		String iconName = icon.getName();
		if (icon instanceof AppIcon) {
			AppIcon appIcon = (AppIcon) icon;
			inflater.inflate(R.menu.context_app, menu);
			String appPackage = ((App) appIcon.seed).getPackageName();
			// The apply-icon-pack item appears only when this app's package is itself one of the
			// installed icon packs.
			if (IconPackHelper.queryIconPacks(this).containsKey(appPackage)) {
				menu.add(0, R.id.menu_app_apply_icon_pack, 0,
						R.string.context_menu_apply_icon_pack);
			}
		} else if (icon instanceof ContactIcon) {
			ContactIcon contactIcon = (ContactIcon) icon;
			Contact contact = (Contact) contactIcon.seed;
			List<String> phones = contact.getPhoneNumbersCopy();
			// Call items come first, then SMS items, then the items from the contact menu
			// resource.
			addContactMenuItems(menu, contactIcon, phones, Action.CALL, R.id.menu_contact_call);
			addContactMenuItems(menu, contactIcon, phones, Action.SMS, R.id.menu_contact_sms);
			inflater.inflate(R.menu.context_contact, menu);
		}
		menu.setHeaderTitle(iconName);
	}

	/**
	 * Adds one item per phone number, all with the same menuItemId; the number goes into the
	 * item's intent, and onMenuItemSelected reads it back from there.
	 */
	private void addContactMenuItems(ContextMenu menu, ContactIcon contactIcon,
	                                 List<String> phones, Action action, int menuItemId) {
		Action selectedAction = contactIcon.getAction();
		String selectedNumber = contactIcon.getSelectedPhoneNumber();
		for (String phone : phones) {
			// The leading "*" is only a placeholder: the ImageSpan over character 0 to 1 draws the
			// action icon in its place.
			String item = "*" + phone;
			// Marks the number the icon's default tap would use, for example "*555" becomes "*555"
			// followed by a space and a marker when the action matches and 555 is the selected
			// number.
			if (selectedAction == action && phone.equals(selectedNumber)) {
				item += " " + '\u25C6';
			}
			SpannableString s = new SpannableString(item);
			int actionIcon = ContactIcon.getActionIcon(action);
			s.setSpan(new ImageSpan(this, actionIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			MenuItem menuItem = menu.add(0, menuItemId, 0, s);
			Intent data = new Intent(action.name());
			data.putExtra("extra-number", phone);
			menuItem.setIntent(data);
		}
	}

	@SuppressWarnings("SwitchStatementMissingDefault")
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_app_create_shortcut:
				launchAction(Action.PIN_HOME, selectedIcon, null);
				return true;
			case R.id.menu_app_google_play_link:
				launchAction(Action.ON_GOOGLE_PLAY, selectedIcon, null);
				return true;
			case R.id.menu_app_get_info:
				launchAction(Action.INFO, selectedIcon, null);
				return true;
			case R.id.menu_app_uninstall:
				launchWithReferrer(Action.DELETE, selectedIcon);
				return true;
			// Unlike the other cases this breaks out of the switch, so the method returns whatever
			// super.onContextItemSelected returns.
			case R.id.menu_app_apply_icon_pack:
				if (selectedIcon.seed instanceof App) {
					App app = (App) selectedIcon.seed;
					String iconPackPkg = app.getPackageName();
					IconPackHelper.selectIconPack(this, iconPackPkg);
				}
				break;
			case R.id.menu_contact_edit:
				launchAction(Action.EDIT, selectedIcon, null);
				return true;
			case R.id.menu_contact_info:
				launchWithReferrer(Action.INFO, selectedIcon);
				return true;
			// The number was stored by addContactMenuItems under "extra-number".
			case R.id.menu_contact_call: {
				//noinspection ConstantConditions
				String number = item.getIntent().getStringExtra("extra-number");
				launchAction(Action.CALL, selectedIcon, new Extra(number));
				return true;
			}
			case R.id.menu_contact_sms: {
				//noinspection ConstantConditions
				String number = item.getIntent().getStringExtra("extra-number");
				launchAction(Action.SMS, selectedIcon, new Extra(number));
				return true;
			}
			case R.id.menu_contact_create_shortcut: {
				launchAction(Action.PIN_HOME, selectedIcon, null);
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result codes of the settings screen for a changed theme or keyboard
		if (resultCode == 1 || resultCode == 2) {
			Log.debug("Restart app to apply new theme or new keyboard");
			recreate();
		}
	}

	/**
	 * The CALL that was waiting for permission when requestCallPermission ran;
	 * onRequestPermissionsResult replays it.
	 */
	private PostponedAction postponedAction = null;

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions,
	                                       int[] grantResults) {
		// Request code 1 is the one requestCallPermission uses. If the permission is still
		// missing, nothing is launched and the screen stays open.
		if (requestCode == 1) {
			if (permissionManager.canCallPhone()) {
				launchManager.launchWithExtra(
						postponedAction.getAction(),
						postponedAction.getSeed(),
						postponedAction.getReferrer(),
						postponedAction.getExtra());
				scheduleFinish();
			}
		}
	}

	private void showResults(List<LaunchIcon> result) {
		LaunchManager.applyLastUsedActions(statsManager, result);
		mDialer.showResults(result);
		// An empty result shows the search overlay once, until resetSearch hides it again.
		if (result.size() == 0 && !mEmptyHintShown) {
			mDialer.showSearchOverlay();
			mEmptyHintShown = true;
		}
	}

	/**
	 * Records the current query and keyboard name along with each launch.
	 */
	private Referrer createReferrer() {
		return new Referrer(Referrer.Type.APP, searchRequest.getQuery(),
				engine.getKeyboard().getName());
	}

	private void launchAction(Action action, LaunchIcon icon, Extra extra) {
		Referrer referrer = createReferrer();
		// Only CALL checks permission here; every other action, SMS included, is launched at once
		// and the screen closes.
		if (action == Action.CALL && !permissionManager.canCallPhone()) {
			// if need permission - request it asynchronously
			// remember postponedAction and handle call on-grant-permission
			postponedAction = new PostponedAction(action, icon.seed, referrer, extra);
			requestCallPermission();
		} else {
			launchManager.launchWithExtra(action, icon.seed, referrer, extra);
			scheduleFinish();
		}
	}

	private void requestCallPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
	}

	/**
	 * Does not close the screen right away: the flag makes onStop schedule the finish once the
	 * launched screen covers this one, and onResume clears it if the user comes back first.
	 */
	private void launchWithReferrer(Action action, LaunchIcon selectedIcon) {
		returningFromLaunch = true;
		Referrer referrer = createReferrer();
		launchManager.launch(action, selectedIcon.seed, referrer);
	}

	/**
	 * do not call finish immediately, just a little delay.
	 */
	private void scheduleFinish() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				AppDialer.this.finish();
			}
		}, 300);
	}

	private void resetSearch() {
		// Before the engine runs, the query and results are left as they are.
		if (!engine.isRunning()) {
			// if engine is stopped now, then no reason to reset search
			return;
		}
		searchRequest.clear();
		mDialer.clearResults();
		hideEmptyHint();
	}

	private void hideEmptyHint() {
		if (!mEmptyHintShown) {
			return;
		}
		mEmptyHintShown = false;
		mDialer.hideSearchOverlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the foreground cancels a pending finish from launchWithReferrer.
		returningFromLaunch = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (returningFromLaunch) {
			scheduleFinish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The engine is null if the screen is destroyed before the delayed setup in onCreate has
		// run.
		if (engine != null) {
			engine.removeActionListener(engineListener);
		}
	}

	@Override
	public void onKeyPressed(String key) {
		// Each key extends the query, for example "2" then "3" searches "23", asking for at most 6
		// icons.
		searchRequest.append(key);
		search(searchRequest);
	}

	private void search(SearchManager.SearchRequest searchRequest) {
		List<LaunchIcon> result = searchManager.search(searchRequest, 6);
		// A null result leaves the icons on screen as they were.
		if (result == null) {
			return;
		}
		showResults(result);
	}

	@Override
	public void onKeyLongPressed(String key) {
		mTypedText += key;
		if (mTypedText.endsWith("7")) {
			Intent intent = new Intent("name.cyvoria.appdialer.ADD_FB_LIKE_ICON");
			IndexUpdateServiceKt.startIndexUpdateServiceAsync(this, intent);
		}
	}

	@Override
	public void onBackspacePressed() {
		// Backspace clears the whole query, not one character, by going back to the recent list.
		showLastUsedApps();
	}

	@Override
	public void onNoResultsClicked() {
		showLastUsedApps();
	}

	@Override
	public void onIconSelected(LaunchIcon icon) {
		// Apps launch and close the screen. Contacts go through launchAction, so a CALL may wait
		// for permission. Extension actions launch, but the screen stays open.
		if (icon instanceof AppIcon) {
			App app = (App) icon.seed;
			Referrer referrer = createReferrer();
			launchManager.launch(Action.LAUNCH, app, referrer);
			scheduleFinish();
		} else if (icon instanceof ContactIcon) {
			ContactIcon contactIcon = (ContactIcon) icon;
			Extra extra = new Extra(contactIcon.getSelectedPhoneNumber());
			launchAction(contactIcon.getAction(), icon, extra);
		} else if (icon instanceof ExtIcon) {
			ExtAction action = (ExtAction) icon.seed;
			Referrer referrer = createReferrer();
			launchManager.launch(Action.LAUNCH, action, referrer);
		}
	}

	@Override
	public void onRegisterForContextMenu(View v) {
		registerForContextMenu(v);
	}

	@Override
	public void onBackspaceLongPressed() {
		// Request code 0; onActivityResult recreates the activity when settings returns 1 or 2.
		startActivityForResult(new Intent(this, SettingsActivity.class), 0);
	}
}
