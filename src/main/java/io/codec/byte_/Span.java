/*
 * Package-private immutable labelled range whose start and end offsets are stored as given,
 * without ordering or bounds checks.
 */
package io.codec.byte_;

class Span
{
    final public String label;
    final public int start;
    final public int end;

    public Span(String algebraicName, int startOffset, int endOffset)
    {
        this.label = algebraicName;
        this.start = startOffset;
        this.end = endOffset;
    }
}
