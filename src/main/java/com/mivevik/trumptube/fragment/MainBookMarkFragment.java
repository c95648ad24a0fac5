/*
 * Shows the stored bookmarks as a grid and routes taps on its tiles. Special tile URLs open the
 * add dialog, the app wall, another app or the bookmark list, and any other URL is opened in
 * WebActivity through performSearch. A long press reported by the adapter turns on edit mode,
 * which ends on a tile tap, a press on empty grid space, the list becoming empty, or destruction.
 * The bookmarks list is read once from the database and shared with the adapter; onCleared writes
 * it back. A local broadcast receiver registered alongside the view adds or removes tiles when
 * other screens change bookmarks.
 */
package com.mivevik.trumptube.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cloudtech.appwall.AppwallHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.analytics.tracking.EventTracker;
import com.mivevik.trumptube.BookMarkListActivity;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.WebActivity;
import com.mivevik.trumptube.database.BookmarkDatabase;
import com.mivevik.trumptube.adapter.BookmarkAdapter;
import com.mivevik.trumptube.bookmark.BookmarkDialog;
import com.mivevik.trumptube.helper.ItemDragCallback;
import com.mivevik.trumptube.model.Bookmark;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.RangeSplit;
import com.mivevik.trumptube.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ClearListener so the ItemDragCallback built in setupRecyclerView can call back into
 * onCleared.
 */
public class MainBookMarkFragment extends LazyFragment implements ItemDragCallback.ClearListener {

    private View rootView;
    private RecyclerView recyclerView;
    private BookmarkAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private BookmarkDatabase bookmarkManager;
    /**
     * The same list instance is handed to the adapter and later saved by onCleared, so reassigning
     * it after setup would leave the adapter and the saved data on different lists.
     */
    private ArrayList<Bookmark> bookmarks = new ArrayList<>();
    /**
     * True from onSelectModeStarted until exitEditMode; while it is set, a tap on a tile only
     * leaves edit mode and opens nothing.
     */
    private boolean isEditing = false;
    private String currentUrl = "about:blank";

