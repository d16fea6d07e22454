/*
 * A thread pool whose work queue is a DependencyQueue, so workers receive only ready tasks,
 * highest priority first. Runnables and Callables are wrapped in PriorityFuture to carry priority,
 * dependency and completion state. After each run, afterExecute marks the task finished, records
 * its error and calls promoteReady so that waiting tasks can move on. Core threads start at
 * construction and run at background process priority.
 */
package io.tools.data.remote.client.queue;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {


	@Override
	public BlockingQueue getQueue() {
		return getDependencyQueue();
	}

	public DependencyQueue getDependencyQueue() {
		// The cast holds because the only constructor requires a DependencyQueue.
		return (DependencyQueue) super.getQueue();
	}

	<T extends Runnable & Dependent & Completable & Prioritized> PriorityExecutor(
			int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit,
			DependencyQueue<T> queue, ThreadFactory threadFactory) {

		super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, queue, threadFactory);
		// Starts every core thread at once, so they are already waiting on the queue before any
		// task is submitted.
		prestartAllCoreThreads();
	}

	public static PriorityExecutor createDefault() {
		// Sizes the pool from the CPU count: with 4 processors this gives 5 core and 9 maximum
		// threads.
		return create(CORE_POOL_SIZE, MAX_POOL_SIZE);
	}

	public static <T extends Runnable & Dependent & Completable & Prioritized>
	PriorityExecutor create(int corePoolSize, int maximumPoolSize) {
		// Idle threads above the core count end after one second.
		return new PriorityExecutor(corePoolSize, maximumPoolSize, 1, TimeUnit.SECONDS,
				new DependencyQueue<T>(),
				new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
		return new PriorityFuture<T>(runnable, value);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		return new PriorityFuture<T>(callable);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void execute(Runnable runnable) {
		// Runnables accepted by FallbackDependent.isProperDelegate go in as they are; others are
		// wrapped in a PriorityFuture so the queue can order and hold them.
		if (FallbackDependent.isProperDelegate(runnable)) {
			super.execute(runnable);
		} else {
			RunnableFuture<Runnable> future = newTaskFor(runnable, null);
			super.execute(future);
		}
	}

	@Override
	protected void afterExecute(Runnable runnable, Throwable throwable) {
		// The cast relies on execute having wrapped every task that isProperDelegate did not
		// accept.
		Completable completable = (Completable) runnable;
		completable.setFinished(true);
		completable.setError(throwable);
		// Runs after setFinished so that any readiness check made during promotion already sees
		// this task as finished.
		getDependencyQueue().promoteReady();
		super.afterExecute(runnable, throwable);
	}

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAX_POOL_SIZE = 2 * CPU_COUNT + 1;


	/**
	 * Creates worker threads that all share the name "Queue" and set their own Android thread
	 * priority when they start.
	 */
	protected static final class PriorityThreadFactory implements ThreadFactory {

		private final int priority;

		public PriorityThreadFactory(int priority) {
			this.priority = priority;
		}

		@Override
		public Thread newThread(final Runnable runnable) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Applies the android process priority value on the worker thread itself.
					Process.setThreadPriority(priority);
					runnable.run();
				}
			});
			thread.setName("Queue");
			return thread;
		}
	}
}
