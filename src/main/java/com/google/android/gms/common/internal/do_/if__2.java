/*
 * Callback stub whose int callback does nothing, meant for subclasses to override.
 */
package com.google.android.gms.common.internal.do_;

import android.os.RemoteException;

public class if__2 extends long_ {
    @Override
    public void do__5(int i) throws RemoteException {
    }
}
