/*
 * Describes one HTTP call with a method, a URL and optional content. byte__3 runs the call through
 * the transport and parses the body into responseClass. The constructor seeds default request
 * headers. byte__3 copies those headers onto the request and sends it. It then records the
 * response headers, status code and message in fields that the getters read.
 */
package com.google.android.gms.internal.int_;

import java.io.IOException;

public class ci<T> extends f {

  private final String int__3;

  private final String new__3;

  private final iw try__3;

  private ja byte__3 = new ja();

  /** HTTP response headers. */
  private ja case__3;

  private Class<T> goto__2;

  /**
   * Status code of the last response; it stays -1 until byte__3 completes.
   */
  private int char__3 = -1;

  private String else__3;

  private final bi for__3;

  protected ci(bi transport,
      String requestMethod,
      String url,
      iw httpContent,
      Class<T> responseClass) {
    this.goto__2 = ba.do__6(responseClass);
    this.for__3 = ba.do__6(transport);
    this.int__3 = ba.do__6(requestMethod);
    this.new__3 = ba.do__6(url);
    this.try__3 = httpContent;
    byte__3.byte__3("Google-API-Java-Client");
    byte__3.if__5(
        "X-Goog-Api-Client", ek.if__4().do__5(transport.getClass().getSimpleName()));
  }

  public bi if__4() {
    return for__3;
  }

  public final ja new__3() {
    return byte__3;
  }

  public final ja try__3() {
    return case__3;
  }


  protected IOException do__5(new_ response) {
    return new try_(response);
  }


  public final T byte__3() throws IOException {
    String requestMethod = this.int__3;
    com.google.android.gms.internal.int_.if__2 executor =
        if__4().if__4().do__5(
            requestMethod, new iv(long_.do__6(for__3.do__5(), new__3, this, true)), try__3);

    new public_().if__4(executor);
    executor.do__13(if__4().for__3());

    // When no content was given, POST, PUT and PATCH still get a body object set; other methods
    // keep the null content.
    if (try__3 == null) {
      if (this.int__3.equals("POST")
          || this.int__3.equals("PUT")
          || this.int__3.equals("PATCH")) {
        executor.do__8(new is());
      }
    }
    executor.byte__3().putAll(byte__3);
    executor.do__9(new it());
    case_ requestInterceptor = executor.char__3();
    executor.do__12(new di(this, requestInterceptor, executor));
    new_ response = executor.long__2();

    // These fields are set only when long__2 returns; if it throws, they keep their earlier
    // values.
    case__3 = response.if__4();
    char__3 = response.int__3();
    else__3 = response.new__3();
    return response.do__6(goto__2);
  }

  @SuppressWarnings("unchecked")
  public ci<T> new__4(String key, Object value) {
    return (ci<T>) super.if__5(key, value);
  }

  @Override
  public f if__5(String key, Object value) {
    return new__4(key, value);
  }
}
