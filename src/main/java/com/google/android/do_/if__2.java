package com.google.android.do_;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for stubs that receive method calls over the Binder IPC. This base class extends from
 * Binder and dispatches incoming transactions.
 *
 * <p>The process is the following: first {@link #do__6} checks the transaction; codes above the
 * user range are handed to Binder, the others must carry this interface's descriptor. Then, if a
 * static {@link int_} handler is set, the transaction is forwarded to it; otherwise it goes to
 * {@link #if__4}, which each subclass overrides to unmarshal the data.
 */
public abstract class if__2 extends Binder implements IInterface {
  /**
   * When set, this handler replaces if__4 for every instance of every subclass.
   */
  private static int_ do__5;

  protected if__2(String descriptor) {
    this.attachInterface(this, descriptor);
  }

  /** Enforces that the calling code matches the descriptor. */
  protected boolean do__6(int code, Parcel request, Parcel reply, int flags)
      throws RemoteException {
    // Only codes up to 0x00FFFFFF go through the descriptor check and on to this class's own
    // dispatch.
    if (code > 0x00FFFFFF) {
      // Codes above the user range get Binder's default handling.
      return super.onTransact(code, request, reply, flags);
    }
    // Throws SecurityException when the caller's interface token does not match this stub's
    // descriptor.
    request.enforceInterface(this.getInterfaceDescriptor());
    // Returning false lets onTransact continue to the handler or to if__4.
    return false;
  }

  @Override
  public boolean onTransact(int code, Parcel request, Parcel reply, int flags)
      throws RemoteException {
    // handler to enforce calling matches descriptor.
    if (do__6(code, request, reply, flags)) {
      // Only Binder's default handling of a code above the user range can end the call here.
      return true;
    }
    if (do__5 == null) {
      return if__4(code, request, reply, flags);
    } else {
      return do__5.do__5(this, code, request, reply, flags);
    }
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  /** Subclasses must implement this to read data from the request and write data for the reply. */
  protected boolean if__4(int code, Parcel request, Parcel reply, int flags)
      throws RemoteException {
    // By default no code is handled, so the transaction reports failure.
    return false;
  }
}
