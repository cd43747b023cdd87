/*
 * Base for keyboard renderers: subclasses attach these listeners to key and clear views, and each
 * listener forwards to a callback the owner assigns.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import android.view.View
import kotlin.properties.Delegates

abstract class BaseKeyboardRenderer {

    /**
     * Delegates.notNull throws IllegalStateException if a callback is read while unset, so assign
     * all four before any click.
     */
    var onKeyClick         by Delegates.notNull<((String) -> Unit)>()
    var onKeyLongClick     by Delegates.notNull<((String) -> Unit)>()
    var onClearClick       by Delegates.notNull<(() -> Unit)>()
    var onClearLongClick   by Delegates.notNull<(() -> Unit)>()

    /**
     * Key views must carry their key text as a String tag, or the cast fails.
     */
    protected val keyClickListener = { view: View ->
        val keyText = view.tag as String
        this.onKeyClick(keyText)
    }

    protected val keyLongClickListener = { view: View ->
        val keyText = view.tag as String
        this.onKeyLongClick(keyText)
        true
    }

    protected val clearClickListener = { _: View ->
        this.onClearClick()
    }

    protected val clearLongClickListener = { _: View ->
        this.onClearLongClick()
        true
    }

    abstract fun render(context: Context, dialer: Dialer)
}
