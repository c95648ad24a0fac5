/*
 * Pins the rules behind the home screens: when lists and hot words are fetched and cached, how
 * empty, malformed or late answers show, and whether bookmark rows and ad rows bind safely. It
 * also covers SIM country codes and parcelling a VideoItem. Fetches are checked by counting the
 * GET requests WebStandIn recorded, and cache ages are forced by writing load dates back in time
 * through AppUtils. Activities and adapters are driven directly, and views and toasts are read
 * after waiting or idling.
 */
package com.mivevik.trumptube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.mivevik.trumptube.adapter.BookmarkListAdapter;
import com.mivevik.trumptube.adapter.CategoryAdapter;
import com.mivevik.trumptube.adapter.PopularVideoAdapter;
import com.mivevik.trumptube.fragment.MainPopularFragment;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.model.Bookmark;
import com.mivevik.trumptube.model.VideoItem;
import com.mivevik.trumptube.model.YoutubePopularModel;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.CountryUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import webstandin.WebStandIn;

import static com.mivevik.trumptube.HomeTest.EN_POPULAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home jobs rest on: fetch timing, empty and malformed answers, ad row bounds, country codes, hot-word cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class HomeRulesTest {

    private static String hoursAgo(int hours) {
        // Local time hours ago, in the format the load dates are stored in. With 3600000L the
        // product is a long, so hours = 2 gives 7,200,000 ms.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    private static long count(String request) {
        // Prefix match on "GET " plus the address, so a request that carries a query string still
        // counts.
        return WebStandIn.requests().stream().filter(r -> r.startsWith("GET " + request)).count();
    }

    @Test
    public void listsFetchedAfterTheirTabsAreShownReachThem() throws Exception {
        Activity main;
        // Android's MessageQueue locks on itself when a message is queued, so holding this monitor
        // keeps background answers from being posted. Both tabs are therefore shown before any
        // list arrives.
        synchronized (Looper.getMainLooper().getQueue()) { // the answers cannot reach the main thread yet
            main = HomeTest.main();
            HomeTest.tab(main, R.string.main_activity_fragment_title_popular);
            HomeTest.tab(main, R.string.main_activity_fragment_title_category);
            assertFalse(Host.texts(main).contains("Music"));
        }
        Host.waitFor(1500);
        // Once the lock is released and the answers land, the lists must reach tabs that already
        // exist.
        assertTrue(Host.texts(main).containsAll(Arrays.asList("Music", "News")));
        HomeTest.tab(main, R.string.main_activity_fragment_title_popular);
        assertTrue(Host.texts(main).toString(), Host.texts(main).containsAll(EN_POPULAR));
    }

    @Test
    public void aDragKeepsTheBookmarksNotShown() {
        // Twelve bookmarks with null icons, so the drag below meets rows whose tiles were never
        // shown.
        for (int i = 1; i <= 12; i++) { // as the Add dialog stores them: no icon until a tile is shown
            MyApplication.getBookmarkDb().insertWithNullableIcon(new Bookmark("http://site" + i + ".example/", null, "Site " + i));
        }
        int stored = MyApplication.getBookmarkDb().getAll().size();
        HomeTest.drag(HomeTest.main(), "Facebook", "YouTube");
        // Dragging one tile onto another must not add or drop stored bookmarks.
        assertEquals(stored, MyApplication.getBookmarkDb().getAll().size());
        AppUtils.setLanguage(Host.app(), "pt");
        // After switching the language to pt, the vimeo bookmark must still belong to the
        // country's set.
        assertTrue(MyApplication.getBookmarkDb().hasUrlForCountry("http://www.vimeo.com/"));
    }

    @Test
    public void aBookmarkAddedInTheBrowserReachesTheHomeGridAndBroadcastsFromOutsideDoNot() {
        Activity main = HomeTest.main();
        Activity web = Host.start(WebActivity.class, new Intent().putExtra("search_word", "http://media.example/"));
        web.findViewById(R.id.fl_bottom_bookmark).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View url = Host.find(dialog.getWindow().getDecorView(), "http://media.example/");
        ((EditText) ((ViewGroup) url.getParent()).getChildAt(0)).setText("Clips");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertTrue(Host.texts(main).contains("Clips"));
        // A delete broadcast sent through the app context must leave the Facebook tile in place.
        Host.app().sendBroadcast(new Intent("MAINBOOKMARK_FRAGMENT_DELETE").putExtra("delete_bookmark_url", "http://www.facebook.com/"));
        Host.idle(300);
        assertTrue(Host.texts(main).contains("Facebook"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedCatalogueRowShowsItsOwnSite() {
        Activity list = Host.start(BookMarkListActivity.class, new Intent());
        BookmarkListAdapter adapter = new BookmarkListAdapter(list, new ArrayList<>(Arrays.asList(new Bookmark("http://www.vimeo.com/",
                "all", "Vimeo", "icon_bookmark_vimeo", "icon_bookmark_small_vimeo"), new Bookmark("http://clips.example/", null, "Clips"))));
        RecyclerView.ViewHolder row = adapter.createViewHolder((RecyclerView) list.findViewById(R.id.recyclerview_bookmark_list), 0);
        ((RecyclerView.Adapter) adapter).bindViewHolder(row, 0);
        ((RecyclerView.Adapter) adapter).bindViewHolder(row, 1);
        assertEquals("Clips", ((TextView) row.itemView.findViewById(R.id.tv_bookmark_list_title)).getText().toString());
        // The second bind must clear Vimeo's icon and not leave it in the reused row.
        assertEquals(null, ((ImageView) row.itemView.findViewById(R.id.iv_bookmark_list_icon)).getDrawable());
    }

    @Test
    public void aListFragmentShownOutsideAPagerLoads() {
        AppUtils.setYoutubePopularJson(Host.app(), "{\"videos\":[{\"title\":\"Cats\",\"time\":\"1:00\",\"video\":\"v\"}]}");
        BookMarkListActivity activity = Host.start(BookMarkListActivity.class, new Intent());
        // Added straight into the activity content rather than into a pager, the fragment must
        // still show the stored list.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainPopularFragment()).commitNow();
        Host.idle(300);
        assertTrue(Host.texts(activity).contains("Cats"));
    }

    @Test
    public void homeListsAreFetchedOnTheFirstRunThenAtMostHourly() throws Exception {
        HomeTest.main().finish();
        Host.waitFor(1000);
        HomeTest.main().finish();
        Host.waitFor(1000);
        // Two launches within the hour send neither list request.
        assertEquals(0, count("http://cate.example/getVideos.php") + count("http://cate.example/getCates.php"));
        // Backdating the load date by two hours makes the next launch fetch each list exactly
        // once.
        AppUtils.setYoutubePopularLoadDate(Host.app(), hoursAgo(2));
        HomeTest.main();
        Host.waitFor(1000);
        assertEquals(1, count("http://cate.example/getVideos.php?country=EN&cate=popular"));
        assertEquals(1, count("http://cate.example/getCates.php"));
    }

    @Test
    public void malformedStoredAnswersLeaveTheTabsLoadingWithTheMessage() {
        // A cut-off JSON popular list and an HTML category answer. The load date is set to now, so
        // the app reads them instead of fetching again.
        AppUtils.setYoutubePopularJson(Host.app(), "{\"videos\": [{\"title\": \"Cut off");
        AppUtils.setYoutubeCateJson(Host.app(), "<html>Service unavailable</html>");
        AppUtils.setYoutubePopularLoadDate(Host.app(), AppUtils.getCurrentDateTime());
        Activity main = HomeTest.main();
        HomeTest.tab(main, R.string.main_activity_fragment_title_popular);
        assertEquals("Sorry can't get the hot list,change Application language to EN,have a try", ShadowToast.getTextOfLatestToast());
        HomeTest.tab(main, R.string.main_activity_fragment_title_category);
        // Both tabs keep their loading text, so two views show "It's loading".
        assertEquals(2, Host.texts(main).stream().filter("It's loading"::equals).count());
    }

    @Test
    public void aCategoryWithoutVideosShowsTheStoredPopularList() throws Exception {
        HomeTest.main();
        Host.waitFor(1000);
        Activity pets = Host.start(YoutubeCategoryActivity.class, new Intent().putExtra("category_word", "pets"));
        Host.waitFor(1000);
        // A category with no videos falls back to the popular list stored by the main screen's
        // fetch.
        assertTrue(Host.texts(pets).containsAll(EN_POPULAR));
    }

    /** Binds each row in a new holder, twice: the second ad row is made while the first still holds the ad view. */
    private static void bindAll(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView parent) {
        // Each row is bound twice, each time in a new holder. With 3 items, positions 0 to 5 bind
        // rows 0, 1, 2, 0, 1, 2; with 0 items the loop does not run.
        for (int position = 0; position < 2 * adapter.getItemCount(); position++) {
            int row = position % adapter.getItemCount();
            adapter.bindViewHolder(adapter.createViewHolder(parent, adapter.getItemViewType(row)), row);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adRowsAreShownOnlyWhereTheListReachesAndMoveToANewHolder() {
        Activity activity = Host.start(YoutubeCategoryActivity.class, new Intent());
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        YoutubePopularModel video = new Gson().fromJson("{\"title\":\"t\",\"time\":\"1:00\",\"video\":\"v\"}", YoutubePopularModel.class);
        // Thirty adapters, every third one empty (i % 3 == 0); there are no asserts, so binding
        // must just not throw.
        for (int i = 0; i < 30; i++) {
            ArrayList<YoutubePopularModel> videos = new ArrayList<>(i % 3 == 0 ? new ArrayList<>() : Arrays.asList(video));
            PopularVideoAdapter adapter = new PopularVideoAdapter(activity, videos);
            adapter.setAdmobAd(new NativeExpressAdView(activity));
            bindAll((RecyclerView.Adapter) adapter, parent);
        }
        for (List<String> names : Arrays.asList(new ArrayList<String>(), Arrays.asList("music", "news", "games"))) {
            CategoryAdapter adapter = new CategoryAdapter(activity, new ArrayList<>(names));
            adapter.setAdmobAd(new NativeExpressAdView(activity));
            // With 0 or 3 names the count equals the number of names, so no ad row is added.
            assertEquals(names.size(), adapter.getItemCount());
            bindAll((RecyclerView.Adapter) adapter, parent);
        }
        CategoryAdapter seven = new CategoryAdapter(activity, new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f", "g")));
        seven.setAdmobAd(new NativeExpressAdView(activity));
        // Seven names give eight items: once the list is long enough it holds one ad row.
        assertEquals(8, seven.getItemCount());
        bindAll((RecyclerView.Adapter) seven, parent);
    }

    @Test
    public void countryCodesComeFromTheSimInEitherCase() {
        TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("vn");
        // Lowercase SIM codes are upper-cased: "vn" gives "VN". "br" maps to "PT", and "fr", which
        // has no list of its own, falls back to "EN".
        assertEquals("VN", CountryUtils.getCountryCode(Host.app()));
        shadowOf(phone).setSimCountryIso("br");
        assertEquals("PT", CountryUtils.getCountryCode(Host.app()));
        shadowOf(phone).setSimCountryIso("fr");
        assertEquals("EN", CountryUtils.getCountryCode(Host.app()));
    }

    @Test
    public void hotWordsFollowTheCountryAndAreCachedForAnHour() throws Exception {
        // An "es" SIM makes the request use country=SP, as the counts below check.
        shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("es");
        Host.startWeb();
        WebStandIn.clearRequests();
        Activity search = Host.start(SearchActivity.class, new Intent());
        Host.waitFor(1000);
        List<String> spanish = Arrays.asList("goles", "paella", "recetas", "telenovela", "fútbol", "humor", "viajes", "tráiler",
                "tutorial", "videojuegos");
        // Eight words are shown, all from the Spanish set of ten.
        assertTrue(spanish.containsAll(HomeTest.hotWords(search)));
        assertEquals(8, HomeTest.hotWords(search).size());
        search = Host.start(SearchActivity.class, new Intent());
        Host.idle(300);
        assertEquals(8, HomeTest.hotWords(search).size());
        // The second SearchActivity within the hour uses the cached words, so only one request has
        // been made.
        assertEquals(1, count("http://api.hotwords.example/gethotwords.php?country=SP"));
        AppUtils.setHotwordLoadDate(Host.app(), hoursAgo(2));
        Host.start(SearchActivity.class, new Intent());
        Host.waitFor(1000);
        // Backdating the hot-word load date by two hours forces a second request.
        assertEquals(2, count("http://api.hotwords.example/gethotwords.php?country=SP"));
    }

    @Test
    public void aVideoItemPassedToAnotherScreenKeepsItsId() {
        VideoItem item = new Gson().fromJson("{\"id\":\"42\",\"uuid\":\"u1\",\"money\":1.5}", VideoItem.class);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent and reading it back from position 0 goes through the real
        // parcel round trip of the extras.
        new Intent().putExtra("video", item).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent passed = Intent.CREATOR.createFromParcel(parcel);
        // Needed so the extras can rebuild VideoItem with its own class loader when they are read.
        passed.setExtrasClassLoader(VideoItem.class.getClassLoader());
        VideoItem got = passed.getParcelableExtra("video");
        // money is compared as 1.5f, so it must come back as a float.
        assertEquals(Arrays.asList("42", "u1", 1.5f), Arrays.asList(got.id, got.uuid, got.money));
    }
}
