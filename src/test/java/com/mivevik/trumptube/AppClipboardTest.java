/*
 * Drives the clipboard flow under Robolectric. Each test grants permissions and starts the web
 * side through Host. It then puts a link on the clipboard with copy and checks which WebActivity
 * the app started and what URL its WebView last loaded. The first two tests copy before
 * MainActivity starts, so the main screen finds the link when it opens. The third starts the main
 * screen first and runs its services, then changes the reported process importance: in the
 * foreground the watcher stays quiet, and in the background it posts a notification and an
 * overlay.
 */
package com.mivevik.trumptube;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import com.mivevik.trumptube.host.Host;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: a copied video link opens the video in the browser screen, from the main screen or the watcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class AppClipboardTest {
    /**
     * A watch link on the www host; the main-screen test expects it rewritten, while the watcher
     * test expects it passed on unchanged.
     */
    private static final String LINK = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";

    /**
     * Sets the primary clip as plain text and then idles through Host, so whatever the app does in
     * reaction to the copy has run before the caller checks activities or notifications.
     */
    private static void copy(String text) {
        ((ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
        Host.idle(100);
    }

    /**
     * Reads Robolectric's record of the last URL handed to the WebView with id web, not the result
     * of a real page load.
     */
    private static String loadedUrl(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void copiedYoutubeLinkOpensTheVideoWhenTheMainScreenOpens() {
        // Order matters here: permissions and the web side come first, and the link is copied
        // before MainActivity starts, so it is already on the clipboard when the main screen
        // opens.
        Host.allowPermissions();
        Host.startWeb();
        copy(LINK);
        Host.start(MainActivity.class, new Intent());
        WebActivity web = (WebActivity) Host.startedActivity();
        assertEquals("m.youtube.com/watch?v=dQw4w9WgXcQ", web.getIntent().getStringExtra("search_word"));
        assertEquals("http://m.youtube.com/watch?v=dQw4w9WgXcQ", loadedUrl(web));
    }

    @Test
    public void copiedLinkOfAnotherVideoSiteOpensItWhenTheMainScreenOpens() {
        Host.allowPermissions();
        Host.startWeb();
        // A link from another video site is not rewritten: both the search word and the loaded URL
        // equal the copied text.
        copy("http://vimeo.com/76979871");
        Host.start(MainActivity.class, new Intent());
        WebActivity web = (WebActivity) Host.startedActivity();
        assertEquals("http://vimeo.com/76979871", web.getIntent().getStringExtra("search_word"));
        assertEquals("http://vimeo.com/76979871", loadedUrl(web));
    }

    @Test
    public void watcherInBackgroundShowsNotificationAndOverlay_eachOpensTheVideo() {
        Host.allowPermissions();
        Host.startWeb();
        Host.start(MainActivity.class, new Intent());
        // Running the services that MainActivity started brings up the clipboard watcher; without
        // this step no later copy would be seen.
        Host.runStartedServices();
        // The shadow ActivityManager reports only this one process. The same object is changed
        // later, so setting importance again needs no second setProcesses call.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                Host.app().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        List<ActivityManager.RunningAppProcessInfo> processes = Collections.singletonList(process);
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        copy("https://www.youtube.com/watch?v=Wd3qXk9LmP0");
        // With the process in the foreground, a copied link posts no notification with id 1.
        assertNull(shadowOf(notifications).getNotification(1));

        // Cached importance makes the app count as being in the background, so the next copy
        // produces notification 1 and an overlay window.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        copy(LINK);
        Notification notification = shadowOf(notifications).getNotification(1);
        // The notification text joins the fixed prefix directly to the link, with no space between
        // them.
        assertEquals("Trumptube found:" + LINK, shadowOf(notification).getContentText().toString());
        // Overlays are the views added to the window manager. The one holding contentTv is tapped,
        // and get throws if no such view was added.
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(Host.app().getSystemService(Context.WINDOW_SERVICE))).getViews();
        overlays.stream().filter(v -> v.findViewById(R.id.contentTv) != null).findFirst().get().performClick();
        WebActivity fromOverlay = (WebActivity) Host.startedActivity();
        // The overlay passes the link unchanged under copy_img_click, unlike the main-screen path,
        // which rewrites YouTube links.
        assertEquals(LINK, fromOverlay.getIntent().getStringExtra("copy_img_click"));
        assertEquals(LINK, loadedUrl(fromOverlay));

        // The PendingIntent is not fired; its saved Intent is started directly to check that it
        // leads to the same page.
        Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
        WebActivity web = Host.start(WebActivity.class, fromNotification);
        assertEquals(LINK, loadedUrl(web));

        // a cleared clipboard holds no text: the watcher has nothing to look at, and goes on
        ((ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // Idling after the clear lets the watcher see the empty clip; the test passes as long as
        // nothing throws.
        Host.idle(100);
    }
}
