package com.google.android.apps.nbu.paisa.inapp.client.api;

/** Holds the shared {@link if__2} instance. */
public final class for_ {
  private static final if__2 do__5 = new if__2();

  /** Returns the shared instance. */
  public static if__2 do__5() {
    // The same instance is created once when the class loads and is returned on every call.
    return do__5;
  }
}
