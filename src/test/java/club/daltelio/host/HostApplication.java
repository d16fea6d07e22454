package club.daltelio.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;

import com.facebook.FacebookSdk;

import club.daltelio.baselibrary.utils.SpHelper;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric leaves out: Android creates the content providers of the manifest
 * (the app's and the libraries' init providers) before the application's onCreate runs; and a device has
 * an ANDROID_ID, which Robolectric's settings start without. Each test starts the app as a new process:
 * singletons that hold the first test's application (FacebookSdk's context, the app's preference files
 * in SpHelper, the default EventBus with its subscribers and sticky events) start afresh.
 */
@Implements(Application.class)
public class HostApplication extends ShadowApplication {

    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws Exception {
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5d0c8e2a91f3b746");
        ReflectionHelpers.setStaticField(FacebookSdk.class, "sdkInitialized", false);
        ReflectionHelpers.setStaticField(SpHelper.class, "appContext", application);
        ReflectionHelpers.setStaticField(SpHelper.class, "itemInstance", null);
        ReflectionHelpers.setStaticField(SpHelper.class, "timeoutInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        for (ProviderInfo info : providers) {
            ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
            provider.attachInfo(application, info);
            ShadowContentResolver.registerProviderInternal(info.authority, provider);
        }
    }
}
