/*
 * Builds an extension action whose intent targets FBLikeActivity in the pro package and passes it,
 * with a themed icon, to the ExtensionManager.
 */
package name.cyvoria.appdialer.extension.internal_fblike

import android.content.Context
import android.graphics.Bitmap

import name.cyvoria.appdialer.Klib.getThemedDrawable
import name.cyvoria.appdialer.Klib.toBitmap
import name.cyvoria.appdialer.extension.ExtAction
import name.cyvoria.appdialer.extension.ExtIntent
import name.cyvoria.appdialer.extension.ExtensionManager

class FBLikeExtension(private val extManager: ExtensionManager) {

  fun registerAction(context: Context) {
    val extIntent = ExtIntent("name.cyvoria.appdialer.pro",
        "name.cyvoria.appdialer.extension.internal_fblike.FBLikeActivity")
    val extAction = ExtAction("name.cyvoria.appdialer.ext.fblike", "like-me", "Like me on FB!", extIntent)

    // This is null when getThemedDrawable returns null, and updateIcon then gets null.
    val icon: Bitmap? = context.getThemedDrawable()?.toBitmap()
    extManager.updateIcon(extAction, icon)
  }

}
