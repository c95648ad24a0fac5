/*
 * Shows a list of active downloads and downloaded video files, with free and total storage and one
 * native ad. onCreateView builds the view once: it wires up views, registers rename and
 * delete/hide receivers, sets up listeners, and loads a Facebook ad or an AdMob ad. Once the
 * activity is created and the fragment is visible, the LazyFragment base calls loadData. That runs
 * refreshUi, which adds MyApplication.downloadInfos and then files scanned from the configured
 * folders to the adapter. Broadcasts then change rows by path. If the Facebook ad fails, the code
 * falls back to AdMob, and useAdmob gates the AdMob callbacks.
 */
package com.mivevik.trumptube.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.wakeup.splash.AdEnabledChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.adapter.VideoDownloadAdapter;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.utils.FileSizeUtils;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DownloadFragment extends LazyFragment {
    
    private final static String LOG_TAG = AppLog.tagFor(DownloadFragment.class);
    /**
     * Static, so every instance shares the last result; it is recomputed each time an instance
     * first builds its view.
     */
    private static boolean facebookAdEnabled = true;
    RecyclerView recyclerView;
    ImageView smallAdIcon;
    TextView nativeAdTitle;
    TextView nativeAdContent;
    RelativeLayout nativeAdAction;
    LinearLayout adChoicesContainer;
    private TextView videoHintView;
    private View rootView;
    private LinearLayout pauseAdContainer;
    private TextView pauseAllButton;
    private TextView resumeAllButton;
    private RelativeLayout admobAdContainer;
    private TextView freeSpaceText;
    private TextView totalSpaceText;
    private NativeExpressAdView admobAdView;
    private RelativeLayout facebookAdContainer;
    private VideoDownloadAdapter fileAdapter;
    
    /**
     * Files from the scanned folders; loadFiles clears and refills this list on every call and
     * then hands it to the adapter.
     */
    ArrayList<FileInfo> files = new ArrayList<FileInfo>();
    
    private boolean viewInitialized = false;
    /**
     * Starts true and is set true again in the Facebook error path; the AdMob callbacks show or
     * pause the ad only while it is true.
     */
    private boolean useAdmob = true;
    
    /**
     * Rename broadcasts carry the old full path, the new full path and the new name as extras, and
     * all three are passed to the adapter's updateFilePath.
     */
    BroadcastReceiver renameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String oldPath = intent.getStringExtra("fileInfoOldPathAndName");
            String newPath = intent.getStringExtra("fileInfoNewFullPathAndName");
            String newName = intent.getStringExtra("fileInfoNewName");
            if ("VIDEO_FRAGMENT_CHANGENAME".equals(intent.getAction())) {
                fileAdapter.updateFilePath(oldPath, newPath, newName);
            }
        }
    };
    
    /**
     * Delete and hide broadcasts are handled the same way: the row whose full path matches the
     * extra is removed through the adapter.
     */
    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fullPath = intent.getStringExtra("fileFullPath");
            if ("VIDEO_FRAGMENT_DELETE".equals(intent.getAction()) || "VIDEO_FRAGMENT_HIDE".equals(intent.getAction())) {
                fileAdapter.removeByPath(fullPath);
            }
        }
    };
    /**
     * Held in a field because the load callback reads title, text and icon from it after loading
     * finishes.
     */
    private NativeAd facebookNativeAd = null;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        // The view is built only on the first call; later calls return the cached rootView, so
        // receivers are not registered twice and ads are not loaded again.
        if (rootView == null) {
            viewInitialized = true;
            rootView = inflater.inflate(R.layout.fragment_download, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            
            initViews();
            registerRenameReceiver();
            registerDeleteReceiver();
            setupListeners();
            
            // Chooses the ad source each time the view is first built; when Facebook is chosen,
            // AdMob is loaded only from the Facebook error callback.
            facebookAdEnabled = AdEnabledChecker.shouldUseFacebookAds(MyApplication.getAppContext());
            if (facebookAdEnabled) {
                loadFacebookAd();
            } else {
                loadAdmobAd();
            }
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
    
    /**
     * Called by LazyFragment.loadIfVisible once the activity is created and the fragment is
     * visible; without a forced update it runs only once per instance.
     */
    @Override
    protected void loadData() {
        refreshUi();
    }
    
    private void initViews() {
        videoHintView = (TextView) rootView.findViewById(R.id.tv_video_hint);
        
        // The adapter starts empty, and rows arrive when refreshUi runs through loadData.
        fileAdapter = new VideoDownloadAdapter(getContext(), new ArrayList<FileInfo>());
        recyclerView.setAdapter(fileAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Leaves a 2-pixel gap under each row and nothing on the other sides.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 0;
                outRect.bottom = 2;
                outRect.left = 0;
                outRect.right = 0;
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        pauseAllButton = (TextView) rootView.findViewById(R.id.btn_pause_all);
        resumeAllButton = (TextView) rootView.findViewById(R.id.btn_resume_all);
        admobAdContainer = (RelativeLayout) rootView.findViewById(R.id.rl_admobad_container);
        pauseAdContainer = (LinearLayout) rootView.findViewById(R.id.ll_pause_ad_container);
        freeSpaceText = (TextView) rootView.findViewById(R.id.tv_free);
        totalSpaceText = (TextView) rootView.findViewById(R.id.tv_total);
        admobAdContainer = (RelativeLayout) rootView.findViewById(R.id.rl_admobad_container);
        facebookAdContainer = (RelativeLayout) rootView.findViewById(R.id.rl_facebookad_container_main);
        smallAdIcon = (ImageView) rootView.findViewById(R.id.iv_ad_small_icon);
        nativeAdTitle = (TextView) rootView.findViewById(R.id.tv_native_title);
        nativeAdContent = (TextView) rootView.findViewById(R.id.tv_native_content);
        nativeAdAction = (RelativeLayout) rootView.findViewById(R.id.rl_native_action);
        adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container);
    }
    
    /**
     * Active downloads from MyApplication.downloadInfos go to the adapter before the scanned
     * files, and the pause and resume buttons are shown only when at least one download exists.
     */
    private void refreshUi() {
        if (MyApplication.downloadInfos.size() > 0) {
            fileAdapter.addFileInfos(MyApplication.downloadInfos);
            pauseAllButton.setVisibility(View.VISIBLE);
            resumeAllButton.setVisibility(View.VISIBLE);
        } else {
            pauseAllButton.setVisibility(View.GONE);
            resumeAllButton.setVisibility(View.GONE);
        }
        loadFiles();
        
        // 取得磁盘剩余空间 和 总空间
        freeSpaceText.setText(getString(R.string.free) + ":" + FileSizeUtils.formatFileSize(AppUtils.getUsableStorageSpace()));
        // Both storage lines use the same form, a localized label, a colon, and the byte count
        // formatted by FileSizeUtils.
        totalSpaceText.setText(getString(R.string.total) + ":" + FileSizeUtils.formatFileSize(AppUtils.getTotalStorageSpace()));
    }
    
    // list all files
    private void loadFiles() {
        // Cleared first so that repeated scans do not add the same file twice to files.
        files.clear();
        ArrayList<String> videoPaths = new ArrayList<>();
        
        videoPaths = MyApplication.getSettings().getAllPaths();
        
        for (int i = 0, size = videoPaths.size(); i < size; i++) {
            File directory = new File(videoPaths.get(i));
            // listFiles returns null for a missing or unreadable folder or a path that is not a
            // directory; such paths are skipped.
            File[] fileList = directory.listFiles();
            AppLog.info("Files", "Path: " + videoPaths.get(i));
            if (fileList == null) {
                continue;
            }
            // newest files first
            Arrays.sort(fileList, new Comparator() {
                @Override
                public int compare(Object leftObject, Object rightObject) {
                    
                    return compareByModifiedTime((File) leftObject, (File) rightObject);
                }
                
                public int compareByModifiedTime(File left, File right) {
                    // Right is compared with left, so the larger lastModified sorts first: a file
                    // modified at 2000 comes before one modified at 1000.
                    return (Long.valueOf(right.lastModified())).compareTo(Long.valueOf(left.lastModified()));
                }
            });
            AppLog.info("Files", "Size: " + fileList.length);
            for (int j = 0; j < fileList.length; j++) {
                // The test runs on the whole absolute path, so an entry is skipped when temp
                // appears anywhere in it, including in a folder name.
                if (fileList[j].getAbsolutePath().contains("temp")) {
                    continue;
                }
                if (fileList[j].isFile()) {// 如果是文件
                    // Only plain files are listed; subdirectories are neither added nor scanned.
                    FileInfo videoInfo = new FileInfo(fileList[j].getName(), fileList[j].getAbsolutePath(), fileList[j].length(), 2);
                    AppLog.info(LOG_TAG, "test videoInfo:" + videoInfo.toString());
                    // Videos the app has marked hidden under this full path are left out of the
                    // list.
                    if (!AppUtils.isVideoHidden(getContext(), videoInfo.getVideoFullPath())) {// 如果未隐藏
                        files.add(videoInfo);
                    }
                }
            }
        }
        // The list is made visible only here, when anything exists; it goes back to the empty hint
        // through the adapter's onListEmpty callback.
        if (files.size() > 0 || MyApplication.downloadInfos.size() > 0) {
            videoHintView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            pauseAdContainer.setVisibility(View.VISIBLE);
            
        }
        
        // Called even when the scan found nothing, so the adapter always gets this call after a
        // refresh.
        fileAdapter.addFileInfos(files);
        
    }
    
    /**
     * Runs once from onCreateView on the fragment's context; onDestroy unregisters through
     * getActivity.
     */
    private void registerRenameReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("VIDEO_FRAGMENT_CHANGENAME");
        getContext().registerReceiver(renameReceiver, intentFilter);
    }
    
    private void registerDeleteReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("VIDEO_FRAGMENT_DELETE");
        intentFilter.addAction("VIDEO_FRAGMENT_HIDE");
        getContext().registerReceiver(deleteReceiver, intentFilter);
    }
    
    /**
     * The adapter callbacks keep the empty hint, the list and the bulk buttons matched to changes
     * that happen inside the adapter.
     */
    private void setupListeners() {
        fileAdapter.setListener(new VideoDownloadAdapter.AdapterListener() {
            @Override
            public void onListEmpty() {
                videoHintView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                pauseAdContainer.setVisibility(View.GONE);
            }
            
            @Override
            public void onListReset() {
                resumeAllButton.setVisibility(View.GONE);
                pauseAllButton.setVisibility(View.GONE);
            }
        });
        
        pauseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileAdapter.pauseAll();
            }
        });
        
        // Resume all calls the adapter's setAllIdle for every entry and does not start each task
        // here.
        resumeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileAdapter.setAllIdle();
            }
        });
    }
    
    /**
     * Each receiver is set to null only after it unregisters, so a later onDestroy skips it. An
     * IllegalArgumentException from unregistering is only logged, so teardown still reaches
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (renameReceiver != null) {
            try {
                getActivity().unregisterReceiver(renameReceiver);
                renameReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.i(LOG_TAG, "IllegalArgumentException:" + e.toString());
            }
        }
        if (deleteReceiver != null) {
            try {
                getActivity().unregisterReceiver(deleteReceiver);
                deleteReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.i(LOG_TAG, "IllegalArgumentException:" + e.toString());
            }
        }
        
        super.onDestroy();
    }
    
    /*************************************facebook ad************************************/
    private void loadFacebookAd() {

        // On error the Facebook container is hidden and AdMob is loaded instead. On success the
        // title, body text, icon and choices view are filled in, and the action area is registered
        // for interaction.
        facebookNativeAd  = new NativeAd(getContext(), "YOUR_FACEBOOK_PLACEMENT_ID");
        
        facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            
            @Override
            public void onError(Ad ad, AdError adError) {
                // Set before loadAdmobAd so that the AdMob callbacks act on its result.
                useAdmob = true;
                Log.e(LOG_TAG, "Error code:" + adError.a());
                Log.e(LOG_TAG, "Error msg:" + adError.b());
                facebookAdContainer.setVisibility(View.GONE);
                loadAdmobAd();
            }
            
            @Override
            public void onAdLoaded(Ad ad) {
                
                Log.e(LOG_TAG, "onAdLoaded");
                // Loads and clicks are each sent as an analytics event with category MainActivity
                // and label native.
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("MainActivity").setAction("ad load").setLabel("native").build());
                
                facebookAdContainer.setVisibility(View.VISIBLE);

                nativeAdTitle.setText(facebookNativeAd.g());
                nativeAdContent.setText(facebookNativeAd.i());

                AdChoicesView adChoices = new AdChoicesView(MyApplication.getAppContext(),facebookNativeAd,true);

                // Cleared first so that a repeated load does not stack several choices views in
                // the container.
                adChoicesContainer.removeAllViews();

                adChoicesContainer.addView(adChoices);

                NativeAd.downloadAndDisplayImage(facebookNativeAd.f(), smallAdIcon);
                
                // Only nativeAdAction is registered, not the whole Facebook container.
                facebookNativeAd.registerViewForInteraction(nativeAdAction);
                
            }
            
            @Override
            public void onAdClicked(Ad ad) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("MainActivity").setAction("ad click").setLabel("native").build());
                Log.e(LOG_TAG, "onAdClicked");
            }
            
            @Override
            public void onLoggingImpression(Ad ad) {
                
            }
        });
        facebookNativeAd.c();
        
    }
    
    /**
     * 加载admob广告
     */
    private void loadAdmobAd() {
        // The ad view is built with the application context, not the fragment's.
        admobAdView = new NativeExpressAdView(MyApplication.getAppContext());
        admobAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");//广告id
        DisplayMetrics dm = new DisplayMetrics();
        Context context = getContext();
        // getContext returns null when the fragment is not attached, and the application context
        // is used then.
        if (context == null) {
            context = MyApplication.getAppContext();
        }
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        float density = dm.density;
        Log.i(LOG_TAG, "density1:" + density);
        // Guards the division below: with a density of zero the float division would give infinity
        // and the int cast an enormous width.
        if (0.0f == density) {
            density = 1.0f;
        }
        // Converts pixels to dp with rounding; 1080 px at density 3.0 gives 360 dp, so the ad
        // spans the screen width at 80 dp tall.
        width = (int) (width / density + 0.5f);
        AdSize adSize = new AdSize(width, 80);
        admobAdView.setAdSize(adSize);
        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e(LOG_TAG, "Admob load fail. Error code:" + errorCode);
                // A failed load pauses the view only while AdMob is the chosen source.
                if (useAdmob) {
                    admobAdView.pause();
                }
            }
            
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e(LOG_TAG, "Admob load success");
                // Only while AdMob is the chosen source does a load hide the Facebook container
                // and show the AdMob one.
                if (useAdmob) {
                    facebookAdContainer.setVisibility(View.GONE);
                    admobAdContainer.setVisibility(View.VISIBLE);
                    // A refreshed ad loads again into the view that is already shown.
                    if (admobAdView.getParent() == null) {
                        admobAdContainer.addView(admobAdView);
                    }
                }
            }
        });
        AdRequest request = new AdRequest.Builder().build();
        admobAdView.loadAd(request);
    }
    
}
