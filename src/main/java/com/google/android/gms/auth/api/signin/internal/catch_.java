/*
 * Declares a callback interface for sign-in results: one method receives an account together with
 * a status, and the other two receive only a status.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface catch_ extends IInterface {
    void do__5(GoogleSignInAccount googleSignInAccount, Status status) throws RemoteException;

    void do__6(Status status) throws RemoteException;

    void if__4(Status status) throws RemoteException;
}
