/*
 * Four priority levels in ascending ordinal order, with a helper that compares by level.
 */
package io.tools.data.remote.client.queue;

public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE;

    static <Y> int compareTo(Prioritized prioritized, Y other) {
        Priority otherPriority = NORMAL;
        if (other instanceof Prioritized) {
            otherPriority = ((Prioritized) other).getPriority();
        }
        // Higher priority sorts first: HIGH (2) against LOW (0) gives 0 - 2 = -2; a
        // non-Prioritized other counts as NORMAL.
        return otherPriority.ordinal() - prioritized.getPriority().ordinal();
    }
}
