/*
 * Tests an extension action. Long-pressing keys 3 and then 7 makes the action appear first among
 * the recent items, with a bitmap icon, and tapping it starts FBLikeActivity. That activity either
 * starts a view of a URI with the "fb" scheme or, when no activity handles that, shows a toast; it
 * finishes in both cases. The index update and the icon load run off the main thread, so the test
 * polls: it sleeps in real time, then runs the main looper briefly.
 */
package name.cyvoria.appdialer.extension;

import static name.cyvoria.appdialer.AppDialerTest.startDialer;
import static name.cyvoria.appdialer.Start.idle;
import static name.cyvoria.appdialer.Start.shownLabels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.extension.internal_fblike.FBLikeActivity;
import name.cyvoria.appdialer.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ExtensionTest {

    /**
     * The two long presses are made directly on the key views, found by their tags "3" and "7".
     */
    @Test
    public void longPressedKeysEndingIn7AddTheFBLikeAction() throws Exception {
        AppDialer dialer = startDialer();
        View keys = dialer.findViewById(R.id.root_view);
        keys.findViewWithTag("3").performLongClick();
        keys.findViewWithTag("7").performLongClick();
        // The index update runs in the background and ends in an engine restart, which shows the
        // action first among the recent items.
        for (int i = 0; i < 100 && !shownLabels(dialer).get(0).equals("Like me on FB!"); i++) {
            // The real-time sleep gives the background update time to run, and idle(10) then
            // delivers its posted screen changes; 100 rounds allow about 5 s of real time before
            // the assertion below reports the wait as failed.
            Thread.sleep(50);
            idle(10);
        }
        assertEquals("Like me on FB!", shownLabels(dialer).get(0));
        // Checks the data side as well: the first recent seed held by the stats manager is the
        // ExtAction, not just a view with its label.
        assertTrue(AppDialerApp.getEngine().getStatsManager().getRecentSeeds().get(0) instanceof ExtAction);
        // Its icon is the placeholder saved with the action.
        ImageView icon = item(dialer, "Like me on FB!").findViewById(R.id.app_icon);
        // The icon arrives after the item is shown, so it is polled for the same way.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        // The cast expects a BitmapDrawable; a drawable of any other kind fails here.
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());

        // Tapping it opens FBLikeActivity, which opens the page, or shows a toast without an app
        // for it, and finishes.
        item(dialer, "Like me on FB!").performClick();
        // getNextStartedActivity removes the intent it returns, so later calls see only activities
        // started after it.
        Intent like = shadowOf(dialer.getApplication()).getNextStartedActivity();
        assertEquals(FBLikeActivity.class.getName(), like.getComponent().getClassName());
        FBLikeActivity activity = Robolectric.buildActivity(FBLikeActivity.class, like).setup().get();
        // Robolectric doesn't check, by default, that an intent resolves, so this first run takes
        // the path where the page is opened.
        assertEquals("fb", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        assertTrue(activity.isFinishing());
        // From here on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, so the second run over the same intent takes the toast path.
        shadowOf(dialer.getApplication()).checkActivities(true);
        activity = Robolectric.buildActivity(FBLikeActivity.class, like).setup().get();
        assertEquals(activity.getString(R.string.no_facebook_app_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case, and the
     * first match is taken; its grandparent is returned as the item, so the label view must sit
     * two levels below it. With no match, get(0) throws.
     */
    static View item(AppDialer dialer, String label) {
        ArrayList<View> names = new ArrayList<>();
        dialer.findViewById(R.id.pager).findViewsWithText(names, label, View.FIND_VIEWS_WITH_TEXT);
        return (View) names.get(0).getParent().getParent();
    }
}
