/*
 * Tracks whether a task has finished and records the error it ended with.
 */
package io.tools.data.remote.client.queue;

public interface Completable {

    public abstract boolean isFinished();

    public abstract void setError(Throwable t);

    public abstract void setFinished(boolean flag);

}
