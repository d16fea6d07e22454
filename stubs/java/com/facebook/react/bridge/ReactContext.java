// Stand-in for React Native's ReactContext (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

/** The context of a running React instance: its CatalystInstance and the current host activity. */
public class ReactContext extends ContextWrapper {

    private @Nullable CatalystInstance mCatalystInstance;
    private @Nullable WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        mCatalystInstance = catalystInstance;
    }

    public CatalystInstance getCatalystInstance() {
        if (mCatalystInstance == null) {
            throw new IllegalStateException("Tried to access the CatalystInstance before the React instance was set up");
        }
        return mCatalystInstance;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return getCatalystInstance().getJSModule(jsInterface);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return getCatalystInstance().getNativeModule(nativeModuleInterface);
    }

    public void onHostResume(@Nullable Activity activity) {
        // This only keeps the activity, and no lifecycle listeners are told, unlike React Native.
        mCurrentActivity = new WeakReference<>(activity);
    }

    /**
     * This is empty here, where React Native notifies the registered lifecycle listeners.
     */
    public void onHostPause() {
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public @Nullable Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }
}
