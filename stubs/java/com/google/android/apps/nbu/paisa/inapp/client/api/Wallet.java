// Stand-in for the Google Pay India in-app client (com.google.android.apps.nbu.paisa.inapp:client),
// which Maven Central does not serve: Wallet hands out the PaymentsClient.
package com.google.android.apps.nbu.paisa.inapp.client.api;

public final class Wallet {

    private static final PaymentsClient CLIENT = new PaymentsClient();

    public static PaymentsClient getPaymentsClient() {
        return CLIENT;
    }
}
