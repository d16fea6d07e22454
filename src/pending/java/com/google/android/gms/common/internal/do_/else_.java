/*
 * Client for the common service. It is built with the fixed value 39, passed to its superclass
 * along with the caller's context, looper, settings and listeners. It supplies the start action
 * and the ICommonService descriptor, and it turns the bound IBinder into a this_ interface.
 */
package com.google.android.gms.common.internal.do_;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class else_ extends com.google.android.gms.common.internal.case_ {
    public else_(Context context, Looper looper, com.google.android.gms.common.internal.new_ clientSettings, com.google.android.gms.common.api.try_.if__2 callbacks, com.google.android.gms.common.api.try_.for_ failureListener) {
        super(context, looper, 39, clientSettings, callbacks, failureListener);
    }

    @Override
    protected final IInterface do__19(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // When the binder lives in this process, its local object is returned directly; otherwise
        // calls go through a void_ proxy. A null binder gives null.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonService");
        return queryLocalInterface instanceof this_ ? (this_) queryLocalInterface : new void_(iBinder);
    }

    @Override
    protected final String if__6() {
        return "com.google.android.gms.common.internal.service.ICommonService";
    }

    @Override
    public final String s_() {
        return "com.google.android.gms.common.service.START";
    }
}
