/*
 * Declares a binder callback that receives a single int result.
 */
package com.google.android.gms.common.internal.do_;

import android.os.IInterface;
import android.os.RemoteException;

public interface goto_ extends IInterface {
    void do__5(int i) throws RemoteException;
}
