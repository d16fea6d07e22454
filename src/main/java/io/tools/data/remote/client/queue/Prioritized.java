/*
 * A Comparable that also exposes a Priority, used to order queue elements.
 */
package io.tools.data.remote.client.queue;

public interface Prioritized<T> extends Comparable<T> {

    public abstract Priority getPriority();
}
