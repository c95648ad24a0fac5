/*
 * Robolectric tests of the "My videos" screen against real downloads fetched through
 * FileDownloader from the WebStandIn server started in setUp. download() starts a task the way the
 * browser does: it shows the preparing notification, stores the task in DownloadDao and puts its
 * FileInfo at the front of MyApplication.downloadInfos, the list the activity shows. put() instead
 * copies the sample file into the folder as an already finished file. WebStandIn.serveSlowly
 * throttles the transfer so a test can act mid-download. tearDown resets it and pauses all tasks
 * so nothing runs on into the next test. waitUntil polls such conditions for up to 15 seconds.
 */
package com.mivevik.trumptube;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.mivevik.trumptube.dialog.InstallPromptDialog;
import com.mivevik.trumptube.download.database.DefaultFileStore;
import com.mivevik.trumptube.download.database.DownloadDao;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.download.notification.NotificationHelper;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.utils.AppUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "My videos" downloads list, its controls, the file actions and the download notifications (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class MyVideosTest {

    /**
     * CLIP is the URL every download fetches; SOURCE holds the bytes a finished download is
     * compared against.
     */
    static final String CLIP = "http://media.example/clips/sample.mp4";
    static final File SOURCE = new File("stubs/webstandin/data/sites/media.example/clips/sample.mp4");

    /**
     * The download folder as a path string; tests build file paths as dir + "/" + name.
     */
    String dir;

    @Before
    public void setUp() throws Exception {
        Host.allowPermissions();
        Host.startWeb();
        Host.deviceStorage();
        MyApplication.downloadInfos.clear();
        dir = AppUtils.getDownloadDir(Host.app());
        // Registers equal block counts for the folder so the activity's free and total labels have
        // figures to show.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        // Resetting the serving delay and pausing every task keeps a throttled or unfinished
        // download out of the next test.
        webstandin.WebStandIn.serveSlowly(0);
        FileDownloader.getImpl().pauseAll();
    }

    /** Job 1: running downloads first, then the folder's files without the hidden one; pause, resume (asked on mobile data), completes. */
    @Test
    public void downloadsTabListsRunningThenFiles_tapPausesAndResumes() throws Exception {
        // Ages 1 to 3 minutes fix the order of the finished rows; secret.mp4 is registered as
        // hidden, so the list must leave it out.
        put("clip.mp4", 1);
        put("song.m4a", 2);
        put("secret.mp4", 3);
        AppUtils.addHiddenVideo(Host.app(), dir + "/secret.mp4");
        network(ConnectivityManager.TYPE_WIFI);
        // Slow serving keeps running.mp4 unfinished while the list order is checked.
        webstandin.WebStandIn.serveSlowly(1000);
        FileInfo running = download("running.mp4");

        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        Host.waitFor(500);
        List<String> texts = Host.texts(activity);
        // Order is checked by indexOf among all visible texts; the message prints them all when it
        // fails.
        assertTrue(texts.toString(), texts.indexOf("running.mp4") < texts.indexOf("clip.mp4"));
        assertTrue(texts.toString(), texts.indexOf("clip.mp4") < texts.indexOf("song.m4a"));
        assertFalse(texts.toString(), texts.contains("secret.mp4"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(activity.getString(R.string.free) + ":")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(activity.getString(R.string.total) + ":")));

        View row = row(activity, "running.mp4");
        // Waits until the size label reads like "3/10", a non-zero count before the slash, which
        // shows that progress has reached this row.
        waitUntil(() -> text(row, R.id.tv_video_size).matches("[1-9].*/.*"));
        assertTrue(notificationText().endsWith("%   TrumpTube download youtube video"));

        // With a shorter delay the paused and resumed transfer moves faster; two samples 800 ms
        // apart must match, which shows that no bytes arrive after the pause.
        webstandin.WebStandIn.serveSlowly(200);
        row.findViewById(R.id.iv_video_thumb).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_video_thumb_pause).getVisibility());
        Host.waitFor(800);
        long paused = running.task.getLargeFileSoFarBytes();
        Host.waitFor(800);
        assertEquals(paused, running.task.getLargeFileSoFarBytes());
        assertTrue(paused < SOURCE.length());

        // On mobile data a tap first opens a confirm dialog and leaves status at 1; in these tests
        // 1 goes with a paused row, 0 follows a resume and 2 marks completion.
        network(ConnectivityManager.TYPE_MOBILE);
        row.findViewById(R.id.iv_video_thumb).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(1, running.status);
        // After the dialog's negative button, the next tap sets status to 0.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        row.findViewById(R.id.iv_video_thumb).performClick();
        assertEquals(0, running.status);
        webstandin.WebStandIn.serveSlowly(20);
        waitUntil(() -> running.status == 2);
        // The finished file must match SOURCE byte for byte, so the paused and resumed parts
        // joined correctly.
        assertArrayEquals(Files.readAllBytes(SOURCE.toPath()), Files.readAllBytes(new File(dir, "running.mp4").toPath()));
    }

    /** Job 1: Pause all and Resume all act on every running row; the delete icon drops the download, its temp file, store row and notification. */
    @Test
    public void pauseAllResumeAll_deleteIconDropsTheDownload() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        webstandin.WebStandIn.serveSlowly(1000);
        FileInfo one = download("one.mp4");
        FileInfo two = download("two.mp4");
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        // Both tasks must have received bytes, so Pause all acts on two running downloads.
        waitUntil(() -> one.task.getLargeFileSoFarBytes() > 0 && two.task.getLargeFileSoFarBytes() > 0);

        webstandin.WebStandIn.serveSlowly(200);
        Host.tapText(activity, activity.getString(R.string.pause_all));
        Host.waitFor(1500);
        assertEquals(FileDownloadStatus.paused, one.task.getStatus());
        assertEquals(FileDownloadStatus.paused, two.task.getStatus());

        // The id is read before the delete, since the notification is looked up by task id
        // afterwards.
        int id = one.task.getId();
        // The delete icon must remove the row, the FileInfo, the file and its ".temp" part, the
        // stored record, which then comes back with a null URL, and the notification.
        row(activity, "one.mp4").findViewById(R.id.iv_video_delete).performClick();
        Host.waitFor(500);
        assertFalse(Host.texts(activity).contains("one.mp4"));
        assertFalse(MyApplication.downloadInfos.contains(one));
        assertFalse(new File(dir, "one.mp4").exists());
        assertFalse(new File(dir, "one.mp4.temp").exists());
        assertEquals(null, new DownloadDao().getTask(CLIP, dir + "/one.mp4").getUrl());
        assertEquals(null, notifications().getNotification(id));

        // Resume all restarts only the remaining download; one.mp4 must not reappear, so the
        // deleted task is not resumed.
        Host.tapText(activity, activity.getString(R.string.resume_all));
        Host.waitFor(500);
        assertEquals(0, two.status);
        webstandin.WebStandIn.serveSlowly(20);
        waitUntil(() -> two.status == 2);
        assertFalse(new File(dir, "one.mp4").exists());
    }

    /** Job 2: a download still running when the app ends comes back as a paused row on the next start, and a tap finishes it. */
    @Test
    public void unfinishedDownloadIsRestoredPausedAfterRestart_tapCompletesIt() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        webstandin.WebStandIn.serveSlowly(1000);
        FileInfo kept = download("kept.mp4");
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        // Waits until the store has saved progress, so the restart has a partial download to
        // restore.
        waitUntil(() -> new DownloadDao().getTask(CLIP, dir + "/kept.mp4").getAlreadyDownloadSize() > 0);
        webstandin.WebStandIn.serveSlowly(200);
        // Finishing the activity and pausing every task stands in for the app ending mid-download;
        // the 1500 ms wait lets the paused size settle before it is read.
        activity.finish();
        FileDownloader.getImpl().pauseAll();
        waitUntil(() -> kept.task.getStatus() == FileDownloadStatus.paused);
        Host.waitFor(1500);
        long stopped = kept.task.getLargeFileSoFarBytes();

        // Emptying the list and running onCreate again shows that the list is rebuilt from the
        // store; mobile data makes the later resume ask first.
        MyApplication.downloadInfos.clear();
        network(ConnectivityManager.TYPE_MOBILE);
        Host.app().onCreate();
        MainActivity main = Host.start(MainActivity.class, new Intent());
        assertEquals("kept.mp4", MyApplication.downloadInfos.get(0).getFileName());
        // The menu item opens MyVideoActivity, read back as the last started activity.
        shadowOf(main).clickMenuItem(R.id.action_download);
        MyVideoActivity again = (MyVideoActivity) Host.startedActivity();
        Host.idle(300);
        View row = row(again, "kept.mp4");
        FileInfo restored = MyApplication.downloadInfos.get(0);
        // The restored row is paused (status 1) with its pause icon shown; the latest dialog is
        // dismissed through its negative button before the tap.
        assertEquals(1, restored.status);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_video_thumb_pause).getVisibility());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(100);

        webstandin.WebStandIn.clearRequests();
        // The tap resumes from the stored state and finishes with the exact SOURCE bytes, after
        // which the stored record is gone.
        row.findViewById(R.id.iv_video_thumb).performClick();
        assertEquals(0, restored.status);
        webstandin.WebStandIn.serveSlowly(20);
        waitUntil(() -> restored.status == 2);
        assertArrayEquals(Files.readAllBytes(SOURCE.toPath()), Files.readAllBytes(new File(dir, "kept.mp4").toPath()));
        assertTrue(stopped > 0);
        assertEquals(null, new DownloadDao().getTask(CLIP, dir + "/kept.mp4").getUrl());
    }

    /** Job 8: preparing, progress, then done with Play and Share actions that open the file and share it. */
    @Test
    public void downloadNotificationsShowPreparingProgressAndDoneWithPlayAndShare() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        webstandin.WebStandIn.serveSlowly(1000);
        FileInfo info = download("noted.mp4");
        int id = info.task.getId();
        // Right after the task starts, the notification carries the preparing text.
        assertEquals("prepare downloading...", text(notifications().getNotification(id)));
        Host.start(MyVideoActivity.class, new Intent());
        // Once progress flows, the text switches to the percentage form.
        waitUntil(() -> text(notifications().getNotification(id)).endsWith("%   TrumpTube download youtube video"));
        webstandin.WebStandIn.serveSlowly(20);
        waitUntil(() -> info.status == 2);
        Notification done = notifications().getNotification(id);
        // The finished notification keeps the task id, shows download_success and offers Play
        // first and Share second.
        assertEquals(Host.app().getString(R.string.download_success), text(done));
        assertEquals("Play", done.actions[0].title.toString());
        assertEquals("Share", done.actions[1].title.toString());

        // Sending each action's PendingIntent starts the real intent: Play opens the file's
        // provider URI as video/mp4, and Share sends the same URI as EXTRA_STREAM.
        done.actions[0].actionIntent.send();
        Intent play = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(AppUtils.getFileUri(Host.app(), new File(dir, "noted.mp4")), play.getData());
        done.actions[1].actionIntent.send();
        Intent share = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(play.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Job 3: a finished row's popup in the Downloads, Music and Video tabs: play, rename, locker, share, delete, delete record. */
    @Test
    public void fileActionsOfTheDownloadsMusicAndVideoTabs() throws Exception {
        put("clip.mp4", 1);
        put("song.m4a", 2);
        put("other.mp4", 3);
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        Host.idle(500);
        // A new file carries the new-download marker until it is first played.
        assertEquals(View.VISIBLE, row(activity, "clip.mp4").findViewById(R.id.iv_newdownload).getVisibility());
        choose(row(activity, "clip.mp4"), "Play");
        Intent play = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("content://com.mivevik.trumptube.fileProvider/external/Download/trumpTube/clip.mp4", play.getData().toString());
        assertEquals(View.GONE, row(activity, "clip.mp4").findViewById(R.id.iv_newdownload).getVisibility());
        // Playing also records the file's full path as the first entry of the playlist read with
        // key "1".
        assertEquals(dir + "/clip.mp4", new DefaultFileStore().getPlayLists("1").get(0).getVideoFullPath());

        // Without the locker app the item only prompts to install it; once its package is
        // registered, the item starts an intent carrying another in EXTRA_INTENT, whose stream is
        // the same content URI that Play used.
        choose(row(activity, "clip.mp4"), "Hide in locker");
        assertTrue(ShadowDialog.getLatestDialog() instanceof InstallPromptDialog);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Host.app().getPackageManager()).installPackage(LibraryTest.packageInfo(activity.getString(R.string.vlocker_package)));
        choose(row(activity, "clip.mp4"), "Hide in locker");
        Intent locker = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.simpleapp.intent.action.send_video", locker.getAction());
        assertEquals(play.getData(), locker.getParcelableExtra(Intent.EXTRA_STREAM));

        Host.tapText(activity, activity.getString(R.string.myvideo_activity_fragment_title_music));
        Host.idle(500);
        // Music-tab rows live in rv_container, and their Share sends the file's URI.
        choose(row(activity, R.id.rv_container, "song.m4a"), "Share");
        Intent share = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/song.m4a"));

        Host.tapText(activity, activity.getString(R.string.myvideo_activity_fragment_title_video));
        Host.idle(500);
        choose(row(activity, R.id.rv_video, "other.mp4"), "Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.videoName)).setText("renamed");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertFalse(new File(dir, "other.mp4").exists());
        row(activity, R.id.rv_video, "renamed.mp4");

        Host.tapText(activity, activity.getString(R.string.myvideo_activity_fragment_title_download));
        Host.idle(500);
        // Delete record leaves the file on disk but marks it hidden, so it drops out of the lists.
        choose(row(activity, "renamed.mp4"), "Delete record");
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertTrue(AppUtils.isVideoHidden(Host.app(), dir + "/renamed.mp4"));
        // Delete removes the file and its playlist entry; with renamed.mp4 hidden, only song.m4a
        // is left and the Video tab is empty.
        choose(row(activity, "clip.mp4"), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertFalse(new File(dir, "clip.mp4").exists());
        assertTrue(new DefaultFileStore().getPlayLists("1").isEmpty());
        assertEquals(asList("song.m4a"), names(activity, R.id.recycler_view));
        Host.tapText(activity, activity.getString(R.string.myvideo_activity_fragment_title_video));
        Host.idle(500);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_video)).getAdapter().getItemCount());
    }

    /** Job 1: the holders of rows scrolled away serve other rows; a running download's progress stays in its own row, and a download row's content area plays no other file. */
    @Test
    public void scrolledRowsShowAndPlayOnlyTheirOwnFile() throws Exception {
        // Fifteen files, 1 to 15 minutes old, make the list longer than the screen, so scrolling
        // reuses row holders.
        for (int i = 1; i <= 15; i++) {
            put("file" + i + ".mp4", i);
        }
        network(ConnectivityManager.TYPE_WIFI);
        webstandin.WebStandIn.serveSlowly(1000);
        download("running.mp4");
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        Host.idle(500);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Scrolling six row heights moves the running download's row off screen, so its holder
        // serves another file.
        int height = list.getChildAt(0).getHeight();
        for (int i = 0; i < 6; i++) {
            list.scrollBy(0, height);
        }
        // During 1.5 s of progress no visible row may show a "so far/total" size, so progress must
        // not leak into a reused holder.
        Host.waitFor(1500);
        for (String name : names(activity, R.id.recycler_view)) {
            assertFalse(name, text(row(activity, name), R.id.tv_video_size).contains("/"));
        }
        for (int i = 0; i < 6; i++) {
            list.scrollBy(0, -height);
        }
        // Drains the started-activity queue so the check below sees only what the tap starts.
        while (shadowOf(Host.app()).getNextStartedActivity() != null) { }
        // Tapping a running download's content area must start no player, not even for the file
        // its holder showed before.
        row(activity, "running.mp4").findViewById(R.id.rl_video_content).performClick();
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
    }

    // ---- the user's side

    /** Opens the row's "more" popup and taps the item. */
    static void choose(View row, String item) {
        // The first idle lets the popup open before the item is tapped; the second lets the chosen
        // action run.
        row.findViewById(R.id.ll_video_more_layout).performClick();
        Host.idle(100);
        Host.tapInPopup(item);
        Host.idle(300);
    }

    /** A file already downloaded, made older by the given minutes. */
    File put(String name, int minutesOld) throws Exception {
        File file = new File(dir, name);
        // Files.copy without a replace option fails if the file exists, so each name can be put
        // only once per test.
        Files.copy(SOURCE.toPath(), file.toPath());
        file.setLastModified(System.currentTimeMillis() - minutesOld * 60000L);
        return file;
    }

    /** Starts a download from the stand-in as the browser does (WebActivity.startFileDownload). */
    FileInfo download(String name) {
        String path = dir + File.separator + name;
        BaseDownloadTask task = FileDownloader.getImpl().create(CLIP).setPath(path);
        FileInfo info = new FileInfo(task, name, CLIP, 0, path);
        // The listener does nothing; tests read progress from the task and status from the
        // FileInfo.
        task.setListener(new FileDownloadListener() {
            @Override protected void pending(BaseDownloadTask t, int soFar, int total) { }
            @Override protected void progress(BaseDownloadTask t, int soFar, int total) { }
            @Override protected void completed(BaseDownloadTask t) { }
            @Override protected void paused(BaseDownloadTask t, int soFar, int total) { }
            @Override protected void error(BaseDownloadTask t, Throwable e) { }
            @Override protected void warn(BaseDownloadTask t) { }
        });
        task.start();
        // Preparing notification, store record and the list entry at index 0 follow the browser's
        // order, so the newest download lists first.
        NotificationHelper.getInstance().showPreparingNotification(task.getId(), info);
        new DownloadDao().addTask(info);
        MyApplication.downloadInfos.add(0, info);
        return info;
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Both the active network and the per-type entry are set, so a lookup by either route sees
        // this type connected.
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
    }

    static View row(MyVideoActivity activity, String name) {
        return row(activity, R.id.recycler_view, name);
    }

    /**
     * Only attached children are searched, so the row must be on screen; otherwise the error lists
     * the names that are.
     */
    static View row(MyVideoActivity activity, int listId, String name) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_video_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + names(activity, listId));
    }

    /**
     * Names come in the children's on-screen order, which the tests compare against expected
     * lists.
     */
    static List<String> names(MyVideoActivity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_video_name));
        }
        return names;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String text(Notification notification) {
        // A missing notification reads as "", so waitUntil can poll before one is posted.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Reads the first posted notification, or "" when none is posted.
     */
    static String notificationText() {
        List<Notification> all = notifications().getAllNotifications();
        return all.isEmpty() ? "" : text(all.get(0));
    }

    /**
     * A functional interface whose check may throw, so lambdas can call code that declares
     * exceptions.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Checks every 100 ms through Host.waitFor and fails with "timed out" once 15 seconds pass
     * without success.
     */
    static void waitUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Host.waitFor(100);
        }
    }
}
