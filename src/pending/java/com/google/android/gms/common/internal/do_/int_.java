/*
 * Declares a call that returns a Status result through the given API client.
 */
package com.google.android.gms.common.internal.do_;

import com.google.android.gms.common.api.Status;

public interface int_ {
    com.google.android.gms.common.api.byte_<Status> do__5(com.google.android.gms.common.api.try_ googleApiClient);
}
