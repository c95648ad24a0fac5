/*
 * Drives a grid of bookmark tiles. The constructor reverses the caller's list and splices in
 * built-in tiles, ending with "Add" then "More", and bindViewHolder draws each tile either from a
 * named mipmap resource or as a colored letter tile. The bookmarks list is shared by binding, the
 * long-click select mode, drag moves from ItemDragCallback and the insert and delete paths, and
 * each of these mutations is followed by a RecyclerView notify call so the grid stays in step with
 * the list. The delete button removes a bookmark from BookmarkDatabase before the in-memory list,
 * and the listener hears about clicks, the start of select mode and the list becoming empty.
 */
package com.mivevik.trumptube.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.wakeup.splash.AdEnabledChecker;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.database.BookmarkDatabase;
import com.mivevik.trumptube.helper.ItemDragCallback;
import com.mivevik.trumptube.model.Bookmark;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.RangeSplit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class BookmarkAdapter extends RecyclerView.Adapter implements ItemDragCallback.MoveListener {


    private static final String TAG = AppLog.tagFor(BookmarkAdapter.class);

    private ArrayList<Bookmark> bookmarks = new ArrayList<>();

    AssetManager assets;
    private final Context context;
    /**
     * Used only in the constructor, to pick the slot for the "appgreatwall" tile.
     */
    private final Random positionRandom;
    /**
     * Seeded with a fixed value in the constructor, so every adapter instance deals tile colors in
     * the same sequence.
     */
    private final Random colorRandom;

    private final LayoutInflater inflater;
    /**
     * Set by a long click and cleared by exitSelectMode; while set, an icon or title click leaves
     * select mode before reporting the click.
     */
    private boolean selectMode = false;
    /**
     * Its offset field is used as the edge length, in pixels, of every drawn tile icon.
     */
    private  RangeSplit sizeInfo;

    private BookmarkAdapterListener listener;

    public interface BookmarkAdapterListener {

        void onBookmarkClick(String iconUrl, String url, String title);

        void onBookmarksEmpty();

        void onSelectModeStarted();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder comes from createBookmarkViewHolder, so this cast always holds.
        bindViewHolder((BookmarkViewHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createBookmarkViewHolder(viewGroup, i);
    }

    public BookmarkAdapter(Context context , RangeSplit sizeInfo, ArrayList<Bookmark> list) {
        this.context = context;
        assets = context.getAssets();
        this.inflater = LayoutInflater.from(context);
        // The caller's list object itself is kept, so the reversal and the inserted tiles below
        // also change the list the caller passed in.
        this.bookmarks = list;
        // Reverses in place: the last element of the given list becomes the first tile.
        Collections.reverse(bookmarks);
        Bookmark appWallTile = new Bookmark("appgreatwall", "all", context.getResources().getString(R.string.nav_appgreatwall), "icon_bookmark_appstore");
        positionRandom = new Random();

        // With more than four entries, the tile lands at a random index from 3 to size-1; for
        // example, with size 6, nextInt(3) gives 0 to 2, so the index is 3, 4 or 5. Otherwise it
        // is appended.
        if (this.bookmarks.size() > 4) {
            this.bookmarks.add(positionRandom.nextInt(this.bookmarks.size() - 3) + 3, appWallTile);
        } else {
            this.bookmarks.add(appWallTile);
        }

        // A remote config switch read through AdEnabledChecker adds this tile only when its value
        // is exactly "1".
        if ("1".equals(AdEnabledChecker.getConfigValue(context, "vivachat_switch"))) {
            this.bookmarks.add(new Bookmark("VivaChat", "all", "VivaChat", "icon_bookmark_vivachat"));
        }

        // The survey tile is added only for the "en" and "hi" languages.
        if (AppUtils.getLanguage(context).equals("en") || AppUtils.getLanguage(context).equals("hi")) {
            Bookmark survey = new Bookmark("https://survey.example/form", "all", context.getResources().getString(R.string.bookmark_survey), "icon_bookmark_statistic");
            // It goes at index 4 when there are more than four entries, so it does not depend on
            // where the app-wall tile landed.
            if (this.bookmarks.size() > 4) {
                this.bookmarks.add(4, survey);
            } else {
                this.bookmarks.add(survey);
            }
        }

        context.getResources().getString(R.string.bookmark_sex_video);

        // "Add" and "More" are appended last; addBookmark and addNewBookmark insert at size-2 on
        // the assumption that these two stay at the end.
        this.bookmarks.add(new Bookmark("Add", "all", "Add", "icon_bookmark_add"));
        this.bookmarks.add(new Bookmark("More", "all", "More", "icon_bookmark_more"));

        colorRandom = new Random();
        colorRandom.setSeed(123456789L);
        this.sizeInfo = sizeInfo;
    }

    public void setListener(BookmarkAdapterListener l) {
        this.listener = l;
    }

    public void addBookmark(Bookmark bookmark) {
        // Inserts just before "Add" and "More"; for example, with size 10 the new tile goes to
        // index 8, and "Add" and "More" shift to 9 and 10. Lists of two or fewer items get a plain
        // append.
        if (bookmarks.size() > 2)
            bookmarks.add(bookmarks.size() - 2, bookmark);
        else
            bookmarks.add(bookmark);
        notifyDataSetChanged();
    }

    /**
     * Touches only the in-memory list, not the database; notifyItemRangeChanged redraws the tiles
     * from i onward that moved up one place.
     */
    public void removeByUrl(String urlStr) {
        for (int i = 0; i < bookmarks.size(); i++) {
            if (bookmarks.get(i).getUrl().equals(urlStr)) {
                bookmarks.remove(i);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, bookmarks.size());
            }
        }
    }


    public BookmarkViewHolder createBookmarkViewHolder(ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.item_bookmark, parent, false);
        // Tiles are at least a third of the parent's measured width tall; for example, a 900 px
        // wide parent gives 300 px.
        int minHeight = (int) (parent.getMeasuredWidth() / 3f);
        v.setMinimumHeight(minHeight);
        v.findViewById(R.id.iv_icon).setMinimumHeight(minHeight);

        return new BookmarkViewHolder(v);
    }


    public void bindViewHolder(final BookmarkViewHolder holder, final int position) {
        final Bookmark bookmark = bookmarks.get(position);
        int iconSize = sizeInfo.offset;
        // Letter text is 60% of the icon size; for example, 100 px gives 60.
        int textSize = (int) (iconSize * 0.6);
        AppLog.info(TAG, "onBindViewHolder iconSize:" + iconSize);
        final Bitmap iBmp;
        // Bookmarks without an icon get a generated tile: a solid color square with up to two
        // uppercase letters of the title.
        if (bookmark.getIcon() == null) {
            AppLog.info(TAG, "onBindViewHolder createIcon:" + bookmark.getUrl());
            Bitmap icon = Bitmap.createBitmap(iconSize ,
                    iconSize, Bitmap.Config.RGB_565);
            int colors[] = new int[]{Color.rgb(66, 133, 244), Color.rgb(234, 67, 53),
                    Color.rgb(251, 188, 5), Color.rgb(52, 168, 83)};
            // The color is drawn from colorRandom, so the order in which tiles are first bound
            // decides which color each one gets.
            int tileColor = colors[colorRandom.nextInt(colors.length)];
            icon.eraseColor(tileColor);
            // Titles longer than two characters use their first two; titles of one or two
            // characters are used whole.
            if (bookmark.getTitle().length() > 2) {
                iBmp = AppUtils.drawRoundedBitmapWithText(icon,
                        0, bookmark.getTitle().substring(0, 2).toUpperCase(), textSize, assets);
            } else if (bookmark.getTitle().length() > 0) {
                iBmp = AppUtils.drawRoundedBitmapWithText(icon,
                        0, bookmark.getTitle().substring(0, bookmark.getTitle().length()).toUpperCase(), textSize, assets);
            } else {
                // An empty title falls back to the letters "Tr".
                iBmp = AppUtils.drawRoundedBitmapWithText(icon,
                        0, "Tr", textSize, assets);
            }
            // Stores the color as "#" plus its signed decimal int, not hex; for example,
            // Color.rgb(66, 133, 244) is 0xFF4285F4, stored as "#-12417548". This applies only to
            // the in-memory bookmark, so later binds reuse the same color.
            bookmark.setIcon("#" + tileColor);
            AppLog.info(TAG, "#" + tileColor);
            holder.iconView.setImageBitmap(iBmp);
            holder.titleView.setText(bookmark.getTitle());
        } else {
            if(bookmark.getIcon().startsWith("#")) {
                Bitmap icon = Bitmap.createBitmap(iconSize,
                        iconSize, Bitmap.Config.RGB_565);
                // Integer.parseInt reads the decimal value back, including its minus sign, and
                // repaints the same color.
                icon.eraseColor(Integer.parseInt(bookmark.getIcon().substring(1)));
                if (bookmark.getTitle().length() > 2) {
                    iBmp = AppUtils.drawRoundedBitmapWithText(icon,
                            0, bookmark.getTitle().substring(0, 2).toUpperCase(), textSize, assets);
                } else if (bookmark.getTitle().length() > 0) {
                    iBmp = AppUtils.drawRoundedBitmapWithText(icon,
                            0, bookmark.getTitle().substring(0, bookmark.getTitle().length()).toUpperCase(), textSize, assets);
                } else {
                    iBmp = AppUtils.drawRoundedBitmapWithText(icon,
                            0, "Tr", textSize, assets);
                }
                holder.iconView.setImageBitmap(iBmp);
                holder.titleView.setText(bookmark.getTitle());
            } else {
                // A blank bitmap is set first and then replaced by the mipmap resource looked up
                // by the icon name below.
                iBmp = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.RGB_565);
                holder.iconView.setImageBitmap(iBmp);
                int resID = context.getResources().getIdentifier(context.getPackageName() + ":mipmap/" + bookmark.getIcon(), null, null);
                holder.iconView.setImageResource(resID);
                // The listed icons get a 54%-alpha black title (0x8A000000), and all others get
                // white text.
                if (bookmark.getIcon().equals("icon_bookmark_instagram")
                        || bookmark.getIcon().equals("icon_bookmark_oneindia")
                        || bookmark.getIcon().equals("icon_bookmark_ozee")
                        || bookmark.getIcon().equals("icon_bookmark_santabanta")
                        || bookmark.getIcon().equals("icon_bookmark_sapo")
                        || bookmark.getIcon().equals("icon_bookmark_smotri")
                        || bookmark.getIcon().equals("icon_bookmark_uol")
                        || bookmark.getIcon().equals("icon_bookmark_videobash")
                        || bookmark.getIcon().equals("icon_bookmark_vuclip")
                        || bookmark.getIcon().equals("icon_bookmark_webindia123")
                        || bookmark.getIcon().equals("icon_bookmark_youku")
                        || bookmark.getIcon().equals("icon_bookmark_statistic")
                        || bookmark.getIcon().equals("icon_bookmark_more")
                        || bookmark.getIcon().equals("icon_bookmark_add")) {
                    holder.titleView.setTextColor(0x8A000000);
                    holder.titleView.setText(bookmark.getTitle());
                } else {
                    holder.titleView.setTextColor(Color.WHITE);
                    holder.titleView.setText(bookmark.getTitle());
                }
            }
        }


        // The delete badge follows each bookmark's isShow flag, which select mode sets.
        if (bookmark.getIsShow()) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }

        // Only the icon listener carries icon and title, so only icon clicks pass them to
        // onBookmarkClick().
        BookmarkClickListener icl = new BookmarkClickListener(bookmark.getIcon(), bookmark.getUrl(), bookmark.getTitle());
        holder.iconView.setOnClickListener(icl);
        holder.iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long click starts select mode only if this tile's delete badge is not already
                // showing.
                if (!holder.deleteView.isShown()) {
                    selectMode = true;
                    // Marks every bookmark for a delete badge except the built-in entries matched
                    // by URL in the check below.
                    for (Bookmark b : bookmarks) {
                        // built-in entries never get a delete button
                        if (!b.getUrl().equals("Add") &&
                                !b.getUrl().equals("More") &&
                                !b.getUrl().equals("VivaChat") &&
                                !b.getUrl().equals("http://www.youtube.com/") &&
                                !b.getUrl().equals("appgreatwall")) {
                            b.setIsShow(true);
                        } else {
                            b.setIsShow(false);
                        }
                    }
                    // The listener must already be set by now, because it is called without a null
                    // check.
                    listener.onSelectModeStarted();
                    notifyDataSetChanged();
                }
                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            }
        });
        // The one-argument listener leaves icon and title null, so a title click reports null for
        // both to onBookmarkClick().
        BookmarkClickListener tcl = new BookmarkClickListener(bookmark.getUrl());
        holder.titleView.setOnClickListener(tcl);

        // A delete needs only the URL, so the one-argument listener is enough.
        BookmarkClickListener dcl = new BookmarkClickListener(bookmark.getUrl());
        holder.deleteView.setOnClickListener(dcl);
    }

    /**
     * Clears every delete badge and redraws the whole grid.
     */
    public void exitSelectMode() {
        selectMode = false;
        Log.e("Bookmark click", "recylcerview click after long click");
        for (int i = 0; i < bookmarks.size(); i++) {
            bookmarks.get(i).setIsShow(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }


    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Moves from or to the last position, the "More" tile after construction, are ignored.
        if (fromPosition != bookmarks.size() - 1 && toPosition != bookmarks.size() - 1) {
            if (fromPosition < toPosition) {
                // Adjacent swaps shift the tiles in between by one place; for example, moving from
                // 1 to 4 swaps (1,2), (2,3) and (3,4), so the item ends at 4 and the old items 2
                // to 4 move up to 1 to 3.
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(bookmarks, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(bookmarks, i, i - 1);
                }
            }

            notifyItemMoved(fromPosition, toPosition);
        }
    }


    /**
     * Adds only URLs that are not already stored. The new tile goes at size-2, just before "Add",
     * and notifyItemInserted(size-3) points at that same index after the add.
     */
    public void addNewBookmark(String url, String title, String icon) {
        final BookmarkDatabase bookmarkDb = MyApplication.getBookmarkDb();
        // A URL that is already stored gives a "repeat" toast and no insert.
        if (!bookmarkDb.hasUrl(url)) {
            Bookmark item = new Bookmark(url, icon, title);
            // The database and the grid each get their own Bookmark object built from the same
            // values.
            bookmarkDb.insertWithNullableIcon(item);
            AppLog.info(TAG, "Add title:" + title + "url:" + url);
            bookmarks.add(bookmarks.size() - 2,new Bookmark(url, icon, title));
            notifyItemInserted(bookmarks.size() - 3);
            Toast.makeText(context,context.getString(R.string.add_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context,context.getString(R.string.add_repeat), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the icon, title and delete badge views of one tile.
     */
    class BookmarkViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView, deleteView;
        final TextView titleView;

        public BookmarkViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            titleView = (TextView) view.findViewById(R.id.tv_url);
            deleteView = (ImageView) view.findViewById(R.id.task_delete);
        }
    }


    /**
     * One instance is made per view on every bind; it captures values, not positions, so later
     * reorders do not affect the URL it acts on.
     */
    class BookmarkClickListener implements View.OnClickListener {

        final String url;
        String icon;
        String title;

        public BookmarkClickListener(String iconUrl, String url, String title) {
            this.url = url;
            this.icon=iconUrl;
            this.title=title;
        }
        public BookmarkClickListener(String url) {
            this.url = url;
        }


        @Override
        public void onClick(View v) {

            // The view id decides the action, so one class serves the icon, the title and the
            // delete badge.
            switch (v.getId()) {
                case R.id.iv_icon:
                case R.id.tv_url:
                    if (selectMode) {
                        exitSelectMode();
                    }
                    if (listener != null) {
                        listener.onBookmarkClick(icon,url, title);
                    }
                    break;
                case R.id.task_delete:
                    // The database row is removed first, even when no matching tile is found in
                    // the list.
                    final BookmarkDatabase bookmarkDb = MyApplication.getBookmarkDb();
                    bookmarkDb.removeByUrl(url);
                    int index = -1;
                    int len = bookmarks.size();
                    // Only the first tile with this URL is removed.
                    for (int i = 0; i < len; i++) {
                        if (bookmarks.get(i).getUrl().equals(url)) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        bookmarks.remove(index);
                        notifyItemRemoved(index);
                        // Reports empty when only an "Add" tile remains at index 0.
                        if (bookmarks.size() == 1 && bookmarks.get(0).getUrl().equals("Add")) {
                            if (null != listener) {
                                listener.onBookmarksEmpty();
                            }
                        }
                    }

                    break;

            }
        }

    }
}
