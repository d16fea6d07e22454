/*
 * A FutureTask that forwards its priority, dependency and completion calls to a delegate. The
 * delegate is the wrapped task itself when FallbackDependent.isProperDelegate accepts it;
 * otherwise it is a new FallbackDependent. Either way the future can sit in a DependencyQueue and
 * be ordered and held back.
 */
package io.tools.data.remote.client.queue;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFuture<V>
        extends FutureTask<V>
        implements Prioritized, Dependent, Completable {

    /**
     * Set once in the constructor and never null, since ensureDelegate falls back to a new object.
     */
    final Object delegate;

    public PriorityFuture(Callable<V> task) {
        super(task);
        this.delegate = ensureDelegate(task);
    }

    public PriorityFuture(Runnable runnable, V result) {
        super(runnable, result);
        this.delegate = ensureDelegate(runnable);
    }

    @Override
    public int compareTo(Object other) {
        // Ordering is delegated, so a future compares the way its delegate does.
        return getDelegate().compareTo(other);
    }

    @Override
    public void addDependency(Object obj) {
        // Throws ClassCastException if the argument is not a Completable.
        addDependencyTo((Completable) obj);
    }

    public void addDependencyTo(Completable dependency) {
        getDelegate().addDependency(dependency);
    }

    @Override
    public Collection<Completable> getDependencies() {
        return getDelegate().getDependencies();
    }

    @Override
    public boolean areDependenciesMet() {
        return getDelegate().areDependenciesMet();
    }

    @Override
    public Priority getPriority() {
        return getDelegate().getPriority();
    }

    @Override
    public void setFinished(boolean finished) {
        getDelegate().setFinished(finished);
    }

    @Override
    public boolean isFinished() {
        return getDelegate().isFinished();
    }

    @Override
    public void setError(Throwable error) {
        getDelegate().setError(error);
    }

    public <T extends Dependent<Completable> & Prioritized & Completable> T getDelegate() {
        return (T) delegate;
    }

    protected <T extends Dependent<Completable> & Prioritized & Completable>
    T ensureDelegate(Object delegate) {
        // Chosen once per future; for a task that is not accepted, priority and dependencies come
        // from a new FallbackDependent, not from the task.
        return FallbackDependent.isProperDelegate(delegate)
                ? (T) delegate
                : (T) new FallbackDependent();
    }
}
