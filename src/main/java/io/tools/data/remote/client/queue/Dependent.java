/*
 * Lets an element record dependencies and report whether all of them are met; DependencyQueue
 * holds an element back until areDependenciesMet returns true.
 */
package io.tools.data.remote.client.queue;

import java.util.Collection;

public interface Dependent<T> {

    public abstract void addDependency(T obj);

    public abstract Collection<T> getDependencies();

    public abstract boolean areDependenciesMet();
}
