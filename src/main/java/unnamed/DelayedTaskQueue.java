package unnamed;

import android.os.SystemClock;

import com.amap.api.services.a.PriorityTask;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The scheduler's queue when the delayed queue is switched on: a priority queue of tasks that holds
 * them back while the app starts, so that the pool leaves the starting app room.
 * <p>
 * Until {@link TaskScheduler#initialize} moves it to {@link #STATE_STARTED}, each task is held
 * until then, but never longer than taskTimeoutUpperSec seconds. For taskTimeoutUpperSec seconds
 * after the start (stateTime) each task waits a delay that shrinks from maxDelay to minDelay; later
 * tasks are handed out at once. {@link #flush()} releases every held task, and immediate tasks
 * (the load monitor) are never held. Released tasks go out highest priority first.
 */
public final class DelayedTaskQueue extends AbstractQueue<PriorityTask> implements BlockingQueue<PriorityTask> {

    public interface QueueListener {
        /** A task was added. */
        void onTaskAdded(PriorityTask runnable);

        /** A thread took the last task: the queue is empty. */
        void onDrained();
    }

    public static final int STATE_LAUNCHING = 1;
    public static final int STATE_STARTED = 2;

    /** Guards the tasks, state and stateTime. */
    public final ReentrantLock lock = new ReentrantLock();
    /** Signalled when tasks become ready or the state changes. */
    public final Condition stateChanged = lock.newCondition();
    public int state = STATE_LAUNCHING;
    /** When state was last set, in {@link SystemClock#elapsedRealtime()} time. */
    public long stateTime = SystemClock.elapsedRealtime();

    private final long timeoutUpperMs;
    private final long minDelay;
    private final long maxDelay;
    private final PriorityQueue<PriorityTask> ready = new PriorityQueue<>();
    private final List<Held> held = new ArrayList<>();
    private volatile QueueListener listener;

    private static final class Held {
        final PriorityTask task;
        final long addedAt;

        Held(PriorityTask task, long addedAt) {
            this.task = task;
            this.addedAt = addedAt;
        }
    }

    public DelayedTaskQueue(int taskTimeoutUpperSec, long minDelay, long maxDelay) {
        this.timeoutUpperMs = taskTimeoutUpperSec * 1000L;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
    }

    public final void setListener(QueueListener listener) {
        this.listener = listener;
    }

    /**
     * Releases every task held back now.
     */
    public final void flush() {
        lock.lock();
        try {
            for (Held h : held) {
                ready.add(h.task);
            }
            held.clear();
            stateChanged.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /** When a task added at addedAt is released; called under the lock. */
    private long dueTime(long addedAt) {
        if (state != STATE_STARTED) {
            return addedAt + timeoutUpperMs;
        }
        long from = Math.max(addedAt, stateTime);
        long sinceStart = from - stateTime;
        if (sinceStart >= timeoutUpperMs) {
            return from;
        }
        return from + maxDelay - (maxDelay - minDelay) * sinceStart / timeoutUpperMs;
    }

    /**
     * Moves the due tasks to the ready ones; returns the ms until the next held task is due, or
     * -1 when none is held. Called under the lock.
     */
    private long release(long now) {
        long next = -1;
        for (Iterator<Held> it = held.iterator(); it.hasNext(); ) {
            Held h = it.next();
            long wait = dueTime(h.addedAt) - now;
            if (wait <= 0) {
                ready.add(h.task);
                it.remove();
            } else if (next < 0 || wait < next) {
                next = wait;
            }
        }
        return next;
    }

    @Override
    public final boolean offer(PriorityTask task) {
        if (task == null) {
            throw new NullPointerException();
        }
        lock.lock();
        try {
            long now = SystemClock.elapsedRealtime();
            if (task.immediate || dueTime(now) <= now) {
                ready.add(task);
            } else {
                held.add(new Held(task, now));
            }
            stateChanged.signal();
        } finally {
            lock.unlock();
        }
        QueueListener l = listener;
        if (l != null) {
            l.onTaskAdded(task);
        }
        return true;
    }

    @Override
    public final void put(PriorityTask task) {
        offer(task);
    }

    @Override
    public final boolean offer(PriorityTask task, long timeout, TimeUnit unit) {
        return offer(task);
    }

    @Override
    public final PriorityTask take() throws InterruptedException {
        return poll(-1, TimeUnit.MILLISECONDS);
    }

    /** A negative timeout waits until a task is ready. */
    @Override
    public final PriorityTask poll(long timeout, TimeUnit unit) throws InterruptedException {
        long left = unit.toNanos(timeout);
        PriorityTask task;
        boolean drained;
        lock.lockInterruptibly();
        try {
            while (true) {
                long next = release(SystemClock.elapsedRealtime());
                task = ready.poll();
                if (task != null) {
                    drained = ready.isEmpty() && held.isEmpty();
                    break;
                }
                if (timeout >= 0 && left <= 0) {
                    return null;
                }
                long waitNanos = next < 0 ? Long.MAX_VALUE : TimeUnit.MILLISECONDS.toNanos(next);
                if (timeout >= 0) {
                    waitNanos = Math.min(waitNanos, left);
                }
                long slept = waitNanos - stateChanged.awaitNanos(waitNanos);
                left -= slept;
            }
        } finally {
            lock.unlock();
        }
        notifyDrained(drained);
        return task;
    }

    @Override
    public final PriorityTask poll() {
        PriorityTask task;
        boolean drained;
        lock.lock();
        try {
            release(SystemClock.elapsedRealtime());
            task = ready.poll();
            drained = task != null && ready.isEmpty() && held.isEmpty();
        } finally {
            lock.unlock();
        }
        notifyDrained(drained);
        return task;
    }

    private void notifyDrained(boolean drained) {
        QueueListener l = listener;
        if (drained && l != null) {
            l.onDrained();
        }
    }

    @Override
    public final PriorityTask peek() {
        lock.lock();
        try {
            release(SystemClock.elapsedRealtime());
            return ready.peek();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final int size() {
        lock.lock();
        try {
            return ready.size() + held.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public final boolean remove(Object o) {
        lock.lock();
        try {
            if (ready.remove(o)) {
                return true;
            }
            for (Iterator<Held> it = held.iterator(); it.hasNext(); ) {
                if (it.next().task == o) {
                    it.remove();
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final int drainTo(Collection<? super PriorityTask> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public final int drainTo(Collection<? super PriorityTask> c, int maxElements) {
        lock.lock();
        try {
            int n = 0;
            while (n < maxElements && !ready.isEmpty()) {
                c.add(ready.poll());
                n++;
            }
            while (n < maxElements && !held.isEmpty()) {
                c.add(held.remove(0).task);
                n++;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /** A snapshot: ready tasks, then held ones. */
    @Override
    public final Iterator<PriorityTask> iterator() {
        lock.lock();
        try {
            List<PriorityTask> all = new ArrayList<>(ready);
            for (Held h : held) {
                all.add(h.task);
            }
            return all.iterator();
        } finally {
            lock.unlock();
        }
    }
}
