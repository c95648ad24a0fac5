/*
 * Shows the non-audio files found in the folders returned by the app settings, with a hint view
 * when there are none. The first onCreateView builds the RecyclerView and adapter, then registers
 * receivers for finished combines, renames and deletes or hides. These receivers add, update or
 * remove single entries without rescanning. loadData runs a full rescan, which replaces the
 * adapter's contents and sets which view is visible. onDestroy unregisters the receivers.
 */
package com.mivevik.trumptube.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.adapter.VideoListAdapter;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideoFragment extends LazyFragment {
    private static final String TAG = AppLog.tagFor(VideoFragment.class);

    private View rootView;
    private TextView hintView;
    private RecyclerView recyclerView;

    private VideoListAdapter adapter;
    /**
     * Raw list passed to the adapter at construction; scanned results are handed over later
     * through setVideos.
     */
    private ArrayList fileList = new ArrayList();

    /**
     * Refilled by each loadVideos call and then passed to the adapter.
     */
    ArrayList<FileInfo> videoFiles = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the kept view avoids inflating again and registering the receivers twice if
        // onCreateView is called again for this instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video, container, false);
            // The adapter created here is needed by the receivers and by setupEmptyListener, so
            // initViews comes first.
            initViews();
            registerCombineReceiver();
            registerRenameReceiver();
            registerDeleteReceiver();
            setupEmptyListener();
        }
        return rootView;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    protected void loadData() {
        // A full rescan of the folders, not an incremental update.
        loadVideos();
    }

    private void initViews() {
        hintView = (TextView)rootView.findViewById(R.id.tv_video_hint);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_video);
        adapter = new VideoListAdapter(getActivity(), fileList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadVideos() {
        // Without this clear, a second scan would append to the first scan's results.
        videoFiles.clear();
        // Paths are scanned in list order, so newer files of a later folder still come after every
        // file of an earlier folder.
        final ArrayList<String> paths = MyApplication.getSettings().getAllPaths();
        for (int i = 0, size = paths.size(); i < size; i++) {
            File directory = new File(paths.get(i));
            // A path that is not a readable directory yields null here and is skipped.
            File[] allFiles = directory.listFiles();
            AppLog.info("Files", "Path: " + paths.get(i));
            if (allFiles != null) {
                // newest first
                Arrays.sort(allFiles, new Comparator() {
                    public int compareFiles(File left, File right)
                    {
                        // Reversed operands give the newest first: left at 300 and right at 100
                        // yields a negative result, so left stays ahead.
                        return Long.valueOf(right.lastModified()).compareTo(left.lastModified());
                    }
                    @Override
                    public int compare(Object leftObject, Object rightObject) {
                        return compareFiles((File)leftObject,(File)rightObject);
                    }
                });

                AppLog.info("Files", "Size: " + allFiles.length);

                for (int j = 0; j < allFiles.length; j++) {
                    // Every file whose name contains none of ".temp", ".m4a" or ".mp3" counts as a
                    // video. "clip.mp4" qualifies, while "clip.mp4.temp" and "song.mp3" do not;
                    // the test is on substrings, not extensions.
                    boolean isVideo = !allFiles[j].getName().contains(".temp") &&
                            !allFiles[j].getName().contains(".m4a") &&
                            !allFiles[j].getName().contains(".mp3");

                    if (isVideo) {
                        File f = allFiles[j];
                        // Directories are excluded even when their names pass the filter.
                        if (f.isFile()) {
                            FileInfo videoInfo = new FileInfo(f.getName(),
                                    f.getAbsolutePath(),
                                    f.length(),
                                    2);

                            AppLog.info(TAG, "test videoInfo:" + videoInfo.toString());

                            // Files that AppUtils reports as hidden by full path are not listed.
                            boolean isHidden = AppUtils.isVideoHidden(getContext(), videoInfo.getVideoFullPath());
                            if (!isHidden) {
                                videoFiles.add(videoInfo);
                            }
                        }
                    }
                }
            }
        }

        // Unlike the audio list, both outcomes set visibility, so an empty rescan brings the hint
        // back.
        if (videoFiles.size() > 0) {
            hintView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The adapter is handed the videoFiles instance itself.
        adapter.setVideos(videoFiles);
    }

    private void registerCombineReceiver() {
        IntentFilter combineIntentFilter = new IntentFilter();
        combineIntentFilter.addAction("COMBINE_FINISH");
        // Registered on getContext() here; released through getActivity() in onDestroy.
        getContext().registerReceiver(combineReceiver, combineIntentFilter);
    }

    private void registerRenameReceiver() {
        IntentFilter renameIntentFilter = new IntentFilter();
        renameIntentFilter.addAction("DOWNLOAD_FRAGMENT_CHANGENAME");
        getContext().registerReceiver(renameReceiver, renameIntentFilter);
    }

    private void registerDeleteReceiver() {
        IntentFilter deleteIntentFilter = new IntentFilter();
        deleteIntentFilter.addAction("DOWNLOAD_FRAGMENT_DELETE");
        deleteIntentFilter.addAction("DOWNLOAD_FRAGMENT_HIDE");
        getContext().registerReceiver(deleteReceiver, deleteIntentFilter);
    }

    /**
     * The complement of the audio list: a combined file is added only when its name contains
     * neither ".m4a" nor ".mp3". A missing fileSize extra becomes 0.
     */
    BroadcastReceiver combineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //get fileinfo from intent
            String fileName = intent.getStringExtra("fileName");
            String fileFullPath = intent.getStringExtra("fileFullPath");
            long fileSize = intent.getLongExtra("fileSize", 0);

            if(!fileName.contains(".m4a") && !fileName.contains(".mp3")) {
                FileInfo videoInfo = new FileInfo(fileName,
                        fileFullPath,
                        fileSize,
                        2);
                if ("COMBINE_FINISH".equals(intent.getAction())) {
                    adapter.addVideo(videoInfo);
                }
            }
        }
    };

    /**
     * Only renames from the download screen are handled; the adapter gets the old path-and-name,
     * the new full path and the new name.
     */
    BroadcastReceiver renameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileOldName = intent.getStringExtra("fileInfoOldPathAndName");
            String fileNewFullPath = intent.getStringExtra("fileInfoNewFullPathAndName");
            String fileNewName = intent.getStringExtra("fileInfoNewName");

            if ("DOWNLOAD_FRAGMENT_CHANGENAME".equals(intent.getAction()))
            {
                adapter.updateVideo(fileOldName, fileNewFullPath, fileNewName);
            }
        }
    };

    /**
     * A delete or a hide removes the matching entry from the adapter by its full path.
     */
    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileFullPath = intent.getStringExtra("fileFullPath");

            if ("DOWNLOAD_FRAGMENT_DELETE".equals(intent.getAction())
                    || "DOWNLOAD_FRAGMENT_HIDE".equals(intent.getAction()))
            {
                adapter.removeVideo(fileFullPath);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Each receiver is released independently. IllegalArgumentException, thrown for a receiver
        // that is not registered, is only logged, so it does not stop the remaining
        // unregistrations or super.onDestroy.
        if (combineReceiver != null) {
            try {
                getActivity().unregisterReceiver(combineReceiver);
                // Once cleared, a later onDestroy will not try this receiver again.
                combineReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "IllegalArgumentException:" + e.toString());
            }
        }

        if (renameReceiver != null) {
            try {
                getActivity().unregisterReceiver(renameReceiver);
                renameReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "IllegalArgumentException:" + e.toString());
            }
        }

        if (deleteReceiver != null) {
            try {
                getActivity().unregisterReceiver(deleteReceiver);
                deleteReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "IllegalArgumentException:" + e.toString());
            }
        }

        super.onDestroy();
    }

    /**
     * The hint replaces the list whenever the adapter calls onEmpty, which covers removals that
     * happen between rescans.
     */
    private void setupEmptyListener() {
        adapter.setListener(new VideoListAdapter.EmptyListener() {
            @Override
            public void onEmpty() {
                hintView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
