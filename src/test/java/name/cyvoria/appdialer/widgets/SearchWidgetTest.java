/*
 * Robolectric tests for the home-screen search widget. The widget is created through the shadow
 * AppWidgetManager, and its keys and results are clicked and read from the view that manager gives
 * for the widget id. awaitUpdate runs the broadcasts that a click queued on the main looper, then
 * blocks until an update requested through SearchWidgetService completes; every press goes through
 * it. widgetId is shared by the helpers and set by addWidget, which every test calls first. The
 * tests cover numpad search, clearing, launching a result through the launcher trampoline, the
 * setting for recent items and a switch to QWERTY keys.
 */
package name.cyvoria.appdialer.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.launch.LauncherActivity;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SearchWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private int widgetId;

    /**
     * Adds the widget to the home screen as a launcher does and waits until it is drawn.
     */
    private View addWidget() throws Exception {
        // createWidget runs the provider for a new id with the widget layout, and the id is kept
        // for widget().
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SearchWidgetProvider.class, R.layout.widget);
        awaitUpdate();
        return widget();
    }

    private View widget() {
        // Looked up again on each call rather than kept, so reads see the latest update.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    /**
     * Runs the broadcasts waiting on the main looper, then waits for the updates asked so far.
     */
    private void awaitUpdate() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Java calls the suspending await by passing runBlocking's continuation, so the test
        // thread blocks until that update finishes.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> SearchWidgetService.requestUpdate(app).await(cont));
    }

    private void press(int id) throws Exception {
        widget().findViewById(id).performClick();
        awaitUpdate();
    }

    private List<String> results() {
        // Each result row's text comes from its w_result_label view, in display order.
        ViewGroup results = widget().findViewById(R.id.w_results);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            labels.add(((TextView) results.getChildAt(i).findViewById(R.id.w_result_label)).getText().toString());
        }
        return labels;
    }

    @Test
    public void keysSearchClearEmptiesAndResultsLaunch() throws Exception {
        View widget = addWidget();
        assertEquals("MNO", ((TextView) widget.findViewById(R.id.btn_numpad_6).findViewById(R.id.lbl_en_chars)).getText().toString());
        // With an empty query the widget lists these four items.
        assertEquals(Arrays.asList("微信", "AppDialer", "Maps", "Play Store"), results());

        press(R.id.btn_numpad_6);
        press(R.id.btn_numpad_2);
        // Key 6 (MNO) then key 2 (ABC) matches the M and A of Maps, and nothing else.
        assertEquals(Arrays.asList("Maps"), results());
        press(R.id.w_button_clear);
        assertEquals(Arrays.asList("微信", "AppDialer", "Maps", "Play Store"), results());

        // Tapping Play Store starts the trampoline, which launches it; the widget then shows it first.
        ((ViewGroup) widget().findViewById(R.id.w_results)).getChildAt(3).performClick();
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), trampoline.getComponent().getClassName());
        assertEquals(Referrer.Type.WIDGET, ((Referrer) trampoline.getSerializableExtra("extra-launcher-referrer")).mType);
        // Only create() runs. The trampoline starts the target app from onCreate, which the next
        // assert reads.
        Robolectric.buildActivity(LauncherActivity.class, trampoline).create();
        assertEquals("com.example.vending", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The widget reorders only after the launch is recorded. This polls up to 100 times, 50 ms
        // apart, awaiting an update in each round.
        for (int i = 0; i < 100 && !results().get(0).equals("Play Store"); i++) {
            Thread.sleep(50);
            awaitUpdate();
        }
        assertEquals("Play Store", results().get(0));
    }

    @Test
    public void recentItemsOnlyWhenTheSettingAllows() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_widget_show_last_used_apps", false).commit();
        addWidget();
        // With the setting off, an empty query shows no items, while a typed query still finds
        // Maps.
        assertEquals(Arrays.asList(), results());
        press(R.id.btn_numpad_6);
        press(R.id.btn_numpad_2);
        assertEquals(Arrays.asList("Maps"), results());
        press(R.id.w_button_clear);
        assertEquals(Arrays.asList(), results());
    }

    @Test
    public void qwertyKeyboardSearches() throws Exception {
        // The default numpad has no keys_row1.
        assertEquals(null, addWidget().findViewById(R.id.keys_row1));
        // As the settings screen does when the keyboard is changed; the widget redraws unasked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_keyboard", "qwerty").commit();
        AppDialerApp.getInstance().onKeyboardChanged();
        // Polls up to 100 times, 50 ms apart, because the redraw comes without a press to await.
        for (int i = 0; i < 100 && widget().findViewById(R.id.keys_row1) == null; i++) {
            Thread.sleep(50);
        }
        View widget = widget();
        assertEquals(10, ((ViewGroup) widget.findViewById(R.id.keys_row1)).getChildCount());
        // Z to the comma, then the clear key.
        assertEquals(9, ((ViewGroup) widget.findViewById(R.id.keys_row3)).getChildCount());
        pressKey("M");
        pressKey("A");
        pressKey("P");
        assertEquals("Maps", results().get(0));
    }

    /**
     * Presses the QWERTY key whose label ends with the letter ("0 P" for P).
     */
    private void pressKey(String letter) throws Exception {
        ArrayList<View> labels = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT finds every view whose text contains the letter in any case, so
        // more than the key label turns up. endsWith keeps the first label that ends with the
        // letter itself.
        widget().findViewsWithText(labels, letter, View.FIND_VIEWS_WITH_TEXT);
        for (View label : labels) {
            if (((TextView) label).getText().toString().endsWith(letter)) {
                ((View) label.getParent()).performClick();
                awaitUpdate();
                return;
            }
        }
        throw new AssertionError("No key " + letter);
    }
}
