// Stand-in for Fabric Answers (com.crashlytics.sdk.android:answers), which no registry serves:
// custom events are written to logcat instead of the Answers backend.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
