/*
 * Robolectric test that serves two assets from the backend's WebArea and seeds the style folder
 * with a file the server does not offer. It then runs the update with RxJava's io scheduler
 * replaced by a TestScheduler, so the start-up delay passes in virtual time. Downloads still run
 * on real threads, so the test polls until both files and the cache flag appear before it checks
 * contents and the deletion. tearDown undoes the scheduler swap.
 */
package club.daltelio.ui.web.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import backend.WebArea;
import club.daltelio.baselibrary.net.retrofit.RetrofitManager;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.system.StoragePaths;
import club.daltelio.ui.web.WebPage;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * WebCacheManager.updateWebCache, ten seconds after start-up: fetches the manifest of the offline web assets
 * from the server, downloads the files it lists into the style folder and drops the files it no longer lists.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCacheManagerTest {

    @After
    public void tearDown() {
        // Clears the io handler so later tests get the normal io scheduler; left in place, their
        // io work would queue on this test's clock, which nothing advances.
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    @Test
    public void updateWebCacheDownloadsTheListedAssetsIntoTheStyleFolder() throws Exception {
        WebArea server = Backend.start().area(WebArea.class);
        server.putAsset("/nsr/static/dist/app.3f2a.js", "window.app = 1;".getBytes(StandardCharsets.UTF_8));
        server.putAsset("/nsr/static/dist/app.9c1b.css", "body { margin: 0 }".getBytes(StandardCharsets.UTF_8));
        File style = new File(StoragePaths.getWebDirectory(RuntimeEnvironment.getApplication()) + "style/");
        // mkdirs gives false when the folder already exists, so this also checks that the test
        // starts without one.
        assertTrue(style.mkdirs());
        File stale = new File(style, "app.0000.js");
        Files.write(stale.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        // Built before the io handler below is installed, so creating the default client does not
        // pick up the test clock.
        RetrofitManager.INSTANCE.getDefaultRetrofit(); // the app's client is built with its own threads
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> clock);
        new WebCacheManager().updateWebCache();
        // Moving virtual time ten seconds runs the delayed start at once on this thread instead of
        // waiting in real time.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);

        File script = new File(style, "app.3f2a.js");
        File sheet = new File(style, "app.9c1b.css");
        // At most 250 rounds of 20 ms, about five seconds of real time. Each round lets the
        // download threads work, runs io tasks queued since the last round (triggerActions runs
        // what is due without moving time) and idles WebPage. On time-out the loop just ends, and
        // the assertions below report what is missing.
        for (int i = 0; i < 250 && !(script.exists() && sheet.exists() && AppPrefs.getInstance().isWebCacheEnabled()); i++) {
            Thread.sleep(20);
            clock.triggerActions();
            WebPage.idle();
        }
        assertEquals("window.app = 1;", new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
        assertEquals("body { margin: 0 }", new String(Files.readAllBytes(sheet.toPath()), StandardCharsets.UTF_8));
        assertFalse(stale.exists());
        assertTrue(AppPrefs.getInstance().isWebCacheEnabled());
    }
}
