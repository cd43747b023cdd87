/*
 * Launch icon for an extension action, labelled with that action's label.
 */
package name.cyvoria.appdialer.ui

import name.cyvoria.appdialer.extension.ExtAction

class ExtIcon(extAction: ExtAction) : LaunchIcon(extAction) {
    override fun getLabel(): String? {
        return (seed as ExtAction).label
    }
}
