/*
 * An abstract Callable that extends FallbackDependent; subclasses supply call.
 */
package io.tools.data.remote.client.queue;

import java.util.concurrent.Callable;

public abstract class QueueTask<V> extends FallbackDependent implements Callable<V> {
}
