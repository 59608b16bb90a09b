/*
 * Robolectric tests for TaskScheduler with its delayed queue switched on. They cover the shared
 * instance running tasks by priority on its own pool threads, and delayed posts timed on the main
 * looper. The rest is the load monitor: a queued task starts it; samples of thread load decide
 * when held tasks are released; and it stops after enough samples once the queue is empty or the
 * load is idle. Samples come from the sample helper, which runs the monitor's doWork once in a
 * thread group whose load it controls.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.amap.api.services.a.SchedulerSettings;
import com.autonavi.common.utils.DebugConstant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    /** Its load is set by each sample: see {@link #sample}. */
    private static final ThreadGroup PROBES = new ThreadGroup(new ThreadGroup("system-probe"), "probes");

    @Before
    public void switchDelayedQueueOn() {
        // Read once, when TaskScheduler loads: these tests run with the delayed queue.
        RuntimeEnvironment.getApplication().getSharedPreferences(SchedulerSettings.PREFS_NAME, 0).edit()
                .putBoolean(SchedulerSettings.KEY_DELAY_QUEUE, true).commit();
        // Fails if TaskScheduler was already loaded before the preference was written.
        assertTrue(TaskScheduler.USE_PRIORITY_QUEUE);
    }

    @Test
    public void instanceRunsTasksOnItsPoolInPriorityOrder() throws Exception {
        TaskScheduler scheduler = TaskScheduler.SchedulerHolder.INSTANCE;
        DelayedTaskQueue queue = (DelayedTaskQueue) scheduler.taskQueue;
        // A second initialize after the start delays leaves stateTime unchanged, so the queue is
        // not restarted.
        scheduler.initialize();
        long started = queue.stateTime;
        assertEquals(DelayedTaskQueue.STATE_STARTED, queue.state);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4)); // past the start delays
        scheduler.initialize();
        assertEquals(started, queue.stateTime);

        // Blocks every core thread on its own gate; busy confirms they are all running, so the
        // tasks submitted next must wait in the queue.
        int threads = TaskScheduler.CORE_POOL_SIZE;
        CountDownLatch busy = new CountDownLatch(threads);
        List<CountDownLatch> gates = new ArrayList<>();
        for (int i = 0; i < threads; i++) {
            CountDownLatch gate = new CountDownLatch(1);
            gates.add(gate);
            scheduler.execute(() -> { busy.countDown(); await(gate); });
        }
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch ran = new CountDownLatch(4);
        for (int priority : new int[] {1, 9, 5}) {
            scheduler.submitTask(priority, () -> { order.add("p" + priority); ran.countDown(); });
        }
        scheduler.execute(() -> {
            order.add(Thread.currentThread().getName().startsWith("TaskScheduler#") ? "pool" : "?");
            ran.countDown();
        });
        // Releasing one gate leaves a single free thread, so the order it takes waiting tasks in
        // is the queue's order: priority 9, then the plain execute, then 5, then 1.
        gates.get(0).countDown(); // one thread runs the waiting tasks
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("p9", "pool", "p5", "p1"), order);
        // Releases the other threads so they do not stay blocked after the test.
        for (CountDownLatch gate : gates) {
            gate.countDown();
        }

        CountDownLatch delayed = new CountDownLatch(1);
        scheduler.postDelayedTask(delayed::countDown, 500);
        // Nothing runs at 499 ms; one more millisecond reaches the 500 ms delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, delayed.getCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(delayed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void nullDelayedTaskThrowsOnlyInDebugBuilds() {
        // With DEBUG false, a null task is accepted without an exception.
        TaskScheduler.SchedulerHolder.INSTANCE.postDelayedTask(null, 0);
        DebugConstant.DEBUG = true;
        try {
            TaskScheduler.SchedulerHolder.INSTANCE.postDelayedTask(null, 0);
            fail();
        } catch (NullPointerException expected) {
        } finally {
            // DEBUG is static, so it is restored whatever happens.
            DebugConstant.DEBUG = false;
        }
    }

    @Test
    public void addedTaskStartsMonitorWhichReleasesTasksWhenLoadFallsAndStopsWhenNoneWait()
            throws Exception {
        TaskScheduler s = new TaskScheduler();
        // One more task than there are core threads, so exactly one ends up in the queue.
        int n = TaskScheduler.CORE_POOL_SIZE + 1;
        CountDownLatch ran = new CountDownLatch(n);
        for (int i = 0; i < n; i++) {
            s.execute(ran::countDown); // the last one waits in the queue, held until start
        }
        assertEquals(1, s.taskQueue.size());
        assertTrue(s.isPosted);
        assertTrue(s.getMainHandler().hasCallbacks(s.checkRunnable));
        // The posted check is removed, so from here on only sample() drives the monitor.
        s.getMainHandler().removeCallbacks(s.checkRunnable);

        assertTrue(sample(s, 1)); // load 50
        assertTrue(sample(s, 1));
        // Two samples at load 50 mark the scheduler overloaded, and the queued task is still held.
        assertTrue(s.overloaded);
        assertEquals(1, s.taskQueue.size());
        assertTrue(sample(s, 3)); // 25, below the average of 50: the queue is flushed
        assertFalse(s.overloaded);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        // The counter starts at 3 because three samples were already taken; five more bring the
        // total to eight, and each posts the next check.
        for (int i = 3; i < 8; i++) {
            assertTrue(sample(s, 1));
        }
        assertFalse(sample(s, 1)); // eight samples, and the queue has drained
        assertFalse(s.isPosted);
        // Once the monitor has stopped, the next execute posts it again.
        s.execute(() -> { });
        assertTrue(s.isPosted);
    }

    @Test
    public void idleSamplesStopTheMonitorAndCommitItsCounter() throws Exception {
        TaskScheduler s = new TaskScheduler();
        assertTrue(sample(s, 0));
        assertTrue(sample(s, 0));
        // Cleared by hand, so the assertion below shows that a single busy sample sets it again.
        s.overloaded = false;
        assertTrue(sample(s, 1)); // a busy sample starts the count again
        assertTrue(s.overloaded);
        for (int i = 0; i < 3; i++) {
            assertTrue(sample(s, 0));
        }
        // The fourth idle sample in a row since the busy one stops the monitor, clears overloaded
        // and logs the counter to AppMonitor.
        assertFalse(sample(s, 0));
        assertFalse(s.overloaded);
        assertTrue(ShadowLog.getLogsForTag("AppMonitor").stream()
                .anyMatch(item -> item.msg.startsWith("task_scheduler.point_no_load +1.0")));
        for (int i = 0; i <= TaskScheduler.CORE_POOL_SIZE; i++) {
            s.execute(() -> { });
        }
        // After an idle stop, even a task that has to wait in the queue does not post the monitor.
        assertFalse(s.isPosted); // the queue no longer starts the monitor
        assertFalse(sample(s, 0));
    }

    /**
     * Takes one monitor sample in a thread group of its own: the sampling thread runs and
     * {@code waiting} others wait, so the load is 100 / (waiting + 1), or 0 with none waiting.
     * Returns whether the monitor posted its next check, and takes that post back.
     */
    private static boolean sample(TaskScheduler s, int waiting) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        List<Thread> waiters = new ArrayList<>();
        for (int i = 0; i < waiting; i++) {
            Thread t = new Thread(PROBES, () -> await(done));
            t.start();
            waiters.add(t);
        }
        long deadline = System.currentTimeMillis() + 5000;
        for (Thread t : waiters) {
            // Spins until each waiter is parked on the latch, so it counts as waiting when the
            // probe samples; the 5 s deadline bounds the spin.
            while (t.getState() != Thread.State.WAITING && System.currentTimeMillis() < deadline) {
                Thread.yield();
            }
        }
        // doWork runs on a thread in PROBES, so the load it measures is the load of that group.
        FutureTask<Void> probe = new FutureTask<>(s.loadMonitor::doWork, null);
        new Thread(PROBES, probe, "probe").start();
        probe.get(5, TimeUnit.SECONDS);
        // Releases the waiters only after the sample, and joins them so they cannot affect the
        // next sample.
        done.countDown();
        for (Thread t : waiters) {
            t.join(5000);
        }
        boolean posted = s.getMainHandler().hasCallbacks(s.checkRunnable);
        s.getMainHandler().removeCallbacks(s.checkRunnable);
        return posted;
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
