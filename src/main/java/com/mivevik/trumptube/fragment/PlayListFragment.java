/*
 * Shows the entries that the file store returns for playlist "1", with a hint view when there are
 * none. The first onCreateView builds the list and a DefaultFileStore and registers three
 * receivers. A play event or a rename from either the download or the video screen reloads the
 * whole list from the store. A delete or hide from either screen removes a single entry by full
 * path. onDestroy unregisters all three receivers.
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

import com.mivevik.trumptube.R;
import com.mivevik.trumptube.adapter.LocalVideoAdapter;
import com.mivevik.trumptube.download.database.DefaultFileStore;
import com.mivevik.trumptube.download.database.FileStore;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.utils.AppLog;

import java.util.ArrayList;

public class PlayListFragment extends LazyFragment {
    private static final String TAG = AppLog.tagFor(PlayListFragment.class);

    private View rootView;
    private TextView hintView;
    private RecyclerView recyclerView;
    private LocalVideoAdapter adapter;
    /**
     * The same store instance is shared with the adapter and read by loadPlayList.
     */
    private FileStore repository;
    /**
     * The starting list handed to the adapter; loadPlayList later replaces the contents through
     * updateFiles.
     */
    private ArrayList<FileInfo> playlist = new ArrayList<>();



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is created once per fragment instance, so the receivers are registered only
        // once even if onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
            initViews();
            registerPlayReceiver();
            registerRenameReceiver();
            registerDeleteReceiver();
            setupEmptyListener();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void loadData() {
        // Each load reads the store afresh, so the list reflects what is stored at that moment.
        loadPlayList();
    }

    private void initViews() {
        hintView = (TextView)rootView.findViewById(R.id.tv_playlist_hint);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_playlist);
        // The store must exist before the adapter, which takes it as a constructor argument.
        repository = new DefaultFileStore();
        adapter = new LocalVideoAdapter(getActivity(), playlist, repository);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Both branches push the result into the adapter, so entries removed from the store also
     * disappear from the screen. The size then decides whether the list or the hint is visible.
     */
    private void loadPlayList() {
        ArrayList<FileInfo> videoList = new ArrayList<>();
        videoList = repository.getPlayLists("1");
        // Example: a store result of three entries hides the hint and shows the list; an empty
        // result shows the hint and hides the list.
        if (videoList.size() > 0) {
            hintView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.updateFiles(videoList);
        } else {
            // Nothing is played any more: the list empties and the hint comes back.
            adapter.updateFiles(videoList);
            hintView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void registerPlayReceiver() {
        IntentFilter playIntentFilter = new IntentFilter();
        playIntentFilter.addAction("VIDEO_MUSIC_PLAY");
        getContext().registerReceiver(playReceiver, playIntentFilter);
    }

    private void registerRenameReceiver() {
        IntentFilter renameIntentFilter = new IntentFilter();
        renameIntentFilter.addAction("DOWNLOAD_FRAGMENT_CHANGENAME");
        // Renames from both the download screen and the video screen are listened to, because
        // either one can rename a file that is in the playlist.
        renameIntentFilter.addAction("VIDEO_FRAGMENT_CHANGENAME");
        getContext().registerReceiver(renameReceiver, renameIntentFilter);
    }

    private void registerDeleteReceiver() {
        IntentFilter deleteIntentFilter = new IntentFilter();
        deleteIntentFilter.addAction("DOWNLOAD_FRAGMENT_DELETE");
        deleteIntentFilter.addAction("VIDEO_FRAGMENT_DELETE");
        deleteIntentFilter.addAction("DOWNLOAD_FRAGMENT_HIDE");
        deleteIntentFilter.addAction("VIDEO_FRAGMENT_HIDE");
        // All four actions lead to the same removal by full path.
        getContext().registerReceiver(deleteReceiver, deleteIntentFilter);
    }

    /**
     * On every play event the list is reloaded from the store rather than changed in memory.
     */
    BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("VIDEO_MUSIC_PLAY".equals(intent.getAction())) {
                loadPlayList();
            }
        }
    };

    /**
     * Unlike the other fragments, a rename here does not read the name extras; the store is reread
     * instead.
     */
    BroadcastReceiver renameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DOWNLOAD_FRAGMENT_CHANGENAME".equals(intent.getAction())
                    || "VIDEO_FRAGMENT_CHANGENAME".equals(intent.getAction()))
            {
                loadPlayList();
            }
        }
    };

    /**
     * The action check admits all four registered actions; the entry whose path matches the
     * fileFullPath extra is removed from the adapter.
     */
    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileFullPath = intent.getStringExtra("fileFullPath");

            if ("DOWNLOAD_FRAGMENT_DELETE".equals(intent.getAction())
                    || "VIDEO_FRAGMENT_DELETE".equals(intent.getAction())
                    || "DOWNLOAD_FRAGMENT_HIDE".equals(intent.getAction())
                    || "VIDEO_FRAGMENT_HIDE".equals(intent.getAction()))
            {
                adapter.removeFileByPath(fileFullPath);
            }
        }
    };

    /**
     * Keeps the hint in step when the adapter's list empties through removals instead of through
     * loadPlayList.
     */
    private void setupEmptyListener() {
        adapter.setEmptyListener(new LocalVideoAdapter.ListEmptyListener() {
            @Override
            public void onListEmpty() {
                hintView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered separately. An IllegalArgumentException, which
        // unregisterReceiver throws for a receiver that is not registered, is logged so the
        // remaining receivers are still released.
        if (playReceiver != null) {
            try {
                getActivity().unregisterReceiver(playReceiver);
                // The field is cleared only after a successful unregister, so a repeated onDestroy
                // skips it.
                playReceiver = null;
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
}
