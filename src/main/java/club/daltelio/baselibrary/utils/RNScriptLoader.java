/*
 * Loads extra React Native JavaScript bundles into a running CatalystInstance, from app assets or
 * from a file, and remembers each sourceUrl that loaded so later requests for it return true
 * without loading again. getCatalystInstance fetches the instance from a ReactInstanceManager;
 * both public loaders check the shared set, delegate to a private helper and record the URL only
 * on success. The set is static and not tied to any one instance, so clearLoadedScripts or
 * removeLoadedScript must run before a script can load again.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import club.daltelio.baselibrary.log.XlogManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;

import java.util.HashSet;
import java.util.Set;

public class RNScriptLoader {

    private static Set<String> loadedScripts = new HashSet<>();

    @Nullable
    public static CatalystInstance getCatalystInstance(ReactInstanceManager manager) {
        if (manager == null) {
            Log.e("RNScriptLoadUtil", "manager is null!!");
            return null;
        }

        ReactContext context = manager.getCurrentReactContext();
        // Null until the manager has created its React context, so callers get null before that
        // point.
        if (context == null) {
            Log.e("RNScriptLoadUtil", "context is null!!");
            return null;
        }
        CatalystInstance catalystInstance = context.getCatalystInstance();
        return catalystInstance;
    }

    public static boolean loadAssetScript(Context context, CatalystInstance instance, String sourceUrl, boolean loadSynchronous) {
        // 如果已经加载过，则跳过
        if (loadedScripts.contains(sourceUrl)) {
            return true;
        }

        // A failed load is not recorded, so the next call with the same sourceUrl tries again.
        boolean success = doLoadFromAssets(context, instance, sourceUrl, loadSynchronous);
        if (success) {
            loadedScripts.add(sourceUrl);
        }
        return success;
    }

    public static boolean loadFileScript(String assetUrl, CatalystInstance instance, String sourceUrl, boolean loadSynchronous) {
        // 如果已经加载过，则跳过
        if (loadedScripts.contains(sourceUrl)) {
            return true;
        }

        boolean success = doLoadFromFile(assetUrl, instance, sourceUrl, loadSynchronous);
        if (success) {
            loadedScripts.add(sourceUrl);
        }
        return success;
    }

    private static boolean doLoadFromAssets(Context context, CatalystInstance instance, String sourceUrl, boolean loadSynchronous) {
        final String ASSET_SCHEME = "assets://";
        if (!sourceUrl.startsWith(ASSET_SCHEME)) {
            sourceUrl = ASSET_SCHEME + sourceUrl;
        }

        if (instance != null) {
            try {
                instance.loadScriptFromAssets(context.getAssets(), sourceUrl, loadSynchronous);
                return true;
            } catch (Throwable e) {
                XlogManager.INSTANCE.logInfo("RNScriptLoadUtil", e.getMessage());
                Crashlytics.logException(e);
                return false;
            }
        }

        // A null instance fails without a log entry.
        return false;
    }

    private static boolean doLoadFromFile(String assetUrl, CatalystInstance instance, String sourceUrl, boolean loadSynchronous) {
        if (instance != null) {
            try {
                instance.loadScriptFromFile(assetUrl, sourceUrl, loadSynchronous);
                return true;
            } catch (Throwable e) {
                XlogManager.INSTANCE.logInfo("RNScriptLoadUtil", e.getMessage());
                Crashlytics.logException(e);
                return false;
            }
        }

        return false;
    }

    public static void clearLoadedScripts() {
        if (loadedScripts != null) {
            loadedScripts.clear();
        }
    }

    public static void removeLoadedScript(String scriptName) {
        loadedScripts.remove(scriptName);
    }
}
