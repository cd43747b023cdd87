/*
 * Shows the preference screen as a fragment and keeps a notification in step with the
 * notifications preference. While this activity exists, it listens to the default shared
 * preferences and refreshes the notification when that key changes. A static helper tells other
 * code whether notifications should show, combining a feature gate with the stored choice.
 */
package name.cyvoria.appdialer.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import name.cyvoria.appdialer.features.FeatureGate;
import name.cyvoria.appdialer.notifications.NotificationServiceKt;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.ui.ThemeHelper;

public class SettingsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String KEY_PREF_NOTIFICATIONS = "pref_key_notifications";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThemeHelper.applySettingsTheme(this);
		super.onCreate(savedInstanceState);

		// Paired with the unregister in onDestroy, so changes are heard only while this activity
		// is alive.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.preferences_name);


		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;
		switch (item.getItemId()) {
			// The action bar's up button simply finishes this activity, returning to whatever
			// screen started it.
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the notifications key triggers a refresh; other preference changes are ignored.
		if (KEY_PREF_NOTIFICATIONS.equals(key)) {
			NotificationServiceKt.refreshNotification(this);
		}
	}

	/**
	 * Static, so it needs only a Context, not a running settings screen.
	 */
	public static boolean isNotificationEnabled(Context context) {
		// The feature gate overrides the stored preference: when the gate is off, this returns
		// false whatever the user chose.
		if (!FeatureGate.isEnabled(context)) return false;
		// An unset preference counts as enabled.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_NOTIFICATIONS, true);
	}




}
