/*
 * Drives a priority task queue that holds tasks back until the app is marked as started, then
 * releases them after delays that shrink over time. Robolectric's controllable clock lets each
 * boundary be hit to the millisecond. The second test checks three things: a monitor task passes
 * straight through, flush releases held tasks by descending priority with ties in arrival order,
 * and the listener hears each offer and a single drained event.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;

import com.amap.api.services.a.PriorityTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DelayedTaskQueueTest {
    /**
     * The arguments are passed as they stand. The first test shows that a task offered before
     * start waits 3000 ms, and that a task waiting at start is released 700 ms after it.
     */
    private final DelayedTaskQueue queue = new DelayedTaskQueue(3, 400, 700);

    private static PriorityTask task(int priority) {
        return new PriorityTask(priority, () -> { });
    }

    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    /**
     * Marks the queue as started by writing its state and start time directly, stamping the
     * current value of the fake clock.
     */
    private void start() {
        queue.state = DelayedTaskQueue.STATE_STARTED;
        queue.stateTime = SystemClock.elapsedRealtime();
    }

    @Test
    public void holdsTasksUntilStartAtMostTheUpperTimeoutThenForShrinkingDelays() {
        PriorityTask early = task(1);
        queue.offer(early);
        advance(2999);
        assertNull(queue.poll());
        advance(1);
        assertSame(early, queue.poll());

        PriorityTask launch = task(1);
        queue.offer(launch);
        advance(1000);
        start();
        // The launch task was offered 1000 ms before start, yet it still waits the full 700 ms
        // counted from the start.
        advance(699);
        assertNull(queue.poll());
        advance(1);
        assertSame(launch, queue.poll());

        advance(800);
        PriorityTask later = task(1);
        queue.offer(later); // 1.5 s after the start: 700 - 300 / 2 = 550 ms
        advance(549);
        assertNull(queue.poll());
        advance(1);
        assertSame(later, queue.poll());

        // 3000 ms after start the delay has fallen to zero, so a newly offered task can be polled
        // at once.
        advance(1500);
        PriorityTask settled = task(1);
        queue.offer(settled);
        assertSame(settled, queue.poll());
    }

    @Test
    public void releasesByPriorityOnFlushAndTellsTheListener() {
        List<String> events = new ArrayList<>();
        queue.setListener(new DelayedTaskQueue.QueueListener() {
            @Override public void onTaskAdded(PriorityTask runnable) {
                events.add("added " + runnable.priority);
            }

            @Override public void onDrained() {
                events.add("drained");
            }
        });
        PriorityTask low = task(1);
        PriorityTask high = task(9);
        PriorityTask first = task(5);
        PriorityTask second = task(5);
        PriorityTask monitor = new PriorityTask(null, 4, null, true);
        for (PriorityTask t : new PriorityTask[] {low, high, first, second, monitor}) {
            queue.offer(t);
        }
        assertSame(monitor, queue.poll()); // never held
        assertNull(queue.poll());
        // The four held tasks still count in size, even though poll returns nothing for them.
        assertEquals(4, queue.size());
        queue.flush();
        for (PriorityTask t : new PriorityTask[] {high, first, second, low}) {
            assertSame(t, queue.poll());
        }
        // Every offer was reported, the monitor's included, followed by one drained event.
        assertEquals("[added 1, added 9, added 5, added 5, added 4, drained]", events.toString());
    }
}
