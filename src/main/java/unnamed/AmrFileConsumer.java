/*
 * Takes AMR frames from a recorder and passes each one to the registered record tasks. When a
 * frame would push the byte count past 8000, it queues a segment taken from the AjxConsumer. A
 * worker thread made by start takes each queued segment, encrypts it and writes it at the start of
 * a temp file named by its creation time in milliseconds. Frames are ignored until start sets
 * running. stop ends the worker, writes what is still queued on the calling thread, closes the
 * file and stops the listed tasks.
 */
package unnamed;

import androidx.collection.ArrayMap;

import com.autonavi.business.jni.AppServer;
import com.autonavi.utils.io.IOUtil;
import com.valdevia.android.alc.api.IAlcService;
import com.valdevia.android.record.api.AmrSupporter;
import com.valdevia.android.record.api.IAudioRecordTask;
import com.valdevia.android.record.api.bean.AudioData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class AmrFileConsumer implements Runnable, AmrSupporter.AmrConsumer, AmrSupporter.OnOffSwitcher {
    /**
     * Volatile so that the worker loop sees stop clearing it from another thread.
     */
    public volatile boolean running;
    public final LinkedBlockingQueue<byte[]> frameQueue;
    public Thread thread;
    /**
     * Closed, replaced and written only inside synchronized (this) blocks. start checks it for
     * null to decide whether to open a new file.
     */
    public RandomAccessFile audioFile;
    /**
     * Counts the bytes fed since the last segment was queued, including the frame that caused that
     * segment to be queued.
     */
    public int bytesWritten;
    public RecordHost host;
    /**
     * The list is copy-on-write, so each loop iterates a snapshot. The removals made inside the
     * loops therefore do not throw ConcurrentModificationException.
     */
    public List<IAudioRecordTask> tasks;
    public AmrSupporter.AjxConsumer consumer;

    public AmrFileConsumer(RecordHost host) {
        this.host = host;
        this.frameQueue = new LinkedBlockingQueue<>();
        this.tasks = new CopyOnWriteArrayList<>();
    }

    public static String getTempDir(RecordHost host) {
        return StorageUtil.getRootDir(host) + File.separator + "temp";
    }

    public static byte[] encryptBytes(byte[] data) {
        if (data == null) {
            return null;
        }

        return AppServer.encryptBytes(data);
    }

    public void addTask(IAudioRecordTask task) {
        if (task == null) {
            return;
        }
        tasks.add(task);
        task.start();
    }

    public void setConsumer(AmrSupporter.AjxConsumer source) {
        this.consumer = source;
    }

    public final void stopAllTasks() {
        for (IAudioRecordTask task : tasks) {
            task.stopTask();
        }
        tasks.clear();
    }

    /**
     * Every task with a matching id is cancelled and removed, so duplicate ids are all handled.
     */
    public void cancelTask(long taskId) {
        for (IAudioRecordTask task : tasks) {
            if (task.getTaskId() == taskId) {
                task.cancelTask();
                tasks.remove(task);
            }
        }
    }

    public void removeTask(long taskId) {
        for (IAudioRecordTask task : tasks) {
            if (task.getTaskId() == taskId) {
                tasks.remove(task);
            }
        }
    }

    /**
     * If the caller is interrupted during put, the segment is not queued. The exception is handled
     * and the interrupt flag is set again.
     */
    public final void enqueueFrame(byte[] tempData) {
        try {
            this.frameQueue.put(tempData);
        }
        catch (InterruptedException e) {
            ExceptionUtil.handleException(e);
            Thread.currentThread().interrupt();
        }

        if (this.host.getConfig()
                .isLogEnabled()) {
            String msg = "add one amr frame tempData.length:" + tempData.length + ", try to notify";
        }
    }

    public void stopTask(long taskId) {
        for (IAudioRecordTask task : tasks) {
            if (task.getTaskId() == taskId) {
                task.stopTask();
                tasks.remove(task);
            }
        }
    }

    @Override
    public void onAmrFeed(byte[] frame, int size) {

        if (!this.running) {
            return;
        }

        for (IAudioRecordTask task : tasks) {
            task.onAmrFeed(frame, size);
        }

        // Collect frames until 8000 bytes are reached, then queue the segment for writing.
        if (8000 - this.bytesWritten >= size) {
            this.bytesWritten += size;

        }
        else {
            // With 7900 bytes counted and a 200-byte frame, only 100 bytes are left, so a segment
            // is queued and the count restarts at 200. With 7800 counted, the frame fits and the
            // count reaches exactly 8000.
            if (this.consumer != null) {
                // The queued bytes come from getSegmentAmrData, not from the frame passed in.
                this.enqueueFrame(this.consumer.getSegmentAmrData());
            }

            this.bytesWritten = size;
        }

    }

    @Override
    public void onCreateFile() {
        File parent = new File(getTempDir(this.host));
        if (!parent.exists()) {
            parent.mkdirs();
        }

        // Each pass takes a new registry handle and stores an AudioData stamped with the current
        // time before the name is checked. A name clash within one millisecond therefore adds one
        // registry entry per retry.
        while (true) {
            int key = AudioDataRegistry.getInstance()
                    .updateCurHandle();
            long startTime = System.currentTimeMillis();
            AudioData audioData = new AudioData();
            audioData.setStartTime(startTime);
            AudioDataRegistry.getInstance()
                    .putAudioDataToSparseArray(key, audioData);
            File file = new File(parent.getAbsolutePath(), startTime + "_0.temp");
            if (file.exists()) {
                continue;
            }

            try {
                FileCreator.createNewFile(file);
                Map<String, String> logMap = new ArrayMap<>();
                logMap.put("action", "AmrFileConsumer.onCreateFile()");
                logMap.put("file", file.getAbsolutePath());
                ServiceLocator.get(IAlcService.class).addALCLog("audio_record", logMap);
            }
            catch (IOException e) {
                ExceptionUtil.handleException(e);
            }

            // Creation failed, so the method ends without touching audioFile. Any earlier file
            // stays open; if there is none, writeNextFrame drops segments.
            if (!file.exists()) {
                break;
            }

            try {
                synchronized (this) {
                    IOUtil.closeQuietly(this.audioFile);
                    // In rws mode, every update to the file's content or metadata is written
                    // synchronously to the storage device.
                    this.audioFile = new RandomAccessFile(file, "rws");
                }
            } catch (FileNotFoundException e) {
                ExceptionUtil.handleException(e);
            }
            return;
        }
    }

    /**
     * Writes at offset 0 without truncating, so after a shorter segment the bytes past its end
     * remain from an earlier, longer one. A segment is dropped when no file is open or when
     * encryption returns null.
     */
    public final void writeNextFrame() throws InterruptedException {
        // take runs outside the lock, so a worker waiting here does not block onCreateFile or
        // stop.
        byte[] buf = this.frameQueue.take();
        synchronized (this) {
            byte[] encrypted = encryptBytes(buf);
            if (this.audioFile != null && encrypted != null) {
                try {
                    this.audioFile.seek(0);
                    this.audioFile.write(encrypted, 0, encrypted.length);
                } catch (IOException e) {
                    ExceptionUtil.handleException(e);
                }
                return;
            }

        }
    }

    @Override
    public void run() {
        // The loop ends when running is false after a write. It ends at once when take is
        // interrupted, and the interrupt flag is restored before leaving.
        while (this.running) {
            try {
                this.writeNextFrame();
            }
            catch (InterruptedException e) {
                Thread.currentThread()
                        .interrupt();
                break;
            }
        }

    }

    @Override
    public void start() {

        Map<String, String> logMap = new ArrayMap<>();
        logMap.put("action", "AmrFileConsumer.start()");
        logMap.put("mIsRunning", "" + this.running);
        if (this.running) {
            logMap.put("msg", "mIsRunning == true，return");
            ServiceLocator.get(IAlcService.class).addALCLog("audio_record", logMap);
            return;
        }

        ServiceLocator.get(IAlcService.class).addALCLog("audio_record", logMap);
        this.running = true;
        if (this.audioFile == null) {
            this.onCreateFile();
        }

        this.thread = new Thread(this);
        this.thread.start();
    }

    @Override
    public void stop() {

        this.host.getConfig()
                .isLogEnabled();

        if (!this.running) {
            return;
        }

        this.running = false;

        Thread thread = this.thread;
        if (thread != null) {
            // Wakes the worker if it is blocked in take, and waits for it to end, so that a
            // segment it has taken is written before the file is closed and the queue below is
            // drained by this thread alone.
            thread.interrupt();
            this.thread = null;
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // Write out the frames still queued before closing the file.
        while (!this.frameQueue.isEmpty()) {
            try {
                // The queue is not empty, so take does not wait. But if this thread's interrupt
                // flag is set, as after an interrupted join, take throws at once and the remaining
                // segments stay queued.
                this.writeNextFrame();
            }
            catch (InterruptedException e) {
                Thread.currentThread()
                        .interrupt();
                break;
            }
            this.host.getConfig()
                    .isLogEnabled();
        }

        synchronized (this) {
            // Nulling the field makes later writes drop their segments and lets the next start
            // open a fresh file.
            IOUtil.closeQuietly(this.audioFile);
            this.audioFile = null;
        }

        this.stopAllTasks();
    }
}
