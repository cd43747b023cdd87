/*
 * Turns search seeds into launch icons, one per app, contact or extension action.
 */
package name.cyvoria.appdialer.ui

import name.cyvoria.appdialer.extension.ExtAction
import name.cyvoria.appdialer.search.Seed
import name.cyvoria.appdialer.search.app.App
import name.cyvoria.appdialer.search.contacts.Contact

object LaunchIconHelper {
    @JvmStatic
    fun createIcons(seeds: List<Seed>, iconCount: Int): List<LaunchIcon> {
        val iconArr = ArrayList<LaunchIcon>()
        // The cap applies before filtering, so unknown seed types still use slots: five seeds, a
        // cap of three and an unknown second seed give two icons.
        for (seed in seeds.take(iconCount)) {
            val icon = when (seed) {
                is App -> AppIcon(seed)
                is Contact -> ContactIcon(seed)
                is ExtAction -> ExtIcon(seed)
                else -> null
            }
            if (icon != null) {
                iconArr.add(icon)
            }
        }
        return iconArr
    }
}
