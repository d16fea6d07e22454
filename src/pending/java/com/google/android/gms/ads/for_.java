/*
 * Builds ad requests: the nested builder gathers settings in an aol, and do__11 wraps that aol in
 * a new aok held by the request and returned by do__5. Each setter forwards to the aol and returns
 * the builder for chaining.
 */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.aok;
import com.google.android.gms.internal.ads.aol;

import java.util.Date;

/**
 * A representation of an ad request.
 *
 */
public final class for_ {
    private final aok do__5;

    /**
     * Private, so requests come only from do__11.
     */
    private for_(do__2 builder) {
        do__5 = new aok(builder.do__5);
    }

    public final aok do__5() {
        return do__5;
    }

    public static final class do__2 {
        private final aol do__5 = new aol();

        public final do__2 do__5(int gender) {
            do__5.do__5(gender);
            return this;
        }

        public final do__2 do__6(Location location) {
            do__5.do__6(location);
            return this;
        }

        public final do__2 do__7(Class<? extends com.google.android.gms.ads.mediation.if__2> adapterClass, Bundle networkExtras) {
            do__5.do__7(adapterClass, networkExtras);
            // Only for AdMobAdapter with a true "_emulatorLiveAds" extra is a fixed string passed
            // to for__3; short-circuiting means a null networkExtras throws only in that adapter
            // case.
            if (adapterClass.equals(AdMobAdapter.class) && networkExtras.getBoolean("_emulatorLiveAds")) {
                do__5.for__3("B3EEABB8EE11C2BE770B684D95219ECB");
            }
            return this;
        }

        public final do__2 do__8(String contentUrl) {
            do__5.do__8(contentUrl);
            return this;
        }

        public final do__2 do__9(Date birthday) {
            do__5.do__9(birthday);
            return this;
        }

        public final do__2 do__10(boolean tagForChildDirectedTreatment) {
            do__5.do__10(tagForChildDirectedTreatment);
            return this;
        }

        public final for_ do__11() {
            return new for_(this);
        }

        /**
         * Passes a fixed string to if__4 before any setter runs, the same call the deviceId setter
         * makes.
         */
        public do__2() {
            do__5.if__4("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        public final do__2 if__4(String deviceId) {
            do__5.if__4(deviceId);
            return this;
        }

        public final do__2 if__5(boolean nonPersonalized) {
            do__5.if__5(nonPersonalized);
            return this;
        }
    }
}
