// Stand-in for React Native's ReactNativeHost (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Holds the application's one ReactInstanceManager, made on first use from getPackages(). */
public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    public boolean hasInstance() {
        return mReactInstanceManager != null;
    }

    protected ReactInstanceManager createReactInstanceManager() {
        // This stub builds the manager from the application and packages only, where React
        // Native's builder also sets bundle and developer support.
        return new ReactInstanceManager(mApplication, getPackages());
    }

    protected final Application getApplication() {
        return mApplication;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
