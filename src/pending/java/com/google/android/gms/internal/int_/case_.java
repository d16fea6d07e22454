package com.google.android.gms.internal.int_;

import java.io.IOException;

/**
 * Callback invoked with a received response.
 */
public interface case_ {
  /**
   * Thrown IOException propagates to whoever delivers the response to this callback.
   */
  void do__5(new_ response) throws IOException;
}
