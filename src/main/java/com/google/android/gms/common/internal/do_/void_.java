/*
 * Client-side proxy for the ICommonService binder. Its one call writes the callback into a fresh
 * request parcel and sends it as transaction code 1.
 */
package com.google.android.gms.common.internal.do_;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class void_ extends com.google.android.gms.internal.base.do__2 implements this_ {
    void_(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.service.ICommonService");
    }

    @Override
    public final void do__5(goto_ callbacks) throws RemoteException {
        Parcel parcel = do__8();
        com.google.android.do_.for_.do__7(parcel, callbacks);
        for__3(1, parcel);
    }
}
