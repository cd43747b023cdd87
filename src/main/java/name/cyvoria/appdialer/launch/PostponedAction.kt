/*
 * Bundles an Action with its Seed, Referrer and Extra as one value.
 */
package name.cyvoria.appdialer.launch

import name.cyvoria.appdialer.search.Seed

data class PostponedAction(val action: Action, val seed: Seed, val referrer: Referrer, val extra: Extra)
