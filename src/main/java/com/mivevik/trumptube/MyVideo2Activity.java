/*
 * Shows the media files found in one chosen folder, or in every configured folder, as a vertical
 * list, and lets the user play, rename, pass on, share or delete each file. onCreate builds the
 * list and starts a VideoLoadTask that either reuses the list handed over across a configuration
 * change or scans the folders through queryVideos and listVideoFiles. The task's onPostExecute
 * replaces the shared videos field and attaches VideoAdapter, which reads that field directly. A
 * row's more-button records selectedIndex and opens the single action popup, whose handler
 * dispatches to the per-file actions, all of which index into videos. cancelLoadTask runs before
 * any new scan, so only the latest scan's result reaches the list.
 */
package com.mivevik.trumptube;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.dialog.InstallPromptDialog;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.base.BitmapCache;
import com.mivevik.trumptube.model.OrientationInfo;
import com.mivevik.trumptube.model.VideoInfo;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.CountryUtils;
import com.mivevik.trumptube.utils.RangeSplit;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity handles pull-to-refresh through onRefresh, which rescans the disk, and handles
 * clicks on the directory button through onClick.
 */
public class MyVideo2Activity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private final String logTag = AppLog.tagFor(MyVideo2Activity.class);

    /**
     * Holds the list that every adapter method and every file action reads by position.
     * VideoLoadTask replaces it as a whole, so a row's position in the list and an index into this
     * field are the same.
     */
    private ArrayList<VideoInfo> videos;
    private VideoAdapter adapter;
    private RecyclerView videoList;
    private LinearLayoutManager layoutManager;
    private boolean listChanged = false;
    private ArrayList<Integer> selectedPositions;
    private ImageView directoryButton;

    /**
     * Built once in onCreate and reused for every row. Its click handler acts on whatever
     * selectedIndex holds at that moment.
     */
    PopupWindow actionPopup;

    /**
     * Position of the row whose more-button was tapped last. Set in the adapter's click listener
     * just before the action popup opens, and read by onActionSelected.
     */
    private int selectedIndex = 0;

    /**
     * The scan currently running, if any. onRefresh and a folder pick replace it, and
     * cancelLoadTask clears it.
     */
    VideoLoadTask loadTask;
    private RangeSplit columnConfig;

    /**
     * Non-null only when the previous instance handed over an object across a configuration
     * change. Its filelist is then used by task code 100 instead of a disk scan.
     */
    private OrientationInfo savedInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, getString(R.string.nav_my_video));

        // getSupportActionBar can return null when no action bar is installed, so the up arrow is
        // only enabled when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        directoryButton = (ImageView) findViewById(R.id.iv_directory);
        directoryButton.setOnClickListener(this);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Screen width in density-independent pixels, truncated to an int. For example, 1080 px at
        // density 3.0 gives 360.
        int sw = (int) ((float) metrics.widthPixels / metrics.density);
        columnConfig = (new RangeSplit()).split(sw, 240, 5);

        /*
        video list
         */
        videoList = (RecyclerView) findViewById(R.id.gridView_downloadedlist);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        videoList.setLayoutManager(layoutManager);

        // Every row gets a 2 px offset below it and none on the other sides, which leaves a thin
        // gap between rows.
        videoList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 0;
                outRect.bottom = 2;
                outRect.left = 0;
                outRect.right = 0;
            }
        });

        // The adapter keeps no list of its own and reads the activity's videos field on each call.
        // It is only attached to videoList once a load finishes.
        adapter = new VideoAdapter();
        videos = new ArrayList<>();
        selectedPositions = new ArrayList<>();

        /*
        data
         */
        String displayDir = AppUtils.getDisplayDownloadDir(this);
        // An empty stored folder means nothing has been picked yet, so the title shows the
        // all-videos label. queryVideos treats an empty value and that label the same way,
        // scanning every folder.
        if (displayDir.isEmpty()) {
            displayDir = getString(R.string.all_videos);
        }

        AppLog.info(logTag, "displayDir:" + displayDir);

        setToolbarTitle(toolbar, displayDir);

        // getLastCustomNonConfigurationInstance returns what the previous instance handed over
        // across a configuration change, or null on a fresh start. Code 100 makes the task reuse
        // that list, and code 101 makes it scan the disk. Both run on the thread pool executor
        // rather than the default serial one.
        savedInfo = (OrientationInfo) getLastCustomNonConfigurationInstance();
        if (savedInfo != null) {
            loadTask = new VideoLoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 100);
        } else {
            loadTask = new VideoLoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 101);
        }

        // The popup is only shown from a row's more-button, and rows exist only after the adapter
        // is attached, so building it after the load starts is early enough.
        actionPopup = createActionPopup();

    }

    @Override
    public void onRestoreInstanceState(Bundle bundle, PersistableBundle p) {
        super.onRestoreInstanceState(bundle, p);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle, PersistableBundle p) {
        super.onSaveInstanceState(bundle, p);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always rescans the disk. A scan still running is dropped first.
        cancelLoadTask();
        loadTask = new VideoLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 101);
    }

    /**
     * The two analytics session calls here are paired with the ones in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * cancel(true) interrupts the background work and stops onPostExecute from running for that
     * task, so a stale list cannot overwrite a newer one. The method does nothing extra when there
     * is no task or it is already cancelled, and it always leaves loadTask null.
     */
    private void cancelLoadTask() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = null;
    }

    /**
     * Cancelling here keeps a late onPostExecute from attaching the adapter to the views of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLoadTask();
        MyApplication.getImageLoader(getApplicationContext()).release(this);
    }

    /**
     * In the code shown, only the directory button is wired to this listener, so every other id
     * falls through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_directory:
                showDirectoryMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the file's URI from AppUtils.getFileUri and guesses the
     * MIME type from the URI's extension. The read-permission flag lets the receiving app open
     * that URI. When no app can handle the intent, the ActivityNotFoundException is caught and a
     * toast is shown.
     */
    private void playVideo(int index) {
        String path = videos.get(index).getVideoFullPath();
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File videoFile = new File(path);
        String url = AppUtils.getFileUri(MyVideo2Activity.this, videoFile)
                .toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension);

        AppLog.info(logTag, extension + "," + mimeType);
        if (extension.equals("flv")) {
            mimeType = "video/x-flv";
        } else if (extension.equals("m4a")) {
            mimeType = "video/*";
        }

        playIntent.setDataAndType(AppUtils.getFileUri(MyVideo2Activity.this, videoFile),
                mimeType);
        try {
            startActivity(playIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MyVideo2Activity.this, R.string.play_fail,
                    Toast.LENGTH_LONG).show();
            AppLog.error(logTag, "play", e);
        }
    }

    /**
     * Uses the same URI and MIME lookup as playVideo but sends the file as an EXTRA_STREAM on
     * ACTION_SEND, wrapped in a chooser. Only flv gets a fixed type here. The existence check
     * above only writes a log line.
     */
    private void shareVideo(int index) {
        String path = videos.get(index).getVideoFullPath();
        File file = new File(path);
        if (file.exists()) {
            AppLog.info("TEST", "file exist");

        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File videoFile = new File(path);
        String url = AppUtils.getFileUri(MyVideo2Activity.this, videoFile)
                .toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension);
        AppLog.info(logTag, extension + "," + mimeType);
        if (extension.equals("flv")) {
            mimeType = "video/x-flv";
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                AppUtils.getFileUri(MyVideo2Activity.this, videoFile));
        shareIntent.setType(mimeType);
        startActivity(Intent.createChooser(shareIntent,
                getResources().getString(R.string.chose_share_client)));
    }

    /**
     * The file is removed from disk first. Only when that succeeds is the media store row whose
     * DATA column equals the absolute path deleted and the list entry dropped. Any exception is
     * logged, and nothing is shown to the user.
     */
    private void deleteVideo(int index) {
        File file = new File(videos.get(index).getVideoFullPath());
        try {
            String path = file.getAbsolutePath();
            if (file.delete()) {
                getContentResolver().delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + " = ?",
                        new String[]{path});
                videos.remove(index);
                // A full rebind refreshes the positions that each row's click listeners captured,
                // since every entry after the removed one moves up by one.
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(MyVideo2Activity.this, R.string.delete_fail,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            AppLog.error(logTag, "Delete video", e);
        }
    }

    /**
     * Only the positive button deletes, using the index captured when the dialog opened. The
     * buttons are recoloured after show() because AlertDialog.getButton returns null until the
     * dialog has been created.
     */
    private void confirmDelete(final int index) {
        AlertDialog d = new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_video)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteVideo(index);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                getResources().getColor(R.color.colorPrimary));
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Builds a new popup on each tap. Its first row is the all-videos label, followed by every
     * configured path. Picking the first row stores the label itself, which queryVideos maps back
     * to every folder.
     */
    private void showDirectoryMenu() {
        final PopupWindow popup = new PopupWindow(this);
        final ArrayList<String> directories = new ArrayList<>();
        directories.add(getResources().getString(R.string.all_videos));
        directories.addAll(MyApplication.getSettings().getAllPaths());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item, directories);
        ListView folderList = new ListView(this);

        folderList.setAdapter(adapter);
        folderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String dir = null;

                dir = directories.get(position);

                setToolbarTitle(toolbar, dir);
                AppUtils.setDisplayDownloadDir(MyVideo2Activity.this, dir);
                // The choice is stored before the rescan starts, because queryVideos reads the
                // setting back. A scan still running is dropped first.
                cancelLoadTask();
                loadTask = new VideoLoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 101);

                popup.dismiss();
            }
        });
        popup.setFocusable(true);
        // dpToPx converts the width, so the menu keeps the same physical size on any density.
        popup.setWidth(CountryUtils.dpToPx(200));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(folderList);
        popup.showAsDropDown(directoryButton, 0, 5);

        popup.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.popup_item_divide_color)));

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            popup.setElevation(10);

        // This event is sent when the menu opens, before any pick, so it records the title of the
        // folder currently shown.
        MyApplication
                .getTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory("ShiPin")
                        .setAction(
                                "changeDirectory:"
                                        + toolbar.getTitle())
                        .build());

    }

    /**
     * The position is a row of popwindow_downloaded_array, so the order of this switch must match
     * that array: 0 plays, 1 renames, 2 passes the file to another app, 3 shares and 4 deletes.
     * Each branch sends two analytics events before acting. A position outside 0 to 4 does
     * nothing.
     */
    private void onActionSelected(int position) {
        switch (position) {
            case 0:
                MyApplication
                        .getTracker()
                        .send(new HitBuilders.EventBuilder().setCategory("ShiPin")
                                .setAction("BoFang").build());

                HashMap<String, String> dataBofang = new HashMap<String, String>();
                dataBofang.put("BoFang", "BoFang");
                com.umeng.analytics.MobclickAgent.onEvent(MyVideo2Activity.this,
                        "ShiPin", dataBofang);

                playVideo(selectedIndex);
                break;
            case 1:

                MyApplication
                        .getTracker()
                        .send(new HitBuilders.EventBuilder().setCategory("ShiPin")
                                .setAction("MingMing").build());

                HashMap<String, String> MingMing = new HashMap<String, String>();
                MingMing.put("MingMing", "MingMing");
                com.umeng.analytics.MobclickAgent.onEvent(MyVideo2Activity.this,
                        "ShiPin", MingMing);

                showRenameDialog(selectedIndex);
                break;
            case 2:

                MyApplication
                        .getTracker()
                        .send(new HitBuilders.EventBuilder().setCategory("ShiPin")
                                .setAction("YinCang").build());

                HashMap<String, String> dataYinCang = new HashMap<String, String>();
                dataYinCang.put("YinCang", "YinCang");
                com.umeng.analytics.MobclickAgent.onEvent(MyVideo2Activity.this,
                        "ShiPin", dataYinCang);

                // The file path goes out with a custom action only when the package named by the
                // vlocker_package resource is installed. Otherwise the user is shown an install
                // prompt instead.
                if (AppUtils.isPackageInstalled(this, getResources().getString(R.string.vlocker_package))) {
                    AppUtils.shareVideoFileWithAction(
                            this,
                            videos.get(selectedIndex)
                                    .getVideoFullPath(),
                            "com.simpleapp.intent.action.send_video");
                } else {
                    new InstallPromptDialog(this).show();
                }

                AppLog.info(logTag, "Tool.checkApkExist:" + AppUtils.isPackageInstalled(this, getResources().getString(R.string.vlocker_package)));

                break;
            case 3:

                MyApplication
                        .getTracker()
                        .send(new HitBuilders.EventBuilder().setCategory("ShiPin")
                                .setAction("FenXiang").build());

                HashMap<String, String> FenXiang = new HashMap<String, String>();
                FenXiang.put("FenXiang", "FenXiang");
                com.umeng.analytics.MobclickAgent.onEvent(MyVideo2Activity.this,
                        "ShiPin", FenXiang);

                shareVideo(selectedIndex);
                break;
            case 4:

                MyApplication
                        .getTracker()
                        .send(new HitBuilders.EventBuilder().setCategory("ShiPin")
                                .setAction("ShanChu").build());

                HashMap<String, String> dataShanChu = new HashMap<String, String>();
                dataShanChu.put("ShanChu", "ShanChu");
                com.umeng.analytics.MobclickAgent.onEvent(MyVideo2Activity.this,
                        "ShiPin", dataShanChu);

                confirmDelete(selectedIndex);

                break;
        }
    }

    /**
     * Both a tap and a long press on a row run the matching action for selectedIndex and then
     * close the popup.
     */
    private PopupWindow createActionPopup() {
        String[] items = getResources().getStringArray(
                R.array.popwindow_downloaded_array);
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item, items);
        final PopupWindow popup = new PopupWindow(this);
        ListView actionList = new ListView(this);
        actionList.setAdapter(itemAdapter);
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                onActionSelected(position);
                popup.dismiss();
            }
        });
        actionList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        onActionSelected(position);
                        popup.dismiss();
                        return false;
                    }
                });
        popup.setFocusable(true);
        // setWidth takes pixels, so this popup is 400 px wide on every density.
        popup.setWidth(400);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(actionList);
        popup.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.popup_item_divide_color)));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            popup.setElevation(10);
        return popup;
    }

    /**
     * Opens a rename dialog prefilled with the file's title, with the keyboard forced open. Every
     * way out, whether OK, Cancel or a cancel by back press or an outside touch, hides the
     * keyboard again.
     */
    private void showRenameDialog(final int index) {
        final VideoInfo videoInfo = videos.get(index);
        AppLog.error(logTag, "videoInfo:" + videoInfo.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.change_video_name));
        View v = View.inflate(this, R.layout.dialog_setvideoname, null);
        final EditText text = (EditText) v.findViewById(R.id.videoName);
        text.setText(videoInfo.getTitle());
        // originalName keeps the title as first shown, so the selection below still uses the first
        // extension even after the user edits the text.
        final String originalName = text.getText().toString();

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setSoftInputAlwaysVisible(MyVideo2Activity.this);
            }
        });

        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Selects the name without its extension so typing replaces only the name. For
                    // example, "clip.mp4" selects characters 0 to 4, which is "clip".
                    if (originalName.lastIndexOf('.') > -1) {
                        ((EditText) v).setSelection(0,
                                originalName.lastIndexOf('.'));
                    }
                    AppUtils.setSoftInputAlwaysVisible(MyVideo2Activity.this);
                }
            }
        });
        builder.setView(v);
        Log.e(logTag, "videoinfo:" + videoInfo.toString());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = text.getText().toString().trim();
                // ".mp4" is appended unless the name is empty, already ends with it, or is the
                // file's own name left as it was. For example, "holiday" becomes "holiday.mp4"
                // and "song.m4a" typed for another file becomes "song.m4a.mp4".
                if (!newName.isEmpty() && !newName.endsWith(".mp4") && !newName.equals(videoInfo.getTitle())) {
                    newName += ".mp4";
                }
                // A name equal to the current title closes the dialog without touching the disk.
                if (newName.equals(videoInfo.getTitle())) {
                    dialog.dismiss();
                    AppUtils.setSoftInputHidden(MyVideo2Activity.this);
                } else {
                    File file = new File(videoInfo.getVideoFullPath());
                    // The new file always stays in the same folder. An empty entry points newFile
                    // at the folder itself, which exists, so the rename is skipped and the failure
                    // toast is shown.
                    File newFile = new File(videoInfo.getFolder(), newName);
                    boolean result = false;
                    // A rename is only attempted when the source file exists and no other file
                    // has the new name (on storage that ignores case, a change of case names the
                    // file itself). Otherwise result stays false and the failure toast is shown.
                    if (file.exists() && (!newFile.exists() || newName.equalsIgnoreCase(videoInfo.getTitle()))) {
                        result = file.renameTo(newFile);
                    }
                    AppLog.info(logTag,
                            "change name" + result + " from "
                                    + videoInfo.getVideoFullPath() + " to "
                                    + newFile.getAbsolutePath());
                    // videoInfo still holds the old path here. The media store row is found by
                    // that old path, and updateVideoPath matches on it as well.
                    if (result) {
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.Video.Media.TITLE, newName);
                        values.put(MediaStore.Video.Media.DATA, newFile.getAbsolutePath());
                        getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                values, MediaStore.Video.Media.DATA + " = ?", new String[]{file.getAbsolutePath()});
                        adapter.updateVideoPath(videoInfo.getVideoFullPath(),
                                newFile.getAbsolutePath(), newName);
                    } else {
                        Toast.makeText(MyVideo2Activity.this,
                                R.string.change_failed, Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                    AppUtils.setSoftInputHidden(MyVideo2Activity.this);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.setSoftInputHidden(MyVideo2Activity.this);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppUtils.setSoftInputHidden(MyVideo2Activity.this);
            }
        });
        AlertDialog d = builder.create();
        // The soft input mode is set on the window before show(), so the keyboard opens together
        // with the dialog.
        d.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();
        // getButton returns null before show(), so the buttons are only recoloured after the
        // dialog is visible.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                getResources().getColor(R.color.colorPrimary));
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.colorPrimary));
    }

    private ArrayList<VideoInfo> reloadVideos() {
        return queryVideos();
    }

    /**
     * Reads the stored folder back. A real path yields a one-entry list, while an empty value or
     * the all-videos label yields every path from the settings, and the result goes to
     * listVideoFiles.
     */
    private ArrayList<VideoInfo> queryVideos() {

        ArrayList<String> directory = new ArrayList<>();
        String displayDownloadDir = AppUtils.getDisplayDownloadDir(this);
        if (!displayDownloadDir.isEmpty() && !displayDownloadDir.equals(getResources().getString(R.string.all_videos))) {
            directory.add(AppUtils.getDisplayDownloadDir(this));
        } else {
            directory = MyApplication.getSettings().getAllPaths();
        }

        return listVideoFiles(directory);
    }

    //获取各目录下的所有文件，并排序，将最新的文件排到最前面
    public ArrayList<VideoInfo> listVideoFiles(ArrayList<String> filePathList) {

        ArrayList<VideoInfo> videos = new ArrayList<>();

        for (int i = 0, max = filePathList.size(); i < max; i++) {
            File directory = new File(filePathList.get(i));
            File[] fList = directory.listFiles();

            AppLog.info("Files", "Path: " + filePathList.get(i));
            // listFiles returns null when the path is not a directory or cannot be read, and such
            // a folder is skipped.
            if (fList != null) {
                // Comparing right against left sorts in descending order of modification time. For
                // example, left at 2000 and right at 1000 gives 1000 compared with 2000, which is
                // -1, so the newer left file comes first.
                Arrays.sort(fList, new Comparator() {

                    //根据文件的修改时间从新到旧排序
                    public int compareFiles(File left, File right) {
                        Long leftModified = Long.valueOf(left.lastModified());
                        Long rightModified = Long.valueOf(right.lastModified());
                        return (rightModified.compareTo(leftModified));
                    }


                    @Override
                    public int compare(Object leftObject, Object rightObject) {
                        return compareFiles((File) leftObject, (File) rightObject);
                    }
                });
                AppLog.info("Files", "Size: " + fList.length);
                for (int j = 0; j < fList.length; j++) {

                    // The check is on the whole absolute path, so a folder whose path contains
                    // "temp" contributes no files at all.
                    if (fList[j].getAbsolutePath().contains("temp")) {
                        continue;
                    }

                    if (!fList[j].isFile()) {
                        continue;
                    }

                    // The modification time is stored as a string of milliseconds, which
                    // bindViewHolder parses back with Long.parseLong. The size is stored already
                    // formatted for display.
                    VideoInfo info = new VideoInfo(fList[j].getName(),
                            fList[j].getAbsolutePath(),
                            fList[j].lastModified() + "", fList[j].getParent(), AppUtils.formatFileSize(fList[j].length()));
                    AppLog.info(logTag, "test videoInfo:" + info.toString());
                    videos.add(info);
                }
            }
        }

        return videos;
    }

    /**
     * Builds the list off the UI thread, then puts it in the activity's videos field and attaches
     * the adapter on it.
     */
    class VideoLoadTask extends AsyncTask<Integer, Void, ArrayList<VideoInfo>> {

        @Override
        protected ArrayList<VideoInfo> doInBackground(Integer... params) {
            ArrayList<VideoInfo> loaded = null;
            // Code 100 returns the handed-over list without reading the disk, and code 101 runs
            // the full folder scan on the background thread.
            if (params[0] == 100) {
                loaded = savedInfo.filelist;

            } else if (params[0] == 101) {
                loaded = reloadVideos();
            }

            return loaded;
        }

        protected void onPostExecute(ArrayList<VideoInfo> param) {
            // The adapter reads the activity's videos field directly, so the new list replaces it
            // here, back on the UI thread, and attaching the adapter again makes the list rebind
            // against the new data.
            videos = param;
            videoList.setAdapter(adapter);
            super.onPostExecute(param);
        }
    }

    /**
     * Binds rows straight from the activity's videos field, so the list must only be replaced on
     * the UI thread, as VideoLoadTask does.
     */
    class VideoAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // An empty list maps to type -1, which inflateViewHolder answers with no holder.
            // Otherwise the default type is used.
            return videos.size() == 0 ? -1 : super.getItemViewType(position);
        }

        public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            VideoViewHolder holder = null;
            if (viewType == -1) {
                holder = null;
            } else {
                // attachToRoot is false because RecyclerView adds the row view to the parent
                // itself.
                View itemView = LayoutInflater.from(MyVideo2Activity.this).inflate(R.layout.item_my_video_list, parent, false);
                holder = new VideoViewHolder(itemView);
            }


            return holder;
        }

        public void bindViewHolder(VideoViewHolder holder, final int position) {
            final VideoInfo video = videos.get(position);


            if (video != null) {
                String videoPath = video.getVideoFullPath();
                // Stripping the folder and its slash from the full path leaves just the file name.
                String leftPath = videoPath.replace(video.getFolder() + "/", "");
                AppLog.info(logTag, "onBindViewHolder:" + leftPath);
                // The name is split at its last dot. For example, "clip.final.mp4" shows
                // "clip.final" as the name and ".mp4" as the kind.
                if (leftPath.contains(".")) {
                    holder.nameView.setText(leftPath.substring(0, leftPath.lastIndexOf(".")));
                    holder.kindView.setText(leftPath.substring(leftPath.lastIndexOf("."), leftPath.length()));
                } else {
                    holder.nameView.setText(leftPath);
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


                Date d = new Date(Long.parseLong(video.getTime()));

                // The formatted size string is placed into the video_list_size2 resource format.
                holder.sizeView.setText(MyVideo2Activity.this.getResources().getString(R.string.video_list_size2, video.getSize()));

                BitmapDrawable bitmap = BitmapCache.getInstance().getBitmap(video.getVideoFullPath());
                // The thumbnail view names the file it shows, so a late task for another file
                // leaves it alone.
                holder.thumbnail.setTag(video.getVideoFullPath());
                // On a cache miss for a video, the old image is cleared first, so a recycled row
                // does not show the previous file's frame while the task runs.
                if (bitmap == null) {
                    // These are substring checks on the title, so ".m4a" or ".mp3" anywhere in the
                    // name selects the music icon.
                    if (video.getTitle().contains(".m4a") || video.getTitle().contains(".mp3")) {
                        //音乐文件使用默认图标
                        holder.thumbnail.setImageResource(R.drawable.icon_music_default);
                    } else {
                        //视频缩略图
                        holder.thumbnail.setImageDrawable(null);
                        ThumbnailTask task = new ThumbnailTask(holder.thumbnail);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video.getVideoFullPath());
                    }
                } else {
                    //若缓存中有就直接使用
                    holder.thumbnail.setImageDrawable(bitmap);
                }

                // The badge is hidden only when the file database returns "true" for this title.
                // Any other value shows it.
                if (MyApplication.getFileDb().getWatched(video.getTitle()).equals("true")) {
                    holder.newBadge.setVisibility(View.GONE);
                } else {
                    holder.newBadge.setVisibility(View.VISIBLE);
                }

                final LinearLayout moreLayout = holder.moreLayout;

                holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when this row was last bound, which is
                        // why changes to the list call notifyDataSetChanged to refresh it.
                        selectedIndex = position;
                        Rect startRect = AppUtils.getViewScreenRect(v);
                        // When no screen rectangle is available, the popup opens at the screen's
                        // top-left corner instead of just below the tapped view.
                        if (startRect == null) {
                            startRect = new Rect(0, 0, 0, 0);
                        }
                        actionPopup.showAtLocation(
                                v,
                                Gravity.TOP | Gravity.START, startRect.left,
                                startRect.bottom);
                    }
                });

                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApplication
                                .getTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("ShiPin")
                                        .setAction("clickItem:play video")
                                        .build());

                        AppLog.info(logTag, "addOrRemoveList onClick");
                        playVideo(position);
                        listChanged = true;
                        // The row is marked watched by title, and the full rebind that follows
                        // hides its badge.
                        MyApplication.getFileDb().setWatched(video.getTitle(), "true");
                        notifyDataSetChanged();
                    }
                });

            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return inflateViewHolder(parent, viewType);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //list 内容
            bindViewHolder((VideoViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the activity's list, so it changes as soon as videos
            // is replaced or edited.
            return videos.size();
        }

        /**
         * Caches the row's child views, looked up once per inflated row, so each rebind does not
         * search the view tree again.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbnail;
            final TextView nameView;
            final TextView kindView;
            TextView sizeView;
            ImageView newBadge;
            ImageView playButton;
            boolean selected;
            LinearLayout moreLayout;
            ImageView moreButton;

            public VideoViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
                nameView = (TextView) itemView.findViewById(R.id.tv_video_name);
                kindView = (TextView) itemView.findViewById(R.id.tv_video_kind);

                moreLayout = (LinearLayout) itemView.findViewById(R.id.ll_video_more_layout);
                moreButton = (ImageView) itemView.findViewById(R.id.iv_video_more);

                sizeView = (TextView) itemView.findViewById(R.id.tv_video_size);

                newBadge = (ImageView) itemView.findViewById(R.id.iv_newdownload);
                playButton = (ImageView) itemView.findViewById(R.id.iv_video_play);
                selected = false;
            }
        }

        /**
         * Walks the list for the first entry with the old path, updates its path and title in
         * place, rebinds, and stops there. When no entry matches, nothing changes.
         */
        public void updateVideoPath(String oldPath, String newPath, String newTitle) {
            AppLog.info(logTag, "changeName:" + oldPath + " " + newPath + " " + newTitle);
            for (int i = 0, max = videos.size(); i < max; i++) {
                if (videos.get(i).getVideoFullPath().equals(oldPath)) {
                    AppLog.info(logTag, "changeName:" + "[" + i + "]" + oldPath + " " + newPath + " " + newTitle);
                    videos.get(i).setVideoFullPath(newPath);
                    videos.get(i).setTitle(newTitle);
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    /**
     * Loads one video's thumbnail into the ImageView it was created for, then stores the result in
     * BitmapCache under the file path.
     */
    class ThumbnailTask extends AsyncTask<String, Void, File> {

        private ImageView thumbView = null;

        public ThumbnailTask(ImageView view) {
            thumbView = view;
        }

        /**
         * The background step only wraps the path in a File. The frame is produced in
         * applyThumbnail, which onPostExecute calls.
         */
        protected File doInBackground(String... params) {
            return toFile(params);
        }

        protected File toFile(String... params) {
            return new File(params[0]);
        }

        protected void onPostExecute(File file) {
            applyThumbnail(file);
        }

        protected void applyThumbnail(File file) {
            String videoPath = file.getAbsolutePath();
            // A null bitmap, for a file no frame can be read from, leaves the view empty and
            // caches nothing, so the next bind starts another task for the file.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                BitmapDrawable bd = new BitmapDrawable(MyVideo2Activity.this.getResources(), bitmap);
                BitmapCache.getInstance().cacheBitmap(videoPath, bd);
                // The frame is cached under its path either way, but it is only shown when the
                // view's tag still names this file. For example, a row recycled for "b.mp4"
                // ignores the late result for "a.mp4".
                if (videoPath.equals(thumbView.getTag())) {
                    thumbView.setImageBitmap(bitmap);
                }
            }
            super.onPostExecute(file);
        }
    }

    /*
    menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, takes the same path as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
