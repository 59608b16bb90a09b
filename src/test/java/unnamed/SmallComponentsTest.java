/*
 * Unit tests for four small helpers, with no Android runtime: OpenHashSet's probing, growth and
 * removal; TaskQueue's active and waiting lists, including a task added from another thread
 * mid-pass; FutureRunnableTask's completion state when its runnable returns or throws; and
 * HandshakeCompletionCallback's reporting. Each test builds its own objects. The exception is the
 * TaskQueue singleton, whose lists the first queue test empties again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.LockSupport;

import javax.net.ssl.SSLException;

public class SmallComponentsTest {

    @Test
    public void openHashSetAddsGrowsAndRemovesWithBackShift() {
        // A requested capacity of 5 gives a table of 8 slots, the next power of two.
        OpenHashSet<Object> set = new OpenHashSet<>(5, 0.75f);
        assertEquals(8, set.table.length);
        // "AaAa", "AaBB" and "BBAa" have the same String.hashCode, so all three collide and must
        // probe past each other; removing the first must still leave the other two findable.
        assertTrue(set.add("AaAa") && set.add("AaBB") && set.add("BBAa"));
        assertFalse(set.add("AaBB"));
        assertTrue(set.remove("AaAa") && !set.remove("AaAa"));
        assertTrue(set.remove("BBAa") && set.remove("AaBB"));
        assertEquals(0, set.size);
        // Six entries against 8 slots at load factor 0.75 (limit 6) end with the table doubled to
        // 16, and every entry must still be found afterwards.
        for (int i = 0; i < 6; i++) {
            set.add("s" + i);
        }
        assertEquals(16, set.table.length);
        for (int i = 0; i < 6; i++) {
            assertTrue(set.remove("s" + i));
        }
    }

    @Test
    public void taskQueueFinishesAndCancelsItsLists() {
        List<String> seen = new ArrayList<>();
        class Job implements CancelableTask {
            final String name;
            Job(String name) { this.name = name; }
            public void finish() { seen.add("finish " + name); }
            /**
             * Returns the result of seen.add, which is true, so each cancel is both recorded and
             * reported as successful.
             */
            public boolean cancel(boolean interrupt) { return seen.add("cancel " + name + interrupt); }
        }
        TaskQueue queue = TaskQueue.getInstance();
        Job a = new Job("a");
        queue.addTask(a);
        // The duplicate add of a and the null add lead to exactly one cancel call, as the expected
        // list below shows.
        queue.addTask(a);
        queue.addTask(null);
        queue.cancelAll(true);
        queue.addTask(new Job("c"));
        // getWaitingTasks returns the live list, so a task added to it directly is finished by
        // finishWaiting.
        queue.getWaitingTasks().add(new Job("w"));
        queue.finishActive();
        queue.finishWaiting();
        assertEquals(List.of("cancel atrue", "finish c", "finish w"), seen);
        assertTrue(queue.getActiveTasks().isEmpty() && queue.getWaitingTasks().isEmpty());
    }

    @Test
    public void taskQueueKeepsATaskAddedWhileItFinishesOrCancels() throws Exception {
        TaskQueue queue = new TaskQueue();
        Semaphore running = new Semaphore(0);
        class SlowJob implements CancelableTask {
            /**
             * finish delegates to cancel, so finishActive and cancelAll block at the same
             * release-and-park point.
             */
            public void finish() { cancel(false); }
            public boolean cancel(boolean interrupt) {
                running.release();
                LockSupport.parkNanos(200_000_000);
                return true;
            }
        }
        CancelableTask added = new SlowJob();
        for (Runnable pass : List.<Runnable>of(queue::finishActive, () -> queue.cancelAll(true))) {
            // The previous pass leaves added in the active list, so the list is emptied before the
            // next pass starts.
            queue.getActiveTasks().clear();
            queue.addTask(new SlowJob());
            Thread thread = new Thread(pass);
            thread.start();
            // Waits until the pass is inside cancel, so the add below happens while the pass is
            // still running.
            running.acquire();
            queue.addTask(added);
            thread.join();
            assertEquals(List.of(added), queue.getActiveTasks());
        }
    }

    @Test
    public void futureRunnableTaskMarksDoneOnNormalAndFailingRuns() {
        List<Throwable> seen = new ArrayList<>();
        // call() returns null, and get() then yields DONE_MARKER with the runner field cleared,
        // showing the task counts as done.
        FutureRunnableTask ok = new FutureRunnableTask(() -> seen.add(null), false);
        assertNull(ok.call());
        assertEquals(1, seen.size());
        assertSame(FutureTaskBase.DONE_MARKER, ok.get());
        assertNull(ok.runner);

        IllegalStateException failure = new IllegalStateException("task failed");
        seen.clear();
        // The failing run's exception reaches the RxJava error handler and is also rethrown from
        // call(), so it appears twice in seen.
        RxJavaPlugins.setErrorHandler(seen::add);
        FutureRunnableTask bad = new FutureRunnableTask(() -> { throw failure; }, true);
        try {
            bad.call();
        } catch (IllegalStateException e) {
            seen.add(e);
        } finally {
            // Resets the global handler so it does not carry over into other tests.
            RxJavaPlugins.reset();
        }
        assertEquals(List.of(failure, failure), seen);
        assertSame(FutureTaskBase.DONE_MARKER, bad.get());
        assertNull(bad.runner);
    }

    @Test
    public void handshakeCompletionAlwaysReportsAFailure() {
        List<Object> seen = new ArrayList<>();
        HandshakeCompletionCallback callback = new HandshakeCompletionCallback((e, socket) -> seen.add(e));
        Exception refused = new Exception("refused");
        callback.onCompleted(refused);
        // A null completion is still reported as a failure, with an SSLException passed in place
        // of the missing exception.
        callback.onCompleted(null);
        assertSame(refused, seen.get(0));
        assertTrue(seen.get(1) instanceof SSLException);
    }
}
