/*
 * Base callback whose three methods all throw UnsupportedOperationException, so a subclass
 * overrides only the callbacks it expects, and an unexpected callback dispatched by class_ throws
 * rather than being ignored.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class int_ extends class_ {
    @Override
    public void do__5(GoogleSignInAccount googleSignInAccount, Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void do__6(Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void if__4(Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }
}
