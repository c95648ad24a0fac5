/*
 * Builds the dialog's views in code as two single-line EditTexts stacked in a padded vertical
 * LinearLayout, and reads them only when OK is pressed. Before adding, it asks the bookmark
 * database whether the URL is already stored. If the URL was new and the adapter has no observers,
 * the new bookmark is also broadcast locally under MAINBOOKMARK_FRAGMENT_ADD. createDialog returns
 * the dialog without showing it, and each call builds fresh inputs.
 */
package com.mivevik.trumptube.bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.adapter.BookmarkAdapter;
import com.mivevik.trumptube.model.Bookmark;

/**
 * The add-bookmark dialog: a title field and a URL field, filled with the given values. OK hands
 * both to BookmarkAdapter.addNewBookmark, which stores the bookmark, shows its tile and tells the
 * user (the home grid hears of a bookmark added in the browser); Cancel only closes the dialog.
 */
public class BookmarkDialog {

    private final Context context;
    private final String title;
    private final String url;
    /**
     * Read only inside the OK handler; when false, OK just closes the dialog.
     */
    private final boolean isNew;
    private final BookmarkAdapter adapter;

    /**
     * isNew: the dialog adds a new bookmark (every caller passes true).
     */
    public BookmarkDialog(Context context, String title, String url, boolean isNew, BookmarkAdapter adapter) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.isNew = isNew;
        this.adapter = adapter;
    }

    public AlertDialog createDialog() {
        final EditText titleInput = new EditText(context);
        titleInput.setSingleLine(true);
        titleInput.setText(title);
        final EditText urlInput = new EditText(context);
        urlInput.setSingleLine(true);
        // The URI variation asks for a keyboard suited to typing addresses.
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlInput.setText(url);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels; at density 2.0 that is 32 px on the left, top and right, with
        // none at the bottom.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(titleInput);
        layout.addView(urlInput);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.nav_bookmark)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isNew) {
                            // Both values are trimmed, so surrounding spaces never reach storage;
                            // an empty field still goes through as an empty string.
                            String url = urlInput.getText().toString().trim();
                            String title = titleInput.getText().toString().trim();
                            // Checked before addNewBookmark, because the add may store the URL and
                            // the check would then always answer true.
                            boolean stored = MyApplication.getBookmarkDb().hasUrl(url);
                            adapter.addNewBookmark(url, title, null);
                            if (!stored && !adapter.hasObservers()) {
                                // an adapter that no list shows (the browser's): the home grid is told
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MAINBOOKMARK_FRAGMENT_ADD")
                                        .putExtra("add_bookmark", new Bookmark(url, null, title)));
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
