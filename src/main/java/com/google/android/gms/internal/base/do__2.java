package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A subclass of this class is the "Proxy" that is the `IInterface` implementation on
 * the side of multi- process API client. Its methods transact with the remote binder.
 */

public class do__2 implements IInterface {
    private final IBinder do__5;
    private final String if__4;

    protected do__2(IBinder remote, String descriptor) {
        this.do__5 = remote;
        this.if__4 = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return do__5;
    }

    // Methods for a proxy to transact with the remote binder.

    /** Obtains a parcel with interface token written. */
    protected final Parcel do__8() {
        Parcel parcel = Parcel.obtain();
        // The interface token must come first so that the remote side's enforceInterface check
        // passes.
        parcel.writeInterfaceToken(if__4);
        return parcel;
    }

    /**
     * Transacts on the other side as a remote binder and reads back a parcel
     * from other side. The input `parcel` is always recycled.
     */
    protected final Parcel do__9(int tx, Parcel parcel) throws RemoteException {
        // On a RuntimeException, including one rethrown by readException, the reply is recycled
        // before it is rethrown; on success the caller owns the reply and must recycle it.
        Parcel result = Parcel.obtain();
        try {
            do__5.transact(tx, parcel, result, 0);
            result.readException();
        } catch (RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            // The request parcel is always recycled, whether the call succeeds or throws.
            parcel.recycle();
        }

        return result;
    }

    /** Transacts on the other side as a remote binder, and recycles both parcels. */
    protected final void if__4(int tx, Parcel parcel) throws RemoteException {
        // Used when no reply data is needed: both parcels are recycled even when the call throws.
        Parcel result = Parcel.obtain();
        try {
            do__5.transact(tx, parcel, result, 0);
            result.readException();
        } finally {
            parcel.recycle();
            result.recycle();
        }
    }

    /**
     * Transacts on the other side as a remote binder as an one- way call using a parcel,
     * with the given transaction code.
     */
    protected final void for__3(int tx, Parcel parcel) throws RemoteException {
        try {
            // A one-way call has no reply parcel, so no remote exception can be read back.
            do__5.transact(tx, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }
}
