/*
 * Exercises the settings, about and terms screens by reaching them the way a user would.
 * openSettings grants permissions, starts the web side, opens MainActivity and taps the settings
 * drawer item, and each test continues from the screen it returns. Results are read back through
 * AppUtils, so a click counts only if its value was stored. chooseFolder drives FilePickerActivity
 * as a result-returning child and hands its result back to settings. The last test also makes a
 * real HTTP request to the terms page.
 */
package com.mivevik.trumptube;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.utils.AppUtils;
import com.nononsenseapps.filepicker.FilePickerActivity;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the settings screen, opened from the main screen's drawer, and the about and terms screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class AppSettingsTest {

    /**
     * Returns whatever activity the tap started; callers cast it, so a wrong item fails with
     * ClassCastException.
     */
    static Activity openFromDrawer(Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_left)).getMenu().performIdentifierAction(item, 0);
        return Host.startedActivity();
    }

    static SettingActivity openSettings() {
        Host.allowPermissions();
        Host.startWeb();
        MainActivity main = Host.start(MainActivity.class, new Intent());
        return (SettingActivity) openFromDrawer(main, R.id.nav_settings);
    }

    @Test
    public void switchesAndCheckboxStoreTheirSettings_wifiOnlyIsSent() {
        SettingActivity settings = openSettings();
        // The starting values are read first so the test holds whatever the defaults are: each
        // click must invert its own setting.
        boolean wifiOnly = AppUtils.isOnlyWifiDownload(settings);
        boolean notify = AppUtils.isDownloadNotifyEnabled(settings);
        boolean rename = AppUtils.isLanguageChanged(settings);
        settings.findViewById(R.id.scWifi).performClick();
        settings.findViewById(R.id.scShowNotify).performClick();
        settings.findViewById(R.id.cb_changename).performClick();
        assertEquals(!wifiOnly, AppUtils.isOnlyWifiDownload(settings));
        assertEquals(!notify, AppUtils.isDownloadNotifyEnabled(settings));
        assertEquals(!rename, AppUtils.isLanguageChanged(settings));
        // Toggling wifi-only also broadcasts SETTING_WIFT_CHANGED, and the action is matched
        // exactly as spelled.
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream()
                .anyMatch(i -> "SETTING_WIFT_CHANGED".equals(i.getAction())));

        // A fresh SettingActivity must show the stored values, which shows the switches read
        // settings on start.
        SettingActivity again = Host.start(SettingActivity.class, new Intent());
        assertEquals(!wifiOnly, ((SwitchCompat) again.findViewById(R.id.scWifi)).isChecked());
        assertEquals(!notify, ((SwitchCompat) again.findViewById(R.id.scShowNotify)).isChecked());
    }

    /** In Settings the user opens the file picker, opens the named folder in it and takes it; it becomes the download folder. */
    static File chooseFolder(SettingActivity settings, String name) throws InterruptedException {
        // The picker opens at the current download folder, whose path must appear among its texts.
        // Tapping name enters that folder and OK takes it, so the result is current joined with
        // name, and a following call starts from that folder.
        String current = AppUtils.getDownloadDir(settings);
        settings.findViewById(R.id.tv_downpath).performClick();
        Activity picker = Host.startedForResult(settings);
        assertEquals(FilePickerActivity.class, picker.getClass());
        // The waits let the picker list its folder before its texts are read or tapped.
        Host.waitFor(300);
        assertTrue(Host.texts(picker).toString(), Host.texts(picker).contains(current));
        Host.tapText(picker, name);
        Host.waitFor(300);
        Host.tapText(picker, picker.getString(android.R.string.ok));
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to settings, which then stores the new folder.
        Host.returnResult(picker, settings);
        return new File(current, name);
    }

    @Test
    public void foldersChosenInTheFilePickerBecomeTheDownloadFolder() throws Exception {
        SettingActivity settings = openSettings();
        // Both levels exist, so the first pass picks Movies under the download folder. The second
        // pass, starting inside Movies, picks Clips, so the folder goes from download/Movies to
        // download/Movies/Clips.
        new File(AppUtils.getDownloadDir(settings), "Movies/Clips").mkdirs();
        for (String name : new String[] {"Movies", "Clips"}) {
            File chosen = chooseFolder(settings, name);
            assertTrue(Host.texts(settings).contains(settings.getString(R.string.current, chosen.getPath())));
            assertEquals(chosen.getPath(), AppUtils.getDownloadDir(settings));
            // Each chosen path must also be among all paths kept by MyApplication.settings.
            assertTrue(MyApplication.settings.getAllPaths().contains(chosen.getPath()));
        }
    }

    @Test
    public void languageChosenIsStoredSwitchesLocaleAndReopensMain() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the language at list position 1, which the test expects to be es.
        dialog.getListView().performItemClick(null, 1, 1);
        Host.idle(100);
        assertEquals("es", AppUtils.getLanguage(settings));
        assertEquals("es", settings.getResources().getConfiguration().locale.getLanguage());
        // Choosing a language switches the resource locale and starts the main screen again.
        assertEquals(MainActivity.class, Host.startedActivity().getClass());
    }

    @Test
    public void aboutShowsVersionAndOpensTermsPage() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_about).performClick();
        AboutActivity about = (AboutActivity) Host.startedActivity();
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The shown version string is formatted with the installed versionName.
        assertTrue(Host.texts(about).toString(), Host.texts(about).contains(about.getString(R.string.version, versionName)));

        about.findViewById(R.id.tv_privacy_terms).performClick();
        PrivacytermsActivity terms = (PrivacytermsActivity) Host.startedActivity();
        String url = shadowOf((WebView) terms.findViewById(R.id.privacyterms_wv)).getLastLoadedUrl();
        assertEquals("http://www.app-pages.example/static/trumptube/terms.html", url);
        // Opens a real HttpURLConnection to the loaded URL, and the test fails unless it answers
        // 200.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }
}
