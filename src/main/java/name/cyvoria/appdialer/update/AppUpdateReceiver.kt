/*
 * Hands each received broadcast to the index update coroutine, using goAsync so the broadcast
 * stays pending until that work finishes.
 */
package name.cyvoria.appdialer.update

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.launch
import name.cyvoria.appdialer.components.ScopedBroadcastReceiver

class AppUpdateReceiver : ScopedBroadcastReceiver()  {

    override fun onReceive(context: Context, intent: Intent)  {
        val pendingResult = goAsync()
        launch {
            startIndexUpdateServiceAsync(context, intent).await()
            // Called only after the update work has completed.
            pendingResult.finish()
        }
    }

}
