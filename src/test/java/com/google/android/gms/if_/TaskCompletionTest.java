/*
 * Tests that a value given to a char_ through do__5 reaches a continuation registered with do__8
 * on the case_ returned by do__7. It also tests that an exception given through do__6 reaches a
 * listener registered with do__11 and is thrown as the cause of a try_ when int__3 is read.
 */
package com.google.android.gms.if_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class TaskCompletionTest {

    /**
     * Runs each callback on the calling thread, so continuations and listeners have finished
     * before do__5 or do__6 returns, and no waiting is needed.
     */
    private final Executor inline = Runnable::run;

    @Test
    public void aContinuationGetsTheResultOfTheCompletedTask() {
        char_<Integer> source = new char_<>();
        // The continuation's return value becomes next's result: completing with 2 gives "got 2".
        case_<String> next = source.do__7().do__8(inline, task -> "got " + task.int__3());
        assertFalse(next.do__14());

        source.do__5(2);

        assertTrue(next.if__5());
        assertEquals("got 2", next.int__3());
    }

    @Test
    public void aFailureReachesTheFailureListenerAndIsThrownWrappedOnRead() {
        char_<Integer> source = new char_<>();
        List<Exception> failures = new ArrayList<>();
        source.do__7().do__11(inline, failures::add);
        IllegalStateException boom = new IllegalStateException("boom");

        source.do__6(boom);

        assertEquals(1, failures.size());
        assertSame(boom, failures.get(0));
        try {
            source.do__7().int__3();
            fail();
        } catch (try_ wrapped) {
            assertSame(boom, wrapped.getCause());
        }
    }
}
