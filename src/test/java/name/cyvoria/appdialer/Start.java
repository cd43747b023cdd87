/*
 * Launches the dialer activity under HostApp, waits for the engine's launch and then runs the main
 * looper, and prints the labels on the result pages. Next it clicks, for each character of the
 * "keys" property, the key view tagged with that character, and prints either the visible search
 * overlay's text or the labels again. When "png" is set, it draws the window's decor view into a
 * bitmap and writes it there as a PNG. The qualifiers fix a 400 x 700 dp screen, so layout and
 * page contents don't depend on the host machine. idle and shownLabels are static so other tests
 * reuse them.
 */
package name.cyvoria.appdialer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in Robolectric, its host here: HostApp installs the apps and contacts given as
 * system properties, then AppDialerApp and AppDialer run as on a device. Prints the recent items,
 * then what the screen shows after the keys ("keys") are typed; "png" names a screenshot file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, qualifiers = "w400dp-h700dp")
public class Start {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out.
        AppDialer dialer = Robolectric.buildActivity(AppDialer.class).setup().get();
        // The engine's launch is awaited first, so that the looper run that follows delivers its
        // results to the screen.
        AppDialerApp.getEngine().awaitLaunch();
        // Advances the main looper's clock by 1100 ms and runs every task that falls due in that
        // time.
        idle(1100);
        System.out.println("Recent items: " + shownLabels(dialer));
        String keys = System.getProperty("keys", "");
        if (!keys.isEmpty()) {
            for (char key : keys.toCharArray()) {
                // Keys are found by tag, so each character must be the tag of some key view; a
                // character with no such key makes findViewWithTag return null and the click
                // throws.
                dialer.findViewById(R.id.root_view).findViewWithTag(String.valueOf(key)).performClick();
                // Each click is followed by 500 ms of looper time, so the search for the keys
                // typed so far is on screen before the next key.
                idle(500);
            }
            View overlay = dialer.findViewById(R.id.lbl_search_overlay);
            // The overlay may be missing from the layout or hidden; in either case the result
            // labels are printed instead of its text.
            if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                System.out.println("After " + keys + ": " + ((TextView) overlay).getText());
            } else {
                System.out.println("After " + keys + ": " + shownLabels(dialer));
            }
        }
        String png = System.getProperty("png");
        if (png != null) {
            View root = dialer.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which the qualifiers fix.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }
    }

    public static void idle(long millis) {
        // idleFor moves the main looper's fake clock forward and runs the tasks that fall due;
        // background threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The names on the result icons, page by page.
     */
    public static List<String> shownLabels(AppDialer dialer) {
        // The labels are collected page by page, and depth-first within each page.
        List<String> labels = new ArrayList<>();
        ViewGroup pager = dialer.findViewById(R.id.pager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // In page order: the pager lays page n out at n widths.
        pages.sort((a, b) -> Integer.compare(a.getLeft(), b.getLeft()));
        for (View page : pages) {
            collect(page, labels);
        }
        return labels;
    }

    /**
     * A view with the app_name id is taken as a label (it must be a TextView) and its children are
     * not searched; any other ViewGroup is searched child by child, in order.
     */
    private static void collect(View view, List<String> labels) {
        if (view.getId() == R.id.app_name) {
            labels.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), labels);
            }
        }
    }
}
