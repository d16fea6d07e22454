/*
 * Test helpers that reach the app's native modules as the JS side does. catalyst gets the bridge
 * from the application's ReactInstanceManager, creating the React context the first time. call
 * turns key/value pairs into a WritableMap, calls the method with a promise, and runs the main
 * thread's posts. page opens an RNActivity, root returns its ReactRootView, request takes requests
 * from the backend until one matches, and await polls for background work to finish.
 */
package club.daltelio.rn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import club.daltelio.R;
import club.daltelio.reactnative.RNActivity;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Calls the app's native modules the way the JS side does, through the React stand-in's bridge. */
public final class RnBridge {

    private RnBridge() {
    }

    /**
     * Read fresh on every call from the application's React host, so each test's application gets
     * its own manager.
     */
    public static ReactInstanceManager manager() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    /** The app's bridge; the React context is created as a first page would create it. */
    public static CatalystInstance catalyst() {
        // The context is created only once; later calls reuse the one that already exists.
        if (!manager().hasStartedCreatingInitialContext()) {
            manager().createReactContextInBackground();
        }
        // The context is read right after creation was asked for, so this relies on creation
        // having finished by then.
        return manager().getCurrentReactContext().getCatalystInstance();
    }

    /** Calls module.method(params, promise) with params made of key/value pairs, then runs the main thread's posts. */
    public static PromiseImpl call(String module, String method, Object... keyValues) throws Throwable {
        // Idling after the call makes module work posted to the main thread run before the caller
        // checks the promise.
        PromiseImpl promise = catalyst().callNativeMethod(module, method, map(keyValues));
        shadowOf(Looper.getMainLooper()).idle();
        return promise;
    }

    public static WritableMap map(Object... keyValues) {
        WritableMap map = new WritableNativeMap();
        // Takes the arguments in pairs of key and value; an odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Number) {
                // Every number becomes a double, as JS numbers are; an int rootTag of 11, for
                // example, is sent as 11.0.
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof WritableMap) {
                map.putMap(key, (WritableMap) value);
            } else {
                // Null and any type not listed above are both sent as null.
                map.putNull(key);
            }
        }
        return map;
    }

    /** Opens a React Native page as the router does; the modules' current activity is then this page. */
    public static RNActivity page(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RNActivity.class).putExtra("initialPage", name);
        // setup runs create, start and resume, so this page becomes the resumed activity.
        return Robolectric.buildActivity(RNActivity.class, intent).setup().get();
    }

    public static ReactRootView root(Activity page) {
        // The first child of rn_container, which RNActivity fills once the bundle is ready; before
        // that it is null.
        return (ReactRootView) ((ViewGroup) page.findViewById(R.id.rn_container)).getChildAt(0);
    }

    /** The next request the backend got whose path contains pathPart (earlier ones are skipped). */
    public static RecordedRequest request(BackendServer backend, String pathPart) throws InterruptedException {
        MockWebServer server = backend.server();
        // takeRequest removes each request it returns, so requests that do not match are skipped
        // for later calls too; each wait lasts up to 10 s, and a null ends the loop.
        for (RecordedRequest request; (request = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().contains(pathPart)) {
                return request;
            }
        }
        throw new AssertionError("no request for " + pathPart);
    }

    /** Waits (up to 10 s) for work on background threads, running the main thread's posts meanwhile. */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Unlike MainLooper.await, this checks before the first idle and only runs posts that are
        // already due, without moving the clock.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
