/*
 * Declares a factory that opens an HttpURLConnection for a URL, which may fail with IOException or
 * ClassCastException.
 */
package com.google.android.gms.internal.int_;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * {@link java.net.URLConnection} factory interface.
 *
 */
public interface catch_ {

  HttpURLConnection do__5(URL url) throws IOException, ClassCastException;

}
