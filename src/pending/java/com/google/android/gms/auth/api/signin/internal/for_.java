/*
 * Parcelable creator that rebuilds GoogleSignInOptionsExtensionParcelable from a safe-parcel
 * stream. It reads the end position first, then loops over field headers until the read position
 * reaches it. Fields 1 and 2 are ints and field 3 is a Bundle; any other field id is skipped, so a
 * stream with extra fields still parses.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class for_ implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new GoogleSignInOptionsExtensionParcelable[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.common.internal.safeparcel.do__2.if__5(parcel);
        // Absent fields keep these defaults: 0 for both ints and null for the bundle; a repeated
        // field id overwrites the earlier value.
        int i = 0;
        Bundle bundle = null;
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.do__2.do__5(parcel);
            switch (com.google.android.gms.common.internal.safeparcel.do__2.do__10(header)) {
                case 1:
                    i = com.google.android.gms.common.internal.safeparcel.do__2.try__3(parcel, header);
                    break;
                case 2:
                    i2 = com.google.android.gms.common.internal.safeparcel.do__2.try__3(parcel, header);
                    break;
                case 3:
                    bundle = com.google.android.gms.common.internal.safeparcel.do__2.const__2(parcel, header);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.do__2.if__4(parcel, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.safeparcel.do__2.boolean__2(parcel, end);
        // The constructor receives field 1, then field 2, then the bundle from field 3.
        return new GoogleSignInOptionsExtensionParcelable(i, i2, bundle);
    }
}
