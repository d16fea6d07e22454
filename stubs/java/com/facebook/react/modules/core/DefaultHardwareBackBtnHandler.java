// Stand-in for React Native's DefaultHardwareBackBtnHandler (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.modules.core;

/** Runs the host's own back handling when JS does not handle the back press. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
