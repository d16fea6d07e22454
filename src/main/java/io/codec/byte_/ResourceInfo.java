/*
 * An immutable description of one resource: url, label, path, host, token, a secure flag and a
 * Span named loader. All are set once in the constructor, and no field is checked or derived from
 * another.
 */
package io.codec.byte_;

public class ResourceInfo {

    public final String url;
    public final String label;
    public final String path;
    public final String host;
    public final String token;
    public final boolean secure;
    public final Span loader;

    public ResourceInfo(String url, String label, String path, String host,
                        String token, boolean secure, Span loader) {
        this.url = url;
        this.label = label;
        this.path = path;
        this.host = host;
        this.token = token;
        this.secure = secure;
        this.loader = loader;
    }
}
