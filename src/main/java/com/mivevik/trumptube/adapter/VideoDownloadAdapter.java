/*
 * Backs a RecyclerView that lists downloading, paused and finished video files, one FileInfo per
 * row, and drives each row's FileDownloader task. A row's integer status decides how
 * onBindViewHolder draws it and what a tap does. Status 0 means running, 1 paused, 2 finished, 3
 * is set by the delete button, and 5 is set by setAllIdle. Every bind or resume attaches a fresh
 * listener from createDownloadListener, and that listener writes to a holder only while
 * holder.info still points at its row. One shared popup menu, opened from a row's more button,
 * acts on the row stored in selectedPosition. Changes are mirrored into DownloadDao, the play
 * record, MediaStore, MyApplication.downloadInfos and app broadcasts.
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
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.base.BitmapCache;
import com.mivevik.trumptube.dialog.InstallPromptDialog;
import com.mivevik.trumptube.download.database.DefaultFileStore;
import com.mivevik.trumptube.download.database.DownloadDao;
import com.mivevik.trumptube.download.database.FileStore;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.download.notification.NotificationHelper;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.CountryUtils;
import com.mivevik.trumptube.utils.FileSizeUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The constructor keeps the caller's list object itself, so addFileInfos, removeByPath, hide and
 * delete change the list the caller holds as well.
 */
