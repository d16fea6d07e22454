// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), written from the project's callers.
package com.github.lzyzsd.jsbridge;

/**
 * A native handler registered on a {@link BridgeWebView} under a name; the page calls it by that
 * name with a data string and gets its answer through {@code function}.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
