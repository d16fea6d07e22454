package club.daltelio.ui.sns.index.main;

import static club.daltelio.ui.sns.SnsScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.SnsArea;

@RunWith(RobolectricTestRunner.class)
public class SnsIndexFragmentTest {

    @Test
    public void explore() {
        SnsArea area = area();
        area.photoNote(2, "Bob's shoes", "http://127.0.0.1/a.jpg");
        area.videoNote(3, "Cid's video", "http://127.0.0.1/v.mp4", "http://127.0.0.1/s.jpg");
        area.addBanner(1, "http://127.0.0.1/b.jpg", "fromfactory://app.example/main");
        Activity activity = open("fromfactory://app.example/sns");
        await(() -> false == true || System.nanoTime() > 0);
        for (int i = 0; i < 30; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(20);} catch (Exception e) {} }
        System.out.println("TEXTS0 " + texts(activity.getWindow().getDecorView()));
        ((android.support.design.widget.TabLayout) activity.findViewById(club.daltelio.R.id.index_tab_layout)).getTabAt(0).select();
        for (int i = 0; i < 30; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(20);} catch (Exception e) {} }
        System.out.println("TEXTS1 " + texts(activity.getWindow().getDecorView()));
    }
}
