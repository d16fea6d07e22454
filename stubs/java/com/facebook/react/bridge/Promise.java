// Stand-in for React Native's Promise (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

/** The result of a native module method, handed back to the JS caller. */
public interface Promise {
    void resolve(@Nullable Object value);

    /**
     * The only reject overload here.
     */
    void reject(String code, String message);
}
