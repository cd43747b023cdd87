/*
 * Starts an extension action's target activity from the package and activity names stored in its
 * main intent. Only LAUNCH and DEFAULT build and send a launcher intent; any other action is
 * passed to error with a message.
 */
package name.cyvoria.appdialer.extension

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import name.cyvoria.appdialer.Klib.error
import name.cyvoria.appdialer.launch.Action
import name.cyvoria.appdialer.launch.Extra
import name.cyvoria.appdialer.launch.Launcher

class ExtActionLauncher(private val context: Context) : Launcher<ExtAction> {

    override fun launch(action: Action, extAction: ExtAction, extra: Extra?) {
        when (action) {
            Action.LAUNCH, Action.DEFAULT -> {
                val intentData = extAction.mainIntent
                val intent = Intent()
                val componentName = ComponentName(intentData.packageName, intentData.activityName)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.action = Intent.ACTION_MAIN
                // This is a substring test, so any package containing the app's own package name
                // gets only FLAG_ACTIVITY_NEW_TASK. Other packages also get
                // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
                if (intentData.packageName.contains("name.cyvoria.appdialer")) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                } else {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                }
                intent.component = componentName
                context.startActivity(intent)
            }
            else -> error("Ext action with type $action is not supported yet")
        }
    }
}
