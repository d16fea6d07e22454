package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.content.Intent;

/** Reads the payment data from an intent. */
public final class int_ {
  /** Returns the "paymentDataJson" extra of the intent. */
  public static String do__5(Intent intent) {
    // Returns null when the intent has no such extra or it holds a value that is not a String.
    return intent.getStringExtra("paymentDataJson");
  }
}
