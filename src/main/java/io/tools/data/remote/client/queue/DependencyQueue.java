/*
 * A priority blocking queue that hands out only elements whose dependencies are met. Each public
 * dequeue operation goes through dequeue, which takes from the base priority queue via dispatch;
 * an element that is not ready is moved into the pending list by restore. promoteReady moves
 * pending elements that have become ready back into the base queue, and PriorityExecutor calls it
 * after each task. size, contains, remove, removeAll, clear, toArray and drainTo cover both the
 * base queue and pending under one lock.
 */
package io.tools.data.remote.client.queue;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DependencyQueue<E extends Dependent & Completable & Prioritized>
        extends PriorityBlockingQueue {

    /**
     * Guards pending and every move between pending and the base queue; the base queue also keeps
     * its own internal lock.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Holds elements taken out of the base queue while not ready, in the order they were parked,
     * not in priority order.
     */
    final Queue<E> pending = new LinkedList<>();

    @Override
    public E peek() {
        return peekReady();
    }

    @Override
    public E poll() {
        return pollReady();
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        return pollTimedReady(timeout, unit);
    }

    @Override
    public E take() throws InterruptedException {
        return takeReady();
    }

    /**
     * Blocks until a ready element reaches the head of the base queue; a head that is not ready is
     * parked in pending and the wait starts again.
     */
    public E takeReady() throws InterruptedException {
        return dequeue(TAKE, null, null);
    }

    /**
     * Returns the head only if it is ready; a head that is not ready is moved into pending and the
     * next head is examined, so a peek can change the queue's contents.
     */
    public E peekReady() {
        try {
            return dequeue(PEEK, null, null);
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Returns null once the base queue stays empty for the given timeout.
     */
    public E pollTimedReady(long timeout, TimeUnit unit)
            throws InterruptedException {
        return dequeue(POLL_TIMED, timeout, unit);
    }

    public E pollReady() {
        try {
            return dequeue(POLL, null, null);
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    public int size() {
        try {
            lock.lock();
            return pending.size() + super.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Object[] toArray(Object[] array) {
        try {
            lock.lock();
            // Each part is copied into its own array of the requested type, so only the
            // concatenated result is returned.
            Object[] empty = (Object[]) Array.newInstance(array.getClass().getComponentType(), 0);
            // Base-queue elements come first in heap order, then pending ones in parking order.
            return concatArrays(super.toArray(empty), pending.toArray(empty));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Object[] toArray() {
        try {
            lock.lock();
            return concatArrays(super.toArray(), pending.toArray());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(Collection collection) {
        try {
            lock.lock();
            // The pending count is taken before the loop because the loop moves every pending
            // element, ready or not, after the base ones.
            int size = super.drainTo(collection) + pending.size();
            while (!pending.isEmpty()) {
                collection.add(pending.poll());
            }
            return size;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(Collection collection, int maxElements) {
        try {
            lock.lock();
            int size = super.drainTo(collection, maxElements);
            // Pending elements only fill the room left after the base queue; with maxElements 5
            // and 3 drained from the base, at most 2 come from pending.
            while (!pending.isEmpty() && size < maxElements) {
                collection.add(pending.poll());
                ++size;
            }
            return size;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean contains(Object element) {
        try {
            lock.lock();
            return super.contains(element) || pending.contains(element);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        try {
            lock.lock();
            pending.clear();
            super.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(Object element) {
        try {
            lock.lock();
            // Short-circuits: an element removed from the base queue is not also looked for in
            // pending.
            return super.remove(element) || pending.remove(element);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeAll(Collection collection) {
        try {
            lock.lock();
            boolean result = super.removeAll(collection);
            // The non-short-circuit | makes pending.removeAll run even when the base queue already
            // changed.
            return pending.removeAll(collection) | result;
        } finally {
            lock.unlock();
        }
    }

	/**
	 * Operation codes that tell dispatch which base-queue method to call.
	 */
	protected final static int TAKE = 0;
	protected final static int PEEK = 1;
	protected final static int POLL = 2;
	protected final static int POLL_TIMED = 3;

	/**
	 * Unknown codes return null, which dequeue passes on as an empty result.
	 */
	E dispatch(int method, Long timeout, TimeUnit unit) throws InterruptedException {
		switch(method) {
			case TAKE:
				return (E) super.take();
			case PEEK:
				return (E) super.peek();
			case POLL:
				return (E) super.poll();
			case POLL_TIMED:
				// timeout is unboxed here, so POLL_TIMED needs a non-null value; the other codes
				// pass null.
				return (E) super.poll(timeout, unit);
			default:
				return null;
		}
	}

	// Elements whose dependencies are not met yet are parked in the pending queue
	// until promoteReady() moves them back.
	E dequeue(int method, Long timeout, TimeUnit unit) throws InterruptedException {
		// Loops until dispatch gives a ready element or null; under TAKE the loop can block again
		// and again while only elements that are not ready arrive.
		while (true) {
			E dispatched = dispatch(method, timeout, unit);
			// A null means the base queue was empty or the wait timed out, and it goes straight
			// back to the caller.
			if (dispatched == null || isReady(dispatched)) {
				return dispatched;
			} else {
				restore(method, dispatched);
			}
		}
	}

	/**
	 * Returns whether the element was placed in the base queue or pending.
	 */
	boolean restore(int method, E dispatched) {
		try {
			lock.lock();
			// Readiness may have changed since the check; a ready element goes back to the base queue.
			if (isReady(dispatched)) {
				// Readiness can only change here through a race; for PEEK the element never left
				// the base queue, so nothing is offered again.
				return method == PEEK || super.offer(dispatched);
			}
			// PEEK only looked at the head, so the element is removed from the base queue before
			// parking; the other codes have already removed it.
			if (method == PEEK) {
				super.remove(dispatched);
			}
			return pending.offer(dispatched);
		} finally {
			lock.unlock();
		}
	}

    boolean isReady(E element) {
        return element.areDependenciesMet();
    }

    /**
     * Rescans every parked element under the lock and returns the ready ones to the base queue,
     * where priority ordering applies again.
     */
    public void promoteReady() {
        try {
            lock.lock();
            Iterator i = pending.iterator();
            Dependent queued;
            while (i.hasNext()) {
                queued = (Dependent) i.next();
                if (isReady((E) queued)) {
                    super.offer((E) queued);
                    // Removing through the iterator lets the scan continue over the LinkedList.
                    i.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    <T> T[] concatArrays(T array1[], T array2[]) {
        int length1 = array1.length;
        int length2 = array2.length;
        // The result takes array1's component type; in both callers the two arrays share that
        // type, so the second copy fits.
        T result[] = (T[]) Array.newInstance(
                array1.getClass().getComponentType(), length1 + length2);
        System.arraycopy(array1, 0, result, 0, length1);
        System.arraycopy(array2, 0, result, length1, length2);
        return result;
    }
}
