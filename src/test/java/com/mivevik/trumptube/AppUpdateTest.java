/*
 * Checks self-update from four directions: the manual check in the drawer, the check MainActivity
 * runs on start, the notice on the next start, and UpdateAPKService. Downloads finish later, so
 * waitUntil polls a condition instead of idling once. device() must run before each start; it
 * resets FileDownloader's static binding and database so each start behaves like a new process.
 * Every APK served here is unsigned, and the app refuses it: no install starts, the file is gone
 * afterwards, and the finished flag returns to 0.
 */
package com.mivevik.trumptube;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.StorageUtils;
import com.mivevik.trumptube.utils.UpdateAPKService;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import webstandin.WebStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: self-update, from the drawer and from the daily check on start, UpdateManager's notice, UpdateAPKService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class AppUpdateTest {

    /**
     * Polls up to 150 times with 100 ms waits, about 15 seconds, then asserts once more so that a
     * timeout fails on the condition.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Host.waitFor(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * As on a device (Host.deviceStorage), with free space; and FileDownloader's service and database are those of
     * this run, as in a new process (the library keeps them in static fields across tests).
     */
    private static void device() throws Exception {
        Host.deviceStorage();
        // Registers 100000 total, free and available blocks on external storage so that a
        // free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        FileDownloader.getImpl().unBindService();
        // Nulls the library's private database field by reflection so that data from an earlier
        // test is not reused.
        Field database = CustomComponentHolder.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(CustomComponentHolder.getImpl(), null);
    }

    private static MainActivity startMain() throws Exception {
        device();
        Host.allowPermissions();
        Host.startWeb();
        return Host.start(MainActivity.class, new Intent());
    }

    private static void tapUpdate(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_left)).getMenu().performIdentifierAction(R.id.nav_update, 0);
        Host.idle(100);
    }

    private static File downloadedApk() {
        // The downloaded APK is expected in an apk folder under the download dir.
        return new File(AppUtils.getDownloadDir(Host.app()), "apk/TrumpTube_YoutubeDownload.apk");
    }

    /** The user confirms the update dialog; returns the install the app then starts, or null. */
    private static Intent confirmUpdate() {
        // Clicks confirm in the latest dialog's own layout. The returned Intent is the next
        // recorded activity start, or null when the app started none.
        ShadowDialog.getLatestDialog().getWindow()
                .findViewById(R.id.dialog_select_confirm).performClick();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void manualCheck_upToDateWithoutServerVersion_newerOneIsDownloadedAndUnsignedApkRefused() throws Exception {
        MainActivity main = startMain();
        tapUpdate(main);
        // Before any server version is set, the check only shows the already toast.
        assertEquals(main.getString(R.string.already), ShadowToast.getTextOfLatestToast());

        // After setVersionCode the next check offers an update, so confirming starts a download
        // rather than an install.
        AppUtils.setVersionCode(main, "30");
        tapUpdate(main);
        assertNull(confirmUpdate());
        // The finished flag becomes 1 once the download is done. The request must have been made,
        // yet no install starts and the file is gone because it was refused.
        waitUntil(() -> AppUtils.getNewApkDownloadFinish(main) == 1);
        assertTrue(WebStandIn.requests().contains("GET http://download.appvendor.example/OfficialPage.apk"));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(downloadedApk().exists());

        // the refused update is gone: the next start's notice finds nothing to install and forgets it
        MainActivity next = startMain();
        // On the next start, the notice's positive button finds no file, so the flag is reset to
        // 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(0, AppUtils.getNewApkDownloadFinish(next));
    }

    @Test
    public void dailyCheckOnStartDownloads_noticeOffersInstall_unsignedApkIsRefusedAndDeleted() throws Exception {
        // The version is set before start, so MainActivity's own check downloads the APK without
        // any tap.
        AppUtils.setVersionCode(Host.app(), "30");
        startMain();
        waitUntil(() -> downloadedApk().isFile() && AppUtils.getNewApkDownloadFinish(Host.app()) == 1);

        MainActivity next = startMain();
        // On the next start, the finished download leads to the notice dialog titled
        // notice_update_title.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(next.getString(R.string.notice_update_title), shadowOf(notice).getTitle().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(downloadedApk().exists());
        assertEquals(0, AppUtils.getNewApkDownloadFinish(next));
    }

    @Test
    public void updateServiceDownloadsTheApkItIsGiven_unsignedApkIsRefusedAndDeleted() throws Exception {
        device();
        Host.startWeb();
        Host.app().startService(new Intent(Host.app(), UpdateAPKService.class)
                .putExtra("url", "http://download.example/TrumpTube_OfficialPage.apk"));
        // Runs the started services under Robolectric; get(0) is the UpdateAPKService this test
        // just started.
        Service service = Host.runStartedServices().get(0);
        // The service stops itself once the download has ended, which is what the test waits for.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(WebStandIn.requests().contains("GET http://download.example/TrumpTube_OfficialPage.apk"));
        // The file would sit in the cache directory under the URL's file name; it must not exist,
        // since the unsigned APK is deleted.
        assertFalse(new File(StorageUtils.getCacheDirectory(Host.app()), "TrumpTube_OfficialPage.apk").exists());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
