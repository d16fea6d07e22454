// Stand-in for React Native's JavaScriptModule (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

/** Marks an interface whose methods are calls into the JS side. */
public interface JavaScriptModule {
}
