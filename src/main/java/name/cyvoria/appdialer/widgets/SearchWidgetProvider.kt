/*
 * Turns widget broadcasts into updates queued on SearchWidgetService, and keeps a button broadcast
 * alive until the redraw it caused has finished.
 */
package name.cyvoria.appdialer.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Hosts the search widget: draws it when it is added or updated and hands its buttons to
 * SearchWidgetService.
 */
class SearchWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The ids are not needed, because an update redraws every widget of this provider.
        SearchWidgetService.requestUpdate(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Standard widget broadcasts are dispatched first, before button intents are checked.
        super.onReceive(context, intent)
        val update = SearchWidgetService.onButton(context, intent) ?: return
        // The broadcast stays pending until the widget is redrawn.
        val result = goAsync()
        GlobalScope.launch {
            update.await()
            result.finish()
        }
    }
}
