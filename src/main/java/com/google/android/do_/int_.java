package com.google.android.do_;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives Binder transactions in place of an {@link if__2}'s own {@link if__2#if__4} method.
 */
public interface int_ {
  /**
   * Called when a binder transaction is encountered. The transaction is handled by returning true.
   */
  boolean do__5(if__2 stub, int code, Parcel request, Parcel reply, int flags)
      throws RemoteException;
}
