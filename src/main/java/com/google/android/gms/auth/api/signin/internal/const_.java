/*
 * Declares a service interface with one call that takes a catch_ callback and sign-in options and
 * returns nothing directly.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public interface const_ extends IInterface {
    void do__5(catch_ signInCallbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException;
}
