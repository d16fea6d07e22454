/*
 * Implements the three queue interfaces with a fixed NORMAL priority, a dependency list guarded by
 * the object's lock, and atomic slots for the finished flag and the error. Readiness is computed
 * on every call by checking each dependency's isFinished. A task therefore becomes ready as soon
 * as its last dependency calls setFinished(true), and no notification is sent.
 */
package io.tools.data.remote.client.queue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Priority, dependency and completion state for a queued task: NORMAL priority, ready once every
 * dependency has finished. PriorityFuture uses one for tasks that carry no such state themselves;
 * QueueTask extends it.
 */
public class FallbackDependent implements Dependent<Completable>, Completable, Prioritized {

    private final List<Completable> dependencies = new ArrayList<>();
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final AtomicReference<Throwable> error = new AtomicReference<>(null);

    /**
     * Whether the object carries all three kinds of state, so that it can be queued as it is.
     */
    public static boolean isProperDelegate(Object object) {
        return object instanceof Dependent && object instanceof Completable && object instanceof Prioritized;
    }

    @Override
    public synchronized void addDependency(Completable dependency) {
        dependencies.add(dependency);
    }

    @Override
    public synchronized Collection<Completable> getDependencies() {
        // Returns a copy taken under the lock, so callers can iterate while other threads add
        // dependencies.
        return Collections.unmodifiableCollection(new ArrayList<>(dependencies));
    }

    @Override
    public boolean areDependenciesMet() {
        // With no dependencies the loop does nothing and the result is true. The loop runs over a
        // snapshot, so a dependency added meanwhile is seen only on the next call.
        for (Completable dependency : getDependencies()) {
            if (!dependency.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isFinished() {
        return finished.get();
    }

    @Override
    public void setFinished(boolean flag) {
        finished.set(flag);
    }

    @Override
    public void setError(Throwable t) {
        // Storing an error does not change isFinished; recording a failure and marking the task
        // finished are separate calls.
        error.set(t);
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    public int compareTo(Object other) {
        // Ordering is left entirely to Priority.compareTo.
        return Priority.compareTo(this, other);
    }
}
