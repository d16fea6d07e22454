// Stand-in for React Native's NativeModule (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

/** A Java module the JS side calls by its name. */
public interface NativeModule {
    /**
     * Lacks React Native's lifecycle methods.
     */
    String getName();
}
