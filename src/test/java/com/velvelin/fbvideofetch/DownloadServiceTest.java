/*
 * Drives DownloadService directly, without an activity, against an HttpServer on a free local
 * port. Its handler holds each response halfway until a latch is released. The callback stores the
 * last (percent, done, total) in last, and waitUntil idles the main looper so the posted callback
 * runs. Tests release latches early when they need no hold, and tearDown releases both so handler
 * threads end before the server stops.
 */
package com.velvelin.fbvideofetch;

import static com.velvelin.fbvideofetch.AppHarness.idle;
import static com.velvelin.fbvideofetch.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvelin.fbvideofetch.model.DownloadHolder;
import com.velvelin.fbvideofetch.model.Video;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service's rules, against a local server whose answers the test holds and releases. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    HttpServer server;
    CountDownLatch release = new CountDownLatch(1), releaseUnsized = new CountDownLatch(1);
    DownloadService service;
    float[] last = new float[3];

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back in holder.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        // paused is static and outlives each service instance, so every test starts unpaused.
        DownloadService.paused = false;
        service = Robolectric.buildService(DownloadService.class).create().get();
        // A new array per update means a poll never sees a mix of two updates.
        service.setCallback((percent, done, total) -> last = new float[] { percent, done, total });
    }

    @After
    public void tearDown() {
        release.countDown();
        releaseUnsized.countDown();
        server.stop(0);
    }

    /**
     * /len (with its length) and /nolength (without) send 1000 bytes, wait for the test, then 1000
     * more; /error answers 500; /drop closes after half of its length.
     */
    void answer(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/error")) {
            // -1 means a response with no body.
            ex.sendResponseHeaders(500, -1);
        } else {
            // HttpServer sends a length of 0 as a chunked body with no declared length, so
            // /nolength reaches the service as -1. /drop declares 2000 but sends only 1000.
            ex.sendResponseHeaders(200, path.equals("/nolength") ? 0 : 2000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            if (!path.equals("/drop")) {
                try {
                    (path.equals("/nolength") ? releaseUnsized : release).await();
                } catch (InterruptedException e) {
                    // On interrupt the handler returns without writing the rest.
                    return;
                }
                out.write(new byte[1000]);
            }
        }
        ex.close();
    }

    DownloadHolder holder(String path) {
        Video v = new Video();
        v.id = path;
        // The file is in the temporary folder and named after the path, e.g. /len becomes len.mp4.
        return new DownloadHolder(v, "http://localhost:" + server.getAddress().getPort() + path, path,
                new File(folder.getRoot(), path.substring(1) + ".mp4"));
    }

    @Test
    public void percentageFollowsTheLengthOrIsMinusOneWithoutIt() throws Exception {
        DownloadHolder withLength = holder("/len"), withoutLength = holder("/nolength");
        service.addToDownloadQueue(Arrays.asList(withLength, withoutLength));
        // the queue's percentage is the mean of its holders'
        waitUntil(() -> withLength.percentage == 50 && last[0] == 25f);

        release.countDown();
        // /len is finished and /nolength at -1 adds nothing, giving (100+0)/2 = 50.
        waitUntil(() -> withLength.percentage == 100 && withoutLength.percentage == -1 && last[0] == 50f);

        releaseUnsized.countDown();
        // Both holders are done, so the final publish reports 2/2 at 100 before batch is cleared.
        waitUntil(() -> last[1] == 2f && last[2] == 2f && last[0] == 100f);
        assertEquals(100, withoutLength.percentage);
        assertEquals(2000, withoutLength.path.length());
    }

    @Test
    public void pauseHoldsTheQueueAndARemovedHolderIsSkipped() throws Exception {
        release.countDown();
        releaseUnsized.countDown();
        // Pausing before queueing leaves the worker waiting in nextHolder, so no connection opens
        // and no file is created.
        service.pauseOrResumeDownloads();
        DownloadHolder first = holder("/len"), second = holder("/nolength");
        service.addToDownloadQueue(Arrays.asList(first, second));
        // The sleep gives the worker time to show that it stays held.
        Thread.sleep(300);
        idle();
        assertEquals(0, first.percentage);
        assertFalse(first.path.exists());
        // The total of 2 comes from the publish at the end of addToDownloadQueue.
        assertEquals(2f, last[2], 0f);

        // Removing the second holder takes it out of both lists, so the total falls to 1.
        service.removeDownload(second);
        service.pauseOrResumeDownloads();
        waitUntil(() -> !DownloadService.downloading && last[1] == 1f && last[2] == 1f);
        assertEquals(100, first.percentage);
        assertTrue(second.removed);
        assertFalse(second.path.exists());
    }

    @Test
    public void aFailureSetsTheErrorAndTheQueueGoesOn() throws Exception {
        release.countDown();
        DownloadHolder error = holder("/error"), dropped = holder("/drop"), fine = holder("/len");
        service.addToDownloadQueue(Arrays.asList(error, dropped, fine));
        // Failed holders count as done, so three finished holders give done 3 even with two
        // failures.
        waitUntil(() -> !DownloadService.downloading && last[1] == 3f);
        assertEquals("Download failed: the server answered 500", error.error);
        // /drop delivers 1000 of its declared 2000 bytes, which fails as a short body, and the
        // file is deleted.
        assertTrue(dropped.error.startsWith("Download failed: "));
        assertFalse(dropped.path.exists());
        assertNull(fine.error);
        assertEquals(2000, fine.path.length());
    }
}
