/*
 * Stores extension action icons as PNG files under the app's files directory, with one
 * subdirectory per extension id and one file per action id. saveIcon and getIconUri share the same
 * path helpers, so both use the same location.
 */
package name.cyvoria.appdialer.extension

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import name.cyvoria.appdialer.Klib.error

class ExtIconStorage(context: Context) {

    private val iconDir = File(context.filesDir, "ext_icons")

    fun getIconUri(extAction: ExtAction): String {
        val iconFile = getIconFile(extAction, getExtensionDir(extAction))
        return "file://${iconFile.absolutePath}"
    }

    private fun getExtensionDir(action: ExtAction) =
            File(iconDir, action.extensionId)

    private fun getIconFile(action: ExtAction, extensionDir: File) =
            File(extensionDir, "${action.actionId}.png")

    fun saveIcon(extAction: ExtAction, icon: Bitmap) {
        val extensionDir = getExtensionDir(extAction)
        // If the directory is missing and mkdirs cannot create it, error runs and the branch
        // yields null, so nothing is written.
        val iconFile = if (!extensionDir.exists() &&
                !extensionDir.mkdirs()) {
            error("Couldn't create ext icon dir for $extAction")
            null
        } else {
            getIconFile(extAction, extensionDir)
        }
        if (iconFile != null) {
            var os: OutputStream? = null
            try {
                os = FileOutputStream(iconFile)
                icon.compress(Bitmap.CompressFormat.PNG, 100, os)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    os?.close()
                } catch (e: Exception) {
                    // ignored
                }
            }
        }
    }
}
