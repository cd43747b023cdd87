/*
 * Names the package and activity an extension action launches; serializable.
 */
package name.cyvoria.appdialer.extension

import java.io.Serializable

data class ExtIntent(val packageName: String, val activityName: String) : Serializable
