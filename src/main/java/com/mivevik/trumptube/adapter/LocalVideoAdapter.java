/*
 * Lists downloaded media files in a RecyclerView and lets the user play, delete or share them.
 * Each row shows a thumbnail, name, extension and size. Tapping the row, the thumbnail or the play
 * area opens the file in an external app. The "more" area opens one shared popup menu, and its
 * choice acts on the row stored in selectedPosition. Removals update both the in-memory list and
 * the FileStore play record, then notify the RecyclerView, and the registered ListEmptyListener is
 * told when the list becomes empty. The context passed in must be an Activity.
 */
package com.mivevik.trumptube.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.base.BitmapCache;
import com.mivevik.trumptube.download.database.FileStore;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.CountryUtils;
import com.mivevik.trumptube.utils.FileSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalVideoAdapter 
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Activity activity;
    private ArrayList<FileInfo> files;
    private FileStore fileStore;
    /**
     * Row whose "more" menu was opened last; performMenuAction deletes or shares this row.
     */
    private int selectedPosition = 0;
    /**
     * Optional and set through setEmptyListener; while it is null, emptying the list goes
     * unreported.
     */
    ListEmptyListener emptyListener;

    /**
     * Built once in the constructor and shown for whichever row's "more" area is tapped.
     */
    PopupWindow playlistMenu;
    
    static public interface ListEmptyListener { 
        public void onListEmpty();
    }
    
    public LocalVideoAdapter(Context context, ArrayList<FileInfo> fileArray, FileStore fileStore) {
        this.context = context;
        // The cast throws ClassCastException for a context that is not an Activity.
        this.activity = (Activity) context;
        this.files = fileArray;
        this.fileStore = fileStore;
        playlistMenu = createPlaylistMenu();
    }
    
    public void setEmptyListener(ListEmptyListener listener) { 
        this.emptyListener = listener;
    }
    
    public void updateFiles(ArrayList<FileInfo> fileArray){
        if(files.size() > 0){
            files.clear();
        }
        // Replaces the contents in place, so the list handed to the constructor stays the backing
        // list.
        files.addAll(fileArray);
        notifyDataSetChanged();
    }
    
    /**
     * Removal goes through removeFile, which also clears the file's playlist record via the FileStore.
     */
    public void removeFileByPath(String path){
        // Checks every entry, so all rows with the given path are removed, not just the first.
        for(int i = 0; i < files.size(); i++){
            FileInfo file = files.get(i);
            if(file.getVideoFullPath().equals(path)){
                removeFile(i);
                if(emptyListener != null && files.size() == 0) { 
                    emptyListener.onListEmpty();
                }
                notifyDataSetChanged();
                // The next row has moved to this index.
                i--;
            }
        }
    }
    
    @Override 
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_video_list, parent,false);
        LocalVideoViewHolder holder = new LocalVideoViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LocalVideoViewHolder viewHolder = (LocalVideoViewHolder) holder;
        FileInfo info = files.get(position);
        if(info.getVideoFullPath() == null){
            return;
        }
        BitmapDrawable drawable = BitmapCache.getInstance().getBitmap(info.getVideoFullPath());
        // Any file name containing ".m4a" anywhere shows the app logo, replacing a cached
        // thumbnail.
        if (info.getFileName().contains(".m4a")) {
            Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_logo);
            drawable = new BitmapDrawable(context.getResources(), logoBitmap);
        }
        // Without a drawable, the path and icon_logo are handed to Glide to fill the thumbnail.
        if (drawable == null) {
            context.getResources().getDrawable(R.drawable.icon_logo);
            Glide.with(context)
                    .load(info.getVideoFullPath())
                    .placeholder(R.drawable.icon_logo)
                    .centerCrop()
                    .into(viewHolder.thumbnail);
        } else {
            viewHolder.thumbnail.setImageDrawable(drawable);
        }
        viewHolder.nameText.setText(info.getFileName());
        viewHolder.sizeText.setText(FileSizeUtils.formatFileSize(info.getLength()));
        String fileName = info.getFileName();
        // Shows the extension including its dot, so "clip.mp4" gives ".mp4". A name without a dot
        // shows none.
        viewHolder.kindText.setText(fileName.substring(fileName.lastIndexOf('.') < 0 ? fileName.length() : fileName.lastIndexOf('.'), fileName.length()));
        // Each listener captures the position at bind time. removeFile calls
        // notifyItemRangeChanged so later rows rebind with their shifted positions.
        viewHolder.startPausePlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                playVideo(position);
            }
        });
        viewHolder.moreLayout.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Stored before the menu shows, so the chosen action knows which row to act
                    // on.
                    selectedPosition = position;
                    Rect location = AppUtils.getViewScreenRect(v);
                    // If no screen rectangle comes back, the menu opens at the top-left corner of
                    // the screen.
                    if(location == null){
                        location = new Rect(0, 0, 0, 0);
                    }                   
                
                    // START | TOP with left and bottom places the menu's top-left corner at the
                    // tapped view's lower-left corner.
                    playlistMenu.showAtLocation(v, 
                        Gravity.START | Gravity.TOP, location.left, location.bottom);
                }
            
        });
        viewHolder.content.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                playVideo(position);   
            }
            
        });
        
        viewHolder.thumbnail.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                playVideo(position);   
            }
            
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
    
    private PopupWindow createPlaylistMenu(){
        // The order of entries must match performMenuAction: index 0 deletes the row, 1 deletes
        // all rows and 2 shares.
        String[] items = context.getResources().getStringArray(R.array.playlist_array);    
        ArrayAdapter<String> itemsAdapter = 
                new ArrayAdapter<String>(context, R.layout.simple_list_item, items);     
        final PopupWindow popupWindow = new PopupWindow(context); 
        
        ListView listView = new ListView(context);    
        listView.setAdapter(itemsAdapter);    
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performMenuAction(position);
                // Dismissed after the action runs, so the menu closes once the list has changed.
                popupWindow.dismiss();
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                performMenuAction(position);
                popupWindow.dismiss();
                return false;
            }   
        });
        
        popupWindow.setFocusable(true);    
        popupWindow.setWidth(CountryUtils.dpToPx(200));   
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);   
        popupWindow.setContentView(listView);   
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popup_item_divide_color)));

        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
            popupWindow.setElevation(10);
        }

        return popupWindow;
    }
    
    /**
     * Each action sends the same event category and action to the Analytics tracker and to
     * MobclickAgent.onEvent, with a label per action, before doing the work.
     */
    private void performMenuAction(int item){
        // Single-entry map sent as the event's attributes; its key is the action and its value is
        // the label.
        HashMap<String, String> dimension = new HashMap<String, String>();
        // Any index other than 0 to 2 matches no case, so nothing is sent and nothing is done.
        switch(item){
            case 0:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction("BoFangLieBiao")
                        .setLabel("ShanChu")
                        .build());
                dimension.put("BoFangLieBiao", "ShanChu");        
                com.umeng.analytics.MobclickAgent.onEvent(context, "ShiPin", dimension);
                
                // Deletes only the row whose menu was opened.
                removeFile(selectedPosition);
                break;
            case 1:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction("BoFangLieBiao")
                        .setLabel("ShanChuSuoYou")
                        .build());
                dimension.put("BoFangLieBiao", "ShanChuSuoYou");        
                com.umeng.analytics.MobclickAgent.onEvent(context, "ShiPin", dimension);
                
                removeAllFiles();
                break;
            case 2:
                MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction("BoFangLieBiao")
                        .setLabel("FenXiang")
                        .build());
                dimension.put("BoFangLieBiao", "FenXiang");        
                com.umeng.analytics.MobclickAgent.onEvent(context, "ShiPin", dimension);
                
                // Passes both the row index and its path to the share helper.
                AppUtils.shareVideoFile(context, selectedPosition, files.get(selectedPosition).getVideoFullPath());
                break;
        }
    }
    
    public class LocalVideoViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        RelativeLayout content;
        final TextView nameText;
        final TextView kindText;
        ImageView newDownloadBadge;

        RelativeLayout startPausePlay;
        ImageView playButton;
        ImageView deleteButton;

        boolean pending;

        LinearLayout moreLayout;
        ImageView moreButton;

        TextView sizeText;

        public LocalVideoViewHolder(View convertView) {
            super(convertView);
            thumbnail = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
            content = (RelativeLayout) convertView.findViewById(R.id.rl_video_content);
            nameText = (TextView) convertView.findViewById(R.id.tv_video_name);
            kindText = (TextView) convertView.findViewById(R.id.tv_video_kind);
            moreLayout = (LinearLayout)convertView.findViewById(R.id.ll_video_more_layout);
            moreButton = (ImageView)convertView.findViewById(R.id.iv_video_more);
            deleteButton = (ImageView) convertView.findViewById(R.id.iv_video_delete);
            sizeText = (TextView) convertView.findViewById(R.id.tv_video_size);
            newDownloadBadge = (ImageView) convertView.findViewById(R.id.iv_newdownload);

            startPausePlay = (RelativeLayout) convertView.findViewById(R.id.rl_start_pause_play);
            playButton = (ImageView) convertView.findViewById(R.id.iv_video_play);
            pending = false;
        }
    }
    
    /**
     * Hands the file to an app that can view it, with a MIME type looked up from the file's
     * extension.
     */
    private void playVideo(int position){
        String path = files.get(position).getVideoFullPath();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the receiving app read the URI produced by AppUtils.getFileUri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   
        File file = new File(path);
        // The extension is taken from the URI string, so "clip.flv" gives "flv".
        String extension = MimeTypeMap.getFileExtensionFromUrl(
                AppUtils.getFileUri(context, file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        AppLog.info("LocalVideoAdapter", extension + "," + mimeType);
        if(extension.equals("flv")){
            mimeType = "video/x-flv";
        }else if(extension.equals("m4a")){
            mimeType = "video/*";
        }
        intent.setDataAndType(AppUtils.getFileUri(context, file), mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.play_fail, Toast.LENGTH_LONG).show();
            AppLog.error("LocalVideoAdapter", "play", e);
        }
    }
    
    /**
     * Clears the file's playlist record through the FileStore before dropping it from the list. onListEmpty fires
     * when the last entry goes.
     */
    private void removeFile(int position){
        // An out-of-range position skips the store reset and the removal, but the notifications
        // below still run.
        if (files.size() > 0 && files.size() > position) {
            fileStore.resetPlayEver(files.get(position).getVideoFullPath());
            files.remove(position);
            if(emptyListener != null && files.size() == 0) {
                emptyListener.onListEmpty();
            }
        }
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward so their click listeners get new
        // positions. Removing position 2 of 5 leaves 4 rows, and this call covers a count of 4
        // starting at 2.
        notifyItemRangeChanged(position, files.size());
    }
    
    /**
     * The FileStore reset and the empty callback run only when the list is not already empty.
     */
    private void removeAllFiles(){
        if (files.size() > 0) {
            fileStore.resetAllPlayEver();
            files.clear();
            if(emptyListener != null) {
                emptyListener.onListEmpty();
            }
        }
        // Notifies even when the list was already empty.
        notifyDataSetChanged();
    }
}
