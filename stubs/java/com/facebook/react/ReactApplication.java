// Stand-in for React Native's ReactApplication (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react;

/** An application that holds a ReactNativeHost. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
