// Stand-in for React Native's ReactApplicationContext (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import android.content.Context;

/** A React context built on the application context. */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
