/*
 * Parcelable creator that rebuilds SignInConfiguration from a safe-parcel stream. It reads headers
 * until the end position and keeps only field 2 as a string and field 5 as GoogleSignInOptions;
 * any other field id is skipped.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class short_ implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new SignInConfiguration[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.common.internal.safeparcel.do__2.if__5(parcel);
        // Both values stay null when their field is absent, and SignInConfiguration is built from
        // whatever was read; a repeated field id overwrites the earlier value.
        String str = null;
        GoogleSignInOptions googleSignInOptions = null;
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.do__2.do__5(parcel);
            switch (com.google.android.gms.common.internal.safeparcel.do__2.do__10(header)) {
                case 2:
                    str = com.google.android.gms.common.internal.safeparcel.do__2.catch__2(parcel, header);
                    break;
                case 5:
                    // The nested options are decoded with GoogleSignInOptions.CREATOR.
                    googleSignInOptions = com.google.android.gms.common.internal.safeparcel.do__2.do__9(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.do__2.if__4(parcel, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.safeparcel.do__2.boolean__2(parcel, end);
        return new SignInConfiguration(str, googleSignInOptions);
    }
}
