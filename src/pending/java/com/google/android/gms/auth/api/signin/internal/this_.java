/*
 * Keeps one process-wide cache of the sign-in account and options held in an if__2 store. The
 * instance is created on the first do__5 call from the application context, and the constructor
 * loads both values from the store. do__7 writes to the store first and then updates the cache.
 * do__6 calls the store's new__3 and nulls both cached values. Every method is synchronized, so
 * the cache and store change together.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class this_ {
    private static this_ do__5;
    private if__2 if__4;
    private GoogleSignInAccount for__3;
    private GoogleSignInOptions int__3;

    private this_(Context context) {
        this.if__4 = if__2.do__5(context);
        this.for__3 = this.if__4.do__8();
        this.int__3 = this.if__4.if__4();
    }

    public static synchronized this_ do__5(@NonNull Context context) {
        // Passing the application context keeps the singleton from holding an activity or service
        // context beyond its lifetime.
        return if__4(context.getApplicationContext());
    }

    private static synchronized this_ if__4(Context context) {
        // A later call with a different context still returns the first instance.
        if (do__5 == null) {
            do__5 = new this_(context);
        }
        return do__5;
    }

    public final synchronized void do__6() {
        this.if__4.new__3();
        this.for__3 = null;
        this.int__3 = null;
    }

    public final synchronized void do__7(GoogleSignInOptions googleSignInOptions, GoogleSignInAccount googleSignInAccount) {
        this.if__4.do__6(googleSignInAccount, googleSignInOptions);
        this.for__3 = googleSignInAccount;
        this.int__3 = googleSignInOptions;
    }
}
