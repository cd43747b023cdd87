/*
 * Reports a launch as a Firebase select_content event carrying the action, launcher type,
 * searched-symbol count and keyboard. It does so only while usage statistics are enabled.
 */
package name.cyvoria.appdialer.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import name.cyvoria.appdialer.AppDialerApp
import name.cyvoria.appdialer.Klib.debug
import name.cyvoria.appdialer.launch.Action
import name.cyvoria.appdialer.launch.Referrer
import name.cyvoria.appdialer.settings.Settings

class Analytics(private val analytics: FirebaseAnalytics)
{
    fun logLaunchEvent(action: Action, referrer: Referrer)
    {
        // The setting is read on each call, so toggling it takes effect without recreating this
        // object.
        if (!Settings.isUsageStatsEnabled(AppDialerApp.getInstance()))
        {
            return
        }
        debug("Log event data")
        val bundle = Bundle()
        val searchedSymbolsCount: Int = referrer.mSearchedSymbols.length
        bundle.putString("action", action.name)
        bundle.putString("launcher_type", referrer.mType.name)
        // The count is sent as text, so three searched symbols becomes "3".
        bundle.putString("searched_symbols_count", searchedSymbolsCount.toString())
        bundle.putString("keyboard_type", referrer.mKeyboard)
        analytics.logEvent("select_content", bundle)
    }
}
