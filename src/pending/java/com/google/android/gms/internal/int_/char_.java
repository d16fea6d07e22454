/*
 * Base for HTTP transports: it reports whether a method name is supported and leaves building the
 * request to subclasses.
 */
package com.google.android.gms.internal.int_;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

public abstract class char_ {

  static final Logger do__5 = Logger.getLogger(char_.class.getName());

  /** Supported HTTP method names sorted in ascending order. */
  private static final String[] if__4 =
      new String[] {"DELETE", "GET", "POST", "PUT"};

  static {
    // binarySearch in do__6 needs sorted input. The lookup is case-sensitive, so "PATCH" or "get"
    // returns false.
    Arrays.sort(if__4);
  }

  public final for_ do__5(int_ method) {
    return new for_(this, method);
  }

  public boolean do__6(String method) throws IOException {
    return Arrays.binarySearch(if__4, method) >= 0;
  }

  protected abstract else_ do__7(String method, String url) throws IOException;

}
