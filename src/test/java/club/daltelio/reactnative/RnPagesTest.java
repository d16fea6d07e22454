/*
 * Checks that RNActivity and MainActivity show their React Native page with the properties they
 * were given. The first test holds the bundle manager in its not-ready state, checks that the
 * container stays empty, then marks it ready and runs the pending tasks. The second test starts
 * the main screen against the backend and searches the window for the ReactRootView. In both tests
 * the page name appears as the root's first TextView.
 */
package club.daltelio.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import club.daltelio.R;
import club.daltelio.host.Backend;
import club.daltelio.rn.RnBridge;
import club.daltelio.rn.update.RnUpdateManager;
import club.daltelio.ui.main.MainActivity;

/** The React Native hosts open the page they are given on the React stand-in once the bundle manager is ready. */
@RunWith(RobolectricTestRunner.class)
public class RnPagesTest {

    @Test
    public void rnActivityOpensItsPageOnceTheBundleIsReady() {
        // Not ready yet, so the activity has to queue its page instead of showing it.
        RnUpdateManager.INSTANCE.setReady(false);
        Bundle props = new Bundle();
        props.putString("url", "https://shop.example/p/1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RNActivity.class)
                .putExtra("initialPage", "Home").putExtra("initialProperties", props);
        RNActivity activity = Robolectric.buildActivity(RNActivity.class, intent).setup().get();
        FrameLayout container = activity.findViewById(R.id.rn_container);
        // Nothing is attached while the bundle is not ready.
        assertEquals(0, container.getChildCount());

        RnUpdateManager.INSTANCE.setReady(true);
        // The queued page is added by runPendingTasks, which the test calls directly after marking
        // the manager ready.
        RnUpdateManager.INSTANCE.runPendingTasks();

        ReactRootView root = (ReactRootView) container.getChildAt(0);
        // The root's first child is a TextView that shows the page name; the URL comes through the
        // root's app properties.
        assertEquals("Home", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("https://shop.example/p/1", root.getAppProperties().getString("url"));
        // The page's component script is loaded on the bridge, at the path the update manager
        // gives for "Home".
        assertTrue(RnBridge.catalyst().getLoadedScripts().contains(RnUpdateManager.INSTANCE.getComponentPath("Home")));
    }

    @Test
    public void mainScreenShowsHomeThroughReactNativeFragment() {
        Backend.start();
        // A different ANDROID_ID is written before MainActivity starts; it replaces the one
        // HostApplication set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Bundle props = new Bundle();
        props.putString("url", "https://shop.example/home");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("initialProperties", props)).setup().get();
        // Runs the main thread's posts, so the fragment has attached its root before the search.
        shadowOf(Looper.getMainLooper()).idle();

        ReactRootView root = findRoot(main.getWindow().getDecorView());
        assertEquals("Home", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("https://shop.example/home", root.getAppProperties().getString("url"));
    }

    /**
     * Depth-first search that returns the first ReactRootView found, or null when the tree has
     * none.
     */
    private static ReactRootView findRoot(View view) {
        if (view instanceof ReactRootView) {
            return (ReactRootView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ReactRootView root = findRoot(((ViewGroup) view).getChildAt(i));
            if (root != null) {
                return root;
            }
        }
        return null;
    }
}
