/*
 * Applies system and app broadcasts to the app and contact indexes held by the shared Engine.
 * startIndexUpdateServiceAsync builds a fresh IndexUpdateService on a background coroutine, wraps
 * the incoming intent in an extra and calls handleUpdateIntent. That method unwraps the intent and
 * dispatches on its action. Package events go through handlePackageIntent and external-storage
 * events through handleExternalApplicationIntent, and both end in AppManager calls that remove or
 * update packages. The constructor calls awaitLaunch on the engine before it reads appManager.
 */
package name.cyvoria.appdialer.update

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import java.util.Arrays
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import name.cyvoria.appdialer.AppDialerApp
import name.cyvoria.appdialer.Engine
import name.cyvoria.appdialer.Klib.debug
import name.cyvoria.appdialer.extension.internal_fblike.FBLikeExtension
import name.cyvoria.appdialer.search.app.AppManager
import name.cyvoria.appdialer.settings.Settings
import name.cyvoria.appdialer.util.Log

class IndexUpdateService internal constructor(private val context: Context) {
    private val engine: Engine = AppDialerApp.getEngine()
    private val appManager: AppManager

    init {
        // This call runs before appManager is read, so the field is assigned only after it
        // returns.
        engine.awaitLaunch()
        appManager = engine.appManager
    }

    fun handleUpdateIntent(serviceIntent: Intent) {
        // Without a wrapped intent, the whole index is rebuilt
        val updateIntent = serviceIntent.getParcelableExtra<Intent>("extra-update-intent") ?: run {
            appManager.reloadApps()
            engine.contactManager.reload()
            return
        }
        // An intent with no action, or with an action not listed below, changes nothing.
        val action = updateIntent.action ?: return

        when (action) {
            Intent.ACTION_LOCALE_CHANGED -> {
                Settings.detectAdditionalLanguage(context)
                appManager.reloadApps()
            }
            Intent.ACTION_PACKAGE_CHANGED, Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_FULLY_REMOVED ->
                handlePackageIntent(updateIntent, action)
            Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE ->
                handleExternalApplicationIntent(updateIntent, action)
            "name.cyvoria.appdialer.UPDATE_CONTACTS" -> engine.contactManager.reload()
            "name.cyvoria.appdialer.CHANGES_PACKAGES" -> {
                val packages = updateIntent.getStringArrayExtra("EXTRA_CHANGED_PACKAGES")!!
                // The spread passes each package name as a separate vararg element.
                appManager.updatePackages(*packages)
            }
            "name.cyvoria.appdialer.ADD_FB_LIKE_ICON" -> FBLikeExtension(engine.extensionManager).registerAction(context)
            "name.cyvoria.appdialer.POST_LAUNCH" -> engine.launchManager.handlePostLaunch(updateIntent)
        }
    }


    private fun handlePackageIntent(updateIntent: Intent, action: String) {
        // Package broadcasts carry a URI such as "package:com.example.app", whose scheme-specific
        // part is the bare package name "com.example.app".
        val packageName = updateIntent.data!!.schemeSpecificPart
        val isReplacing = updateIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        if (TextUtils.isEmpty(packageName)) {
            Log.error("Broken update intent. packageName is null")
            return
        }
        when (action) {
            Intent.ACTION_PACKAGE_FULLY_REMOVED -> {
                debug("App deleted: $packageName")
                appManager.removePackage(packageName)
                // Returning here skips the updatePackages call at the end, which only additions
                // and changes reach.
                return
            }
            Intent.ACTION_PACKAGE_ADDED -> if (isReplacing) {
                debug("App updated: $packageName")
            } else {
                debug("App added: $packageName")
            }
            Intent.ACTION_PACKAGE_CHANGED -> {
                debug("App updated: $packageName")
            }
        }
        // New installs, replacements and component changes all land here; they differ only in the
        // debug message.
        appManager.updatePackages(packageName)
    }

    private fun handleExternalApplicationIntent(updateIntent: Intent, action: String) {
        val packages = updateIntent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST)
        // A null or empty list is logged as broken, and no index change is made.
        if (packages != null && packages.isNotEmpty()) {
            when (action) {
                Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE -> {
                    debug("Application unavailable: " + Arrays.toString(packages))
                    // All listed packages are removed in one call; the available case below
                    // instead uses updatePackagesSeparately.
                    appManager.removePackages(packages)
                }
                Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE -> {
                    debug("Application available: " + Arrays.toString(packages))
                    appManager.updatePackagesSeparately(packages)
                }
            }
        } else {
            Log.error("Broken external application availability intent")
        }
    }

}

/**
 * Runs in GlobalScope on Dispatchers.Default, so the work is not tied to the caller's lifecycle;
 * the Deferred completes when handling returns.
 */
fun startIndexUpdateServiceAsync(context: Context, updateIntent: Intent?): Deferred<Unit> = GlobalScope.async(Dispatchers.Default) {
    debug("Start IndexUpdateService")
    val indexUpdateService = IndexUpdateService(context)
    val serviceIntent = Intent()
    // A null updateIntent is stored as a null extra, so handleUpdateIntent reads null back and
    // rebuilds both apps and contacts.
    serviceIntent.putExtra("extra-update-intent", updateIntent)
    indexUpdateService.handleUpdateIntent(serviceIntent)
}
