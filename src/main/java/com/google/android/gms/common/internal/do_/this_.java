/*
 * Declares the common service call, which takes a goto_ callback for the service's reply.
 */
package com.google.android.gms.common.internal.do_;

import android.os.IInterface;
import android.os.RemoteException;

public interface this_ extends IInterface {
    void do__5(goto_ callbacks) throws RemoteException;
}
