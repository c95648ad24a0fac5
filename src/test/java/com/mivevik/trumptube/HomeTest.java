/*
 * Drives MainActivity and the screens it starts, checking the bookmark grid, the site catalogue,
 * the popular and categories tabs, the search screen and the absence of ad containers. Every test
 * begins with main(), which grants permissions, starts WebStandIn, clears its request log and
 * launches the main screen, so request checks see only what that test caused. The helpers find an
 * item view by its text (row), read titles from a RecyclerView's attached children (titles), take
 * the next started intent and check its target class (started), and drag a grid tile (drag).
 * Host.idle or Host.waitFor always sits between an action and its assertion, so posted work and
 * web replies have landed first.
 */
package com.mivevik.trumptube;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.mivevik.trumptube.host.Host;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import webstandin.WebStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs (issue 3): bookmark grid, catalogue, popular and categories tabs, search screen, ad rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * Titles the popular list must show for country EN; the popular-tab test and the ad-row test
     * both check against this same list.
     */
    static final List<String> EN_POPULAR = Arrays.asList("Cats Meet a Robot Vacuum", "Top 10 Goals of the Season",
            "Acoustic Session: Summer Rain", "Build a Puzzle Game in One Hour");

    static Activity main() {
        Host.allowPermissions();
        Host.startWeb();
        // Clearing after startWeb but before the launch means the log holds exactly the requests
        // the new main screen and the test's own taps make.
        WebStandIn.clearRequests();
        return Host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    static void tab(Activity main, int title) {
        // The tab is found by its localized title, so this follows the en qualifier in @Config;
        // the 300 ms idle lets the fragment attach and lay out its list before texts are read.
        Host.tapText(main, main.getString(title));
        Host.idle(300);
    }

    /** The list row (a child of a RecyclerView) that shows this text. */
    static View row(Activity activity, String text) {
        View view = Host.find(activity.getWindow().getDecorView(), text);
        assertTrue(text + " not in " + Host.texts(activity), view != null);
        // Climbs from the matched text view until its parent is the RecyclerView, so the result is
        // the whole item view and findViewById on it reaches sibling widgets such as the icon or
        // the delete badge.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static Intent started(Activity activity, Class<?> cls) {
        // getNextStartedActivity hands out queued start intents oldest first and removes each, so
        // calls must follow the order in which the screen started activities.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static List<String> titles(Activity activity, int list, int title) {
        List<String> titles = new ArrayList<>();
        RecyclerView view = (RecyclerView) activity.findViewById(list);
        // Only attached children are read, so rows scrolled out of view are absent and the list is
        // in on-screen order.
        for (int i = 0; i < view.getChildCount(); i++) {
            titles.add(((TextView) view.getChildAt(i).findViewById(title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void bookmarkGridOpensAddsAndDeletesTiles() {
        Activity main = main();
        // Preset tiles plus the Add and More tiles are on the grid before any user action.
        assertTrue(Host.texts(main).containsAll(Arrays.asList("YouTube", "Facebook", "Dailymotion", "Add", "More")));
        Host.tapText(main, "YouTube");
        // A preset tile's address reaches WebActivity under the "search_word" extra.
        assertEquals("http://www.youtube.com/", started(main, WebActivity.class).getStringExtra("search_word"));

        Host.tapText(main, "Add");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's focused EditText is taken only to reach its parent; that parent is expected
        // to hold the title field at index 0 and the address field at index 1.
        ViewGroup fields = (ViewGroup) ((EditText) dialog.getCurrentFocus()).getParent();
        ((EditText) fields.getChildAt(0)).setText("Clips");
        ((EditText) fields.getChildAt(1)).setText("http://media.example/");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        // A count of exactly one catches both a missing tile and a tile added twice.
        assertEquals(1, Collections.frequency(Host.texts(main), "Clips"));
        assertTrue(MyApplication.getBookmarkDb().hasUrl("http://media.example/"));

        // A long press on one tile's icon switches the grid into its delete mode.
        row(main, "Facebook").findViewById(R.id.iv_icon).performLongClick();
        Host.idle(300);
        // Even in that mode, the first tile's delete badge stays hidden.
        assertEquals(View.GONE, row(main, "YouTube").findViewById(R.id.task_delete).getVisibility());
        row(main, "Facebook").findViewById(R.id.task_delete).performClick();
        Host.idle(300);
        // Deleting must remove both the tile on screen and the saved row in the bookmark database.
        assertFalse(Host.texts(main).contains("Facebook"));
        assertFalse(MyApplication.getBookmarkDb().hasUrl("http://www.facebook.com/"));
    }

    /** A long press on the tile, a drag a little past the other tile's place, and the drop. */
    static void drag(Activity main, String title, String onto) {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerview_bookmark);
        View from = row(main, title);
        View to = row(main, onto);
        // Both points are view centres in grid coordinates, which is what the grid's touch events
        // use.
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        // Shifting 40 px left makes the drop point cross the target's centre when moving leftward;
        // a target with left 0 and width 200 gives 100 - 40 = 60.
        float toX = to.getLeft() + to.getWidth() / 2f - 40;
        float toY = to.getTop() + to.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // ACTION_DOWN comes first so the touch helper has a pointer to track when the drag starts.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // ItemTouchHelper adds itself to the RecyclerView as an item decoration, so scanning the
        // decorations finds it without access to the activity's fields.
        for (int i = 0; i < grid.getItemDecorationCount(); i++) {
            if (grid.getItemDecorationAt(i) instanceof ItemTouchHelper) { // what its long press does
                ((ItemTouchHelper) grid.getItemDecorationAt(i)).startDrag(grid.getChildViewHolder(grid.findChildViewUnder(x, y)));
            }
        }
        // Twenty moves step linearly from start to target, so step 10 sits halfway; idling 50 ms
        // between moves lets the helper's posted swap checks run.
        for (int i = 1; i <= 20; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 20, y + (toY - y) * i / 20, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Releasing at the target ends the drag; the one-second idle lets the settle animation and
        // any saving of the new order finish.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        Host.idle(1000);
    }

    @Test
    public void draggedTileKeepsItsPlaceAfterRestart() {
        Activity main = main();
        drag(main, "Instagram", "YouTube");
        // Only the first three tiles are compared; the dragged tile must now lead and the rest
        // shift right by one.
        assertEquals(Arrays.asList("Instagram", "YouTube", "Facebook"), titles(main, R.id.recyclerview_bookmark, R.id.tv_url).subList(0, 3));

        // Finishing the activity and rerunning the application's onCreate before a fresh main()
        // shows the order is reread from storage, not kept in the old adapter.
        main.finish();
        Host.app().onCreate();
        Activity next = main();
        assertEquals(Arrays.asList("Instagram", "YouTube", "Facebook"), titles(next, R.id.recyclerview_bookmark, R.id.tv_url).subList(0, 3));
    }

    @Test
    public void catalogueOpensSitesAndItsTickAddsAndRemovesHomeTiles() {
        Activity main = main();
        Host.tapText(main, "More");
        // The catalogue opens on top while main stays alive, so main's grid can be checked for
        // live updates.
        Activity list = Host.startedActivity();
        assertFalse(Host.texts(main).contains("Vimeo"));
        // Ticking a site that is not on the home grid adds a tile and a database row.
        row(list, "Vimeo").findViewById(R.id.iv_bookmark_list_choice).performClick();
        Host.idle(300);
        assertTrue(Host.texts(main).contains("Vimeo"));
        assertTrue(MyApplication.getBookmarkDb().hasUrl("http://www.vimeo.com/"));
        // Ticking a site already on the grid removes both.
        row(list, "Dailymotion").findViewById(R.id.iv_bookmark_list_choice).performClick();
        Host.idle(300);
        assertFalse(Host.texts(main).contains("Dailymotion"));
        assertFalse(MyApplication.getBookmarkDb().hasUrl("http://www.dailymotion.com/"));

        Host.tapText(list, "LiveLeak");
        // A tapped catalogue row passes its address under "bookmarklist" and closes the catalogue.
        assertEquals("http://www.liveleak.com/", started(list, WebActivity.class).getStringExtra("bookmarklist"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void popularTabShowsTheCountrysVideosAndOpensThem() throws Exception {
        Activity main = main();
        // The wait gives the startup web requests time to be answered before the tab is opened.
        Host.waitFor(1500);
        tab(main, R.string.main_activity_fragment_title_popular);
        // The popular list is requested with country code EN, matching the en qualifier.
        assertTrue(WebStandIn.requests().contains("GET http://cate.example/getVideos.php?country=EN&cate=popular"));
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.containsAll(EN_POPULAR));
        // Durations and view counts are shown as the row formats them, with thousands separators
        // and the spacing before "views" exactly as asserted.
        assertTrue(texts.containsAll(Arrays.asList("3:05", "2,481,903  views", "1:00:05")));

        // Tapping a video's title sends its page address under "popular_image_content_click".
        Host.tapText(main, "Cats Meet a Robot Vacuum");
        assertEquals("http://www.youtube.com/watch?v=Wd3qXk9LmP0",
                started(main, WebActivity.class).getStringExtra("popular_image_content_click"));
        // The download control on a row sends its address under a different extra, "popular_url".
        row(main, "Top 10 Goals of the Season").findViewById(R.id.rl_popular_download).performClick();
        assertEquals("http://www.youtube.com/watch?v=Hn7Tz2VbQa1", started(main, WebActivity.class).getStringExtra("popular_url"));
    }

    @Test
    public void categoriesTabOpensACategorysVideosOnce() throws Exception {
        Activity main = main();
        Host.waitFor(1500);
        tab(main, R.string.main_activity_fragment_title_category);
        assertTrue(Host.texts(main).containsAll(Arrays.asList("Music", "Sports", "Games", "News")));
        // Counted across the whole screen, so a second entry with this text, from the categories
        // list or anywhere else, fails the test.
        assertEquals(1, Collections.frequency(Host.texts(main), "Popular"));

        Host.tapText(main, "Music");
        Activity category = Host.startedActivity();
        Host.waitFor(1500);
        List<String> texts = Host.texts(category);
        // Each title must appear once after the wait, so a list loaded twice into the same screen
        // fails here.
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Acoustic Session: Summer Rain"));
        assertEquals(1, Collections.frequency(texts, "Música ao Vivo no Parque"));
        // The category screen asks for its own category with the same country code.
        assertTrue(WebStandIn.requests().contains("GET http://cate.videoapp.example/getVideos.php?country=EN&cate=music"));
    }

    static List<String> hotWords(Activity search) {
        return titles(search, R.id.recycler_hotword, R.id.tv_hotwords);
    }

    @Test
    public void searchScreenShowsHotWordsAndSearchesTypedTappedAndSuggestedText() throws Exception {
        Activity main = main();
        main.findViewById(R.id.tv_main_bar).performClick();
        SearchActivity search = (SearchActivity) Host.startedActivity();
        Host.waitFor(1000);
        List<String> words = hotWords(search);
        // Eight hot words are shown, all drawn from the eleven listed below.
        assertEquals(8, words.size());
        assertTrue(Arrays.asList("funny cats", "football highlights", "acoustic cover", "speedrun", "news today", "easy recipes",
                "guitar lesson", "movie trailer", "home workout", "travel vlog", "science facts").containsAll(words));
        search.findViewById(R.id.iv_hotword_refresh).performClick();
        Host.idle(300);
        // Refresh must change the shown set; a refresh that redraws the same eight in the same
        // order fails this.
        assertNotEquals(words, hotWords(search));
        String word = hotWords(search).get(0);
        Host.tapText(search, word);
        // A tapped hot word is searched with the suffix "&p=hw" appended to it.
        assertEquals(word + "&p=hw", started(search, WebActivity.class).getStringExtra("search_word"));

        // Opening search from WebActivity's toolbar title must prefill the input with the page's
        // address.
        Activity web = Host.start(WebActivity.class, new Intent().putExtra("search_word", "http://media.example/"));
        web.findViewById(R.id.toolbar_title).performClick();
        search = (SearchActivity) Host.startedActivity();
        assertEquals("http://media.example/", search.searchInput.getText().toString());
        search.searchInput.setText("cats");
        // The keyboard's search action submits the typed text and closes the search screen.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("cats", started(search, WebActivity.class).getStringExtra("search_word"));
        assertTrue(search.isFinishing());

        search = Host.start(SearchActivity.class, new Intent());
        search.searchInput.setText("w");
        // The idle lets the suggestion filter for "w" finish before the drop-down is opened.
        Host.idle(300);
        search.searchInput.showDropDown();
        ListView suggestions = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        // The popup list is measured and laid out at 600 px by hand because nothing lays it out
        // here, and without that it has no child to click.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        suggestions.layout(0, 0, 600, suggestions.getMeasuredHeight());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        // The first suggestion for "w" opens the same address as the first home tile.
        assertEquals("http://www.youtube.com/", started(search, WebActivity.class).getStringExtra("search_word"));
    }

    @Test
    public void adRowsNeverFillAndTheListsShowWithoutThem() throws Exception {
        Activity main = main();
        Host.waitFor(1500);
        tab(main, R.string.main_activity_fragment_title_popular);
        tab(main, R.string.main_activity_fragment_title_category);
        // Both tabs were visited and the views given time to settle, so any ad row would have had
        // a chance to be added.
        Host.idle(500);
        assertTrue(Host.texts(main).containsAll(EN_POPULAR));
        assertTrue(Host.texts(main).containsAll(Arrays.asList("Music", "News")));
        View decor = main.getWindow().getDecorView();
        // Each ad container is looked up in the whole view tree and must be absent, not just
        // hidden.
        assertEquals(null, decor.findViewById(R.id.rl_facebookad_container_main));
        assertEquals(null, decor.findViewById(R.id.rl_admob_container_main));
        assertEquals(null, decor.findViewById(R.id.rl_admobad_container));
    }
}
