/*
 * Builder for the common API. Each call creates a new else_ client from the context, looper,
 * settings and listeners, and the options object is not passed on.
 */
package com.google.android.gms.common.internal.do_;

import android.content.Context;
import android.os.Looper;

final class for_ extends com.google.android.gms.common.api.do__2.do__3 {
    @Override
    public final com.google.android.gms.common.api.do__2.try_ do__6(Context context, Looper looper, com.google.android.gms.common.internal.new_ clientSettings, Object obj, com.google.android.gms.common.api.try_.if__2 callbacks, com.google.android.gms.common.api.try_.for_ failureListener) {
        return new else_(context, looper, clientSettings, callbacks, failureListener);
    }
}
