/*
 * Runs tasks on a shared thread pool and, when the delay-queue setting is on, watches process-wide
 * thread load to mark the scheduler overloaded or not. execute and submitTask wrap each Runnable
 * in a PriorityTask and hand it to threadPool, whose work queue is either a DelayedTaskQueue or a
 * PriorityBlockingQueue. In delay-queue mode the queue listener or initialize posts checkRunnable
 * on the main handler, which runs loadMonitor on the pool; loadMonitor samples getThreadLoad and
 * reposts itself every second until load goes idle or the queue drains. isPosted is only changed
 * while holding the loadMonitor lock.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.amap.api.services.a.DelayedTaskSubmitter;
import com.amap.api.services.a.LoadCheckTask;
import com.amap.api.services.a.PriorityTask;
import com.amap.api.services.a.SchedulerSettings;
import com.amap.api.services.a.TaskThreadPool;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.utils.DebugConstant;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务调度器
 */
public final class TaskScheduler implements Executor {

    /**
     * One less than the processor count, kept between 2 and 4; e.g. 8 cores give min(7,4)=4, and 2
     * cores give min(1,4)=1, which is raised to 2.
     */
    public static final int CORE_POOL_SIZE;

    static {
        int availableCores = Runtime.getRuntime().availableProcessors();
        CORE_POOL_SIZE = Math.max(2, Math.min(availableCores - 1, 4)); // At least 2
    }

    /**
     * 缓存线程, 此变量只应当在[getThreadLoad]函数中使用
     */
    public static volatile Thread[] threadCache = null;

    /**
     * Runs every submitted task and each load check; its threads come from TaskThreadFactory, so
     * they carry the "TaskScheduler#" prefix that getThreadLoad leaves out.
     */
    public final TaskThreadPool threadPool;

    /**
     * In delay-queue mode this is a DelayedTaskQueue, which loadMonitor casts to so it can flush
     * it or drop its listener.
     */
    public final BlockingQueue<? extends Runnable> taskQueue;

    /**
     * Created lazily by getMainHandler; volatile so the double-checked creation publishes a fully
     * built Handler.
     */
    public volatile Handler mainHandler;

    public static final int DELAY_MILLIS = 1000;
    public static final int EXTRA_THREADS = 2;
    public static final int DEFAULT_PRIORITY = 1;
    public static final long LOAD_CHECK_DELAY_MS = 1500;
    public static final long MIN_DELAY_MS;
    public static final long DELAY_STEP_MS;
    public static final long MAX_DELAY_MS;

    static {
        // 1000 / 5 = 200 ms; adding DELAY_STEP_MS gives the 400 and 700 ms passed to the queue in
        // the constructor.
        MIN_DELAY_MS = DELAY_MILLIS / 5;
        DELAY_STEP_MS = 200;
        MAX_DELAY_MS = 500;
    }

    public static final boolean DEBUG_ENABLED = DebugConstant.DEBUG;
    private static boolean isDebug() {
        return DEBUG_ENABLED;
    }

    /**
     * Read once at class load; it picks the queue type and decides whether load monitoring can
     * ever start.
     */
    public static final boolean USE_PRIORITY_QUEUE =
            SchedulerSettings.isDelayQueueEnabled(AMapAppGlobal.getApplication());

    /**
     * Cleared when the queue reports it drained and set again when a task is added or initialize
     * runs; after the baseline, loadMonitor keeps polling only while it is true.
     */
    public boolean queueActive = true;
    /**
     * True while a check chain is posted or running, so the listener and initialize do not post
     * checkRunnable again until loadMonitor calls clearPosted.
     */
    public boolean isPosted = false;
    /**
     * initialize returns at once after the first call clears this.
     */
    public volatile boolean pendingInit = true;

    /**
     * Starts true; loadMonitor switches it from the samples and clears it when load goes idle or
     * polling stops.
     */
    public volatile boolean overloaded = true;

    /**
     * Posted on the main handler, it moves the sampling itself onto a pool thread.
     */
    public final Runnable checkRunnable = new Runnable() {
        @Override public final void run() {
            threadPool.execute(loadMonitor);
        }
    };

