/*
 * Checks the edge rules of the My videos screens and of stopping a single download. setUp grants
 * permissions, prepares device storage, takes the app's download folder and registers a sibling
 * folder named Other in the settings, so every list must merge two folders. Files are created with
 * LibraryTest.put and read back with LibraryTest.names, which sees only laid-out rows; rename
 * drives the folder view's rename dialog. serveAtOnce resets WebStandIn's speed after each test.
 */
package com.mivevik.trumptube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import com.mivevik.trumptube.download.database.ThreadDaoImpl;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.download.services.DownloadService;
import com.mivevik.trumptube.download.services.DownloadTask;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.utils.AppUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import webstandin.WebStandIn;

import static com.mivevik.trumptube.LibraryTest.names;
import static com.mivevik.trumptube.LibraryTest.put;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the My videos lists and the ranged downloader rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class LibraryRulesTest {
    private File dir;
    private File other;

    @Before
    public void setUp() {
        Host.allowPermissions();
        Host.deviceStorage();
        dir = new File(AppUtils.getDownloadDir(Host.app()));
        other = new File(dir.getParentFile(), "Other");
        // Registering the path makes the app scan Other along with the download folder.
        MyApplication.getSettings().addPath(other.getPath());
    }

    @After
    public void serveAtOnce() {
        WebStandIn.serveSlowly(0);
    }

    @Test
    public void tabsListEveryDownloadFolderButLeaveOutUnfinishedAndHiddenFiles() throws Exception {
        // The minute offsets give each file a distinct time; the .temp file stands for an
        // unfinished download and must not be listed.
        put(dir, "clip.mp4", 30);
        put(dir, "part.mp4.temp", 25);
        put(dir, "song.m4a", 20);
        put(dir, "hidden.mp4", 15);
        put(other, "tune.mp3", 10);
        put(other, "other clip.mp4", 5);
        // Once registered as hidden, a file drops out of every tab even though it stays on disk.
        AppUtils.addHiddenVideo(Host.app(), new File(dir, "hidden.mp4").getPath());
        MyVideoActivity activity = LibraryTest.openTab(R.string.myvideo_activity_fragment_title_music);
        // Audio from both folders is listed, the download folder's file before Other's.
        assertEquals(asList("song.m4a", "tune.mp3"), names(activity, R.id.rv_container));
        Host.tapText(activity, activity.getString(R.string.myvideo_activity_fragment_title_video));
        Host.idle(500);
        // Videos from both folders, without the .temp and hidden files.
        assertEquals(asList("clip.mp4", "other clip.mp4"), names(activity, R.id.rv_video));
    }

    @Test
    public void folderViewOfAllVideosLeavesOutSubfoldersAndTempFiles() throws Exception {
        put(dir, "a.mp4", 20);
        // A file inside a subfolder of the download folder must be left out even though its type
        // is listed elsewhere.
        put(new File(dir, "temp"), "half.m4a", 15);
        put(dir, "b.temp", 12);
        put(other, "c.mp4", 10);
        // Choosing the all-videos entry merges the download folder and Other into one list.
        AppUtils.setDisplayDownloadDir(Host.app(), Host.app().getString(R.string.all_videos));
        MyVideo2Activity activity = Host.start(MyVideo2Activity.class, new Intent(Host.app(), MyVideo2Activity.class));
        Host.waitFor(500);
        // The folder view shows names without their extension.
        assertEquals(asList("a", "c"), names(activity, R.id.gridView_downloadedlist));
    }

    @Test
    @Config(qualifiers = "en-w110dp-h640dp-xhdpi")
    public void folderViewOpensInAWindowNarrowerThanItsColumn() throws Exception {
        put(dir, "a.mp4", 20);
        AppUtils.setDisplayDownloadDir(Host.app(), Host.app().getString(R.string.all_videos));
        MyVideo2Activity activity = Host.start(MyVideo2Activity.class, new Intent(Host.app(), MyVideo2Activity.class));
        Host.waitFor(500);
        assertEquals(asList("a"), names(activity, R.id.gridView_downloadedlist));
    }

    @Test
    public void folderViewRenameKeepsOtherFiles_aRowTappedDuringARescanPlaysItsOwnFile() throws Exception {
        put(dir, "a.mp4", 8);
        put(dir, "song.m4a", 9);
        put(dir, "c.mp4", 12);
        put(other, "b.mp4", 10);
        MyVideo2Activity activity = Host.start(MyVideo2Activity.class, new Intent(Host.app(), MyVideo2Activity.class));
        Host.waitFor(500);
        // The typed name already carries the extension; the file must keep the name song.m4a and
        // the row shows "song".
        rename(activity, "song", "song.m4a");
        // Renaming a to the name c, which already exists, must leave both a.mp4 and c.mp4 on disk
        // and both rows in place.
        rename(activity, "a", "c");
        assertEquals(asList("a", "song", "c", "b"), names(activity, R.id.gridView_downloadedlist));
        assertTrue(new File(dir, "a.mp4").exists() && new File(dir, "song.m4a").exists() && new File(dir, "c.mp4").exists());

        // the Other folder is picked; its scan ends while the rows still show all videos
        activity.findViewById(R.id.iv_directory).performClick();
        AdapterView<?> folders = (AdapterView<?>) shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        // The last folder in the popup is Other, added last in setUp.
        folders.performItemClick(null, folders.getCount() - 1, 0);
        // Thread.sleep does not run the main looper, so the Other scan can end while its result is
        // not yet applied and the rows still show all videos.
        Thread.sleep(500);
        LibraryTest.row(activity, R.id.gridView_downloadedlist, "a").findViewById(R.id.iv_video_play).performClick();
        // The row labelled a must play a.mp4, not the file at the same position in the new scan.
        assertTrue(shadowOf(Host.app()).getNextStartedActivity().getData().toString().endsWith("/a.mp4"));
    }

    static void rename(MyVideo2Activity activity, String row, String name) {
        // Opens the row's more menu, picks Rename, types the new name into the videoName field and
        // confirms.
        LibraryTest.tap(LibraryTest.row(activity, R.id.gridView_downloadedlist, row), R.id.ll_video_more_layout);
        Host.tapInPopup("Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.videoName)).setText(name);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
    }

    @Test
    public void stopWithAFileStopsOnlyThatDownload() throws Exception {
        Host.startWeb();
        WebStandIn.clearRequests();
        final List<String> finished = Collections.synchronizedList(new ArrayList<String>());
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(((FileInfo) intent.getSerializableExtra("fileInfo")).getUrl());
            }
        }, new IntentFilter("ACTION_FINISH"));
        String stopped = "http://media.example/clips/sample.mp4";
        // The query string gives a second download of the same bytes a different address, so the
        // two can be told apart.
        String kept = "http://media.example/clips/sample.mp4?copy";
        WebStandIn.serveSlowly(300);
        FileInfo stoppedInfo = new FileInfo("stopped.mp4", 0, 1, 9310, stopped);
        new DownloadTask(Host.app(), stoppedInfo, 3).start();
        new DownloadTask(Host.app(), new FileInfo("kept.mp4", 0, 2, 9310, kept), 3).start();
        // Six requests means both tasks have opened all three of their ranges before the stop.
        for (int i = 0; i < 200 && WebStandIn.requests().size() < 6; i++) {
            Host.waitFor(20);
        }
        // ACTION_STOP with a fileInfo stops only the download that matches it.
        Host.app().startService(new Intent(Host.app(), DownloadService.class)
                .setAction(DownloadService.ACTION_STOP).putExtra("fileInfo", stoppedInfo));
        for (int i = 0; i < 100 && finished.isEmpty(); i++) {
            Host.waitFor(100);
        }
        Host.waitFor(500);
        // Only the kept download reports finish.
        assertEquals(asList(kept), finished);
        // The stopped download keeps its three saved ranges so it can be resumed.
        assertEquals(3, new ThreadDaoImpl(Host.app()).getThreads(stopped).size());
        assertTrue(new File(DownloadService.downloadDir, "kept.mp4").length() == 9310);
    }
}
