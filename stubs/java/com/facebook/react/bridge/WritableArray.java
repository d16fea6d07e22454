// Stand-in for React Native's WritableArray (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(@Nullable String value);

    void pushArray(@Nullable WritableArray array);

    void pushMap(@Nullable WritableMap map);
}
