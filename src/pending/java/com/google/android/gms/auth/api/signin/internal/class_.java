/*
 * Unmarshals incoming callback transactions and routes them to the three catch_ methods, which
 * subclasses implement. Each of codes 101 to 103 reads its arguments from the parcel in order,
 * calls the matching method, and then writes a no-exception marker to the reply.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class class_ extends com.google.android.gms.internal.auth_api.if__2 implements catch_ {
    public class_() {
        super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean do__7(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 101:
                // The account is read before the status, so the sender has to write them in that
                // order or the fields will not line up.
                do__5(com.google.android.gms.internal.auth_api.for_.do__5(parcel, GoogleSignInAccount.CREATOR), com.google.android.gms.internal.auth_api.for_.do__5(parcel, Status.CREATOR));
                break;
            case 102:
                do__6(com.google.android.gms.internal.auth_api.for_.do__5(parcel, Status.CREATOR));
                break;
            case 103:
                if__4(com.google.android.gms.internal.auth_api.for_.do__5(parcel, Status.CREATOR));
                break;
            // An unknown code returns false before anything is written to the reply.
            default:
                return false;
        }
        // Reached only for handled codes; if a callback throws, this line is skipped and the
        // exception propagates.
        parcel2.writeNoException();
        return true;
    }
}