public class VideoDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Activity activity;
    /**
     * Index of the row whose more or delete button was pressed last. The popup menu, rename dialog
     * and delete confirmation act on this index, not on a row passed to them. It starts at 0.
     */
    private int selectedPosition = 0;
    private ArrayList<FileInfo> fileInfos = null;
    /**
     * Play record keyed by file path. A finished row shows the new badge until its path is
     * recorded here. Delete and hide reset the entry, and rename moves it to the new path.
     */
    private FileStore downloadRecord;
    /**
     * Built once in the constructor and shared by every row; selectedPosition tells it which row
     * it was opened for.
     */
    PopupWindow popupMenu;

    /**
     * Stores per-URL download progress. The progress callback writes it, binds read it when a task
     * reports no total yet, and completion or deletion removes the record.
     */
    private DownloadDao downloadDao;
    /**
     * Optional; every call site checks it for null before notifying.
     */
    AdapterListener listener;

    public VideoDownloadAdapter(Context context, ArrayList<FileInfo> fileInfos) {
        this.context = context;
        // The cast needs an Activity as context; any other Context throws ClassCastException here.
        // The activity is used to show and hide the soft keyboard in the rename dialog.
        this.activity = (Activity) context;
        this.fileInfos = fileInfos;
        this.downloadDao = new DownloadDao();
        this.downloadRecord = new DefaultFileStore();
        // Made after context is stored, because building the popup reads context resources.
        popupMenu = createPopupMenu();
    }

    public void setListener(AdapterListener l) {
        listener = l;
    }

    public void addFileInfos(ArrayList<FileInfo> infos) {
        // Appends after the existing rows, then redraws the whole list rather than only the new
        // range.
        this.fileInfos.addAll(infos);
        notifyDataSetChanged();
    }

    public void removeByPath(String path) {
        // Removes every row with this path, not only the first. For example, with paths [a, a, b]
        // and path a, the first removal leaves [a, b]. The decrement and the loop's increment
        // bring i back to 0, so the second a is removed too.
        for (int i = 0; i < fileInfos.size(); i++) {
            if (fileInfos.get(i).getVideoFullPath().equals(path)) {
                fileInfos.remove(i);
                notifyItemRemoved(i);
                // Rows from i onward now sit at new positions, so they are rebound; their click
                // listeners capture the position at bind time.
                notifyItemRangeChanged(i, fileInfos.size());
                //如果删除完成了的话，那就进入空的状态
                if (fileInfos.size() == 0 && listener != null) {
                    listener.onListEmpty();
                }
                // The next row has moved to this index.
                i--;
            }
        }
    }

    /**
     * Marks every unfinished row as paused (status 1), including rows that have no task. Only rows
     * with a task get pause() and a per-row change notice, and the final notifyDataSetChanged
     * redraws all rows anyway.
     */
    public void pauseAll() {
        for (int i = 0; i < fileInfos.size(); i++) {
            if (fileInfos.get(i).status != 2) {
                fileInfos.get(i).status = 1;
                if (fileInfos.get(i).task != null) {
                    fileInfos.get(i).task.pause();
                    notifyItemChanged(i);
                }
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Marks every unfinished row with status 5. When such a row is bound next, onBindViewHolder
     * tries to resume it or rebuild it paused, so calling this and then redrawing restarts
     * downloads wherever the network allows.
     */
    public void setAllIdle() {
        for (int i = 0; i < fileInfos.size(); i++) {
            if (fileInfos.get(i).status != 2) {
                fileInfos.get(i).status = 5;
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Renames every row with the old path. Unlike changeName, it only changes the in-memory rows:
     * it leaves the play record alone and sends no broadcast.
     */
    public void updateFilePath(String oldPath, String newPath, String name) {
        for (int i = 0; i < fileInfos.size(); i++) {
            if (fileInfos.get(i).getVideoFullPath().equals(oldPath)) {
                fileInfos.get(i).setFileName(name);
                fileInfos.get(i).setVideoFullPath(newPath);
                // Rebinds from the changed row to the end of the list.
                notifyItemRangeChanged(i, fileInfos.size());
            }
        }

    }

    // Listener that keeps the given row up to date while its task downloads
    private FileDownloadLargeFileListener createDownloadListener(VideoViewHolder holder,
                                       FileInfo fileInfo) {
        // A new listener is made and set on the row's task on each bind and each resume, so the
        // task reports to the newest holder. The listener captures both holder and fileInfo, and
        // compares holder.info with fileInfo before it touches any view.
        return new FileDownloadLargeFileListener() {

            @Override
            protected void completed(final BaseDownloadTask task) {
                // The cache is looked up under the row's path as it stands before setVideoFullPath
                // below replaces it with the task's target path.
                BitmapDrawable bitmap = BitmapCache.getInstance().getBitmap(
                        fileInfo.getVideoFullPath());
                // A holder recycled for another row is left alone; this row shows its finished
                // look when it is bound again.
                boolean shown = holder.info == fileInfo;

                // With no cached thumbnail and a null path, the row gets the logo and the method
                // returns early. None of the later completion steps then run for it: status 2, the
                // DAO cleanup, notifications and broadcasts.
                if (bitmap == null) {
                    if (fileInfo.getVideoFullPath()==null){
                        if (shown) holder.thumb.setImageResource(R.drawable.icon_logo);
                        return;
                    }else if (shown) {
                        // A visible row gets its thumbnail from ThumbnailLoadTask, which also
                        // stores it in BitmapCache for later binds.
                        final ThumbnailLoadTask thumbnailTask = new ThumbnailLoadTask(
                                holder.thumb);
                        thumbnailTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                fileInfo.getVideoFullPath());
                    }
                } else if (shown) {
                    holder.thumb.setImageDrawable(bitmap);
                }
                Log.i("VideoDownloadAdapter", "finished");
                boolean isCombine = false;
                // From here on the row's path is the file the task actually wrote; the combine
                // step, the notification and the broadcast below all read it.
                fileInfo.setVideoFullPath(task.getTargetFilePath());
                //如果是1080p的视频，那就采用合并的方式，而不正常的下载。
                Log.i("combine", "download finish");
                // The choice rests only on the file name and on these two spellings. For example,
                // "talk-1080p.mp4" and "talk-1080P.mp4" go through combineVideo, while
                // "talk_1080p.mp4" does not.
                if (fileInfo.getFileName().contains("-1080p")||fileInfo.getFileName().contains("-1080P")) {
                    Log.i("combine","combine start after 1s");
                    try {
                        Log.i("adapter","threadid:"+Thread.currentThread().getId());
                        // combineVideo runs inside this callback, and its result becomes isCombine
                        // for the completion notification. An exception is only logged; isCombine
                        // stays false and completion carries on.
                        isCombine = CountryUtils.combineVideo(fileInfo);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("VideoDownloadAdapter", "combine exception");
                    }
                }

                // Stores the flag saying that at least one download has finished.
                AppUtils.setDownloadVideoEver(context, true);
                // Switches a visible row to the finished look. The size text shows the full
                // length, the play area and more button appear, the delete button hides and the
                // new badge shows.
                if (shown) {
                    holder.progressContainer.setVisibility(View.GONE);
                    holder.sizeText.setText(FileSizeUtils.formatFileSize(fileInfo
                            .getLength()));

                    holder.startPauseLayout.setVisibility(View.VISIBLE);
                    holder.pauseThumb.setVisibility(View.GONE);

                    holder.moreLayout.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);


                    holder.newBadge.setVisibility(View.VISIBLE);
                }

                // onBindViewHolder and handleItemAction read status 2 as finished, so a later bind
                // of a recycled holder draws this row correctly.
                fileInfo.status = 2;

                // The row leaves the global in-progress list, and its DAO record, keyed by URL, is
                // deleted because the stored progress is no longer needed.
                MyApplication.downloadInfos.remove(fileInfo);
                downloadDao.deleteTask(fileInfo.getUrl());
                /**
                 * 下载完成以后，移除通知
                 */
                NotificationHelper.getInstance().cancelNotification(task.getId());
                // The progress notification for the task's id is cancelled first; then the
                // completion notification is shown under the same id.
                NotificationHelper.getInstance().showDownloadCompleteNotification(
                        task.getId(), fileInfo, isCombine,false);
                // COMBINE_FINISH is sent for every completed download, combined or not, with the
                // name, final path and length.
                Intent i = new Intent("COMBINE_FINISH");
                i.putExtra("fileName", fileInfo.getFileName());
                i.putExtra("fileFullPath", fileInfo.getVideoFullPath());
                i.putExtra("fileSize", fileInfo.getLength());
                context.sendBroadcast(i);
                CountryUtils.notifyCombineFinish(context,fileInfo.getFileName());


            }


            @Override
            protected void warn(final BaseDownloadTask task) {
                // Warnings only log. Likewise the paused, error and pending hooks below leave the
                // row's status and views as they were, so the row keeps its last progress look.
                Log.i("taskListener", "warn");
            }


            @Override
            protected void paused(final BaseDownloadTask task,
                             final long soFarBytes, final long totalBytes) {
                Log.i("taskListener", "paused");
            }


            @Override
            protected void error(final BaseDownloadTask task, final Throwable e) {
                Log.i("taskListener", "error");

            }


            @Override
            protected void connected(final BaseDownloadTask task, final String etag,
                             final boolean isContinue, final long soFarBytes, final long totalBytes) {
                // Of these hooks, only connected passes the call on to the parent class before
                // logging.
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                Log.i("VideoDownloadAdapter", "etag:" + etag);
            }


            @Override
            protected void pending(final BaseDownloadTask task, final long soFarBytes,
                             final long totalBytes) {
                Log.i("VideoDownloadAdapter", "soFarBytes = " + soFarBytes
                        + ",totalBytes = " + totalBytes);
            }


            @Override
            protected void progress(final BaseDownloadTask task, final long soFarBytes,
                             final long totalBytes) {
                // Logs on every progress callback.
                Log.i("VideoDownloadAdapter", "task status:"
                        + task.getStatus());
                Log.i("VideoDownloadAdapter", "soFarBytes = " + soFarBytes
                        + ",totalBytes = " + totalBytes);
                // Only a holder that still shows this row is written to.
                if (holder.info == fileInfo) {
                    holder.sizeText.setText(FileSizeUtils
                            .formatFileSize(soFarBytes)
                            + "/"
                            + FileSizeUtils.formatFileSize(totalBytes));
                    // The percent is soFarBytes times 100 over totalBytes, worked in float so the
                    // multiplication stays within range, then truncated. For example, 512 of 2048
                    // bytes gives 25.
                    holder.taskProgress1.setProgress((int) (soFarBytes * 100f / totalBytes));
                    holder.taskProgress2.setProgress((int) (soFarBytes * 100f / totalBytes));
                    holder.taskProgress3.setProgress((int) (soFarBytes * 100f / totalBytes));
                    holder.taskProgress4.setProgress((int) (soFarBytes * 100f / totalBytes));
                }
                // Progress goes to the DAO on every callback, whether or not a holder shows the
                // row, so a later bind can read it back when the task has no totals.
                downloadDao.updateProgress(fileInfo.getUrl(),fileInfo.getVideoFullPath(),Long.valueOf(soFarBytes),Long.valueOf(totalBytes));
                // The length and the notification change only once a positive total is known. For
                // example, 300 of 1200 bytes shows 25 in the notification.
                if (totalBytes > 0) {
                    fileInfo.setLength(totalBytes);
                    Log.e("notificationtest","videoDownloadAdapter:"+soFarBytes*100.0/totalBytes);
                    NotificationHelper.getInstance().updateProgress(task.getId(),(int)(soFarBytes*100.0/totalBytes),fileInfo.getFileName());

                }
            }


        };
    }

    /**
     * Builds a 60dp square video thumbnail for one ImageView and caches it by path. doInBackground
     * only wraps the path in a File; the frame decode in showThumbnail is called from
     * onPostExecute, so it runs on the main thread together with the view write.
     */
    class ThumbnailLoadTask extends AsyncTask<String, Void, File> {
        private ImageView thumbView = null;

        public ThumbnailLoadTask(ImageView v) {
            thumbView = v;
        }


        @Override
        protected File doInBackground(String... strings) {

            // Only the first argument is used; the caller passes exactly one path.
            return toFile(strings);
        }


        @Override
        protected void onPostExecute(File file) {
            showThumbnail(file);
        }


        protected File toFile(String... strings) {
            return new File(strings[0]);
        }


        protected void showThumbnail(File f) {
            String path = f.getAbsolutePath();
            // MINI_KIND asks for a reduced-size frame. extractThumbnail then makes a centered 60dp
            // by 60dp bitmap from it, and OPTIONS_RECYCLE_INPUT recycles the first bitmap.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    CountryUtils.dpToPx(60), CountryUtils.dpToPx(60),
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            // When no bitmap results, the view keeps what it showed and nothing is cached.
            if (null != bitmap) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context
                        .getResources(), bitmap);
                // Cached under the absolute path; completed and onBindViewHolder look it up by the
                // row's path.
                BitmapCache.getInstance().cacheBitmap(path, bitmapDrawable);
                thumbView.setImageBitmap(bitmap);
            }
            super.onPostExecute(f);
        }


    }


    /**
     * Looks up every view of item_my_video1_list once; binding then only changes visibility, text,
     * images and click listeners.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumb;
        ImageView pauseThumb;
        final TextView nameText;
        RelativeLayout contentLayout;
        final TextView kindText;
        LinearLayout moreLayout;
        ImageView moreButton, deleteButton;
        TextView sizeText;
        ImageView newBadge;
        RelativeLayout startPauseLayout;
        ImageView playButton;
        ImageView downloadButton;
        ImageView pauseButton;
        // The row this holder was bound to last; download listeners write only while it matches.
        FileInfo info;
        boolean selected;
        LinearLayout progressContainer;
        /**
         * The binding code always sets all four bars to the same percent.
         */
        ProgressBar taskProgress1, taskProgress2, taskProgress3, taskProgress4;

        public VideoViewHolder(View convertView) {
            super(convertView);
            thumb = (ImageView) convertView
                    .findViewById(R.id.iv_video_thumb);
            pauseThumb = (ImageView) convertView
                    .findViewById(R.id.iv_video_thumb_pause);
            nameText = (TextView) convertView
                    .findViewById(R.id.tv_video_name);
            contentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_video_content);
            kindText = (TextView) convertView
                    .findViewById(R.id.tv_video_kind);
            moreLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_video_more_layout);
            moreButton = (ImageView) convertView
                    .findViewById(R.id.iv_video_more);
            deleteButton = (ImageView) convertView
                    .findViewById(R.id.iv_video_delete);
            sizeText = (TextView) convertView
                    .findViewById(R.id.tv_video_size);
            newBadge = (ImageView) convertView
                    .findViewById(R.id.iv_newdownload);
            startPauseLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_start_pause_play);

            playButton = (ImageView) convertView
                    .findViewById(R.id.iv_video_play);
            downloadButton = (ImageView) convertView
                    .findViewById(R.id.iv_video_download);

            pauseButton = (ImageView) convertView
                    .findViewById(R.id.iv_video_pause);
            selected = false;
            progressContainer = (LinearLayout) convertView.findViewById(R.id.ll_pb_container);

            taskProgress1 = (ProgressBar) convertView.findViewById(R.id.task_pb1);
            taskProgress2 = (ProgressBar) convertView.findViewById(R.id.task_pb2);
            taskProgress3 = (ProgressBar) convertView.findViewById(R.id.task_pb3);
            taskProgress4 = (ProgressBar) convertView.findViewById(R.id.task_pb4);
        }
    }


    /**
     * Wired to the thumbnail of unfinished rows. A running row (0) is paused and shows the pause
     * thumb, a paused row (1) is resumed, and a finished row (2) plays. Status 3 and 5 do nothing
     * here.
     */
    private void handleItemAction(final VideoViewHolder holder, final FileInfo fileInfo, final int position) {
// 暂停
        if (fileInfo.status == 0) {
            Log.i("VideoDownloadAdapter","pause -------------");
            // Calls pause() on the row's existing task, so a status 0 row needs one.
            fileInfo.task.pause();
            fileInfo.status = 1;
            holder.pauseThumb.setVisibility(View.VISIBLE);
        } else if (fileInfo.status == 1) {
            Log.i("VideoDownloadAdapter","continueDownload -------------");
            resumeDownload(fileInfo, holder, position);

        } else if (fileInfo.status == 2) {

            holder.startPauseLayout.setVisibility(View.VISIBLE);
            holder.pauseThumb.setVisibility(View.GONE);

            playVideo(position);


            holder.newBadge.setVisibility(View.GONE);
        }
    }
    /**
     * Draws the running look: progress bars shown, play area and pause thumb hidden, the delete
     * button in place of the more button, no badge.
     */
    private void bindDownloadingState(VideoViewHolder holder, FileInfo fileInfo) {

        holder.progressContainer.setVisibility(View.VISIBLE);
        holder.startPauseLayout.setVisibility(View.GONE);
        holder.pauseThumb.setVisibility(View.GONE);


        if (fileInfo.task != null) {
            // Setting a new listener sends the task's callbacks to this holder in place of any
            // holder bound earlier.
            fileInfo.task.setListener(createDownloadListener(holder, fileInfo));
            long soFarBytes = fileInfo.task.getLargeFileSoFarBytes();
            long totalBytes = fileInfo.task.getLargeFileTotalBytes();
            // A task that has not yet learned its size reports no total; the values the progress
            // callback saved in the DAO are used instead.
            if (totalBytes <= 0) {
                FileInfo info = downloadDao.getTask(fileInfo
                        .getUrl(), fileInfo.getVideoFullPath());
                totalBytes = info.getLength();
                soFarBytes = info.getAlreadyDownloadSize();
            }

            holder.sizeText.setText(FileSizeUtils
                    .formatFileSize(soFarBytes)
                    + "/"
                    + FileSizeUtils.formatFileSize(totalBytes));
            holder.taskProgress1.setProgress((int) (soFarBytes * 100f / totalBytes));
            holder.taskProgress2.setProgress((int) (soFarBytes * 100f / totalBytes));
            holder.taskProgress3.setProgress((int) (soFarBytes * 100f / totalBytes));
            holder.taskProgress4.setProgress((int) (soFarBytes * 100f / totalBytes));
            if (totalBytes > 0) {
                fileInfo.setLength(totalBytes);
            }
        }

        holder.moreLayout.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.VISIBLE);

        holder.newBadge.setVisibility(View.GONE);

    }

    /**
     * Stops with a "No Internet" toast when there is no connection, and leaves the row as it was.
     */
    private void resumeDownload(FileInfo fileInfo, VideoViewHolder holder, int position) {
        if (!AppUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "No Internet", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Goes ahead unless the device is on mobile data with the Wi-Fi-only setting on. For
        // example, on Wi-Fi, or on mobile data with the setting off, the download starts.
        if  (!(AppUtils.isOnMobileNetwork(context) && AppUtils.isOnlyWifiDownload(context))){
            // A row with no task, or a task with no URL, gets a task built from the row's URL and
            // path. Otherwise a new task is made from the old task's URL and path.
            if (fileInfo.task == null ||fileInfo.task.getUrl() == null){
                fileInfo.task = FileDownloader.getImpl()
                        .create(fileInfo.getUrl())
                        .setPath(fileInfo.getVideoFullPath())
                        .setListener(createDownloadListener(holder, fileInfo));
                fileInfo.task.start();
            }else {
                BaseDownloadTask oldTask=fileInfo.task;
                // The old task object is replaced, not restarted, and the new task's listener is
                // bound to this holder.
                fileInfo.task = FileDownloader.getImpl()
                        .create(oldTask.getUrl())
                        .setPath(oldTask.getPath())
                        .setListener(createDownloadListener(holder, fileInfo));
                fileInfo.task.start();
            }

            // Set after start, so the next thumbnail tap makes handleItemAction pause it.
            fileInfo.status = 0;

            holder.progressContainer.setVisibility(View.VISIBLE);
            holder.startPauseLayout.setVisibility(View.GONE);
            holder.pauseThumb.setVisibility(View.GONE);

            // Same size and percent rules as bindDownloadingState: live task values first, DAO
            // values when the task has no total.
            long soFarBytes = fileInfo.task.getLargeFileSoFarBytes();
            long totalBytes = fileInfo.task.getLargeFileTotalBytes();
            if (totalBytes <= 0) {
                FileInfo info = downloadDao.getTask(fileInfo
                        .getUrl(), fileInfo.getVideoFullPath());
                totalBytes = info.getLength();
                soFarBytes = info.getAlreadyDownloadSize();
            }

            holder.sizeText.setText(FileSizeUtils
                    .formatFileSize(soFarBytes)
                    + "/"
                    + FileSizeUtils.formatFileSize(totalBytes));
            holder.taskProgress1.setProgress((int) (soFarBytes * 100f / totalBytes));
            holder.taskProgress2.setProgress((int) (soFarBytes * 100f / totalBytes));
            holder.taskProgress3.setProgress((int) (soFarBytes * 100f / totalBytes));
            holder.taskProgress4.setProgress((int) (soFarBytes * 100f / totalBytes));
            if (totalBytes > 0) {
                fileInfo.setLength(totalBytes);
            }

            holder.moreLayout.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);

        } else {
            // When the Wi-Fi-only rule blocks the download, the row is left as it was and the user
            // is asked to confirm downloading on the current network.
            AppUtils.confirmDownloadOnNetwork(context,AppUtils.isOnMobileNetwork(context));
        }
    }
    /**
     * A row restored after a restart has no task yet; its task is then built from the row's URL
     * and path. The rebuilt task leaves the row in the paused look, with status 1 and the pause
     * thumb shown.
     */
    private void restartTask(FileInfo fileInfo, VideoViewHolder holder) {
        // Takes the URL and path from the old task when there is one, and from the row otherwise.
        com.liulishuo.filedownloader.BaseDownloadTask oldTask=fileInfo.task;
        fileInfo.task = FileDownloader.getImpl()
                .create(oldTask == null ? fileInfo.getUrl() : oldTask.getUrl())
                .setPath(oldTask == null ? fileInfo.getVideoFullPath() : oldTask.getPath())
                .setListener(createDownloadListener(holder, fileInfo));
        // The new task is paused without ever being started, so nothing downloads until a tap runs
        // resumeDownload through handleItemAction.
        fileInfo.task.pause();

        fileInfo.status = 1;


        holder.progressContainer.setVisibility(View.VISIBLE);
        holder.startPauseLayout.setVisibility(View.GONE);
        holder.pauseThumb.setVisibility(View.VISIBLE);

        // Same size and percent rules as bindDownloadingState.
        long soFarBytes = fileInfo.task.getLargeFileSoFarBytes();
        long totalBytes = fileInfo.task.getLargeFileTotalBytes();
        if (totalBytes <= 0) {
            FileInfo info = downloadDao.getTask(fileInfo
                    .getUrl(), fileInfo.getVideoFullPath());
            totalBytes = info.getLength();
            soFarBytes = info.getAlreadyDownloadSize();
        }

        holder.sizeText.setText(FileSizeUtils
                .formatFileSize(soFarBytes)
                + "/"
                + FileSizeUtils.formatFileSize(totalBytes));
        holder.taskProgress1.setProgress((int) (soFarBytes * 100f / totalBytes));
        holder.taskProgress2.setProgress((int) (soFarBytes * 100f / totalBytes));
        holder.taskProgress3.setProgress((int) (soFarBytes * 100f / totalBytes));
        holder.taskProgress4.setProgress((int) (soFarBytes * 100f / totalBytes));
        if (totalBytes > 0) {
            fileInfo.setLength(totalBytes);
        }

        holder.moreLayout.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.VISIBLE);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without adding
        // it, which RecyclerView needs.
        View contentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_video1_list, parent, false);
        final VideoViewHolder holder = new VideoViewHolder(contentView);
        // The holder is also kept as the row view's tag.
        contentView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       // pos is the adapter position at bind time, used by every click listener below. Rows that a
       // removal shifts are rebound through notifyItemRangeChanged, which refreshes their pos.
       final int pos=position;
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        final FileInfo fileInfo = fileInfos.get(position);
        // Set before anything else, so listeners created below can tell whether this holder still
        // shows fileInfo.
        viewHolder.info = fileInfo;

        BitmapDrawable bitmap = null;
        // The cache lookup is skipped for a row with a null path.
        if (fileInfo.getVideoFullPath() !=null){
            bitmap = BitmapCache.getInstance().getBitmap(fileInfo.getVideoFullPath());
        }

        /**
         * 处理m4a格式
         */
        if (fileInfo.getFileName().contains(".m4a")) {
            // A name containing ".m4a" anywhere shows the logo, even when a thumbnail is cached.
            Bitmap bm= BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon_logo);
            bitmap = new BitmapDrawable(context.getResources(), bm);
        }

        if (bitmap==null){
            // With no drawable, a finished row with a path has Glide load a frame from the file,
            // showing the logo until it arrives. Every other row shows the logo.
            if (fileInfo.status==2 && fileInfo.getVideoFullPath() != null){
                com.bumptech.glide.Glide.with(context).load(fileInfo.getVideoFullPath())
                        .placeholder(R.drawable.icon_logo).centerCrop().into(viewHolder.thumb);

            }  else{
                viewHolder.thumb.setImageResource(R.drawable.icon_logo);
            }
        }else {
            viewHolder.thumb.setImageDrawable(bitmap);
        }





        String fileName = fileInfo.getFileName();
        // The kind label is the extension including the dot. For example, "clip.mp4" gives ".mp4".
        // A name without a dot gives an empty label.
        int dot = fileName.lastIndexOf('.') < 0 ? fileName.length() : fileName.lastIndexOf('.');
        // Takes the text from the index found above to the end of the name.
        viewHolder.kindText.setText(fileName
                .substring(dot, fileName.length()));

        viewHolder.nameText.setText(fileName);
        final FileDownloader instance = FileDownloader.getImpl();
        // The downloader service is bound again on every bind of a row.
        instance.bindService();
        instance.isServiceConnected();

        // The badge is hidden first; only the finished branch below may show it again.
        viewHolder.newBadge.setVisibility(View.GONE);
        if (fileInfo.status == 0) {//未开始下载，开始下载
            bindDownloadingState(viewHolder, fileInfo);
        } else if (fileInfo.status == 1) {//暂停

                // Paused look: progress bars and pause thumb shown, play area hidden.
                viewHolder.progressContainer.setVisibility(View.VISIBLE);
                viewHolder.startPauseLayout.setVisibility(View.GONE);
                viewHolder.pauseThumb.setVisibility(View.VISIBLE);

            if (fileInfo.task != null) {
                // A paused task also gets a listener for this holder, so its callbacks reach the
                // row now on screen.
                fileInfo.task.setListener(createDownloadListener(viewHolder, fileInfo));

                long soFarBytes = fileInfo.task.getLargeFileSoFarBytes();
                long totalBytes = fileInfo.task.getLargeFileTotalBytes();
                if (totalBytes <= 0) {
                    FileInfo info = downloadDao.getTask(fileInfo
                            .getUrl(), fileInfo.getVideoFullPath());
                    totalBytes = info.getLength();
                    soFarBytes = info.getAlreadyDownloadSize();
                }
                // When the paused task has no total, the bars show the DAO values, as in
                // bindDownloadingState.
                Log.i("testtotalBytes:pause", totalBytes + "");
                viewHolder.sizeText.setText(FileSizeUtils
                        .formatFileSize(soFarBytes)
                        + "/"
                        + FileSizeUtils.formatFileSize(totalBytes));
                viewHolder.taskProgress1.setProgress((int) (soFarBytes * 100f / totalBytes));
                viewHolder.taskProgress2.setProgress((int) (soFarBytes * 100f / totalBytes));
                viewHolder.taskProgress3.setProgress((int) (soFarBytes * 100f / totalBytes));
                viewHolder.taskProgress4.setProgress((int) (soFarBytes * 100f / totalBytes));
            }


            viewHolder.moreLayout.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);

            viewHolder.newBadge.setVisibility(View.GONE);
        } else if (fileInfo.status == 2) {//已下载完成

            // Finished look: play area and more button shown, progress bars, pause thumb and
            // delete button hidden, size text showing the full length.
            viewHolder.startPauseLayout.setVisibility(View.VISIBLE);
            viewHolder.progressContainer.setVisibility(View.GONE);
            viewHolder.pauseThumb.setVisibility(View.GONE);

            viewHolder.sizeText.setText(FileSizeUtils
                    .formatFileSize(fileInfo.getLength()));

            viewHolder.moreLayout.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.GONE);

            // The "new" badge shows on finished files whose path is not yet in downloadRecord.
            // recordPlay in playVideo is what records a played file there.
            if (!downloadRecord.isPlayed(fileInfo.getVideoFullPath())) {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newBadge.setVisibility(View.GONE);
            }
        }else if (fileInfo.status== 5){//应用被杀以后的idle状态 不再做界面变化

            // With a connection, a row on mobile data with Wi-Fi-only set asks for confirmation
            // and is rebuilt paused by restartTask. Every other connected case resumes at once and
            // moves the row to status 0. Without a connection only a toast shows and the row stays
            // at 5. Because this runs on each bind, scrolling the row back into view repeats these
            // steps.
            if (AppUtils.isNetworkConnected(context)){
                if (AppUtils.isOnMobileNetwork(context)){//处于手机网络网络
                    if (AppUtils.isOnlyWifiDownload(context)){
                        AppUtils.confirmDownloadOnNetwork(context,true);
                        restartTask(fileInfo,viewHolder);

                    }else {
                        resumeDownload(fileInfo,viewHolder,position);
                    }
                }else {
                    resumeDownload(fileInfo,viewHolder,position);
                }
            }else {
                Toast.makeText(context, "No internet,please check!", Toast.LENGTH_LONG)
                        .show();
            }

        }
        // Stores this row in selectedPosition and opens the shared popup at the button's left
        // edge, just under it. If the screen rectangle is null, the popup opens at the top-left
        // corner.
        viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedPosition = pos;

                Rect rect = AppUtils.getViewScreenRect(v);
                if (rect == null) {
                    rect = new Rect(0, 0, 0, 0);
                }
                popupMenu.showAtLocation(v, Gravity.START | Gravity.TOP,
                        rect.left, rect.bottom);
            }
        });

        // Acts only for a row with a task. It deletes the file and FileDownloader's temp file,
        // drops the row from the global list, and cancels the row's notification. It then clears
        // the DAO and play records, removes the row from the list, and finally clears the
        // downloader's stored state.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = pos;
                if (fileInfo.task != null) {
                    // Status 3 is set on the row before its file and record are removed.
                    fileInfo.status = 3;
                    String fullPath = fileInfo.getVideoFullPath();
                    File videoFile = new File(fullPath);
                    videoFile.delete();
                    File tempFile = new File(
                            FileDownloadUtils.getTempPath(fullPath));
                    tempFile.delete();

                    MyApplication.downloadInfos.remove(fileInfo);


                    NotificationHelper.getInstance().cancelNotification(fileInfo.task.getId());
                    //同步到数据库
                    downloadDao.deleteTask(fileInfo.getUrl());
                    downloadRecord.resetPlayEver(fileInfo.getVideoFullPath());
                    removeItem(selectedPosition);

                    // Runs after removeItem and uses the fileInfo this listener captured, so
                    // removing the row from the list does not change which task is cleared.
                    FileDownloader.getImpl().clear(fileInfo.task.getId(),fileInfo.getVideoFullPath());
                }

            }
        });

        // A finished row plays on a tap on the thumbnail, the text area or the play area, and
        // hides its badge at once. Other rows react only to the thumbnail, which goes to
        // handleItemAction.
        if (fileInfo.status==2){
            viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//如果已经完成了，直接播放视频
                    playVideo(pos);
                    viewHolder.newBadge.setVisibility(View.GONE);

                }
            });
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//如果已经完成了，直接播放视频
                    playVideo(pos);
                    viewHolder.newBadge.setVisibility(View.GONE);

                }
            });
            viewHolder.startPauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//如果已经完成了，直接播放视频
                    playVideo(pos);
                    viewHolder.newBadge.setVisibility(View.GONE);

                }
            });
        }else{
            viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemAction(viewHolder, fileInfo, pos);

                }
            });
            // A holder that showed a finished row keeps no play listener for another row.
            viewHolder.contentLayout.setOnClickListener(null);
            viewHolder.startPauseLayout.setOnClickListener(null);
        }


    }

    @Override
    public int getItemCount() {
        return fileInfos.size();
    }

    /**
     * Order matters: the element is read from fileInfos and removed from the global list before
     * fileInfos.remove drops it. onListReset fires when the global in-progress list is empty, even
     * if finished rows remain in this adapter.
     */
    private void removeItem(int position) {

        MyApplication.downloadInfos.remove(fileInfos.get(position));
        fileInfos.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so their captured positions match again.
        notifyItemRangeChanged(position, fileInfos.size());
        if (MyApplication.downloadInfos.size() <= 0) {
            if (listener != null) {
                listener.onListReset();
            }
        }
    }

    /**
     * Items come from popwindow_downloaded_array. Their order has to match the cases in
     * onPopupItemSelected: 0 play, 1 rename, 2 send to another app, 3 share, 4 delete, 5 hide.
     */
    private PopupWindow createPopupMenu() {
        String[] itemList = context.getResources().getStringArray(
                R.array.popwindow_downloaded_array);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.simple_list_item, itemList);
        final PopupWindow popup = new PopupWindow(context);

        ListView menuList = new ListView(context);
        menuList.setAdapter(adapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The menu closes after each choice is handled.
                onPopupItemSelected(position);
                popup.dismiss();
            }
        });

        menuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press triggers the same action as a tap.
                onPopupItemSelected(position);
                popup.dismiss();
                return false;
            }
        });

        popup.setFocusable(true);
        // Fixed 200dp width; the height follows the number of items.
        popup.setWidth(CountryUtils.dpToPx(200));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(menuList);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popup_item_divide_color)));

        // Elevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(10);
        }

        return popup;
    }


    /**
     * Each choice first sends the same event to two analytics trackers, under category "ShiPin"
     * with an action name. It then acts on the row at selectedPosition.
     */
    private void onPopupItemSelected(int pos) {
        switch (pos) {
            case 0: {// play
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShiPin").setAction("BoFang").build());
                HashMap<String,String> map = new HashMap<>();
                map.put("BoFang","BoFang");
                MobclickAgent.onEvent(context,"ShiPin",map);

                // Plays the row the menu was opened from.
                playVideo(selectedPosition);
                break;
            }
            case 1: {//rename
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShiPin").setAction("MingMing").build());
                HashMap<String,String> map = new HashMap<>();
                map.put("MingMing","MingMing");
                MobclickAgent.onEvent(context,"ShiPin",map);

                // Renaming goes through a dialog; the file changes only when OK is pressed and the
                // rename succeeds.
                showRenameDialog(selectedPosition);

                break;

            }

            case 2: {// vlocker
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShiPin").setAction("YinCang").build());
                HashMap<String,String> map = new HashMap<>();
                map.put("YinCang","YinCang");
                MobclickAgent.onEvent(context,"ShiPin",map);

                // The dialog appears only when the package is missing; otherwise the file is sent
                // to that app.
                if (!AppUtils.isPackageInstalled(context,context
                        .getResources().getString(R.string.vlocker_package))) {
                    InstallPromptDialog dialog = new InstallPromptDialog(context);
                    dialog.show();
                } else {
                    // Hands the file's path to AppUtils.shareVideoFileWithAction with a custom
                    // intent action, for the app whose package the string resource names.
                    AppUtils.shareVideoFileWithAction(context, fileInfos.get(selectedPosition).getVideoFullPath(), "com.simpleapp.intent.action.send_video");
                }
                // Logs the same installation check again.
                AppLog.info("VideoDownloadAdapter","Tool.checkApkExist:"+AppUtils.isPackageInstalled(context,context.getResources().getString(R.string.vlocker_package)));

                break;


            }
            case 3: {// share

                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShiPin").setAction("FenXiang").build());
                HashMap<String,String> map = new HashMap<>();
                map.put("FenXiang","FenXiang");
                MobclickAgent.onEvent(context,"ShiPin",map);

                // Unlike the other actions, share passes the row index along with the path.
                AppUtils.shareVideoFile(context,selectedPosition,fileInfos.get(selectedPosition).getVideoFullPath());
                break;

            }
            case 4: {//delete

                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShiPin").setAction("ShanChu").build());
                HashMap<String,String> map = new HashMap<>();
                map.put("ShanChu","ShanChu");
                MobclickAgent.onEvent(context,"ShiPin",map);

                // Deletion waits for the user to confirm in a dialog.
                confirmDelete(selectedPosition);
                break;

            }
            case 5: {// hide history
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShiPin").setAction("ShanChuLiShiJiLu").build());
                HashMap<String,String> map = new HashMap<>();
                map.put("ShanChuLiShiJiLu","ShanChuLiShiJiLu");
                MobclickAgent.onEvent(context,"ShiPin",map);

                // Hiding keeps the file on disk. The play record is reset, the path is broadcast
                // with DOWNLOAD_FRAGMENT_HIDE and stored through addHiddenVideo, and only the
                // in-memory row is removed.
                downloadRecord.resetPlayEver(fileInfos.get(selectedPosition)
                        .getVideoFullPath());
                Intent intent = new Intent("DOWNLOAD_FRAGMENT_HIDE");
                intent.putExtra("fileFullPath", fileInfos
                        .get(selectedPosition).getVideoFullPath());
                context.sendBroadcast(intent);
                // The row is read before removal, since afterwards the index points at the next
                // row.
                FileInfo fileInfoDelete = fileInfos.get(selectedPosition);
                AppUtils.addHiddenVideo(context,
                        fileInfoDelete.getVideoFullPath());
                // Removes the row only when the index lies inside the list.
                if (fileInfos.size() > 0
                        && fileInfos.size() > selectedPosition) {
                    fileInfos.remove(selectedPosition);
                }
                if (fileInfos.size() == 0) {
                    if (listener != null) {
                        listener.onListEmpty();
                    }
                }
                // Rebinds from the removed index to the end, so later rows pick up their new
                // positions.
                notifyItemRemoved(selectedPosition);
                notifyItemRangeChanged(selectedPosition, getItemCount());
                break;
            }

            default: {
            }
        }
    }

    private void playVideo(int position) {

        // Reads the path of the row at the given position, so callers must pass an index inside
        // the list.
        String fileFullPath = fileInfos.get(position).getVideoFullPath();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the receiving app read the content URI built below.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final File file = new File(fileFullPath);

        String extension = MimeTypeMap.getFileExtensionFromUrl(AppUtils.getFileUri(context,file).toString());

        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        AppLog.info("VideoDownloadAdapter",extension+","+mimetype);
        if (extension.equals("flv")) {
            mimetype = "video/x-flv";
        } else if (extension.equals("m4a")) {
            mimetype = "video/*";
        }

        intent.setDataAndType(AppUtils.getFileUri(context,file), mimetype);
        try {
            // Only after startActivity returns are the DAO play flag, the play record (which hides
            // the badge on the next bind) and the VIDEO_MUSIC_PLAY broadcast updated. With no
            // matching app, all of these are skipped and play_fail shows.
            context.startActivity(intent);
            downloadDao.updatePlay(fileFullPath, "true");
            notifyItemChanged(selectedPosition);
            CountryUtils.recordPlay(downloadRecord, fileInfos
                    .get(position));
            Intent broadcast = new Intent("VIDEO_MUSIC_PLAY");
            context.sendBroadcast(broadcast);
            // Opening one fixed APK file name also sets a flag in AppUtils to 0.
            if (fileInfos.get(position).getFileName().equals("TrumpTube_YoutubeDownload.apk")){
                AppUtils.setNewApkDownloadFinish(context,0);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.play_fail,
                    Toast.LENGTH_LONG).show();
            AppLog.error("VideoDownloadAdapter","play",e);
        }
    }


    /**
     * onListEmpty fires when this adapter's list becomes empty through removeByPath, hide or
     * deleteVideo. onListReset fires when removeItem leaves MyApplication.downloadInfos empty.
     */
    public interface AdapterListener {
        void onListEmpty();

        void onListReset();
    }

    /**
     * The parameter hides the field, so the OK button deletes the row chosen when the dialog
     * opened even if selectedPosition changes later.
     */
    private void confirmDelete(final int selectedPosition) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_video)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                deleteVideo(selectedPosition);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
        // Button colors are set after show(), when the dialog has created its buttons.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }


    private void deleteVideo(int selectedPosition) {

        // An index past the end shows delete_fail and changes nothing.
        if (selectedPosition >= fileInfos.size()) {
            Toast.makeText(context, R.string.delete_fail, Toast.LENGTH_LONG)
                    .show();

        } else {
            File videoFile = new File(fileInfos.get(selectedPosition)
                    .getVideoFullPath());
            try {
                String path = videoFile.getAbsolutePath();
                // Everything after this needs the file delete to succeed; otherwise only the
                // failure toast shows and the row stays. Exceptions are logged.
                if (videoFile.delete()) {

                    // Removes the media library entry whose DATA column equals the file's absolute
                    // path.
                    context.getContentResolver().delete(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + " = ?",
                            new String[]{path});
                    // The path is read again here, before the row is removed below.
                    downloadRecord.resetPlayEver(fileInfos.get(selectedPosition)
                            .getVideoFullPath());
                    Intent intent = new Intent("DOWNLOAD_FRAGMENT_DELETE");
                    intent.putExtra("fileFullPath", fileInfos
                            .get(selectedPosition).getVideoFullPath());
                    context.sendBroadcast(intent);

                    if (fileInfos.size() > 0
                            && fileInfos.size() > selectedPosition) {
                        // Removes the row only when the index lies inside the list; an emptied
                        // list triggers onListEmpty.
                        fileInfos.remove(selectedPosition);
                    }
                    if (fileInfos.size() == 0) {
                        if (listener != null) {
                            listener.onListEmpty();
                        }
                    }
                    notifyItemRemoved(selectedPosition);
                    notifyItemRangeChanged(selectedPosition, getItemCount());
                } else {
                    Toast.makeText(context, R.string.delete_fail,
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                AppLog.error("VideoDownloadAdapter","Delete video",e);
            }

        }

    }

    private void showRenameDialog(final int selectedPosition) {
        // Reads the row at open time; the OK handler later works on this same object.
        final FileInfo info = fileInfos.get(selectedPosition);
        AppLog.debug("VideoDownloadAdapter", "videoInfo:" + info.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.change_video_name));
        View view = View.inflate(context, R.layout.dialog_setvideoname, null);
        final EditText text = (EditText) view.findViewById(R.id.videoName);
        text.setText(info.getFileName());
        // The name at open time, used to place the text selection.
        final String originalName = text.getText().toString();

        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.setSoftInputAlwaysVisible(activity);

            }
        });
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On focus only the part before the last dot is selected. For example,
                    // "clip.mp4" selects "clip" (0 to 4), so typing replaces the base name and
                    // keeps the extension. A name without a dot gets no selection.
                    if (originalName.lastIndexOf(".") > -1) {
                        ((EditText) v).setSelection(0, originalName
                                .lastIndexOf("."));
                    }
                    AppUtils.setSoftInputAlwaysVisible(activity);

                }
            }
        });
        builder.setView(view);

        Log.e("VideoDownloadAdapter", "videoinfo:" + info.toString());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Spaces at either end are trimmed before the name is checked.
                String newName = text.getText().toString().trim();
                // Names that do not end in .mp4, .m4a or .mp3 get ".mp4" added. For example,
                // "holiday" becomes "holiday.mp4" and "a.flv" becomes "a.flv.mp4". An empty name
                // and the file's own name, left as it was, are kept.
                if (!newName.isEmpty() && !newName.equals(info.getFileName())) {
                    if (!newName.endsWith(".mp4") && !newName.endsWith(".m4a") && !newName.endsWith(".mp3")) {
                        newName += ".mp4";
                    }
                }
                // A name equal to the current one just closes the dialog and hides the keyboard.
                if (newName.equals(info.getFileName())) {
                    dialog.dismiss();
                    AppUtils.setSoftInputHidden(activity);
                } else {
                    File videoFile = new File(info.getVideoFullPath());
                    // The new file goes in the row's folder under the new name.
                    File newNameFile = new File(info.getFolder(), newName);
                    boolean success = false;
                    // The file is renamed only if it still exists and no other file has the new
                    // name (on storage that ignores case, a change of case names the file itself).
                    // Otherwise success stays false and the failure toast shows.
                    if (videoFile.exists() && (!newNameFile.exists() || newName.equalsIgnoreCase(info.getFileName()))) {
                        success = videoFile.renameTo(newNameFile);
                    }
                    AppLog.info("VideoDownloadAdapter", "change name" + success
                            + " from " + info.getVideoFullPath() + " to "
                            + newNameFile.getAbsolutePath());
                    if (success) {

                        ContentValues values = new ContentValues(1);
                        // The media library entry found by the old absolute path gets the new
                        // title and the new path.
                        values.put(MediaStore.Video.Media.TITLE, newName);
                        values.put(MediaStore.Video.Media.DATA, newNameFile.getAbsolutePath());
                        context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                values, MediaStore.Video.Media.DATA + " = ?", new String[]{videoFile.getAbsolutePath()});
                        // Passes the row's old path, which still matches the list because the row
                        // changes only inside changeName.
                        changeName(info.getVideoFullPath(), newNameFile.getAbsolutePath(), newName);
                    } else {
                        Toast.makeText(context, R.string.change_failed,
                                Toast.LENGTH_LONG).show();
                    }
                    // The dialog closes and the keyboard hides whether or not the rename worked.
                    dialog.dismiss();
                    AppUtils.setSoftInputHidden(activity);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.setSoftInputHidden(activity);
            }
        });

        // Closing with back also hides the keyboard, like the two buttons.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppUtils.setSoftInputHidden(activity);
            }
        });
        AlertDialog dialog = builder.create();
        // Asks for the keyboard to show when the dialog opens; every way of closing hides it
        // again.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Updates only the first row with the old path, then stops; with no match nothing happens. For
     * that row it redraws the list, moves the play record entry, and sends
     * DOWNLOAD_FRAGMENT_CHANGENAME with the old path, new path and new name.
     */
    private void changeName(String oldPath, String newFullPathAndName, String name) {
        AppLog.info("VideoDownloadAdapter", "changeName:" + oldPath + " " + newFullPathAndName + " " + name);

        for (int i = 0, size = fileInfos.size(); i < size; i++) {
            if (fileInfos.get(i).getVideoFullPath().equals(oldPath)) {
                AppLog.info("VideoDownloadAdapter",
                        "changeName:[" + i + "]" + oldPath + " " + newFullPathAndName + " " + name);
                fileInfos.get(i).setVideoFullPath(newFullPathAndName);
                fileInfos.get(i).setFileName(name);
                notifyDataSetChanged();
                downloadRecord.updatePlay(oldPath, newFullPathAndName,
                        name);
                Intent intent = new Intent("DOWNLOAD_FRAGMENT_CHANGENAME");
                intent.putExtra("fileInfoOldPathAndName", oldPath);
                intent.putExtra("fileInfoNewFullPathAndName", newFullPathAndName);
                intent.putExtra("fileInfoNewName", name);
                context.sendBroadcast(intent);
                break;
            }
        }

    }
}
