@file:JvmName("IndexUpdateServiceKt")

package name.cyvoria.appdialer.update

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import name.cyvoria.appdialer.Klib.debug

/**
 * Runs on Dispatchers.Default in GlobalScope, so the caller's scope does not cancel it.
 */
fun startIndexUpdateServiceAsync(context: Context, updateIntent: Intent?): Deferred<Unit> = GlobalScope.async(Dispatchers.Default) {
    debug("Start IndexUpdateService")
    val indexUpdateService = IndexUpdateService(context)
    val serviceIntent = Intent()
    // A null updateIntent leaves the extra empty, which triggers a full reload of apps and
    // contacts.
    serviceIntent.putExtra("extra-update-intent", updateIntent)
    indexUpdateService.handleUpdateIntent(serviceIntent)
}
