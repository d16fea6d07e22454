/*
 * An immutable value object carrying the ten settings of one outgoing request. All are fixed at
 * construction and exposed as public final fields, and RequestSerializer turns the object into a
 * JSONObject.
 */
package io.codec.byte_;

public class RequestParams {

    public final String endpoint;
    public final String scheme;
    public final String path;
    public final String query;
    public final String method;
    public final String contentType;
    public final String accept;
    public final String charset;
    public final int timeoutMillis;
    public final String userAgent;

    /**
     * Nine strings are passed by position around the single int, so adjacent string arguments can
     * be swapped unnoticed; no argument is checked for null.
     */
    public RequestParams(String endpoint, String scheme, String path, String query,
            String method, String contentType, String accept, String charset,
            int timeoutMillis, String userAgent) {

        this.endpoint = endpoint;
        this.scheme = scheme;
        this.path = path;
        this.query = query;
        this.method = method;
        this.contentType = contentType;
        this.accept = accept;
        this.charset = charset;
        this.timeoutMillis = timeoutMillis;
        this.userAgent = userAgent;
    }
}
