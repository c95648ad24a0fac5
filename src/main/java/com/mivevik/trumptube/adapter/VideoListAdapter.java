/*
 * Shows a list of downloaded media files in a RecyclerView and handles playing, renaming, sharing,
 * deleting and hiding them. Each row shows a thumbnail, the name, the extension and the formatted
 * size, and tapping the row plays the file in an outside app. The "more" button stores the row's
 * index in selectedPosition and opens one shared popup menu, and handleMenuAction then acts on
 * that stored index, so the popup must be opened from a row before any menu entry runs. Rename,
 * delete and hide change the file or its records, update the play records in videoStore and
 * broadcast an intent carrying the path. EmptyListener is told when a removal leaves the list
 * empty.
 */
package com.mivevik.trumptube.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.analytics.agent.EventTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.dialog.InstallPromptDialog;
import com.mivevik.trumptube.base.BitmapCache;
import com.mivevik.trumptube.download.database.DefaultFileStore;
import com.mivevik.trumptube.download.database.FileStore;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.CountryUtils;
import com.mivevik.trumptube.utils.FileSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor casts this same object to Activity, so building the adapter with a Context
     * that is not an Activity throws ClassCastException.
     */
    private Context context;
    private Activity activity;
    private ArrayList<FileInfo> videos;
    /**
     * May be null; every call site checks for null before calling onEmpty.
     */
    EmptyListener listener;
    /**
     * Built once in the constructor and reused for every row; the row it acts on is whatever
     * selectedPosition holds when an entry is picked.
     */
    PopupWindow popupWindow;
    /**
     * Index of the row whose more button was tapped last; it starts at 0 and is read by every menu
     * action.
     */
    private int selectedPosition = 0;
    /**
     * Play records for the files; they are reset on delete and hide, moved on rename and written
     * by playVideo.
     */
    private FileStore videoStore;

    /**
     * The list is kept by reference, so later additions, clears and removals also change the
     * caller's list.
     */
    public VideoListAdapter(Context context, ArrayList<FileInfo> data) {
        this.context = context;
        activity = (Activity) context;
        videos = data;
        // createPopupWindow reads context, so context must already be assigned at this point.
        popupWindow = createPopupWindow();
        videoStore = new DefaultFileStore();
    }

    public void setListener(EmptyListener l) {
        listener = l;
    }

    public void addVideo(FileInfo info) {
        // a finished download is the newest file, so it goes on top
        videos.add(0, info);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place instead of swapping the reference, so the list given to the
     * constructor stays the adapter's list.
     */
    public void setVideos(ArrayList<FileInfo> data) {
        if (videos.size() > 0)
            videos.clear();

        videos.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes every row whose path matches. The range change after each removal rebinds the rows
     * that follow, so their click listeners pick up their new indexes.
     */
    public void removeVideo(String fullPath) {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getVideoFullPath().equals(fullPath)) {
                videos.remove(i);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, videos.size());
                // This fires as soon as the last row is gone.
                if (videos.size() == 0 && listener != null)
                    listener.onEmpty();
                // The next row has moved to this index.
                i--;
            }
        }
    }

    /**
     * Every row with the old path gets the new name and path; the rows from that index to the end
     * are rebound.
     */
    public void updateVideo(String oldfullPath, String fullPath, String newName) {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getVideoFullPath().equals(oldfullPath)) {
                videos.get(i).setFileName(newName);
                videos.get(i).setVideoFullPath(fullPath);
                notifyItemRangeChanged(i, videos.size());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is also stored as the view's tag so that other code can read it from the
        // view.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_video_list, parent, false);

        VideoViewHolder holder = new VideoViewHolder(itemView);
        itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        final FileInfo info = videos.get(position);

        // A row with no path is skipped before any view is filled in or any listener is attached.
        if (info.getVideoFullPath() == null)
            return;

        // The cache is keyed by full path; when nothing is cached, Glide loads a frame from the
        // file itself.
        BitmapDrawable bitmapDrawable = BitmapCache.getInstance().getBitmap(info.getVideoFullPath());

        Bitmap icon;
        // Any name that contains ".m4a" shows the app logo and overrides a cached image, so such
        // rows never reach Glide.
        if (info.getFileName().contains(".m4a")) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_logo);
            bitmapDrawable = new BitmapDrawable(context.getResources(), icon);
        }

        // While loading, Glide shows the logo as a placeholder and centre-crops the result into
        // the thumbnail.
        if (bitmapDrawable == null) {
            context.getResources().getDrawable(R.drawable.icon_logo);
            Glide.with(context)
                .load(info.getVideoFullPath())
                .placeholder(R.drawable.icon_logo)
                .centerCrop()
                .into(videoViewHolder.thumbImage);
        } else {
            videoViewHolder.thumbImage.setImageDrawable(bitmapDrawable);
        }

        videoViewHolder.nameText.setText(info.getFileName());
        videoViewHolder.sizeText.setText(FileSizeUtils.formatFileSize(info.getLength()));

        String fileName = info.getFileName();
        // Shows the extension with its dot, e.g. "clip.mp4" gives ".mp4"; a name without a dot shows none.
        videoViewHolder.kindText.setText(fileName.substring(fileName.lastIndexOf('.') < 0 ? fileName.length() : fileName.lastIndexOf('.'), fileName.length()));

        // The play area, the content area and the thumbnail all play the row at the index it was
        // bound with.
        videoViewHolder.startPausePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(position);
            }
        });

        videoViewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu handler gets only the menu index, so the row index must be stored here
                // before the popup opens.
                selectedPosition = position;
                // If there is no screen rect, the popup falls back to the screen's top-left
                // corner.
                Rect rect = AppUtils.getViewScreenRect(v);
                if (rect == null) {
                    rect = new Rect(0, 0, 0, 0);
                }
                // The popup's top-left corner sits at the button's bottom-left on screen; for
                // example, a button with left 40 and bottom 300 places it at x 40, y 300.
                popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, rect.left, rect.bottom);
            }
        });

        videoViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(position);
            }
        });

        videoViewHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Builds the row menu from a string array; the index of each list item is the case number that
     * handleMenuAction handles.
     */
    private PopupWindow createPopupWindow() {
        String[] menuArray = context.getResources().getStringArray(R.array.popwindow_downloaded_array);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                R.layout.simple_list_item,
                menuArray);

        PopupWindow popupWindow = new PopupWindow(context);
        ListView listView = new ListView(context);
        listView.setAdapter(arrayAdapter);
        // A tap runs the action and then closes this popup.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleMenuAction(position);
                popupWindow.dismiss();
            }
        });

        // A long press runs the same action as a tap.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                handleMenuAction(position);
                popupWindow.dismiss();
                return false;
            }
        });

        // The popup is 200 dp wide and its height wraps the menu list.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(CountryUtils.dpToPx(200));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.popup_item_divide_color)));
        // setElevation exists only from API 21 on, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(10);
        }
        return popupWindow;
    }

    /**
     * Each index from 0 to 5 first sends two analytics events, a tracker hit and an EventTracker
     * map keyed by the action, and then acts on selectedPosition. Any other index does nothing.
     */
    private void handleMenuAction(int position) {
        switch (position) {
            case 0:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction("BoFang")
                        .build());
                // Declared in case 0, but it stays in scope for the whole switch block, so the
                // later cases assign a new map to the same variable.
                HashMap<String, String> value = new HashMap<String, String>();
                value.put("BoFang", "BoFang");
                EventTracker.trackEvent(context, "ShiPin", value);
                // Plays the stored row, just like tapping the row itself.
                playVideo(selectedPosition);
                break;
            case 1:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction("MingMing")
                        .build());
                value = new HashMap<String, String>();
                value.put("MingMing", "MingMing");
                EventTracker.trackEvent(context, "ShiPin", value);
                showRenameDialog(selectedPosition);
                break;
            case 2:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction("YinCang")
                        .build());
                value = new HashMap<String, String>();
                value.put("YinCang", "YinCang");
                EventTracker.trackEvent(context, "ShiPin", value);
                // The install prompt appears only when the package is missing; otherwise the file
                // is sent to that app.
                if (!AppUtils.isPackageInstalled(context,
                        context.getResources().getString(R.string.vlocker_package))) {
                    InstallPromptDialog dialog = new InstallPromptDialog(context);
                    dialog.show();
                } else {
                    AppUtils.shareVideoFileWithAction(context, videos.get(selectedPosition).getVideoFullPath(), "com.simpleapp.intent.action.send_video");
                }
                // Logs the result of the package check, which is run a second time here.
                AppLog.info("LocalVideoAdapter", "Tool.checkApkExist:" + AppUtils.isPackageInstalled(context, context.getResources().getString(R.string.vlocker_package)));
                break;
            case 3:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction("FenXiang")
                        .build());
                value = new HashMap<String, String>();
                value.put("FenXiang", "FenXiang");
                EventTracker.trackEvent(context, "ShiPin", value);
                // Shares the stored row's file through AppUtils.
                AppUtils.shareVideoFile(context, selectedPosition, videos.get(selectedPosition).getVideoFullPath());
                break;
            case 4:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction("ShanChu")
                        .build());
                value = new HashMap<String, String>();
                value.put("ShanChu", "ShanChu");
                EventTracker.trackEvent(context, "ShiPin", value);
                // Deletion happens only when the confirmation dialog's OK button is pressed.
                confirmDelete(selectedPosition);
                break;
            case 5:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction("ShanChuLiShiJiLu")
                        .build());
                value = new HashMap<String, String>();
                value.put("ShanChuLiShiJiLu", "ShanChuLiShiJiLu");
                EventTracker.trackEvent(context, "ShiPin", value);
                // Hiding clears the play record, broadcasts the path, adds the path to the hidden
                // list and then drops the row. The path is read before the removal, because the
                // removal shifts the later rows down.
                videoStore.resetPlayEver(videos.get(selectedPosition).getVideoFullPath());
                Intent intent = new Intent("VIDEO_FRAGMENT_HIDE");
                intent.putExtra("fileFullPath", videos.get(selectedPosition).getVideoFullPath());
                context.sendBroadcast(intent);
                FileInfo fileInfo = videos.get(selectedPosition);
                AppUtils.addHiddenVideo(context, fileInfo.getVideoFullPath());
                // The row is removed only if its index is still inside the list.
                if (videos.size() > 0 && videos.size() > selectedPosition) {
                    videos.remove(selectedPosition);
                }
                if (videos.size() == 0 && listener != null)
                    listener.onEmpty();
                // A full refresh is needed because every row after the removed one has shifted.
                notifyDataSetChanged();
                break;
        }
    }

    private void playVideo(int position) {
        String fullPath = videos.get(position).getVideoFullPath();
        Intent intent = new Intent("android.intent.action.VIEW");
        // Lets the receiving app read the URI that getFileUri returns.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File f = new File(fullPath);
        String extension = MimeTypeMap.getFileExtensionFromUrl(AppUtils.getFileUri(context, f).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        AppLog.info("LocalVideoAdapter", extension + "," + type);
        if (extension.equals("flv")) {
            type = "video/x-flv";
        } else if (extension.equals("m4a")) {
            type = "video/*";
        }

        intent.setDataAndType(AppUtils.getFileUri(context, f), type);

        // The play is recorded and the broadcast is sent only if an app accepts the intent.
        // Without one, a toast is shown and nothing is recorded.
        try {
            context.startActivity(intent);
            CountryUtils.recordPlay(videoStore, videos.get(position));
            Intent broadcast = new Intent("VIDEO_MUSIC_PLAY");
            context.sendBroadcast(broadcast);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.play_fail, Toast.LENGTH_LONG).show();
            AppLog.error("LocalVideoAdapter", "play", e);
        }
    }

    /**
     * The index is fixed when the dialog opens, and deleteVideo receives it when OK is pressed.
     */
    private void confirmDelete(final int position) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_video)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideo(position);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
        // The buttons are coloured after show() because AlertDialog creates its buttons only when
        // the dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Deletes the file first. Only if that works are the MediaStore row with the same path
     * removed, the play record reset, the deletion broadcast, the row dropped and the listener
     * told. A failed delete shows a toast and leaves the list as it was, and any exception is only
     * logged.
     */
    private void deleteVideo(int position) {
        File f = new File(videos.get(position).getVideoFullPath());
        try {
            String fullPath = f.getAbsolutePath();
            if (f.delete()) {
                context.getContentResolver().delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA
                                + " = ?", new String[]{fullPath});
                videoStore.resetPlayEver(videos.get(position).getVideoFullPath());
                Intent intent = new Intent("VIDEO_FRAGMENT_DELETE");
                intent.putExtra("fileFullPath", videos.get(position).getVideoFullPath());
                context.sendBroadcast(intent);
                // The row is removed only if the index is still in range.
                if (videos.size() > 0 && videos.size() > position) {
                    videos.remove(position);
                }
                notifyDataSetChanged();
                if (videos.size() == 0 && listener != null)
                    listener.onEmpty();
            } else {
                Toast.makeText(context, R.string.delete_fail, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            AppLog.error("LocalVideoAdapter", "Delete video", e);
        }
    }

    /**
     * Opens a rename dialog with the current name filled in. When the field gets focus, the text
     * before the last dot is selected, so "clip.final.mp4" selects "clip.final" and typing
     * replaces the base name while keeping the extension.
     */
    private void showRenameDialog(final int position) {
        final FileInfo videoInfo = videos.get(position);
        AppLog.error("LocalVideoAdapter", "videoInfo:" + videoInfo.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.change_video_name));//设置对话框标题
        View renameView = View.inflate(context, R.layout.dialog_setvideoname, null);
        final EditText text = (EditText) renameView.findViewById(R.id.videoName);
        text.setText(videoInfo.getFileName());
        // Captured once, so the selection range comes from the name as it was when the dialog
        // opened, not from later edits.
        final String originalName = text.getText().toString();
        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the keyboard up when the field is tapped.
                AppUtils.setSoftInputAlwaysVisible(activity);
            }
        });
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (originalName.lastIndexOf('.') > -1) {
                        ((EditText) v).setSelection(0, originalName.lastIndexOf('.'));
                    }
                    AppUtils.setSoftInputAlwaysVisible(activity);
                }
            }
        });
        builder.setView(renameView);
        Log.e("LocalVideoAdapter", "videoinfo:" + videoInfo.toString());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = text.getText().toString().trim();
                // A non-empty name without a known extension gets ".mp4", e.g. "holiday" becomes
                // "holiday.mp4" and "song.mp3" stays as it is. The file's own name, left as it
                // was, is kept.
                if (!name.isEmpty() && !name.equals(videoInfo.getFileName())) {
                    if (!name.endsWith(".mp4") && !name.endsWith(".mp4")
                            && !name.endsWith(".m4a") && !name.endsWith(".mp3")) {
                        name = name + ".mp4";
                    }
                }
                // A name that ends up the same as the current one closes the dialog without
                // touching the file.
                if (name.equals(videoInfo.getFileName())) {
                    dialog.dismiss();
                    AppUtils.setSoftInputHidden(activity);
                    return;
                }
                File oldFile = new File(videoInfo.getVideoFullPath());
                // The new file stays in the same directory; only its name changes.
                File newFile = new File(oldFile.getParent(), name);
                boolean renamed = false;
                // A missing source file, or another file that has the new name, leaves renamed
                // false and leads to the failure toast. On storage that ignores case, a change of
                // case names the file itself.
                if (oldFile.exists() && (!newFile.exists() || name.equalsIgnoreCase(videoInfo.getFileName()))) {
                    renamed = oldFile.renameTo(newFile);
                }
                AppLog.info("LocalVideoAdapter", "change name"
                        + renamed + " from " + videoInfo.getVideoFullPath() +
                        " to " + newFile.getAbsolutePath());
                // After a successful rename, the MediaStore row that has the old path gets the new
                // title and path. applyRename then updates the list, the play record and the other
                // listeners.
                if (renamed) {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Video.Media.TITLE, name);
                    values.put(MediaStore.Video.Media.DATA, newFile.getAbsolutePath());
                    context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values, MediaStore.Video.Media.DATA + " = ?", new String[]{oldFile.getAbsolutePath()});
                    applyRename(videoInfo.getVideoFullPath(), newFile.getAbsolutePath(), name);
                } else {
                    Toast.makeText(context, R.string.change_failed, Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
                AppUtils.setSoftInputHidden(activity);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.setSoftInputHidden(activity);
            }
        });
        // Cancelling with back or an outside tap does not go through the negative button, so the
        // keyboard is hidden here as well.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppUtils.setSoftInputHidden(activity);
            }
        });
        AlertDialog dialog = builder.create();
        // Asks for the keyboard to show as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // The buttons are coloured after show(), as in confirmDelete.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Updates only the first row with the old path and then stops, unlike updateVideo, which
     * changes every match. It moves the play record and broadcasts the old path, the new path and
     * the new name.
     */
    private void applyRename(String oldPath, String newPath, String newName) {
        AppLog.info("LocalVideoAdapter", "changeName:" + oldPath + " " + newPath + " " + newName);
        int videoCount = videos.size();
        for (int i = 0; i < videoCount; i++) {
            if ((videos.get(i).getVideoFullPath()).equals(oldPath)) {
                AppLog.info("LocalVideoAdapter", "changeName:[" + i + "]" + oldPath + " " + newPath + " " + newName);
                videos.get(i).setVideoFullPath(newPath);
                videos.get(i).setFileName(newName);
                notifyDataSetChanged();
                videoStore.updatePlay(oldPath, newPath, newName);
                Intent intent = new Intent("VIDEO_FRAGMENT_CHANGENAME");
                intent.putExtra("fileInfoOldPathAndName", oldPath);
                intent.putExtra("fileInfoNewFullPathAndName", newPath);
                intent.putExtra("fileInfoNewName", newName);
                context.sendBroadcast(intent);
                break;
            }
        }
    }

    /**
     * Called after a removal leaves the list empty, from removeVideo, deleteVideo and the hide
     * action. setVideos with an empty list does not call it.
     */
    public interface EmptyListener {
        public void onEmpty();
    }

    /**
     * Looks up the row's child views once per created row so that onBindViewHolder can fill them
     * without searching again; selected starts as false.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;
        RelativeLayout contentLayout;
        final TextView nameText;
        final TextView kindText;
        LinearLayout moreLayout;
        ImageView moreImage;
        ImageView deleteImage;
        TextView sizeText;
        ImageView newDownloadImage;
        RelativeLayout startPausePlayLayout;
        ImageView playImage;
        boolean selected;

        public VideoViewHolder(View view) {
            super(view);
            this.thumbImage = (ImageView) view.findViewById(R.id.iv_video_thumb);
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_video_content);
            this.nameText = (TextView) view.findViewById(R.id.tv_video_name);
            this.kindText = (TextView) view.findViewById(R.id.tv_video_kind);
            this.moreLayout = (LinearLayout) view.findViewById(R.id.ll_video_more_layout);
            this.moreImage = (ImageView) view.findViewById(R.id.iv_video_more);
            this.deleteImage = (ImageView) view.findViewById(R.id.iv_video_delete);
            this.sizeText = (TextView) view.findViewById(R.id.tv_video_size);
            this.newDownloadImage = (ImageView) view.findViewById(R.id.iv_newdownload);
            this.startPausePlayLayout = (RelativeLayout) view.findViewById(R.id.rl_start_pause_play);
            this.playImage = (ImageView) view.findViewById(R.id.iv_video_play);
            this.selected = false;
        }
    }
}
