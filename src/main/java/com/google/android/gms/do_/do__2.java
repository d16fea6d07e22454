/*
 * Binder interface for the "com.google.android.gms.dynamic.IObjectWrapper" descriptor. The stub's
 * static do__5 turns an IBinder into a do__2: the local object itself when it lives in this
 * process, otherwise a do__4 proxy bound to the remote binder under the same descriptor.
 */
package com.google.android.gms.do_;

import android.os.IBinder;
import android.os.IInterface;

public interface do__2 extends IInterface {
    public static class do__3 extends com.google.android.do_.if__2 implements do__2 {

        public static do__2 do__5(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // A local object that is not a do__2 is also wrapped in a proxy rather than cast.
            return queryLocalInterface instanceof do__2 ? (do__2) queryLocalInterface : new do__4(iBinder);
        }

        public do__3() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static final class do__4 extends com.google.android.do_.do__2 implements do__2 {
            do__4(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
