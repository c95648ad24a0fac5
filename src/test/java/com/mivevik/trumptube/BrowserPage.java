/*
 * Drives WebActivity's WebView under Robolectric, where nothing really loads. A shadow records the
 * scripts and counts the loads the activity asks for, and holds a title the tests set. Static
 * helpers open the activity, replay a page commit through the WebView's own clients, set the
 * network the device sees, and read the last popup. Tests call open first; every later helper
 * reads state through page(activity), whose shadow is the one object they all share.
 */
package com.mivevik.trumptube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import com.mivevik.trumptube.host.Host;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The page's part for WebActivity's WebView, which loads nothing under Robolectric: the page asked for commits,
 * is titled and finishes, through the WebView's own clients. Its shadow keeps Android's getUrl/getTitle: a
 * "javascript:" URL runs in the page and leaves the page's URL, and the title is the page's.
 */
public final class BrowserPage {
    private BrowserPage() { }

    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        String title;
        String script;
        int loads;

        @Implementation
        protected void loadUrl(String url) {
            // Scripts are not passed to super, so getLastLoadedUrl and the history keep the page's
            // address. Only the newest script is kept, since each one overwrites the field.
            if (url.startsWith("javascript:")) {
                script = url;
            } else {
                // Counts only real page loads; a test uses this to check that a shared text loads
                // exactly once.
                loads++;
                super.loadUrl(url);
            }
        }

        @Implementation
        protected String getTitle() {
            // Stays null until load sets it, so the activity sees no title before a page commits.
            return title;
        }
    }

    public static WebActivity open(Intent intent) {
        Host.allowPermissions();
        Host.startWeb();
        // The activity starts only after both Host setup calls, so whatever they prepare is in
        // place when it is created.
        return Host.start(WebActivity.class, intent);
    }

    public static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.web);
    }

    public static ShadowPageWebView page(Activity activity) {
        // The cast works only in test classes that list ShadowPageWebView in their @Config
        // shadows.
        return (ShadowPageWebView) Shadow.extract(webView(activity));
    }

    /** The page at url commits with this title, and finishes. */
    public static void load(Activity activity, String url, String title) throws InterruptedException {
        WebView web = webView(activity);
        ShadowPageWebView page = page(activity);
        // The history entry is pushed before the callbacks, so a client that calls getUrl during
        // them gets url. The callbacks keep a real WebView's order: started, title, finished.
        page.pushEntryToHistory(url);
        page.title = title;
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebChromeClient().onReceivedTitle(web, title);
        page.getWebViewClient().onPageFinished(web, url);
        Host.waitFor(300);
    }

    /** The network the device is on: a ConnectivityManager.TYPE_* (wifi or mobile), or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are set on every call, so a network chosen earlier does not stay connected.
        // For example, TYPE_WIFI gives mobile DISCONNECTED and wifi CONNECTED.
        for (int t : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean on = t == type;
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        // A negative type leaves no active network; any other type reuses the info set just above.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : cm.getNetworkInfo(type));
    }

    public static PopupWindow popup() {
        return shadowOf(Host.app()).getLatestPopupWindow();
    }

    /** The texts of the popup window shown last, or null when none shows. */
    public static List<String> popupTexts() {
        PopupWindow popup = popup();
        // A popup that was dismissed counts as none, so texts from an earlier popup are never
        // returned.
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        return Host.texts(popup.getContentView());
    }
}