    /**
     * Load monitor. The main handler posts checkRunnable, which runs doWork() on the pool; each
     * call takes one sample and reposts itself every DELAY_MILLIS until it decides to stop.
     */
    public final PriorityTask loadMonitor = new PriorityTask(null, 4, null, true) {
        // Baseline load: the running mean of the first eight samples, later raised step by step
        // while samples keep exceeding it.
        public volatile int avgLoad = 0;
        public volatile int loadSum = 0;
        public volatile int sampleCount = 0;
        // overCount and overSum gather over-baseline samples in groups of three to raise avgLoad.
        public volatile int overCount = 0;
        public volatile int overSum = 0;
        public volatile int idleCount = 0;
        // Over-baseline samples since the last sample that was not over; reportOverload needs ten.
        public volatile int overloadCount = 0;
        // Never reset, so the overload report is sent at most once per scheduler.
        public volatile boolean overloadReported = false;

        @Override public final void doWork() {
            final int currLoad = getThreadLoad();
            final int oldLoad = avgLoad;
            // Zero load: the first three idle samples repost; the fourth clears overloaded,
            // detaches the listener, flushes the queue and ends the chain without clearing
            // isPosted.
            if (currLoad == 0) {
                ++idleCount;
                if (idleCount > 4) {
                    return;
                }
                if (idleCount == 4) {
                    setOverloaded(false);
                    ((DelayedTaskQueue) taskQueue).setListener(null);
                    ((DelayedTaskQueue) taskQueue).flush();
                    AppMonitor.Counter.commit("task_scheduler", "point_no_load", 1.0D);
                } else {
                    scheduleNextCheck();
                }
            } else {
                // Load returned after idle samples: mark overloaded and rebuild the baseline from
                // scratch.
                if (idleCount > 0) {
                    setOverloaded(true);
                    idleCount = 0;
                    sampleCount = 0;
                    loadSum = 0;
                    avgLoad = 0;
                    scheduleNextCheck();
                } else {
                    // Comparisons start with the third sample, once the baseline averages two
                    // loads, and are skipped while the baseline is zero.
                    if (sampleCount >= 2) {
                        // ignore first oldLoad == 0
                        if (oldLoad > 0) {
                            int overCountTemp;
                            int firstOver = oldLoad - currLoad;
                            overCountTemp = Math.abs(firstOver);
                            boolean newOverloaded;
                            // Overloaded exactly when the sample is above the baseline; e.g.
                            // baseline 40 and sample 55 give firstOver -15 and overloaded, while
                            // sample 30 gives 10 and not overloaded.
                            if (firstOver < 0) {
                                newOverloaded = true;
                            } else {
                                newOverloaded = false;
                            }
                            // Only a change of state writes overloaded, and a change to not
                            // overloaded also flushes the queue.
                            if (isOverloaded() != newOverloaded) {
                                setOverloaded(newOverloaded);
                                if (!newOverloaded) {
                                    ((DelayedTaskQueue) taskQueue).flush();
                                }
                            }
                            if (sampleCount >= 8) {
                                if (newOverloaded) {
                                    ++overCount;
                                    ++overloadCount;

                                    overSum += overCountTemp;
                                    // Every three over samples raise the baseline by their mean
                                    // excess, at least 1, using integer division; e.g. baseline 50
                                    // with loads 55, 58 and 53 sums 16, 16/3 = 5, so the baseline
                                    // becomes 55.
                                    if (overCount >= 3) {
                                        float avgOffset = overSum / overCount;
                                        avgOffset = avgOffset < 1 ? 1 : avgOffset;
                                        avgLoad = (int) (avgLoad + avgOffset);

                                        overCount = 0;
                                        overSum = 0;
                                    }

                                    reportOverload(currLoad, oldLoad);
                                } else if (overloadCount > 0) {
                                    overCount = 0;
                                    overSum = 0;

                                    reportOverload(currLoad, oldLoad);
                                    overloadCount = 0;
                                }
                            }
                        }
                    }
                    // The first eight samples build the baseline as a running mean; e.g. loads 30,
                    // 50, 40 give averages 30, 40, then 40.
                    if (sampleCount < 8) {
                        ++sampleCount;

                        loadSum += currLoad;
                        avgLoad = loadSum / sampleCount;
                        scheduleNextCheck();
                    } else {
                        // After the baseline, keep polling while the queue has work; otherwise
                        // clear overloaded and isPosted under the lock onTaskAdded uses, so a task
                        // added next starts a new chain.
                        synchronized (loadMonitor) {
                            if (hasPending()) {
                                scheduleNextCheck();
                            } else {
                                setOverloaded(false);
                                clearPosted();
                            }
                        }
                    }
                }
            }
        }

        // Sends one counter event with the streak length, the sampled load and the baseline it was
        // compared against, once a streak reaches ten.
        public final void reportOverload(float currLoad, float threshold) {
            if (!overloadReported && overloadCount >= 10) {
                overloadReported = true;
                JSONObject msg = new JSONObject();
                try {
                    msg.put("count", overloadCount);
                    msg.put("threshold", threshold);
                    msg.put("load", currLoad);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AppMonitor.Counter.commit("task_scheduler", "point_over_load", msg.toString(), 1.0D);
            }
        }
    };

    public TaskScheduler() {
        final DelayedTaskQueue.QueueListener listener = new DelayedTaskQueue.QueueListener() {
            @Override public final void onDrained() {
                queueActive = false;
            }

            // Restarts polling when work arrives; checking isPosted under the loadMonitor lock
            // keeps a second chain from being posted while one runs.
            @Override public final void onTaskAdded(PriorityTask runnable) {
                if (!USE_PRIORITY_QUEUE) {
                    return;
                }

                synchronized (loadMonitor) {
                    queueActive = true;
                    if (isPosted) {
                        return;
                    }
                    isPosted = true;
                }
                getMainHandler().post(checkRunnable);
            }
        };

        if (USE_PRIORITY_QUEUE) {
            // 3 is passed as the queue's first argument; the delays are 200+200 = 400 and 500+200
            // = 700 ms.
            int taskTimeoutUpperSec = EXTRA_THREADS + 1;
            DelayedTaskQueue taskQueue = new DelayedTaskQueue(taskTimeoutUpperSec,
                    MIN_DELAY_MS + DELAY_STEP_MS, MAX_DELAY_MS + DELAY_STEP_MS);
            taskQueue.setListener(listener);
            this.taskQueue = taskQueue;
        } else {
            // Initial capacity 8; this queue grows as needed.
            taskQueue = new PriorityBlockingQueue<>(8);
        }

        // The cast to BlockingQueue<Runnable> is needed because the field has a wildcard type.
        threadPool = new TaskThreadPool(
                CORE_POOL_SIZE,
                256,
                30, TimeUnit.SECONDS,
                (BlockingQueue<Runnable>) taskQueue,
                new TaskThreadFactory()
        );

        // Here initialize only clears pendingInit, since all its work is behind
        // USE_PRIORITY_QUEUE.
        if (!USE_PRIORITY_QUEUE) {
            initialize();
        }
    }

    /**
     * The JVM builds the shared instance on first access to this holder class.
     */
    public static final class SchedulerHolder {
        public static final TaskScheduler INSTANCE = new TaskScheduler();
    }

    /**
     * 统计非主线程、非调度线程中未处于等待状态的线程百分比
     */
    public static int getThreadLoad() {
        // Stays 0 when no group is found, when no counted thread is waiting, or when a non-debug
        // Error is thrown while scanning.
        int load = 0;

        // 找到 system group 的上一级 group，就是所有java app创建出来的thread所依赖的顶层group
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        ThreadGroup parentGroup;
        // Climbs to the group just under the one whose name starts with "system", or to the root
        // if none does.
        while (threadGroup != null && (parentGroup = threadGroup.getParent()) != null
                && !parentGroup.getName().toLowerCase().startsWith("system")) {
            threadGroup = parentGroup;
        }

        if (null != threadGroup) {
            int activeCount = threadGroup.activeCount();
            Thread[] temp = threadCache;
            // The shared array is sized 20% above the active count because enumerate drops threads
            // that do not fit and the count can grow meanwhile; e.g. 50 active threads give 60
            // slots.
            if (temp == null || temp.length < activeCount * 1.2f) {
                synchronized (TaskScheduler.class) {
                    if (temp == null || temp.length < activeCount * 1.2f) {
                        temp = threadCache = new Thread[(int) (activeCount * 1.2f)];
                    }
                }
            }
            threadGroup.enumerate(temp);

            int busyThreadCount = 0;
            int waitThreadCount = 0;

            try {
                // A null slot marks the end, which holds because the array is cleared after each
                // use.
                for (Thread t : temp) {
                    if (null == t) {
                        // 已遍历到线程尽头
                        break;
                    }

                    String threadName = t.getName();
                    // The main thread and this scheduler's own pool threads are not counted.
                    if (!TextUtils.isEmpty(threadName) && ("main".equals(threadName) || threadName.startsWith("TaskScheduler#"))) {
                        continue;
                    }

                    busyThreadCount++;
                    Thread.State ts = t.getState();
                    if (ts == Thread.State.WAITING || ts == Thread.State.TIMED_WAITING) {
                        waitThreadCount++;
                    }
                }
            } catch (Error e) {
                if (isDebug()) {
                    throw e;
                } else {
                    return load;
                }
            }

            try {
                // Clearing keeps no thread references between calls and keeps the null end marker
                // valid.
                Arrays.fill(temp, null);
            } catch (Exception e) {
                if (isDebug()) {
                    throw e;
                }
            }

            // Percentage of counted threads that are not waiting; e.g. 10 counted with 4 waiting
            // gives 100*6/10 = 60.
            if(waitThreadCount>0 && busyThreadCount>0){
                load = 100*(busyThreadCount-waitThreadCount)/busyThreadCount;
            }
        }

        return load;
    }

    public final Handler getMainHandler() {
        if (null == mainHandler) {
            synchronized (this) {
                if (null == mainHandler) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    private boolean isOverloaded() {
        return overloaded;
    }

    private void scheduleNextCheck() {
        getMainHandler().postDelayed(checkRunnable, DELAY_MILLIS);
    }

    private boolean hasPending() {
        return queueActive;
    }

    private void clearPosted() {
        isPosted = false;
    }

    private void setOverloaded(boolean overloaded) {
        this.overloaded = overloaded;
    }

    @Override
    public final void execute(Runnable task) {
        // Every plain execute call uses priority 7.
        submitTask(7, task);
    }

    /**
     * 在主线程延迟提交任务
     */
    public final void postDelayedTask(Runnable task, long delayMS) {
        // A null task throws in debug builds and is dropped silently otherwise.
        if (task == null) {
            if (DebugConstant.DEBUG) {
                throw new NullPointerException("Task must not be null");
            }
            return;
        }

        // The main handler runs the wrapper built from this scheduler and the task after delayMS.
        getMainHandler().postDelayed(new DelayedTaskSubmitter(this, task), delayMS);
    }

    public final void submitTask(int priority, Runnable task) {
        PriorityTask pTask = new PriorityTask(priority, task);
        threadPool.execute(pTask);
    }

    /**
     * 启动负载监测, 只执行一次
     */
    public final void initialize() {
        if (!pendingInit) {
            return;
        }
        pendingInit = false;

        if (USE_PRIORITY_QUEUE) {
            // Same start as onTaskAdded: mark the queue active and post checkRunnable unless a
            // chain is posted; the labeled break skips only that post.
            postCheck:
            if (USE_PRIORITY_QUEUE) {
                // 跑轮询
                synchronized (loadMonitor) {
                    queueActive = true;
                    if (isPosted) {
                        break postCheck;
                    }
                    isPosted = true;
                }
                getMainHandler().post(checkRunnable);
            }
            // Posted 1500 ms later on the main handler even when the check post was skipped.
            getMainHandler().postDelayed(new LoadCheckTask(this), LOAD_CHECK_DELAY_MS);

            // 切换队列状态并唤醒等待中的线程
            if (taskQueue instanceof DelayedTaskQueue) {
                // Under the queue's own lock, marks it started, records the elapsed realtime of
                // the change and wakes every thread waiting on stateChanged.
                DelayedTaskQueue queue = (DelayedTaskQueue) taskQueue;
                ReentrantLock lock = queue.lock;
                lock.lock();
                try {
                    queue.state = DelayedTaskQueue.STATE_STARTED;
                    queue.stateTime = SystemClock.elapsedRealtime();
                    queue.stateChanged.signalAll();
                } finally {
                    lock.unlock();
                }
            }
        }
    }
}
