/*
 * Implements one method that hands the given client, the value of client.if__6(), and false to
 * char_.do__6, and returns that call's result.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

public final class byte_ implements com.google.android.gms.auth.api.signin.if__2 {
    @Override
    public final com.google.android.gms.common.api.byte_<Status> do__5(com.google.android.gms.common.api.try_ client) {
        return char_.do__6(client, client.if__6(), false);
    }
}
