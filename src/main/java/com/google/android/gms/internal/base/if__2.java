package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** A subclass of the class is the `IInterface` implementation for the multi- process API. */
public class if__2 extends Binder implements IInterface {
    @SuppressWarnings("unused")
    private static int_ do__5;

    protected if__2(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int tx, Parcel parcel, android.os.Parcel result, int flags)
            throws RemoteException {
        boolean transacted = false;
        // Codes above 16777215 (0xFFFFFF, past the last user transaction code) go to Binder's
        // system handling; user codes must first carry this interface's descriptor.
        if (tx > 16777215) {
            transacted = super.onTransact(tx, parcel, result, flags);
        } else {
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }

        // A transaction is handled when Binder took it or the subclass hook returns true;
        // otherwise false tells the caller the code is unknown.
        if (transacted || do__11(tx, parcel, result, flags)) {
            return true;
        }

        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Parcels over the others side of a remote binder and response; if the payload
     * is written as a response, the method should return true.
     */
    protected boolean do__11(int tx, Parcel parcel, Parcel result, int flags)
            throws RemoteException {
        // The default hook handles no codes; subclasses override it and return true after writing
        // a reply.
        return false;
    }
}
