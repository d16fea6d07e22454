/*
 * Queues one page view, creates and destroys StatServiceCompact, then polls the test backend for
 * up to ten seconds until the page name shows up among its native events.
 */
package club.daltelio.baselibrary.statistic;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BaseArea;
import club.daltelio.baselibrary.statistic.user.PageTracker;
import club.daltelio.host.Backend;

/** StatServiceCompact (the job service kept for the app's lifetime on O and later) sends the queued statistics when it ends. */
@RunWith(RobolectricTestRunner.class)
public class StatServiceCompactTest {

    @Test
    public void queuedPageViewsGoUpWhenTheServiceEnds() throws Exception {
        BaseArea area = Backend.start().area(BaseArea.class);
        PageTracker.INSTANCE.trackPageView(RuntimeEnvironment.getApplication(), "compact_page");
        // Only create and destroy are run; destroy is the step that must send the queued view.
        Robolectric.buildService(StatServiceCompact.class).create().destroy();
        boolean sent = false;
        // sent ends the loop early, and the sleep runs in the update step after each check.
        for (long deadline = System.currentTimeMillis() + 10000; !sent && System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            sent = area.nativeEvents().toString().contains("compact_page");
        }
        assertTrue(sent);
    }
}
