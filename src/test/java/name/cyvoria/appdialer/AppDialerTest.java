/*
 * Drives the dialer activity under Robolectric. Helpers start it and wait for the engine, type by
 * clicking key views tagged with their characters, and read the shown labels. The tests cover the
 * first start, numpad search with its no-match overlay and paging, local-letter and pinyin search,
 * and the QWERTY keyboard's neighbour keys and settings key.
 */
package name.cyvoria.appdialer;

import static name.cyvoria.appdialer.Start.idle;
import static name.cyvoria.appdialer.Start.shownLabels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppDialerTest {

    public static AppDialer startDialer() {
        // The engine is awaited after setup, and idle lets pending work run, so the first results
        // are on screen before any check.
        AppDialer dialer = Robolectric.buildActivity(AppDialer.class).setup().get();
        AppDialerApp.getEngine().awaitLaunch();
        idle(1100);
        return dialer;
    }

    public static void type(AppDialer dialer, String keys) {
        for (char key : keys.toCharArray()) {
            dialer.findViewById(R.id.root_view).findViewWithTag(String.valueOf(key)).performClick();
        }
        // One idle after the last key, so the checks see the results of the whole sequence.
        idle(500);
    }

    static View overlay(AppDialer dialer) {
        return dialer.findViewById(R.id.lbl_search_overlay);
    }

    @Test
    public void firstStartShowsInstalledAppsAsRecentItems() {
        AppDialer dialer = startDialer();
        // First run: the history is seeded from the index; at most 6 are shown.
        assertEquals(6, shownLabels(dialer).size());
        assertTrue(Arrays.asList("AppDialer", "Maps", "Camera", "WhatsApp", "Play Store", "Карты", "微信")
                .containsAll(shownLabels(dialer)));
    }

    @Test
    public void numpadSearchShowsMatchesAndTheCouldNotFindOverlay() {
        AppDialer dialer = startDialer();
        // On the phone keypad, 6, 2 and 7 carry M, A and P.
        type(dialer, "627");
        assertEquals(Collections.singletonList("Maps"), shownLabels(dialer));
        TextView name = (TextView) dialer.findViewById(R.id.app_name);
        Spanned label = (Spanned) name.getText();
        // The first background span marks the matched part of the label.
        BackgroundColorSpan span = label.getSpans(0, label.length(), BackgroundColorSpan.class)[0];
        assertEquals("Map", label.subSequence(label.getSpanStart(span), label.getSpanEnd(span)).toString());

        // Nothing matches the longer query, so the list empties and the overlay appears.
        type(dialer, "9");
        assertTrue(shownLabels(dialer).isEmpty());
        assertEquals(View.VISIBLE, overlay(dialer).getVisibility());
        // Tapping the overlay drops the query and brings the recent items back.
        overlay(dialer).performClick();
        idle(500);
        assertEquals(6, shownLabels(dialer).size());
        assertEquals(View.GONE, overlay(dialer).getVisibility());

        // Every app has a gene starting with D, E or F: at most six results, on two pages.
        type(dialer, "3");
        assertEquals(6, shownLabels(dialer).size());
        ViewGroup pager = dialer.findViewById(R.id.pager);
        assertEquals(2, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        // The clear key empties the query, and the recent items return.
        dialer.findViewById(R.id.btn_numpad_clear).performClick();
        idle(500);
        assertEquals(6, shownLabels(dialer).size());
    }

    @Test
    @Config(qualifiers = "ru")
    public void numpadKeysTypeTheLocalLetters() {
        AppDialer dialer = startDialer();
        type(dialer, "426");
        // With the ru qualifier the numpad keys also type local letters, which finds the Russian
        // label.
        assertEquals(Collections.singletonList("Карты"), shownLabels(dialer));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseNamesAreFoundByTheirPinyin() {
        AppDialer dialer = startDialer();
        type(dialer, "934");
        assertEquals(Collections.singletonList("微信"), shownLabels(dialer));

        // The pinyin typed is longer than the Chinese word at the end of a long label: the label
        // shows its last ten characters.
        HostApp.installApp(dialer, "Hello World 大众点评", "com.example.dianping", "com.example.dianping.Main");
        // The new package is indexed before searching, and awaitLaunch waits for the engine to
        // finish.
        AppDialerApp.getEngine().getAppManager().updatePackages("com.example.dianping");
        AppDialerApp.getEngine().awaitLaunch();
        dialer.findViewById(R.id.btn_numpad_clear).performClick();
        type(dialer, "32946");
        assertEquals(Collections.singletonList("World 大众点评"), shownLabels(dialer));
    }

    @Test
    public void qwertyKeyboardSearchesWithNeighbouringKeys() {
        // The keyboard is switched before the dialer starts, so the dialer is built with the
        // QWERTY keys.
        Settings.setKeyboard(AppDialerApp.getInstance(), "qwerty");
        AppDialerApp.getInstance().onKeyboardChanged();
        AppDialerApp.getEngine().awaitLaunch();
        AppDialer dialer = startDialer();
        ViewGroup lastRow = dialer.findViewById(R.id.keys_row3);
        // Z to M and the comma, between the settings and clear keys.
        assertEquals(10, lastRow.getChildCount());
        // While M is held its neighbours light up.
        View m = dialer.findViewById(R.id.root_view).findViewWithTag("M");
        // A press without a release keeps M held while its neighbours are checked.
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(dialer.findViewById(R.id.root_view).findViewWithTag("N").isSelected());
        assertTrue(dialer.findViewById(R.id.root_view).findViewWithTag("K").isSelected());
        // Releasing M unlights its neighbours.
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(!dialer.findViewById(R.id.root_view).findViewWithTag("N").isSelected());
        idle(100);
        type(dialer, "AP");
        assertEquals(Collections.singletonList("Maps"), shownLabels(dialer));
        // The tenth child is the clear key, which empties the query before the next word.
        lastRow.getChildAt(9).performClick();
        // N is a neighbour of M, so the query still finds Maps.
        type(dialer, "NAP");
        assertEquals(Collections.singletonList("Maps"), shownLabels(dialer));

        // A long press on the settings key, the first child, opens SettingsActivity.
        lastRow.getChildAt(0).performLongClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
    }
}
