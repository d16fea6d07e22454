/*
 * Opens ViewPhotosActivity through the router's view_photos link with two photos served by the
 * test backend. It checks the pager's page count, its starting index, the title text, and that
 * each page's Drawee controller received one of the photo URLs. A link whose images list is only a
 * comma must close the screen.
 */
package club.daltelio.ui.viewphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.facebook.drawee.view.DraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.PublishArea;
import club.daltelio.R;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.baselibrary.utils.UriEncodeUtils;
import club.daltelio.host.Backend;
import club.daltelio.host.MainLooper;
import club.daltelio.host.MediaStoreHost;
import club.daltelio.widget.CustomTitleLinearLayout;

/** A note's photos full screen (/view_photos), opened at the photo that was tapped. */
@RunWith(RobolectricTestRunner.class)
public class ViewPhotosActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void photosOpenAtTheTappedOneUnderTheTitle() throws Exception {
        // Starts the test backend and takes its photo area, which serves whatever putPhoto stores.
        PublishArea area = Backend.start().area(PublishArea.class);
        // A 64x48 JPEG written to the cache folder and read back; both photos share these bytes.
        byte[] jpeg = java.nio.file.Files.readAllBytes(MediaStoreHost.writeJpeg(new java.io.File(app.getCacheDir(), "p.jpg"), 64, 48).toPath());
        // putPhoto's return value is appended to Backend.url(), so it is a path relative to the
        // server's root.
        String first = Backend.url() + area.putPhoto("aa/01/first.jpg", jpeg);
        String second = Backend.url() + area.putPhoto("bb/02/second.jpg", jpeg);
        // The feed's photo cell passes every URL followed by a comma, encoded.
        String link = "fromfactory://app.example/view_photos?index=1&title=Looks&images="
                + Uri.encode(UriEncodeUtils.encode(first + "," + second + ","));
        ViewPhotosActivity page = Robolectric.buildActivity(ViewPhotosActivity.class, Router.buildIntent(app, Uri.parse(link))).setup().get();
        // Idles the main looper so the pager's adapter and Drawee views are populated before they
        // are inspected.
        MainLooper.idle();

        ViewPager pager = page.findViewById(R.id.fragvp);
        assertEquals(2, pager.getAdapter().getCount());
        // index=1 in the link selects the second photo, counting from zero.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(MainLooper.texts(page.<CustomTitleLinearLayout>findViewById(R.id.title_layout)).contains("Looks"));
        List<String> shown = new ArrayList<>();
        // Only pages the ViewPager has created are children, namely the current one and its
        // neighbours; with two photos, both pages exist.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A controller's toString includes its uri, which is how each page is matched to a
            // photo.
            shown.add(String.valueOf(((DraweeView<?>) pager.getChildAt(i)).getController()));
        }
        assertTrue(shown.toString(), shown.stream().anyMatch(controller -> controller.contains("uri=" + second)));
        assertTrue(shown.toString(), shown.stream().anyMatch(controller -> controller.contains("uri=" + first)));
    }

    @Test
    public void withoutPhotosTheScreenCloses() {
        // %2C is a single comma, so the images list holds no URL at all, and the activity is
        // expected to finish itself.
        ViewPhotosActivity page = Robolectric.buildActivity(ViewPhotosActivity.class,
                Router.buildIntent(app, Uri.parse("fromfactory://app.example/view_photos?images=%2C"))).setup().get();
        assertTrue(page.isFinishing());
    }
}
