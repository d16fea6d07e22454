package club.daltelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import club.daltelio.host.Backend;

/**
 * The start command (README): runs the program as Android would, under Robolectric. It starts the backend
 * stand-in, points the app's host setting at it, launches the manifest's MAIN/LAUNCHER activity, follows
 * each activity that is started, and prints every screen it reaches. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        for (int screens = 0; intent != null && screens < 10; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            for (int wait = 0; wait < 50 && intent == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                intent = shadowOf(app).getNextStartedActivity();
            }
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        texts(activity.getWindow().getDecorView(), "   ");
    }

    private static void texts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
