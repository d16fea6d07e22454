/*
 * Immutable holder of eleven values: nine strings and an int size, a Detail, and a collection of
 * ComponentInfo entries, all assigned once by the constructor.
 */
package io.codec.byte_;

import io.app.support.ComponentInfo;
import java.util.Collection;

public class Header
{
    public final String title;
    public final String subtitle;
    public final String summary;
    public final String path;
    public final String url;
    public final String mime;
    public final int size;
    public final String etag;
    public final String checksum;
    /**
     * Despite its name, this field holds a Detail, not a Header.
     */
    public final Detail header;
    /**
     * The constructor stores the caller's collection reference directly, so final fixes only the
     * reference and later changes the caller makes to that collection show through here.
     */
    public final Collection<ComponentInfo> entries;

    public Header(String title, String subtitle, String summary, String path, String url, String mime, int size, String etag, String checksum, Detail header, Collection<ComponentInfo> entries)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.path = path;
        this.url = url;
        this.mime = mime;
        this.size = size;
        this.etag = etag;
        this.checksum = checksum;
        this.header = header;
        this.entries = entries;
    }
}
