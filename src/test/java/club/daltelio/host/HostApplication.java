/*
 * Robolectric shadow of Application. Its onCreate sets up the device state a test's app expects
 * and then creates and registers every content provider of the manifest. Its onTerminate waits for
 * the splash's background work to end. Inside onCreate the order is: settings and the sticky
 * battery broadcast, then reflective resets of the static singletons listed below, then the
 * providers. Because the resets run on every onCreate, statics that are left over from an earlier
 * test's application never reach the next one.
 */
package club.daltelio.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.facebook.FacebookSdk;

import club.daltelio.baselibrary.statistic.ActivityTracker;
import club.daltelio.baselibrary.utils.SpHelper;
import club.daltelio.reactnative.ActivityStackLimiter;

import org.greenrobot.eventbus.EventBus;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric leaves out: Android creates the content providers of the manifest
 * (the app's and the libraries' init providers) before the application's onCreate runs; and a device has
 * an ANDROID_ID and the sticky battery broadcast, which Robolectric starts without. Each test starts the app as a new process:
 * singletons that hold the first test's application (FacebookSdk's context, the app's preference files
 * in SpHelper, the push SDK's managers and their listeners, the activity counts and page stacks, FileProvider's paths,
 * the default EventBus with its subscribers and sticky events, ButterKnife's click debounce) start afresh.
 */
@Implements(Application.class)
public class HostApplication extends ShadowApplication {

    /**
     * The Application this shadow is attached to; the settings, the broadcast and the providers
     * all go to it.
     */
    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws Exception {
        // A fixed ANDROID_ID, so code that reads Settings.Secure gets a value and not null.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5d0c8e2a91f3b746");
        // Sticky, so a registerReceiver call with a null receiver returns this intent at once:
        // level 57 of scale 100 (57 %), charging over USB.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // Cleared so that the SDK counts as not initialized for this application.
        ReflectionHelpers.setStaticField(FacebookSdk.class, "sdkInitialized", false);
        // SpHelper is pointed at this application, and its two cached instances are dropped so
        // they are built again over it.
        ReflectionHelpers.setStaticField(SpHelper.class, "appContext", application);
        ReflectionHelpers.setStaticField(SpHelper.class, "itemInstance", null);
        ReflectionHelpers.setStaticField(SpHelper.class, "timeoutInstance", null);
        // For each listed push manager, every static field whose type is the class itself is
        // nulled, so the class holds no instance created for an earlier application.
        for (String name : new String[] {"BatchRequestManager", "CrashLogger", "CrashReportRequester", "EngagementRequest",
                "EvdeNorDatabaseHelper", "EvdeNorManager", "EventManager2", "InAppMessageManager", "MessageCenterManager",
                "RegistrationRequestManager", "RequestManager", "IamRequest"}) {
            // Class.forName throws when a class is missing, and onCreate declares Exception, so a
            // renamed class makes the app's start fail instead of being skipped.
            Class<?> type = Class.forName("com.evdenor.manager." + name);
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
        // These managers are enums, and their first constant cannot be replaced; each non-null
        // field declared exactly as List on that constant is emptied instead. A field declared as
        // ArrayList would not match.
        for (String name : new String[] {"ConnectivityMonitor", "EventManager", "EngagementManager", "DeeplinkResolver"}) {
            Object manager = Class.forName("com.evdenor.manager." + name).getEnumConstants()[0];
            for (java.lang.reflect.Field field : manager.getClass().getDeclaredFields()) {
                if (field.getType() == java.util.List.class && ReflectionHelpers.getField(manager, field.getName()) != null) {
                    ((java.util.List<?>) ReflectionHelpers.getField(manager, field.getName())).clear();
                }
            }
        }
        // Zero activities and not in the background, as in a process that has not shown anything
        // yet.
        ReflectionHelpers.setStaticField(ActivityTracker.class, "activityCount", 0);
        ReflectionHelpers.setStaticField(ActivityTracker.class, "background", false);
        // Each page config keeps its open pages in the list that getList returns; emptying those
        // lists makes the stack cap count from zero in every test.
        for (Object config : (java.util.List<?>) ReflectionHelpers.getStaticField(ActivityStackLimiter.class, "pageConfigs")) {
            ((java.util.List<?>) ReflectionHelpers.callInstanceMethod(config, "getList")).clear();
        }
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The next EventBus.getDefault builds a new bus with no subscribers and no sticky events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A debounced click clears this flag until a post sets it again; if an earlier test left
        // it false, every click would be dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The package's providers as listed in the manifest; null when there are none, and then
        // there is nothing left to create.
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        for (ProviderInfo info : providers) {
            // Each provider is built with its no-argument constructor; attachInfo gives it this
            // context and its info and calls its onCreate, and the registration makes
            // ContentResolver calls for its authority reach it.
            ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
            provider.attachInfo(application, info);
            ShadowContentResolver.registerProviderInternal(info.authority, provider);
        }
    }

    /** The process ends with its background work: the splash's start work ends before the app is torn down. */
    @Implementation
    protected void onTerminate() {
        // Blocks for up to 20 s until no thread is running splash code.
        StartWork.awaitEnd();
    }
}
