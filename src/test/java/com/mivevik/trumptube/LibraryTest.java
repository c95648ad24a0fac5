/*
 * Covers the My videos screens on files written straight into the download folders: the Music,
 * Video and Playlist tabs of MyVideoActivity, the folder view in MyVideo2Activity, and
 * PlayerActivity. put writes 2000 zero bytes and backdates the modification time, so newest-first
 * order can be asserted. names and row read only the attached rows of a RecyclerView through their
 * tv_video_name text; tap clicks a widget in a row and idles; openTab launches MyVideoActivity and
 * switches to a tab. These helpers are static and are reused by LibraryRulesTest.
 */
package com.mivevik.trumptube;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import com.mivevik.trumptube.dialog.InstallPromptDialog;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.utils.AppUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "My videos" screens on files that downloads left in the download folders: Music, Video, Playlist, folder view, player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class LibraryTest {
    private File dir;

    @Before
    public void setUp() {
        Host.allowPermissions();
        Host.deviceStorage();
        dir = new File(AppUtils.getDownloadDir(Host.app()));
    }

    /** A downloaded file of 2000 bytes, finished the given minutes ago. */
    static File put(File folder, String name, int minutesAgo) throws Exception {
        // Creates missing parent folders, so a path such as a temp subfolder can be filled
        // directly.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2000]);
        }
        // The long multiplier keeps the product in long; 30 minutes back is 1,800,000 ms before
        // now.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return file;
    }

    static List<String> names(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_video_name)).getText().toString());
        }
        return names;
    }

    static View row(Activity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match is exact, so folder-view rows, shown without extension, must be asked for
            // without it.
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_video_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // The failure lists the names that are shown, to make a mismatch easy to read.
        throw new AssertionError(name + " not in " + names(activity, listId));
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        Host.idle(300);
    }

    static MyVideoActivity openTab(int title) {
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent(Host.app(), MyVideoActivity.class));
        Host.tapText(activity, activity.getString(title));
        // The idle lets the tab's fragment scan the folders and lay out its list.
        Host.idle(500);
        return activity;
    }

    @Test
    public void musicAndVideoTabsListTheirFilesNewestFirstAndFollowTheOtherTabs() throws Exception {
        put(dir, "old clip.mp4", 30);
        put(dir, "song.m4a", 20);
        put(dir, "new clip.mp4", 10);
        // A file with no extension is placed in the Video tab, not Music.
        put(dir, "notes", 5);
        MyVideoActivity activity = openTab(R.string.myvideo_activity_fragment_title_music);
        assertEquals(asList("song.m4a"), names(activity, R.id.rv_container));
        Host.tapText(activity, activity.getString(R.string.myvideo_activity_fragment_title_video));
        Host.idle(500);
        // Newest first by modification time: 5, 10 and 30 minutes ago.
        assertEquals(asList("notes", "new clip.mp4", "old clip.mp4"), names(activity, R.id.rv_video));

        // what the Downloads tab sends when a download finishes, a file is renamed and a file is deleted
        Host.app().sendBroadcast(new Intent("COMBINE_FINISH").putExtra("fileName", "fresh.mp4")
                .putExtra("fileFullPath", new File(dir, "fresh.mp4").getPath()).putExtra("fileSize", 2000L));
        // The rename broadcast replaces the old row with the new name in place of a rescan.
        Host.app().sendBroadcast(new Intent("DOWNLOAD_FRAGMENT_CHANGENAME")
                .putExtra("fileInfoOldPathAndName", new File(dir, "old clip.mp4").getPath())
                .putExtra("fileInfoNewFullPathAndName", new File(dir, "renamed.mp4").getPath())
                .putExtra("fileInfoNewName", "renamed.mp4"));
        Host.app().sendBroadcast(new Intent("DOWNLOAD_FRAGMENT_DELETE").putExtra("fileFullPath", new File(dir, "new clip.mp4").getPath()));
        // Hiding song.m4a leaves the Music list with no files.
        Host.app().sendBroadcast(new Intent("DOWNLOAD_FRAGMENT_HIDE").putExtra("fileFullPath", new File(dir, "song.m4a").getPath()));
        Host.idle(500);
        assertEquals(asList("fresh.mp4", "notes", "renamed.mp4"), names(activity, R.id.rv_video));
        // With song.m4a hidden, the tv_hint view becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_hint).getVisibility());
    }

    @Test
    public void playlistTabListsPlayedFilesNewestFirst_playsRemovesAndShares() throws Exception {
        put(dir, "a.mp4", 20);
        put(dir, "b.mp4", 10);
        MyVideoActivity activity = openTab(R.string.myvideo_activity_fragment_title_video);
        tap(row(activity, R.id.rv_video, "a.mp4"), R.id.rl_video_content);
        // Playing each file adds it to the playlist; b is played last.
        tap(row(activity, R.id.rv_video, "b.mp4"), R.id.rl_video_content);
        Host.tapText(activity, activity.getString(R.string.myvideo_activity_fragment_title_playlist));
        Host.idle(500);
        // The playlist lists the most recently played first.
        assertEquals(asList("b.mp4", "a.mp4"), names(activity, R.id.rv_playlist));

        // Drains the two play intents queued by the taps above, so the next read gets the intent
        // started from the playlist.
        while (shadowOf(Host.app()).getNextStartedActivity() != null) { }
        tap(row(activity, R.id.rv_playlist, "a.mp4"), R.id.rl_video_content);
        Intent play = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // The play intent carries the file's URI with the video/mp4 type.
        assertTrue(play.getData().toString(), play.getData().toString().endsWith("/a.mp4"));

        tap(row(activity, R.id.rv_playlist, "b.mp4"), R.id.ll_video_more_layout);
        Host.tapInPopup("Share");
        Intent share = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share wraps a send intent in a chooser, and the file rides in its EXTRA_STREAM.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/b.mp4"));

        tap(row(activity, R.id.rv_playlist, "b.mp4"), R.id.ll_video_more_layout);
        Host.tapInPopup("Remove");
        Host.idle(300);
        assertEquals(asList("a.mp4"), names(activity, R.id.rv_playlist));
        tap(row(activity, R.id.rv_playlist, "a.mp4"), R.id.ll_video_more_layout);
        Host.tapInPopup("Remove all");
        Host.idle(300);
        // After Remove all the playlist is empty and its hint is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_playlist_hint).getVisibility());

        // played again after its removal, a file comes back on top
        tap(row(activity, R.id.rv_video, "b.mp4"), R.id.rl_video_content);
        // Playing a removed file again adds it back to the playlist.
        assertEquals(asList("b.mp4"), names(activity, R.id.rv_playlist));
    }

    @Test
    public void folderViewListsTheChosenFoldersVideosAndActsOnThem() throws Exception {
        File other = new File(dir.getParentFile(), "Other");
        MyApplication.getSettings().addPath(other.getPath());
        put(dir, "a.mp4", 20);
        put(other, "b.mp4", 10);
        Intent intent = new Intent(Host.app(), MyVideo2Activity.class);
        MyVideo2Activity activity = Host.start(MyVideo2Activity.class, intent);
        Host.waitFor(500);
        assertEquals(asList("a", "b"), names(activity, R.id.gridView_downloadedlist));
        View b = row(activity, R.id.gridView_downloadedlist, "b");
        // The size line uses AppUtils.formatFileSize on the file's 2000 bytes.
        assertEquals("Size: " + AppUtils.formatFileSize(2000), ((TextView) b.findViewById(R.id.tv_video_size)).getText().toString());
        // A file not yet played shows the new-download badge.
        assertEquals(View.VISIBLE, b.findViewById(R.id.iv_newdownload).getVisibility());

        activity.findViewById(R.id.iv_directory).performClick();
        Host.tapInPopup(other.getPath());
        Host.waitFor(500);
        // Picking Other from the folder popup narrows the list to that folder.
        assertEquals(asList("b"), names(activity, R.id.gridView_downloadedlist));
        activity = Host.start(MyVideo2Activity.class, intent);
        Host.waitFor(500);
        // A new instance opens on Other, so the choice is saved and not kept only in the activity.
        assertEquals(asList("b"), names(activity, R.id.gridView_downloadedlist));

        tap(row(activity, R.id.gridView_downloadedlist, "b"), R.id.iv_video_play);
        Intent play = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().toString().endsWith("/b.mp4"));
        // Playing a file clears its new-download badge.
        assertEquals(View.GONE, row(activity, R.id.gridView_downloadedlist, "b").findViewById(R.id.iv_newdownload).getVisibility());

        tap(row(activity, R.id.gridView_downloadedlist, "b"), R.id.ll_video_more_layout);
        Host.tapInPopup("Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.videoName)).setText("c");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        // The rename keeps the .mp4 extension and the file stays in its folder.
        assertTrue(new File(other, "c.mp4").exists());
        assertEquals(asList("c"), names(activity, R.id.gridView_downloadedlist));

        tap(row(activity, R.id.gridView_downloadedlist, "c"), R.id.ll_video_more_layout);
        Host.tapInPopup("Share");
        Intent share = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        tap(row(activity, R.id.gridView_downloadedlist, "c"), R.id.ll_video_more_layout);
        Host.tapInPopup("Hide in locker");
        // Without the locker app installed, "Hide in locker" shows an install prompt instead of
        // sending the file.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InstallPromptDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Installing the package named by R.string.vlocker_package makes the next "Hide in locker"
        // hand the file over.
        shadowOf(Host.app().getPackageManager()).installPackage(packageInfo(activity.getString(R.string.vlocker_package)));
        tap(row(activity, R.id.gridView_downloadedlist, "c"), R.id.ll_video_more_layout);
        Host.tapInPopup("Hide in locker");
        // The hand-over is wrapped in a chooser; the inner intent carries the locker action and
        // the file's URI.
        Intent locker = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.simpleapp.intent.action.send_video", locker.getAction());
        assertTrue(locker.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/c.mp4"));

        tap(row(activity, R.id.gridView_downloadedlist, "c"), R.id.ll_video_more_layout);
        Host.tapInPopup("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        // Deletion asks for confirmation, then removes the file from disk and its row.
        assertFalse(new File(other, "c.mp4").exists());
        assertEquals(asList(), names(activity, R.id.gridView_downloadedlist));
    }

    static android.content.pm.PackageInfo packageInfo(String name) {
        // Builds the minimal PackageInfo passed to installPackage, naming the package both on it
        // and on its ApplicationInfo.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void playerPlaysTheGivenUrlInItsVideoViewWithTheMediaController() {
        String url = "http://media.example/clips/sample.mp4";
        PlayerActivity activity = Host.start(PlayerActivity.class,
                new Intent(Host.app(), PlayerActivity.class).putExtra("videoUrl", url));
        VideoView video = activity.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(url, shadow.getVideoURIString());
        // The controller is read by reflection because VideoView has no getter for it.
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
        Dialog buffering = ShadowDialog.getLatestDialog();
        // A buffering dialog is shown from launch until the video is prepared.
        assertTrue(buffering.isShowing());
        // Firing the prepared callback by hand, with no MediaPlayer, must start playback and
        // dismiss the buffering dialog.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertFalse(buffering.isShowing());
    }
}
