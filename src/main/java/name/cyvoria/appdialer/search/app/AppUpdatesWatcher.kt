/*
 * Keeps the app index in step with package changes on Android O and later. It does this through a
 * runtime receiver for package added and changed broadcasts, and by polling
 * PackageManager.getChangedPackages. Both paths pass an intent to startIndexUpdateServiceAsync. A
 * sequence number stored in default shared preferences records how far polling has read, so each
 * poll returns only newer changes; resetSequenceNumber sets it back to zero.
 */
package name.cyvoria.appdialer.search.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.preference.PreferenceManager

import name.cyvoria.appdialer.Klib.debug
import name.cyvoria.appdialer.update.startIndexUpdateServiceAsync

class AppUpdatesWatcher(private val context: Context) {

  private val appUpdatesReceiver by lazy {
    object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        startIndexUpdateServiceAsync(context, intent)
      }
    }
  }

  private val defaultSharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(context)

  private fun loadSequenceNumber() = defaultSharedPreferences.getInt("KEY_UPDATE_WATCHER_SEQUENCE_NUMBER", 0)
  private fun saveSequenceNumber(sequenceNumber: Int) {
    defaultSharedPreferences.edit().putInt("KEY_UPDATE_WATCHER_SEQUENCE_NUMBER", sequenceNumber).apply()
  }

  fun resetSequenceNumber() = saveSequenceNumber(0)

  fun registerReceiver() {
    // Below O, this method and checkChangedPackages do nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

    val filter = IntentFilter()
    filter.addAction(Intent.ACTION_PACKAGE_ADDED)
    filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
    filter.addDataScheme("package")

    try {
      // The lazy receiver is a single instance, so unregistering it first lets repeated calls
      // leave just one registration.
      context.unregisterReceiver(appUpdatesReceiver)
    } catch (e: IllegalArgumentException) {
      // ignore, means were no receiver registered
    }
    context.registerReceiver(appUpdatesReceiver, filter)
  }

  fun checkChangedPackages() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

    val pm = context.packageManager
    debug("getChangedPackages, sequenceNumber=${loadSequenceNumber()}")
    val changedPackages = pm.getChangedPackages(loadSequenceNumber())
    // A null result means no changes since the stored number, so the number is left unchanged.
    if (changedPackages != null) {
      // This is saved before dispatch, so the next poll starts after these packages.
      saveSequenceNumber(changedPackages.sequenceNumber)
      debug("Changed packages: ${changedPackages.packageNames.joinToString("\n")}")

      val intent = Intent("name.cyvoria.appdialer.CHANGES_PACKAGES")
      intent.putExtra("EXTRA_CHANGED_PACKAGES", changedPackages.packageNames.toTypedArray())
      startIndexUpdateServiceAsync(context, intent)
    }
  }

}
