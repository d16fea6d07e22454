/*
 * Immutable holder: every field is final and set once in the constructor, which accepts null for
 * any of them. The URL is a java.net.URL, not a string.
 */
package com.evdenor.manager.iam;

import java.net.URL;

/**
 * An in-app message to show: its HTML content, the URL it came from (may be null) and its type.
 */
public class IamMessage {

    private final String content;
    private final URL url;
    private final IamType type;

    public IamMessage(String content, URL url, IamType type) {
        this.content = content;
        this.url = url;
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public URL getUrl() {
        return url;
    }

    public IamType getType() {
        return type;
    }
}
