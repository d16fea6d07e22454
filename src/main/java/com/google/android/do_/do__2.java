package com.google.android.do_;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for proxies that send method calls over the Binder IPC. This class provides helper
 * functions to:
 *
 * <ul>
 *   <li>obtain a new request Parcel with the interface token written.
 *   <li>transact that request Parcel to the remote binder and recycle it.
 * </ul>
 */
public abstract class do__2 implements IInterface {
  private final IBinder do__5;
  private final String if__4;

  /**
   * The descriptor is written as the interface token of every request, so it must match the one
   * the remote stub enforces.
   */
  protected do__2(IBinder remote, String descriptor) {
    this.do__5 = remote;
    this.if__4 = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return do__5;
  }

  /** Obtain the parcel that will be used to send a request to the remote binder. */
  protected Parcel do__6() {
    Parcel request = Parcel.obtain();
    // The token goes first so the receiving stub can enforce it before reading any arguments.
    request.writeInterfaceToken(this.if__4);
    return request;
  }

  /**
   * Send the request Parcel one-way to the remote binder and recycle it once the request is sent.
   * No reply is read.
   */
  protected void do__7(int transactionCode, Parcel request) throws RemoteException {
    try {
      // Being one-way, the call returns without waiting for the remote side, and no reply parcel
      // is passed.
      do__5.transact(transactionCode, request, null, IBinder.FLAG_ONEWAY);
    } finally {
      // The request is recycled even when the transaction throws, so a caller must not touch it
      // afterwards.
      request.recycle();
    }
  }
}
