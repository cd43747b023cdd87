/*
 * Handles the home-screen widget end to end. Button taps edit a query kept in shared preferences.
 * Each update runs one at a time: it waits for the engine, searches that query or lists recent
 * seeds, and rebuilds the whole widget as RemoteViews. Icons not yet loaded are fetched in the
 * background and trigger a further update when they arrive.
 */
package name.cyvoria.appdialer.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.widget.RemoteViews
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import name.cyvoria.appdialer.AppDialerApp
import name.cyvoria.appdialer.extension.ExtAction
import name.cyvoria.appdialer.icon.IconManager
import name.cyvoria.appdialer.launch.Action
import name.cyvoria.appdialer.launch.LauncherActivity
import name.cyvoria.appdialer.launch.Referrer
import name.cyvoria.appdialer.pro.R
import name.cyvoria.appdialer.search.SearchManager
import name.cyvoria.appdialer.search.Seed
import name.cyvoria.appdialer.search.app.App
import name.cyvoria.appdialer.search.contacts.Contact
import name.cyvoria.appdialer.settings.Settings
import name.cyvoria.appdialer.ui.LaunchIcon
import name.cyvoria.appdialer.ui.LaunchIconHelper

/**
 * Runs the home-screen search widget: keeps the query its keys build, searches with the app's
 * engine and redraws every widget with the keyboard and the result icons.
 */
object SearchWidgetService {
    /**
     * onButton ignores any intent without this action, so only taps from buttonPendingIntent
     * change the query.
     */
    private const val ACTION_BUTTON = "name.cyvoria.appdialer.WIDGET_BUTTON"
    private const val EXTRA_KEY = "extra-key"
    /**
     * Kept in shared preferences, so the query outlives the process between taps.
     */
    private const val KEY_QUERY = "key-widget-query"
    private const val MAX_RESULTS = 4

    /**
     * Contact and extension icons, loaded at widget size; app icons come from the icon cache.
     */
    private val loadedIcons = ConcurrentHashMap<Seed, Bitmap>()
    private var iconListener: IconManager.OnIconLoadListener? = null

    /**
     * One update at a time, in the order asked, so the widget ends with the latest query.
     */
    private val updates = Dispatchers.Default.limitedParallelism(1)

    @JvmStatic
    fun buttonPendingIntent(context: Context, key: String): PendingIntent {
        // An explicit intent, so only this app's provider receives the tap.
        val intent = Intent(context, SearchWidgetProvider::class.java)
            .setAction(ACTION_BUTTON)
            .putExtra(EXTRA_KEY, key)
        // One request code per key, so each button keeps its own extra.
        return PendingIntent.getBroadcast(context, key.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * A key extends the query and "button-clear" empties it. Null for intents that are not a
     * widget button.
     */
    fun onButton(context: Context, intent: Intent): Deferred<Unit>? {
        if (intent.action != ACTION_BUTTON) return null
        val key = intent.getStringExtra(EXTRA_KEY)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // For example, a stored "MA" and the key P give "MAP".
        val query = if (key == "button-clear") "" else prefs.getString(KEY_QUERY, "") + key
        // apply updates the in-memory preferences at once, so the update queued next reads the new
        // query.
        prefs.edit().putString(KEY_QUERY, query).apply()
        return requestUpdate(context)
    }

    @JvmStatic
    fun requestUpdate(context: Context): Deferred<Unit> = GlobalScope.async(updates) {
        // The application context is used so that the update and the icon listener hold no
        // shorter-lived context.
        update(context.applicationContext)
    }

    private fun update(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val widget = ComponentName(context, SearchWidgetProvider::class.java)
        val ids = manager.getAppWidgetIds(widget)
        // With no widget placed, nothing is drawn and the engine is not waited for.
        if (ids.isEmpty()) return
        val engine = AppDialerApp.getEngine()
        // Blocks this worker until the engine is ready; it runs on the Default dispatcher, off the
        // main thread.
        engine.awaitLaunch()

        val query = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_QUERY, "")!!
        val icons = when {
            query.isNotEmpty() -> {
                val request = SearchManager.SearchRequest()
                request.append(query)
                // A null search result shows no icons.
                engine.searchManager.search(request, MAX_RESULTS).orEmpty()
            }
            // With an empty query, recent seeds are shown when the setting is on; otherwise the
            // results area stays empty.
            Settings.isWidgetShowLastUsedApps(context) ->
                LaunchIconHelper.createIcons(engine.statsManager.recentSeeds as List<Seed>, MAX_RESULTS)
            else -> emptyList()
        }

        val root = RemoteViews(context.packageName, R.layout.widget)
        engine.keyboard.createWidgetRenderer(context).render(root)
        // Clears the results container before this update's icons are added.
        root.removeAllViews(R.id.w_results)
        // Each launch carries the widget as its source, together with the query and the keyboard
        // name.
        val referrer = Referrer(Referrer.Type.WIDGET, query, engine.keyboard.name)
        for (icon in icons) {
            val seed = (icon as LaunchIcon).seed
            val view = RemoteViews(context.packageName, R.layout.w_result)
            view.setTextViewText(R.id.w_result_label, icon.label)
            // Without a bitmap, the image view keeps the layout's default.
            iconFor(context, engine.iconManager, seed)?.let { view.setImageViewBitmap(R.id.w_result_icon, it) }
            view.setOnClickPendingIntent(R.id.w_result,
                LauncherActivity.createPendingIntent(context, Action.DEFAULT, seed, referrer))
            root.addView(R.id.w_results, view)
        }
        // Every widget of the provider gets the same views.
        manager.updateAppWidget(ids, root)
    }

    /**
     * A contact or extension icon not loaded yet is requested, and the widget redraws when it
     * arrives.
     */
    private fun iconFor(context: Context, iconManager: IconManager, seed: Seed): Bitmap? {
        // App icons are returned by the icon manager directly.
        if (seed is App) return iconManager.loadAppIcon(seed)
        loadedIcons[seed]?.let { return it }
        // The listener is added at most once, even if two callers get here together.
        synchronized(this) {
            if (iconListener == null) {
                iconListener = IconManager.OnIconLoadListener { loaded, bitmap ->
                    if ((loaded is Contact || loaded is ExtAction) && bitmap != null) {
                        loadedIcons[loaded] = bitmap
                        // The next update finds the bitmap in loadedIcons and draws it.
                        requestUpdate(context)
                    }
                }
                iconManager.addListener(iconListener)
            }
        }
        when (seed) {
            is Contact -> iconManager.loadContactIcon(seed)
            is ExtAction -> iconManager.loadActionIcon(seed)
        }
        return null
    }
}
