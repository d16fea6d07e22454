/*
 * Default int_ implementation: each call hands a new try_ request to the client's do__14 and
 * returns what the client gives back.
 */
package com.google.android.gms.common.internal.do_;

import com.google.android.gms.common.api.Status;

public final class new_ implements int_ {
    @Override
    public final com.google.android.gms.common.api.byte_<Status> do__5(com.google.android.gms.common.api.try_ googleApiClient) {
        return googleApiClient.do__14(new try_(this, googleApiClient));
    }
}
