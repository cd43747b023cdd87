/*
 * Contract for a keyboard layout: its name, the renderer for the main view, and factories for a
 * widget renderer and for a dictionary over the given grains.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import name.cyvoria.appdialer.dictionary.Dictionary
import name.cyvoria.appdialer.dictionary.Grain
import name.cyvoria.appdialer.widgets.IWidgetKeyboardRenderer

interface IKeyboard {
    val name: String
    val renderer: BaseKeyboardRenderer

    fun createWidgetRenderer(context: Context): IWidgetKeyboardRenderer
    fun createDictionary(grains: List<Grain>): Dictionary
}