    /**
     * Non-null exactly while the local receiver is registered; onCreateView checks it so a second
     * view creation does not register a second receiver.
     */
    private BroadcastReceiver receiver = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so binding, grid setup and listener
        // setup run only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_bookmark, container, false);
            bindViews();
            setupRecyclerView();
            setupAdapterListener();
        }
        if(receiver == null){
            registerBookmarkReceiver();
        }
        return rootView;
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_bookmark);
    }

    private void setupRecyclerView() {
        bookmarkManager = MyApplication.getBookmarkDb();

        ScreenUtils.init(MyApplication.getAppContext());
        // The column count of the grid comes from this RangeSplit, built from the screen width and
        // a third of it; the same spans object goes to the adapter, so tiles and columns are sized
        // from one source.
        RangeSplit spans = new RangeSplit().split(ScreenUtils.screenWidth, ScreenUtils.screenWidth / 3, 0);
        bookmarks = MyApplication.getBookmarkDb().getAll();
        adapter = new BookmarkAdapter(getContext(), spans, bookmarks);

        final GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), spans.count);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // A plain click on the RecyclerView itself only ends edit mode; it never opens a bookmark.
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Bookmark click", "recylcerview click");
                if(isEditing){
                    exitEditMode();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Drag handling is delegated to ItemDragCallback over the adapter; registering this
        // fragment as its clear listener is what leads to the save in onCleared.
        itemTouchHelper = new ItemTouchHelper(new ItemDragCallback(adapter)
                .setClearListener(this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                boolean consume = false;
                // findChildViewUnder returns null when the touch is not over any tile, such as in
                // the gaps or below the last row.
                View itemView = rv.findChildViewUnder(e.getX(), e.getY());
                // A press on empty space leaves edit mode and consumes the event
                if (itemView == null && e.getAction() == MotionEvent.ACTION_DOWN) {
                    exitEditMode();
                    consume = true;
                }
                // Returns false for every touch on a tile, so taps and drags still reach the items
                // and the ItemTouchHelper.
                return consume;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    private void setupAdapterListener() {
        adapter.setListener(new BookmarkAdapter.BookmarkAdapterListener() {
            @Override
            public void onBookmarkClick(String iconUrl, String url, String title) {
                Log.e("Bookmark click", "sigle click");
                if(isEditing){
                    Log.e("Bookmark click", "after longclick");
                    exitEditMode();
                }else {
                    // Sentinel URLs select the special tiles and are checked in this order; the
                    // third check uses contains, so any URL with that marker anywhere launches or
                    // installs the other app instead of opening a page.
                    if (url.equals("Add")) {
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShouYe").
                                setAction("NeiRong").
                                setLabel("TianJia").build());
                        HashMap<String, String> event = new HashMap<>();
                        event.put("NeiRong", "TianJia");
                        EventTracker.track(getContext(), "Shouye", event);
                        // Opens BookmarkDialog in add mode with an empty title and a scheme-only
                        // URL prefilled, and hands it the adapter.
                        AlertDialog alert = new BookmarkDialog(getContext(),
                                "",
                                "http://",
                                true,
                                adapter).createDialog();
                        alert.show();
                        // getButton returns the dialog buttons only after show(), so the colouring
                        // has to come after it.
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources()
                                .getColor(R.color.colorPrimary));
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources()
                                .getColor(R.color.colorPrimary));
                    }else if(url.equals("appgreatwall")){
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShouYe").
                                setAction("NeiRong").
                                setLabel("AppGreatWall").build());
                        HashMap<String, String> event = new HashMap<>();
                        event.put("NeiRong", "AppGreatWall");
                        EventTracker.track(getContext(), "Shouye", event);
                        AppwallHelper.showAppwall(getContext(), "YOUR_APPWALL_SLOT_ID");
                    } else if (url.contains("VivaChat")) {
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShouYe").
                                setAction("NeiRong").
                                setLabel("VivaChat").build());
                        HashMap<String, String> event = new HashMap<>();
                        event.put("NeiRong", "VivaChat");
                        EventTracker.track(getContext(), "Shouye", event);
                        // Resolves the other app's package name first, then launches it if
                        // installed or starts its install otherwise.
                        String pkg = AppUtils.getVivachatPackageName(getContext());
                        AppUtils.launchOrInstallApp(getContext(), pkg);
                    }else if(url.equals("More")){
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShouYe").
                                setAction("NeiRong").
                                setLabel("BookMarkList").build());
                        HashMap<String, String> event = new HashMap<>();
                        event.put("NeiRong", "BookMarkList");
                        EventTracker.track(getContext(), "Shouye", event);
                        Intent bookmarkListIntent = new Intent(getActivity(), BookMarkListActivity.class);
                        startActivity(bookmarkListIntent);
                    } else {
                        // Every ordinary site is logged with its URL as the analytics action and
                        // its title as the event value, then opened like a search.
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("Site").
                                setAction(url).build());
                        HashMap<String, String> event = new HashMap<>();
                        event.put("NeiRong", title);
                        EventTracker.track(getContext(), "Shouye", event);
                        currentUrl = url;
                        performSearch(currentUrl);
                    }
                }
            }

            @Override
            public void onSelectModeStarted() {
                Log.e("Bookmark click", "longclick");
                // Edit mode starts here; the 70 ms vibration confirms the long press.
                isEditing = true;
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }

            @Override
            public void onBookmarksEmpty() {
                // Raised by the adapter when its list runs empty, so edit mode cannot linger with
                // nothing left to edit.
                exitEditMode();
            }
        });
    }

    private void exitEditMode() {
        // Does nothing unless edit mode is on, so its many callers can invoke it without checking
        // first.
        if (isEditing) {
            adapter.exitSelectMode();
            isEditing = false;
        }
    }

    @Override
    public void onCleared() {
        // Writes the whole shared bookmarks list back through insertAll with its flag set, so the
        // database holds whatever state the adapter left in that list.
        bookmarkManager.insertAll(bookmarks, true);
    }

    @Override
    protected void loadData() {

    }

    private void registerBookmarkReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both extras are read for every broadcast, but only the one matching the action
                // is used: ADD inserts the serialized Bookmark and DELETE removes tiles by URL.
                String url = intent.getStringExtra("delete_bookmark_url");
                Bookmark bookmark = (Bookmark)intent.getSerializableExtra("add_bookmark");
                if("MAINBOOKMARK_FRAGMENT_ADD".equals(intent.getAction())){
                    adapter.addBookmark(bookmark);
                }else if("MAINBOOKMARK_FRAGMENT_DELETE".equals(intent.getAction())){
                    adapter.removeByUrl(url);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("MAINBOOKMARK_FRAGMENT_ADD");
        filter.addAction("MAINBOOKMARK_FRAGMENT_DELETE");
        // Registered with LocalBroadcastManager, so only broadcasts sent in this process reach it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroy() {
        if(isEditing){
            exitEditMode();
        }
        // Unregisters and nulls the receiver, so a later onCreateView registers a fresh one.
        if(receiver != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();

    }

    private void performSearch(String search_word) {
        MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("SouSuo").
                setAction("Value").
                setLabel(search_word).build());
        // An empty term shows a toast and opens nothing; any other term, including a full URL, is
        // passed to WebActivity as the search_word extra.
        if (search_word.equals("")) {
            Toast.makeText(getContext(), "please input content", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("search_word", search_word);
            startActivity(intent);
            // Called right after startActivity so the scale animations apply to this transition.
            getActivity().overridePendingTransition(R.anim.scale_in_center, R.anim.scale_out_center);
        }
    }
}
