// Stand-in for the Google Pay India in-app client (com.google.android.apps.nbu.paisa.inapp:client),
// which Maven Central does not serve. loadPaymentData starts the Google Pay app's payment screen
// for a result, as the SDK does; the answer (RESULT_OK with the "paymentDataJson" extra, or
// RESULT_CANCELED) comes back to the calling activity's onActivityResult.
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.app.Activity;
import android.content.Intent;

public final class PaymentsClient {

    static final String GOOGLE_PAY_PACKAGE = "com.google.android.apps.nbu.paisa.user";

    static final String ACTION_LOAD_PAYMENT_DATA = "com.google.android.apps.nbu.paisa.inapp.client.LOAD_PAYMENT_DATA";

    PaymentsClient() {
    }

    /**
     * This stub has no isReadyToPay; the SDK's client also offers it to ask whether Google Pay can
     * pay before this call.
     */
    public void loadPaymentData(Activity activity, String paymentDataRequestJson, int requestCode) {
        Intent intent = new Intent(ACTION_LOAD_PAYMENT_DATA)
                .setPackage(GOOGLE_PAY_PACKAGE)
                .putExtra("paymentDataRequestJson", paymentDataRequestJson);
        activity.startActivityForResult(intent, requestCode);
    }
}
