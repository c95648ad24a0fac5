/*
 * Walks browser history from recording to clearing. BrowserPage opens WebActivity with a shadowed
 * WebView, load simulates a page with a URL and title, and iconArrives fires the chrome client's
 * onReceivedIcon, which records the entry. The test then opens WebHistoryActivity and reopens one
 * entry by clicking its row. It shares and deletes another through the row's popup menu and
 * finally clears everything through the toolbar action, checking both the shown list and the DAO
 * after each step.
 */
package com.mivevik.trumptube;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import com.mivevik.trumptube.host.Host;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.mivevik.trumptube.BrowserPage.load;
import static com.mivevik.trumptube.BrowserPage.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History (issue 4, job 2): a page is recorded once when its icon arrives, listed by date, reopened, deleted, shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi", shadows = BrowserPage.ShadowPageWebView.class)
public class BrowserHistoryTest {

    /**
     * A blank 16 by 16 bitmap is enough; only the callback matters, not the image.
     */
    private static void iconArrives(WebActivity web) {
        page(web).getWebChromeClient().onReceivedIcon(BrowserPage.webView(web), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
    }

    /** The shown history row with this title. */
    private static View row(WebHistoryActivity history, String title) {
        // Only rows currently laid out are children, so a title out of view is not found and the
        // search fails listing the shown texts.
        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.lvExp);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.lblListItem);
            if (label != null && title.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + Host.texts(history));
    }

    private static void pick(String item) {
        // The row's popup shows a ListView of menu strings; the item is matched by equality and
        // clicked at its position.
        ListView menu = (ListView) BrowserPage.popup().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (item.equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
                Host.idle(100);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    @Test
    public void pageRecordedOnceWhenIconArrives_listedByDate_reopened_deletedSharedCleared() throws Exception {
        WebActivity web = BrowserPage.open(new Intent().putExtra("search_word", "http://media.example/index.html"));
        load(web, "http://media.example/index.html", "Sample clip");
        // The icon arrives twice for the same page, yet the history must list its title only once.
        iconArrives(web);
        iconArrives(web);
        load(web, "http://www.example.com/next", "Next page");
        iconArrives(web);
        // Waits so both entries are stored before history opens; the history screen gets its own
        // wait to fill its list.
        Host.waitFor(500);

        WebHistoryActivity history = Host.start(WebHistoryActivity.class, new Intent());
        Host.waitFor(500);
        List<String> texts = Host.texts(history);
        // Groups are headed by the date in yyyy/MM/dd form, and both entries fall under today.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertTrue(texts.toString(), texts.contains(today));
        // The list shows the first page's title once and the second page's URL, which the later
        // lookup by title Next page also relies on.
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Sample clip"));
        assertTrue(texts.toString(), texts.contains("http://www.example.com/next"));

        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.lvExp);
        View clip = row(history, "Sample clip");
        // Clicking a child row reopens its URL in a new WebActivity.
        list.performItemClick(clip, list.getPositionForView(clip), 0);
        WebActivity reopened = (WebActivity) Host.startedActivity();
        assertEquals("http://media.example/index.html", page(reopened).getLastLoadedUrl());

        row(history, "Next page").findViewById(R.id.expand_more).performClick();
        pick("Share");
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the title, the URL and an app signature on separate lines.
        assertEquals("Next page\nhttp://www.example.com/next\nShared from TrumpTube: http://www.videoapp.example/",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        row(history, "Next page").findViewById(R.id.expand_more).performClick();
        pick("Delete");
        Host.idle(300);
        assertFalse(Host.texts(history).contains("Next page"));
        // Deleting one row leaves only the other entry under today in the DAO.
        assertEquals(1, MyApplication.getHistoryDao().getHistoryByDate(today).size());

        // Clear-all asks for confirmation; its positive button empties the list and removes every
        // date from the DAO.
        shadowOf(history).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertFalse(Host.texts(history).contains("Sample clip"));
        assertTrue(MyApplication.getHistoryDao().getHistoryDates().isEmpty());
    }
}
