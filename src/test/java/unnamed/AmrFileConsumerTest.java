/*
 * Exercises a consumer that passes each AMR frame on to every registered recording task and counts
 * the bytes fed to it. Once more than 8000 bytes have arrived, it takes the next segment from its
 * supplier and writes it, encrypted, to a temp file from another thread. Here the supplier is a
 * lambda that removes entries from a list, so the list's size shows how many segments have been
 * taken. The first test follows start, feeding, stop and a feed after stopping. The second covers
 * ending tasks by id and passing a null task.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.autonavi.business.jni.AppServer;
import com.valdevia.android.record.api.IAudioRecordTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmrFileConsumerTest {

    /**
     * Records lifecycle calls in order and sums the sizes fed to it, so the assertions can check
     * both the calls and the byte totals.
     */
    static class Task implements IAudioRecordTask {
        final long id;
        final List<String> calls = new ArrayList<>();
        int bytes;

        Task(long id) {
            this.id = id;
        }

        @Override public void start() { calls.add("start"); }
        @Override public void stopTask() { calls.add("stop"); }
        @Override public void cancelTask() { calls.add("cancel"); }
        @Override public long getTaskId() { return id; }
        @Override public void onAmrFeed(byte[] frame, int size) { bytes += size; }
    }

    /**
     * Hands out the test application as context, and a config whose single method returns true.
     */
    private final RecordHost host = new RecordHost() {
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public Config getConfig() { return () -> true; }
    };

    private static byte[] segment(int length, int fill) {
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) fill);
        return data;
    }

    private static byte[] head(File file, int length) throws Exception {
        return Arrays.copyOf(Files.readAllBytes(file.toPath()), length);
    }

    @Test
    public void recordsFramesToTasksAndEncryptedSegmentsToTheTempFile() throws Exception {
        AmrFileConsumer consumer = new AmrFileConsumer(host);
        List<byte[]> segments = new ArrayList<>(Arrays.asList(segment(100, 1), segment(40, 2)));
        consumer.setConsumer(() -> segments.remove(0));
        Task a = new Task(1);
        Task b = new Task(2);
        consumer.addTask(a);
        consumer.addTask(b);

        consumer.start();
        // start() is expected to create exactly one file under filesDir/temp, named as digits,
        // then _0, then .temp.
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp").listFiles();
        assertEquals(1, files.length);
        File file = files[0];
        assertTrue(file.getName(), file.getName().matches("\\d+_0\\.temp"));

        byte[] frame = new byte[1000];
        for (int i = 0; i < 8; i++) {
            consumer.onAmrFeed(frame, 1000);
        }
        assertEquals(2, segments.size()); // 8000 bytes fit in one segment
        consumer.onAmrFeed(frame, 1000); // the 8001st byte queues the first segment
        assertEquals(1, segments.size());
        byte[] first = AppServer.encryptBytes(segment(100, 1));
        // Polls up to 200 times at 10 ms, about two seconds, for the writer thread to get the
        // first encrypted segment onto disk.
        for (int i = 0; i < 200 && file.length() < first.length; i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(first, head(file, first.length));

        for (int i = 0; i < 8; i++) {
            consumer.onAmrFeed(frame, 1000);
        }
        assertTrue(segments.isEmpty());
        consumer.stop(); // the segment just queued is written before the file is closed
        byte[] second = AppServer.encryptBytes(segment(40, 2));
        assertArrayEquals(second, head(file, second.length)); // at the start, not appended
        assertEquals(first.length, file.length());
        assertNull(consumer.audioFile);
        assertEquals(Arrays.asList("start", "stop"), a.calls);
        // Nine and then eight frames of 1000 bytes make 17000, and each task received every frame.
        assertEquals(17000, a.bytes);
        assertEquals(17000, b.bytes);
        assertTrue(consumer.tasks.isEmpty());

        consumer.onAmrFeed(frame, 1000); // dropped while stopped
        assertEquals(17000, a.bytes);
        assertTrue(consumer.frameQueue.isEmpty());
    }

    @Test
    public void tasksAreEndedOrRemovedById() {
        AmrFileConsumer consumer = new AmrFileConsumer(host);
        Task cancelled = new Task(1);
        Task stopped = new Task(2);
        Task removed = new Task(3);
        Task kept = new Task(4);
        // The null entry checks that addTask accepts null without failing, and the final assertion
        // shows it is not kept.
        for (Task t : Arrays.asList(cancelled, stopped, removed, kept, null)) {
            consumer.addTask(t);
        }
        consumer.cancelTask(1);
        consumer.stopTask(2);
        consumer.removeTask(3);
        // Each added task was started once. cancelTask and stopTask end the task with the matching
        // id through the matching call, while removeTask only drops it.
        assertEquals(Arrays.asList("start", "cancel"), cancelled.calls);
        assertEquals(Arrays.asList("start", "stop"), stopped.calls);
        assertEquals(Arrays.asList("start"), removed.calls);
        assertEquals(Arrays.asList(kept), new ArrayList<>(consumer.tasks));
    }
}
