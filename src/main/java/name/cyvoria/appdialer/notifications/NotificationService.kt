/*
 * Shows or cancels the app notification according to the notifications setting, works off the main
 * thread, and sends failures while showing to Crashlytics.
 */
package name.cyvoria.appdialer.notifications

import android.content.Context

import com.crashlytics.android.Crashlytics

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import name.cyvoria.appdialer.Klib.debug
import name.cyvoria.appdialer.settings.Settings

fun refreshNotification(context: Context): Deferred<Unit> = GlobalScope.async(Dispatchers.Default) {
  debug("Refresh notification")
  if (Settings.isNotificationsEnabled(context)) {
    // This runs on the IO dispatcher and is awaited, so the returned Deferred completes only once
    // showing has ended.
    async(Dispatchers.IO) {
      showNotification(context)
    }.await()
  } else {
    debug("Hide notification")
    NotificationHelper.cancelNotification(context)
  }
}

fun showNotification(context: Context) {
  try {
    debug("Show notification")
    NotificationHelper.show(context)
  } catch (e: Exception) {
    // The exception is logged and not rethrown.
    Crashlytics.logException(e)
  }
}
