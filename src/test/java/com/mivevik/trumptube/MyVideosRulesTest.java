package com.mivevik.trumptube;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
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

    File dir;

    @Before
    public void setUp() throws Exception {
        Host.allowPermissions();
        Host.deviceStorage();
        MyApplication.downloadInfos.clear();
        dir = new File(AppUtils.getDownloadDir(Host.app()));
        put("notes", 1);
        put("song.m4a", 2);
    }

    void put(String name, int minutesAgo) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2000]);
        }
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
    }

    @Test
    public void nameWithoutExtensionShowsNoKind_audioPlaysAsVideo_renameKeepsAnAudioExtension() throws Exception {
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        Host.idle(500);
        assertEquals(asList("notes", "song.m4a"), names(activity, R.id.recycler_view));
        assertEquals("", text(row(activity, "notes"), R.id.tv_video_kind));

        choose(row(activity, "song.m4a"), "Play");
        assertEquals("video/*", shadowOf(Host.app()).getNextStartedActivity().getType());

        choose(row(activity, "song.m4a"), "Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.videoName)).setText("tune.mp3");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertTrue(new File(dir, "tune.mp3").exists());
        assertEquals(asList("notes", "tune.mp3"), names(activity, R.id.recycler_view));
    }

    @Test
    public void withoutAPlayerPlayFailsWithAToast_deletingAVanishedFileFailsAndKeepsTheRow() throws Exception {
        MyVideoActivity activity = Host.start(MyVideoActivity.class, new Intent());
        Host.idle(500);
        shadowOf(Host.app()).checkActivities(true);
        choose(row(activity, "song.m4a"), "Play");
        assertEquals(activity.getString(R.string.play_fail), ShadowToast.getTextOfLatestToast());

        new File(dir, "song.m4a").delete();
        choose(row(activity, "song.m4a"), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertEquals(activity.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("notes", "song.m4a"), names(activity, R.id.recycler_view));
    }
}
