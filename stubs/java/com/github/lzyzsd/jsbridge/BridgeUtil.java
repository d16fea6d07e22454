// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), written from the project's callers.
package com.github.lzyzsd.jsbridge;

/**
 * The URL protocol between the page script and the native side.
 * The page signals queued messages by loading "yy://__QUEUE_MESSAGE__/"; native then asks for the
 * queue, and the page returns it as "yy://return/_fetchQueue/" followed by a JSON array.
 */
public class BridgeUtil {
    static final String YY_OVERRIDE_SCHEMA = "yy://";
    static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    static final String YY_FETCH_QUEUE = YY_RETURN_DATA + "_fetchQueue/";
    static final String SPLIT_MARK = "/";
    static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s";
    static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";
    static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";
    static final String JAVASCRIPT_STR = "javascript:";

    /** "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue". */
    static String parseFunctionName(String jsUrl) {
        return jsUrl.replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);", "");
    }

    /** "yy://return/_fetchQueue/[...]" gives "[...]". */
    static String getDataFromReturnUrl(String url) {
        if (url.startsWith(YY_FETCH_QUEUE)) {
            return url.substring(YY_FETCH_QUEUE.length());
        }
        // Keeps every slash after the function name and gives "" for "fn/"; the library splits on
        // "/", joins the pieces without slashes and gives null there.
        String temp = url.substring(YY_RETURN_DATA.length());
        int index = temp.indexOf(SPLIT_MARK);
        return index >= 0 ? temp.substring(index + 1) : null;
    }

    /** "yy://return/_fetchQueue/[...]" gives "_fetchQueue". */
    static String getFunctionFromReturnUrl(String url) {
        String temp = url.substring(YY_RETURN_DATA.length());
        int index = temp.indexOf(SPLIT_MARK);
        String name = index >= 0 ? temp.substring(0, index) : temp;
        return name.isEmpty() ? null : name;
    }
}
