// Stand-in for React Native's ReactInstanceManager (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Creates the React context with the native modules of its packages, tracks the host activity
 * through the onHost* calls, gives started root views their tags, and hands calls made on JS
 * modules (such as device events) to the listeners registered for them. The context is created
 * at once on the calling thread.
 */
public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private static final int ROOT_VIEW_TAG_INCREMENT = 10;
    private static int sNextRootViewTag = 1;

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final List<ReactInstanceEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Object>> mJSModuleListeners = new HashMap<>();
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private volatile @Nullable ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private @Nullable Activity mCurrentActivity;
    private boolean mResumed;

    public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        mApplicationContext = applicationContext;
        mPackages = packages;
    }

    public @Nullable ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.initializeWithInstance(new CatalystInstance(modules, mJSModuleListeners));
        if (mResumed && mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
        for (ReactRootView rootView : new ArrayList<>(mAttachedRootViews)) {
            rootView.runApplication();
        }
        for (ReactInstanceEventListener listener : mEventListeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mEventListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mEventListeners.remove(listener);
    }

    /**
     * Registers a JS-side receiver for a JS module interface: every call made on
     * getJSModule(jsInterface), for example RCTDeviceEventEmitter.emit, is handed to it.
     */
    public synchronized <T extends JavaScriptModule> void addJSModuleListener(Class<T> jsInterface, T listener) {
        List<Object> listeners = mJSModuleListeners.get(jsInterface);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            mJSModuleListeners.put(jsInterface, listeners);
        }
        listeners.add(listener);
    }

    public synchronized <T extends JavaScriptModule> void removeJSModuleListener(Class<T> jsInterface, T listener) {
        List<Object> listeners = mJSModuleListeners.get(jsInterface);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        mResumed = true;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    /** A pause from an activity that is no longer the current one changes nothing. */
    public void onHostPause(Activity activity) {
        if (activity != mCurrentActivity) {
            return;
        }
        mResumed = false;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity != mCurrentActivity) {
            return;
        }
        mResumed = false;
        mCurrentActivity = null;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostDestroy();
        }
    }

    /**
     * Hands the back press to the JS side as the "hardwareBackPress" device event. With no JS
     * receiver registered, it goes, as with a JS side that has no back listener, to the current
     * activity's default back handling.
     */
    public void onBackPressed() {
        ReactContext context = mCurrentReactContext;
        List<Object> receivers = mJSModuleListeners.get(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (context != null && receivers != null && !receivers.isEmpty()) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        } else if (mCurrentActivity instanceof DefaultHardwareBackBtnHandler) {
            ((DefaultHardwareBackBtnHandler) mCurrentActivity).invokeDefaultOnBackPressed();
        }
    }

    /** Developer support is off in this stand-in, as in a release build: there is no dev menu. */
    public void showDevOptionsDialog() {
    }

    /** Gives the root view a new tag (1, 11, 21, ...) and runs its component once the context exists. */
    public void attachRootView(ReactRootView rootView) {
        synchronized (ReactInstanceManager.class) {
            rootView.setRootViewTag(sNextRootViewTag);
            sNextRootViewTag += ROOT_VIEW_TAG_INCREMENT;
        }
        mAttachedRootViews.add(rootView);
        if (mCurrentReactContext != null) {
            rootView.runApplication();
        }
    }

    public void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }
}
