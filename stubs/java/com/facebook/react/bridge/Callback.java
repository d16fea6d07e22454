// Stand-in for React Native's Callback (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
