/*
 * Call base that returns the given Status itself as the result, for whatever status value do__11
 * receives.
 */
package com.google.android.gms.common.internal.do_;

import com.google.android.gms.common.api.Status;

abstract class char_ extends case_ {
    public char_(com.google.android.gms.common.api.try_ googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public com.google.android.gms.common.api.goto_ do__11(Status status) {
        return status;
    }
}
