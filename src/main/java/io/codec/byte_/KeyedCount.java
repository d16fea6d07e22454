/*
 * An immutable pairing of a string key with an integer count, set only by the constructor.
 */
package io.codec.byte_;

public class KeyedCount {

    public final String key;
    public final int count;

    public KeyedCount(String key, int i) {
        this.key = key;
        this.count = i;
    }
}
