/*
 * Exercises DownloadTask, which splits one file into ranges fetched by separate threads, saves
 * each range's progress through ThreadDaoImpl and reports it with ACTION_START, ACTION_UPDATE,
 * ACTION_FINISH and ACTION_REMOVE broadcasts. The resume test slows WebStandIn, stops everything
 * through DownloadService mid-way, overwrites each range's fetched prefix with a marker byte and
 * resumes; any byte fetched a second time would replace its marker, so the final file shows the
 * resume starts where each range stopped. A second test checks that failing downloads end with one
 * ACTION_REMOVE each, and a third that saved positions keep values beyond the int range.
 */
package com.mivevik.trumptube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.mivevik.trumptube.download.database.ThreadDaoImpl;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.download.entities.ThreadInfo;
import com.mivevik.trumptube.download.services.DownloadService;
import com.mivevik.trumptube.download.services.DownloadTask;
import com.mivevik.trumptube.host.Host;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import webstandin.WebStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ranged-thread downloader: a file fetched in ranges from the web stand-in, stopped, and resumed. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRangedDownloadTest {
    private static final String URL = "http://media.example/clips/sample.mp4";
    /**
     * Written by the broadcast receiver and read by the test's polling lambdas, so it is wrapped
     * to be synchronized.
     */
    private final List<String> actions = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void serveAtOnce() {
        // Runs after every test so a failed test cannot leave WebStandIn serving slowly for the
        // next one.
        WebStandIn.serveSlowly(0);
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, and then returns without failing, so
        // the assertion after it reports the timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Host.waitFor(50);
        }
    }

    @Test
    public void downloadsInThreeRangesAndResumesWhereItStopped() throws Exception {
        Host.allowPermissions();
        Host.startWeb();
        WebStandIn.clearRequests();
        // The expected bytes are read from the same data file WebStandIn serves for URL.
        byte[] source = Files.readAllBytes(new File("stubs/webstandin/data/sites/media.example/clips/sample.mp4").toPath());
        IntentFilter filter = new IntentFilter("ACTION_START");
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISH");
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        FileInfo info = new FileInfo("sample.mp4", 0, 7, source.length, URL);

        // Slow serving keeps every range in flight long enough for the stop to arrive before any
        // range completes.
        WebStandIn.serveSlowly(2000);
        new DownloadTask(Host.app(), info, 3).start();
        // Three GETs of the same address show that the task opened one request per range, matching
        // the thread count of 3.
        waitUntil(() -> Collections.frequency(WebStandIn.requests(), "GET " + URL) == 3);
        Host.waitFor(3000);
        // a kilobyte of each range has come, the second is on its way
        Host.app().startService(new Intent(Host.app(), DownloadService.class).setAction(DownloadService.ACTION_STOP_ALL));
        // The stop is complete once every saved range records some fetched bytes, which the
        // marking below needs.
        waitUntil(() -> new ThreadDaoImpl(Host.app()).getThreads(URL).stream().allMatch(t -> t.getFinished() > 0));
        Host.waitFor(500);
        assertEquals("ACTION_START", actions.get(0));
        // Updates were sent but no finish, because the download was stopped.
        assertTrue(actions.toString(), actions.contains("ACTION_UPDATE") && !actions.contains("ACTION_FINISH"));
        List<ThreadInfo> saved = new ThreadDaoImpl(Host.app()).getThreads(URL);
        assertEquals(3, saved.size());

        // what was fetched before the stop is marked, and must not be fetched again
        File file = new File(DownloadService.downloadDir, "sample.mp4");
        byte[] expected = source.clone();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            for (ThreadInfo range : saved) {
                // Each range's fetched prefix must lie inside its bounds, or the marking below
                // would spill into the next range.
                assertTrue(range.getFinished() > 0 && range.getStart() + range.getFinished() <= range.getEnd());
                // Marks [start, start + finished) in both the expected copy and the file; a range
                // starting at 1000 with 1024 finished marks bytes 1000 to 2023.
                Arrays.fill(expected, (int) range.getStart(), (int) (range.getStart() + range.getFinished()), (byte) 0x5a);
                out.seek(range.getStart());
                out.write(expected, (int) range.getStart(), (int) range.getFinished());
            }
        }

        // The resumed run is served at full speed so it finishes within waitUntil's limit.
        WebStandIn.serveSlowly(0);
        actions.clear();
        new DownloadTask(Host.app(), info, 3).start();
        waitUntil(() -> actions.contains("ACTION_FINISH"));
        assertTrue(actions.toString(), actions.contains("ACTION_START"));
        // Six GETs in all: three before the stop and one per range on resume.
        assertEquals(6, Collections.frequency(WebStandIn.requests(), "GET " + URL));
        // The file must equal the marked copy, so marked bytes were never fetched again and the
        // unfetched tails were.
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // A finished download leaves no saved ranges behind.
        assertEquals(0, new ThreadDaoImpl(Host.app()).getThreads(URL).size());
    }

    @Test
    public void aRangeThatCannotBeFetchedEndsTheDownloadOnce() throws Exception {
        Host.allowPermissions();
        Host.startWeb();
        int closedPort;
        // Binding port 0 yields a free port, and closing the socket at once leaves nothing
        // listening, so connections there are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        IntentFilter filter = new IntentFilter("ACTION_REMOVE");
        filter.addAction("ACTION_FINISH");
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction() + " " + ((FileInfo) intent.getSerializableExtra("fileInfo")).getFileName());
            }
        }, filter);
        // a server that cannot be reached, and a file the server does not have
        new DownloadTask(Host.app(), new FileInfo("down.mp4", 0, 8, 9310, "http://127.0.0.1:" + closedPort + "/sample.mp4"), 3).start();
        new DownloadTask(Host.app(), new FileInfo("gone.mp4", 0, 9, 9310, "http://media.example/clips/gone.mp4"), 3).start();
        // Waits for two broadcasts, then 500 ms more so a duplicate or late broadcast is also
        // caught.
        waitUntil(() -> actions.size() >= 2);
        Host.waitFor(500);
        List<String> ended = new ArrayList<>(actions);
        // Sorted because the two tasks fail on their own threads in no fixed order.
        Collections.sort(ended);
        // Exactly one ACTION_REMOVE per file and no ACTION_FINISH.
        assertEquals(Arrays.asList("ACTION_REMOVE down.mp4", "ACTION_REMOVE gone.mp4"), ended);
    }

    @Test
    public void rangesPastTwoGigabytesAreReadBackWhole() {
        String big = "http://media.example/clips/big.mp4";
        ThreadDaoImpl dao = new ThreadDaoImpl(Host.app());
        // Start, end and progress are all above Integer.MAX_VALUE; stored as int, 3000000000 would
        // wrap to -1294967296.
        dao.addThread(new ThreadInfo(3000000000L, 5999999999L, 0, 1, big, "big.mp4"));
        // The row is found by URL and the same 1 passed to the constructor.
        dao.updateFinished(big, 1, 2500000000L);
        ThreadInfo saved = dao.getThreads(big).get(0);
        assertEquals(Arrays.asList(3000000000L, 5999999999L, 2500000000L),
                Arrays.asList(saved.getStart(), saved.getEnd(), saved.getFinished()));
    }
}
