/*
 * Robolectric tests that drive MyVideoActivity over real files written into the app's download
 * folder. They check how a finished row without an extension is shown, which type Play sends, how
 * rename and delete behave, and which toast reports each failure. setUp clears
 * MyApplication.downloadInfos so the rows are only the folder's files, then writes two files of
 * staggered age. Each test starts the activity, idles so its lists load, and acts through the row
 * helpers shared from MyVideosTest. The Downloads list orders rows by those ages, newest first.
 */
package com.mivevik.trumptube;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.utils.AppUtils;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.mivevik.trumptube.MyVideosTest.choose;
import static com.mivevik.trumptube.MyVideosTest.names;
import static com.mivevik.trumptube.MyVideosTest.row;
import static com.mivevik.trumptube.MyVideosTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the Downloads tab's finished rows: names without an extension, the played type, renaming, and the failures a user is told of. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class MyVideosRulesTest {

    /**
     * The download folder as a File, set in setUp; put and the existence checks resolve names
     * against it.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        Host.allowPermissions();
        Host.deviceStorage();
        // Clearing the shared list keeps downloads left by other tests out of the rows, so the
        // list holds only the files written here.
        MyApplication.downloadInfos.clear();
        dir = new File(AppUtils.getDownloadDir(Host.app()));
        // "notes" is one minute old and "song.m4a" two, so the Downloads list shows notes first,
        // then song.m4a.
        put("notes", 1);
        put("song.m4a", 2);
    }

    /**
     * Writes 2000 zero bytes under the given name, then moves its modified time back so tests
     * control the list order.
     */
    void put(String name, int minutesAgo) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2000]);
        }
        // The long literal keeps the product from overflowing int: 2 minutes gives 120000 ms
        // earlier than now.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
    }

    @Test
    public void nameWithoutExtensionShowsNoKind_audioPlaysAsVideo_renameKeepsAnAudioExtension() throws Exception {
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        // The idle gives the activity time to read the folder and fill the list before rows are
        // looked up.
        Host.idle(500);
        assertEquals(asList("notes", "song.m4a"), names(activity, R.id.recycler_view));
        // A name without an extension gets an empty kind label rather than a guessed one.
        assertEquals("", text(row(activity, "notes"), R.id.tv_video_kind));

        choose(row(activity, "song.m4a"), "Play");
        assertEquals("video/*", shadowOf(Host.app()).getNextStartedActivity().getType());

        // Renaming to another audio extension keeps the row in its place, now under the new name.
        choose(row(activity, "song.m4a"), "Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.videoName)).setText("tune.mp3");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertTrue(new File(dir, "tune.mp3").exists());
        assertEquals(asList("notes", "tune.mp3"), names(activity, R.id.recycler_view));

        // Playing "notes" also puts it in the Playlist tab, where its kind label stays empty as
        // well.
        choose(row(activity, "notes"), "Play");
        Host.tapText(activity, activity.getString(R.string.myvideo_activity_fragment_title_playlist));
        Host.idle(500);
        assertEquals("", text(row(activity, R.id.rv_playlist, "notes"), R.id.tv_video_kind));
    }

    @Test
    public void renameOntoAnotherFileFailsAndKeepsBoth_okOnTheUnchangedNameKeepsIt() throws Exception {
        // Three minutes old, so clip.mp4 lists after the two files from setUp.
        put("clip.mp4", 3);
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        Host.idle(500);
        // Renaming onto an existing name fails with the change_failed toast instead of replacing
        // song.m4a.
        rename(row(activity, "clip.mp4"), "song.m4a");
        assertEquals(activity.getString(R.string.change_failed), ShadowToast.getTextOfLatestToast());
        // Pressing OK on the unchanged name keeps the row, and all three rows keep their order.
        rename(row(activity, "notes"), "notes");
        assertEquals(asList("notes", "song.m4a", "clip.mp4"), names(activity, R.id.recycler_view));

        // The Video tab's rv_video lists notes and clip.mp4 but not song.m4a; the same two renames
        // there leave both files on disk.
        Host.tapText(activity, activity.getString(R.string.myvideo_activity_fragment_title_video));
        Host.idle(500);
        rename(row(activity, R.id.rv_video, "notes"), "clip.mp4");
        rename(row(activity, R.id.rv_video, "notes"), "notes");
        assertEquals(asList("notes", "clip.mp4"), names(activity, R.id.rv_video));
        assertTrue(new File(dir, "notes").exists());
        assertTrue(new File(dir, "clip.mp4").exists());
    }

    /**
     * Types the name into the dialog's field and presses OK; the 300 ms idle lets the rename and
     * the list refresh finish before the caller asserts.
     */
    static void rename(View row, String name) {
        choose(row, "Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.videoName)).setText(name);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
    }

    @Test
    public void withoutAPlayerPlayFailsWithAToast_deletingAVanishedFileFailsAndKeepsTheRow() throws Exception {
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        Host.idle(500);
        // With activity checking on, Robolectric fails startActivity when nothing resolves the
        // intent, so Play finds no player.
        shadowOf(Host.app()).checkActivities(true);
        choose(row(activity, "song.m4a"), "Play");
        assertEquals(activity.getString(R.string.play_fail), ShadowToast.getTextOfLatestToast());

        // The file is removed behind the list's back, so the confirmed Delete fails with
        // delete_fail and the row stays.
        new File(dir, "song.m4a").delete();
        choose(row(activity, "song.m4a"), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertEquals(activity.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("notes", "song.m4a"), names(activity, R.id.recycler_view));
    }
}
