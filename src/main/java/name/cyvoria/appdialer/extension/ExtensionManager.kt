/*
 * Applies a new icon to an extension action, then marks the action recent and reports it to the
 * index listener.
 */
package name.cyvoria.appdialer.extension

import android.graphics.Bitmap
import name.cyvoria.appdialer.search.OnIndexChangeListener
import name.cyvoria.appdialer.search.StatsManager

class ExtensionManager(
    private val statsManager: StatsManager,
    private val extIconStorage: ExtIconStorage,
    private val onIndexChangeListener: OnIndexChangeListener
) {

    fun updateIcon(action: ExtAction, bitmap: Bitmap?) {
        // A null bitmap keeps the existing iconUri, but the action is still marked recent and
        // reported.
        if (bitmap != null) {
            extIconStorage.saveIcon(action, bitmap)
            action.iconUri = extIconStorage.getIconUri(action)
        }
        statsManager.markRecent(action)
        onIndexChangeListener.onIndexUpdated(setOf(action), emptySet(), listOf(action))
    }

}
