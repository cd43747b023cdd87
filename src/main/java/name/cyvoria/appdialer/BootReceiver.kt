/*
 * Receives a broadcast for any intent, resets the app-updates sequence number, then refreshes the
 * notification in a coroutine. goAsync keeps the broadcast pending until that refresh finishes.
 */
package name.cyvoria.appdialer

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.launch
import name.cyvoria.appdialer.Klib.debug
import name.cyvoria.appdialer.components.ScopedBroadcastReceiver
import name.cyvoria.appdialer.notifications.refreshNotification
import name.cyvoria.appdialer.search.app.AppUpdatesWatcher

class BootReceiver : ScopedBroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent)
    {
        debug("Boot receiver started")
        // This pending result must be finished after the awaited refresh, or the broadcast is
        // never released.
        val result = goAsync()
        AppUpdatesWatcher(context).resetSequenceNumber()
        launch {
            debug("Wait refresh notification to be completed in background")
            refreshNotification(context).await()
            debug("Let receiver know the async task is done")
            result.finish()
        }
    }
}
