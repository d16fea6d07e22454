/*
 * Implements the two revocation-service entry points, and each one first uses for__3 to check that
 * the calling UID belongs to Google Play services, throwing SecurityException otherwise. do__5
 * loads the saved account from the if__2 store and builds a temporary API client with the stored
 * options, or with the default options when no account is saved. When client.try__3().if__4() is
 * true, do__5 calls the sign-in API's do__5 if an account exists and client.char__3() if none
 * does. if__4 calls this_.do__6, which nulls the cached account and options.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesUtil;

public final class float_ extends break_ {
    private final Context do__6;

    public float_(Context context) {
        this.do__6 = context;
    }

    @Override
    public final void do__5() {
        for__3();
        if__2 store = if__2.do__5(this.do__6);
        GoogleSignInAccount savedDefaultAccount = store.do__8();
        // The defaults are replaced by the stored options only when a saved account exists.
        GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.try__3;
        if (savedDefaultAccount != null) {
            googleSignInOptions = store.if__4();
        }
        com.google.android.gms.common.api.try_ client = new com.google.android.gms.common.api.try_.do__2(this.do__6).do__9(com.google.android.gms.auth.api.do__2.new__3, googleSignInOptions).if__4();
        try {
            if (client.try__3().if__4()) {
                if (savedDefaultAccount != null) {
                    com.google.android.gms.auth.api.do__2.case__3.do__5(client);
                } else {
                    client.char__3();
                }
            }
        } finally {
            // byte__3 runs even when the calls above throw, so the temporary client is handled on
            // every path.
            client.byte__3();
        }
    }

    @Override
    public final void if__4() {
        for__3();
        this_.do__5(this.do__6).do__6();
    }

    // Only Google Play services may call into this service.
    private final void for__3() {
        if (!GooglePlayServicesUtil.isGooglePlayServicesUid(this.do__6, Binder.getCallingUid())) {
            int callingUid = Binder.getCallingUid();
            StringBuilder stringBuilder = new StringBuilder(52);
            stringBuilder.append("Calling UID ").append(callingUid).append(" is not Google Play services.");
            throw new SecurityException(stringBuilder.toString());
        }
    }
}
