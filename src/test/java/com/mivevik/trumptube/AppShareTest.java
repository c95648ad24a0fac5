/*
 * Tests the app's share screens when the Facebook SDK's web page cannot load.
 * facebookPageCannotLoad finds the WebView the SDK placed in a shown dialog and reports a
 * host-lookup error to its WebViewClient. It then hands the SDK activity's result back to the app
 * screen and returns the URL the SDK tried to load, so callers can check what was shared. Each
 * test then checks that the app screen finished and which toast or broadcast followed.
 */
package com.mivevik.trumptube;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.facebook.FacebookActivity;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.share.ShareFacebookActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the share screens through the Facebook SDK, whose pages no server answers here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class AppShareTest {

    /** The SDK's screen that the app opened cannot load its page (returned); Android hands its result back to the app's screen. */
    static String facebookPageCannotLoad(Activity screen) {
        // The app must have started FacebookActivity for a result; any other screen fails here.
        Activity facebook = Host.startedForResult(screen);
        assertEquals(FacebookActivity.class, facebook.getClass());
        Host.idle(100);
        WebView page = null;
        // Keeps the first WebView found across all shown dialogs; if none holds one, page stays
        // null and the next call throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            page = page != null ? page : webView(dialog.getWindow().getDecorView());
        }
        // Calls the client's error callback directly, as a failed DNS lookup would, with the
        // page's last URL as the failing one.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", shadowOf(page).getLastLoadedUrl());
        Host.idle(100);
        assertTrue(facebook.isFinishing());
        // The result is returned only after the SDK screen has finished; the idle after it lets
        // the app screen handle that result before the caller checks it.
        Host.returnResult(facebook, screen);
        Host.idle(100);
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * Depth-first search of the view tree that returns the first WebView in child order, or null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void shareDialogFailureReachesTheBrowserScreen_missingMessengerIsToldToTheUser() {
        Host.allowPermissions();
        Host.startWeb();
        WebActivity web = Host.start(WebActivity.class, new Intent());

        ShareFacebookActivity share = Host.start(ShareFacebookActivity.class, new Intent().putExtra("type", "native"));
        String page = facebookPageCannotLoad(share);
        // The SDK page's URL carries the shared link, URL-encoded, as its link parameter.
        assertTrue(page, page.contains("link=" + Uri.encode("http://www.appsite.example?lang=en&f=fs")));
        assertTrue(share.isFinishing());
        // The failure must reach other screens as a SHARE_ERROR broadcast and show pop_share_title
        // as a toast.
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream().anyMatch(i -> "SHARE_ERROR".equals(i.getAction())));
        assertEquals(web.getString(R.string.pop_share_title), ShadowToast.getTextOfLatestToast());

        // With no Messenger app installed in this test, the Messenger type finishes at once with
        // the unavailable toast.
        ShareFacebookActivity messenger = Host.start(ShareFacebookActivity.class,
                new Intent().putExtra("type", "FacebookMessenger"));
        assertTrue(messenger.isFinishing());
        assertEquals(web.getString(R.string.facebook_messenger_client_inavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookPostWhoseSignInPageCannotLoadTellsTheUserItFailed() {
        // The app's own FacebookActivity is fully qualified because the SDK class with the same
        // simple name is imported.
        com.mivevik.trumptube.share.FacebookActivity post = Host.start(com.mivevik.trumptube.share.FacebookActivity.class,
                new Intent().putExtra("content", "http://media.example/clips/sample.mp4").putExtra("title", "Sample"));
        facebookPageCannotLoad(post);
        assertTrue(post.isFinishing());
        assertEquals(post.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }
}
