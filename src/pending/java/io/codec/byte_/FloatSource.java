package io.codec.byte_;

/**
 * Contract for obtaining a Deadline for a given Query2, with getDefault supplying one without any
 * query.
 */
public interface FloatSource
{
    Deadline lookup(Query2 mixtape2);

    Deadline getDefault();
}
