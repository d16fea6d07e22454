// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), written from the project's callers.
package com.github.lzyzsd.jsbridge;

/**
 * Receives the answer of a bridge call.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
