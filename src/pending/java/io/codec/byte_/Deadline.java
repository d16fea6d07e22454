/*
 * Immutable bundle of an expiry time with the objects and sizes tied to it, plus a test of whether
 * that expiry falls before a given time.
 */
package io.codec.byte_;

public class Deadline
{
    public final long expiry;
    public final ResourceInfo owner;
    public final Handler2 handler;
    public final Limit2 limit;
    public final FeatureFlags scope;
    public final int width;
    public final int height;
    public final Options options;
    public final KeyedCount meta;

    /**
     * Argument order differs from field order: width and height come last, after node, which is
     * stored as meta.
     */
    public Deadline(long expiry, ResourceInfo owner, Handler2 handler2, Limit2 limit, FeatureFlags toggleListener, Options options, KeyedCount node, int width, int height)
    {
        this.expiry = expiry;
        this.owner = owner;
        this.handler = handler2;
        this.limit = limit;
        this.scope = toggleListener;
        this.width = width;
        this.height = height;
        this.options = options;
        this.meta = node;
    }

    /**
     * Strict comparison: with expiry 100, ts 100 gives false and ts 101 gives true.
     */
    public boolean isBefore(long ts)
    {
        return this.expiry < ts;
    }
}
