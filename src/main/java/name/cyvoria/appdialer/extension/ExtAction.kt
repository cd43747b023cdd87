/*
 * Describes one action an extension offers, usable as a search seed, with an icon URI that can
 * change.
 */
package name.cyvoria.appdialer.extension

import name.cyvoria.appdialer.search.Seed

data class ExtAction(val extensionId: String,
                     val actionId: String,
                     val label: String,
                     val mainIntent: ExtIntent,
                     var iconUri: String? = null) : Seed
