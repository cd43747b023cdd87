package name.cyvoria.appdialer;

import static name.cyvoria.appdialer.Start.idle;
import static name.cyvoria.appdialer.Start.shownLabels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppDialerTest {

    public static AppDialer startDialer() {
        AppDialer dialer = Robolectric.buildActivity(AppDialer.class).setup().get();
        AppDialerApp.getEngine().awaitLaunch();
        idle(1100);
        return dialer;
    }

    @Test
    public void firstStartShowsInstalledAppsAsRecentItems() {
        AppDialer dialer = startDialer();
        // First run: the history is seeded from the index, and at most 6 are shown.
        assertEquals(5, shownLabels(dialer).size());
        assertTrue(shownLabels(dialer).containsAll(Arrays.asList("Maps", "Camera", "WhatsApp", "Play Store")));
    }
}
