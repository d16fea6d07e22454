/*
 * Tests the priority executor and its DependencyQueue: ready tasks leave by priority, and a task
 * with a dependency waits until that dependency's future is finished and promoted. The first test
 * holds the executor with a gated task so that all three tasks queue before any runs.
 */
package io.tools.data.remote.client.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PriorityExecutorTest {

    /**
     * Synchronized because tasks append from the executor's thread while the test thread reads the
     * list.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void queuedTasksRunByPriorityButNotBeforeTheirDependencies() throws Exception {
        PriorityExecutor executor = PriorityExecutor.create(1, 1);
        CountDownLatch gate = new CountDownLatch(1);
        executor.submit(() -> gate.await(5, TimeUnit.SECONDS));
        // Waits until the gated task is running, so the three submits below queue instead of one
        // starting at once.
        while (executor.getActiveCount() == 0) {
            Thread.sleep(5);
        }
        QueueTask<String> first = task("first", Priority.NORMAL);
        QueueTask<String> second = task("second", Priority.HIGH);
        second.addDependency(first);

        Future<String> low = executor.submit(task("low", Priority.LOW));
        executor.submit(second);
        executor.submit(first);
        gate.countDown();
        low.get(5, TimeUnit.SECONDS);

        // Once the gate opens, first (NORMAL) beats low (LOW), and second (HIGH) is held back by
        // its dependency. After first ends, second is ready and outranks low, which runs last, so
        // waiting on low's future covers all three.
        assertEquals(Arrays.asList("first", "second", "low"), ran);
        executor.shutdown();
    }

    @Test
    public void theQueueHandsOutOnlyReadyTasksAndCountsTheWaitingOnes() {
        DependencyQueue<PriorityFuture<String>> queue = new DependencyQueue<>();
        QueueTask<String> first = task("first", Priority.LOW);
        QueueTask<String> second = task("second", Priority.HIGH);
        second.addDependency(first);
        PriorityFuture<String> firstFuture = new PriorityFuture<>(first);
        PriorityFuture<String> secondFuture = new PriorityFuture<>(second);
        queue.offer(secondFuture);
        queue.offer(firstFuture);

        assertSame(firstFuture, queue.poll());
        // poll does not wait: with second blocked it gives null, yet size still counts second as
        // queued.
        assertNull(queue.poll());
        assertEquals(1, queue.size());

        firstFuture.setFinished(true);
        queue.promoteReady();
        assertSame(secondFuture, queue.poll());
    }

    private QueueTask<String> task(String name, Priority priority) {
        return new QueueTask<String>() {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            public String call() {
                ran.add(name);
                return name;
            }
        };
    }
}
