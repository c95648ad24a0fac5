/*
 * Lists bookmark suggestions, each with a toggle that saves the bookmark to BookmarkDatabase or
 * removes it. A tap on the icon or title reports the URL to OnBookmarkSelectedListener, and a tap
 * on the toggle flips the stored state and sends the local broadcast action
 * "MAINBOOKMARK_FRAGMENT_ADD" or "MAINBOOKMARK_FRAGMENT_DELETE" so another screen can update its
 * own bookmarks. The toggle image is chosen on each bind from hasUrlForCountry.
 */
package com.mivevik.trumptube.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.database.BookmarkDatabase;
import com.mivevik.trumptube.model.Bookmark;

import java.util.ArrayList;

public class BookmarkListAdapter extends RecyclerView.Adapter {


    /**
     * The caller's list, shown as is; this adapter never adds to or removes from it.
     */
    ArrayList<Bookmark> bookmarks;
    /**
     * Overwritten on every bind with the item just bound; it only carries values within
     * bindViewHolder.
     */
    Bookmark current;

    private final Context context;


    private OnBookmarkSelectedListener listener;
    ArrayList<Bookmark> userBookmarks;
    private final LayoutInflater inflater;
    /**
     * Holds only the most recently inflated row.
     */
    View lastView = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ListViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createListViewHolder(viewGroup, i);
    }

    public BookmarkListAdapter(Context context, ArrayList<Bookmark> bookmarks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.bookmarks = bookmarks;
        // Snapshot of the saved bookmarks, taken at construction and again before each removal.
        // Later additions are appended here.
        userBookmarks = MyApplication.getBookmarkDb().getAll();
    }

    public void setListener(OnBookmarkSelectedListener l) {
        this.listener = l;
    }


    public ListViewHolder createListViewHolder(ViewGroup parent, int viewType) {
        lastView = inflater.inflate(R.layout.item_bookmark_list, parent, false);
        return new ListViewHolder(lastView);
    }


    public void bindViewHolder(final ListViewHolder holder, final int position) {
        current = bookmarks.get(position);

            holder.titleView.setText(current.getTitle());
            // The icon is set only for resource icons. Null or "#"-prefixed icons show none.
            if (current.getIcon() != null && !current.getIcon().startsWith("#")) {

             // The list uses getSmallIcon(), a different resource name from the grid tiles' icon,
             // looked up as a mipmap by name.
             int resID = context.getResources().getIdentifier(context.getPackageName() + ":mipmap/" + current.getSmallIcon(), null, null);
             holder.iconView.setImageResource(resID);
           } else {
             holder.iconView.setImageDrawable(null);
           }

        final BookmarkDatabase bookmarkDb = MyApplication.getBookmarkDb();
        // A stored URL shows the "done" mark; any other URL shows the "add" mark.
        if (bookmarkDb.hasUrlForCountry(current.getUrl())) {
            holder.choiceView.setImageResource(R.mipmap.icon_bookmark_small_done);
        } else {
            holder.choiceView.setImageResource(R.mipmap.icon_bookmark_small_add);
        }

        // Each of the three views gets its own listener that captures the bookmark at this
        // position at bind time.
        holder.choiceView.setOnClickListener(new ChoiceClickListener(holder, position));
        holder.iconView.setOnClickListener(new ChoiceClickListener(holder, position));
        holder.titleView.setOnClickListener(new ChoiceClickListener(holder, position));

    }


    public interface OnBookmarkSelectedListener {
        void onBookmarkSelected(String url);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }


    class ListViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView, choiceView;
        final TextView titleView;

        public ListViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_bookmark_list_title);
            iconView = (ImageView) view.findViewById(R.id.iv_bookmark_list_icon);
            choiceView = (ImageView) view.findViewById(R.id.iv_bookmark_list_choice);


        }
    }


    class ChoiceClickListener implements View.OnClickListener {

        String url;
        ListViewHolder holder;
        Bookmark bookmark;

        public ChoiceClickListener(ListViewHolder holder, int position) {
            this.holder = holder;
            // The bookmark is read from the list once, here, and the click acts on that object
            // later.
            this.bookmark = bookmarks.get(position);
            this.url = bookmark.getUrl();

        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_bookmark_list_icon:
                case R.id.tv_bookmark_list_title:
                    if (listener != null) {
                        listener.onBookmarkSelected(url);
                    }
                    break;
                case R.id.iv_bookmark_list_choice:
                    final BookmarkDatabase bookmarkDb = MyApplication.getBookmarkDb();
                    // Flips the state: a stored URL is removed and any other URL is saved, and the
                    // toggle image is updated before the database call.
                    if (bookmarkDb.hasUrlForCountry(url)) {
                        holder.choiceView.setImageResource(R.mipmap.icon_bookmark_small_add);
                        userBookmarks = bookmarkDb.getAll();
                        // The snapshot is read before the removal so that the lookup below can
                        // still find the URL.
                        bookmarkDb.removeByUrl(url);
                        int index = -1;
                        int len = userBookmarks.size();
                        for (int i = 0; i < len; i++) {
                            if (userBookmarks.get(i).getUrl().equals(url)) {
                                index = i;
                                break;
                            }
                        }
                        // The delete broadcast is sent only when the URL is among the saved
                        // bookmarks read just before the removal.
                        if (index != -1) {
                            Intent intent = new Intent("MAINBOOKMARK_FRAGMENT_DELETE");
                            intent.putExtra("delete_bookmark_url", bookmark.getUrl());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }

                    } else {
                        holder.choiceView.setImageResource(R.mipmap.icon_bookmark_small_done);
                        bookmarkDb.insertWithNullableIcon(bookmark);
                        // The snapshot grows locally instead of being re-read from the database.
                        userBookmarks.add(bookmark);
                        Intent intent = new Intent("MAINBOOKMARK_FRAGMENT_ADD");
                        // Passing the Bookmark as an extra requires it to be Serializable or
                        // Parcelable.
                        intent.putExtra("add_bookmark", bookmark);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }


                    break;

            }
        }
    }


}
