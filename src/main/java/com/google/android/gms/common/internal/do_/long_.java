/*
 * Binder stub base registered under the ICommonCallbacks descriptor. It decodes incoming
 * transaction code 1 by reading one int and passing it to do__5.
 */
package com.google.android.gms.common.internal.do_;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class long_ extends com.google.android.gms.internal.base.if__2 implements goto_ {
    public long_() {
        super("com.google.android.gms.common.internal.service.ICommonCallbacks");
    }

    @Override
    protected boolean do__11(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 1:
                do__5(parcel.readInt());
                // Writes an empty exception marker into the reply so the remote caller reads the
                // call as successful.
                parcel2.writeNoException();
                return true;
            // Any other code returns false and is not handled here.
            default:
                return false;
        }
    }
}
