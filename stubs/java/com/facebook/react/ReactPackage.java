// Stand-in for React Native's ReactPackage (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Lacks React Native's required createViewManagers method.
 */
public interface ReactPackage {

    /** The native modules this package gives the React context the instance manager creates. */
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
