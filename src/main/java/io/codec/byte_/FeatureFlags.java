/*
 * An immutable holder of five independent boolean switches. They are set once through the
 * constructor and read through public final fields, and no code here combines them.
 */
package io.codec.byte_;

public class FeatureFlags {

    public final boolean cacheable;
    public final boolean retryable;
    public final boolean compressed;
    public final boolean verified;
    public final boolean cancellable;

    /**
     * Arguments map to fields by position, so swapping two booleans at a call site still compiles.
     */
    public FeatureFlags(boolean cacheable, boolean retryable, boolean compressed,
                        boolean verified, boolean cancellable) {
        this.cacheable = cacheable;
        this.retryable = retryable;
        this.compressed = compressed;
        this.verified = verified;
        this.cancellable = cancellable;
    }
}
