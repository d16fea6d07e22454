// Stand-in for play-services-gcm (com.google.android.gms:play-services-gcm), which no registry here
// serves; only the members the project's push SDK calls. Push tokens are had through the real
// firebase-iid library, with this scope.
package com.google.android.gms.gcm;

/**
 * Only the scope constant; the library's class also has getInstance, register and send.
 */
public class GoogleCloudMessaging {

    /**
     * The token scope for GCM/FCM push messages.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
