/*
 * Tests the PAG service that ServiceLocator returns, using a PAG file built in memory, a temporary
 * folder tree and a local HTTP server. The main test takes one PAGImageView through loading,
 * playback and listener registration, and checks that views of any other type are turned away.
 * Playback moves forward only when the test idles Robolectric's main looper. The second test
 * checks the file search. The third downloads through the callback and waits on a latch for the
 * result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.valdevia.android.pag.api.IPagAnimationListener;
import com.valdevia.android.pag.api.IPagDownloadCallback;
import com.valdevia.android.pag.api.IPagService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.libpag.PAGImageView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PagServiceImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A PAG file whose one vector composition is 10x10, 10 frames at 10 fps. */
    private static byte[] pagFile() {
        // These ten attribute bytes form the body of the inner tag, and the header written next
        // carries their length, 10.
        byte[] attributes = {20, 20, 10, 0, 0, 0x20, 0x41, 0, 0, 0};
        ByteArrayOutputStream composition = new ByteArrayOutputStream();
        composition.write(1); // id
        // The inner tag header is (3 << 6 | 10) = 202. It is written low byte first, and the high
        // byte below is 202 >> 8 = 0.
        composition.write((3 << 6 | attributes.length) & 0xFF);
        composition.write((3 << 6 | attributes.length) >> 8);
        composition.write(attributes, 0, attributes.length);
        // Two zero bytes end the tag list inside the composition, so the composition is 1 + 2 + 10
        // + 2 = 15 bytes.
        composition.write(0);
        composition.write(0);
        int length = composition.size();
        // The buffer is 11 header bytes, the 15-byte composition and a 2-byte terminator, 28 bytes
        // in all. Little-endian order makes putInt and putShort match the low-byte-first writes
        // above.
        ByteBuffer file = ByteBuffer.allocate(11 + length + 2).order(ByteOrder.LITTLE_ENDIAN);
        // After the 4 magic bytes, the int is length + 4 = 19. That is the number of bytes after
        // the following single byte: a 2-byte header, 15 composition bytes and the 2-byte
        // terminator.
        file.put(new byte[]{'P', 'A', 'G', 1}).putInt(length + 4).put((byte) 'U');
        // The outer header is 2 << 6 | 15 = 143. The length fits in the low six bits only while
        // the composition stays under 64 bytes.
        file.putShort((short) (2 << 6 | length)).put(composition.toByteArray()).putShort((short) 0);
        return file.array();
    }

    private static IPagService service() {
        return ServiceLocator.get(IPagService.class);
    }

    @Test
    public void createdViewPlaysAndKeepsItsState() throws Exception {
        IPagService pag = service();
        assertSame(pag, ServiceLocator.get(IPagService.class));
        assertSame(pag, ServiceLocator.get(IService.class));
        PAGImageView view = (PAGImageView) pag.onCreateView();

        List<String> events = new ArrayList<>();
        IPagAnimationListener listener = new IPagAnimationListener() {
            @Override public void onAnimationStart() { events.add("start"); }
            @Override public void onAnimationEnd() { events.add("end"); }
            @Override public void onAnimationCancel() { events.add("cancel"); }
            @Override public void onAnimationRepeat() { events.add("repeat"); }
            @Override public void onAnimationUpdate() { }
        };
        // The same listener is added twice, yet the size check on listeners further down finds one
        // registration.
        pag.addAnimationListener(view, listener);
        pag.addAnimationListener(view, listener);

        // setData loads the bytes and seeks to the given frame. The copy cut to 20 bytes and the
        // plain text are both refused and leave frame 3 in place.
        assertTrue(pag.setData(view, pagFile(), 3));
        assertEquals(3, view.currentFrame());
        byte[] cut = Arrays.copyOf(pagFile(), 20);
        assertFalse(pag.setData(view, cut, 0));
        assertFalse(pag.setData(view, "not a pag file".getBytes(), 0));
        assertEquals(3, view.currentFrame());

        pag.playAnimation(view, 5);
        assertTrue(pag.isPlaying(view));
        // Robolectric's main looper is paused, so playback advances only when time is idled. At 10
        // fps, 200 ms moves frame 5 on by two frames, to 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(7, pag.pauseAnimation(view));
        assertFalse(pag.isPlaying(view));
        // Pausing posts cancel, not end.
        assertEquals(Arrays.asList("start", "cancel"), events);

        events.clear();
        // With a repeat count of 2, three seconds covers both one-second passes. The listener sees
        // one repeat and then end, and the view stops on frame 9, the last of the 10 frames.
        pag.setRepeatCount(view, 2);
        pag.resumeAnimation(view, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("start", "repeat", "end"), events);
        assertFalse(pag.isPlaying(view));
        assertEquals(9, view.currentFrame());
        // cancelAnimation stops playback and seeks to the given frame.
        pag.cancelAnimation(view, 2);
        assertEquals(2, view.currentFrame());

        pag.setRenderScale(view, 0.5f);
        assertEquals(0.5f, view.renderScale(), 0f);
        File file = tmp.newFile("a.pag");
        Files.write(file.toPath(), pagFile());
        assertTrue(pag.setPath(view, file.getPath(), 4));
        assertEquals(4, view.currentFrame());
        pag.setAssetsPath(view, "/b.pag", 0);
        assertEquals("assets://pag/b.pag", view.getPath());

        PagServiceImpl impl = (PagServiceImpl) pag;
        assertEquals(1, impl.listeners.size());
        // Removing by view drops that view's listener, so the play and pause below log nothing.
        pag.removeAnimationListener(view);
        assertTrue(impl.listeners.isEmpty());
        events.clear();
        assertTrue(pag.setData(view, pagFile(), 0));
        pag.playAnimation(view, 0);
        pag.pauseAnimation(view);
        assertTrue(events.isEmpty());

        // A plain View is not a PAGImageView. Each call on it does nothing and returns false or 0,
        // and a null listener passed for it is not stored.
        View other = new View(RuntimeEnvironment.getApplication());
        pag.playAnimation(other, 1);
        assertFalse(pag.isPlaying(other));
        assertFalse(pag.setData(other, pagFile(), 0));
        assertFalse(pag.setPath(other, file.getPath(), 0));
        assertEquals(0, pag.pauseAnimation(other));
        pag.addAnimationListener(other, null);
        assertTrue(impl.listeners.isEmpty());
    }

    @Test
    public void findsTheFirstVisiblePagFileInSubFolders() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, ".hidden.pag").createNewFile();
        new File(root, "notes.txt").createNewFile();
        File sub = new File(root, "a/b");
        sub.mkdirs();
        File pagFile = new File(sub, "anim.PAG");
        pagFile.createNewFile();
        // The hidden .pag file at the root and the text file are skipped, and the extension match
        // ignores case, so the search descends to a/b/anim.PAG.
        assertEquals(pagFile.getAbsolutePath(), service().getPagFile(root.getPath()).getAbsolutePath());
        // A missing folder gives null, and so does a path that names a file rather than a folder.
        assertNull(service().getPagFile(new File(root, "missing").getPath()));
        assertNull(service().getPagFile(pagFile.getPath()));
    }

    @Test
    public void downloadsIntoTheFilePath() throws Exception {
        byte[] body = pagFile();
        // Port 0 binds any free loopback port. The handler serves the PAG bytes only at /anim.pag
        // and answers 404 everywhere else.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/anim.pag");
            // A response length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The dl folder does not exist before the call, so a finish result with matching bytes
            // shows the folder is made during the download.
            File target = new File(tmp.getRoot(), "dl/anim.pag");
            assertEquals("finish", download(base + "/anim.pag", target));
            assertTrue(Arrays.equals(body, Files.readAllBytes(target.toPath())));
            assertEquals("error", download(base + "/missing.pag", new File(tmp.getRoot(), "x.pag")));
        } finally {
            server.stop(0);
        }
    }

    private static String download(String url, File target) throws InterruptedException {
        // The callback may run on another thread, so the result passes through a one-slot array
        // and a latch. If no callback arrives, the test fails after 10 seconds.
        CountDownLatch done = new CountDownLatch(1);
        String[] outcome = new String[1];
        service().startDownloadPag(url, target.getPath(), new IPagDownloadCallback() {
            @Override public void onFinish() { outcome[0] = "finish"; done.countDown(); }
            @Override public void onError() { outcome[0] = "error"; done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return outcome[0];
    }
}
