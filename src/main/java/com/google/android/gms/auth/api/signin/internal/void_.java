/*
 * Declares a binder interface with two argument-free remote calls, each of which may throw
 * RemoteException.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface void_ extends IInterface {
    void do__5() throws RemoteException;

    void if__4() throws RemoteException;
}
