/*
 * Configures the sign-in client: the constructor fixes a GoogleSignInOptions value, and the
 * overrides supply the base class with the service descriptor and start action strings. do__19
 * turns a connected binder into a const_, either the in-process implementation or a final_ proxy.
 * int__3 builds an Intent from the stored options through char_, and new__3 exposes the same
 * options to operations such as else_ that call the service.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public final class case_ extends com.google.android.gms.common.internal.case_ {
    /**
     * Set once in the constructor; when the caller passes no options, the constructor substitutes
     * options built from an empty builder.
     */
    private final GoogleSignInOptions new__5;

    public case_(Context context, Looper looper, com.google.android.gms.common.internal.new_ settings, GoogleSignInOptions googleSignInOptions, com.google.android.gms.common.api.try_.if__2 connectionCallbacks, com.google.android.gms.common.api.try_.for_ connectionFailedListener) {
        super(context, looper, 91, settings, connectionCallbacks, connectionFailedListener);
        GoogleSignInOptions build = googleSignInOptions == null ? new GoogleSignInOptions.do__2().for__3() : googleSignInOptions;
        // Add the scopes requested through the client settings to the sign-in options.
        if (!settings.new__3().isEmpty()) {
            // The builder starts from the current options and adds each settings scope before a
            // new options object is built; when the scope set is empty this step is skipped and
            // build keeps its earlier value.
            GoogleSignInOptions.do__2 builder = new GoogleSignInOptions.do__2(build);
            for (Scope scope : settings.new__3()) {
                builder.do__6(scope);
            }
            build = builder.for__3();
        }
        this.new__5 = build;
    }

    @Override
    public final Intent int__3() {
        return char_.do__5(const__2(), this.new__5);
    }

    public final GoogleSignInOptions new__3() {
        return this.new__5;
    }

    @Override
    protected final IInterface do__19(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface returns an in-process implementation when one is registered for this
        // descriptor; a remote binder, or a local object that is not a const_, is wrapped in a
        // final_ proxy instead.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        return queryLocalInterface instanceof const_ ? (const_) queryLocalInterface : new final_(iBinder);
    }

    @Override
    public final boolean for__4() {
        return true;
    }

    @Override
    protected final String if__6() {
        // Same descriptor string that final_ gives its base class, so the proxy and the service
        // name the same interface.
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    @Override
    protected final String s_() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }

    @Override
    public final int try__3() {
        return 12451000;
    }
}
