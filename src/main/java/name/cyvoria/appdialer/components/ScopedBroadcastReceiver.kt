/*
 * Gives broadcast receivers a coroutine scope whose launched coroutines run on the Android main
 * thread dispatcher.
 */
package name.cyvoria.appdialer.components

import android.content.BroadcastReceiver
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class ScopedBroadcastReceiver : BroadcastReceiver(), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
}
