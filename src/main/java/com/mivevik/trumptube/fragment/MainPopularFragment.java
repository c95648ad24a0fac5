/*
 * Shows a vertical list of popular videos parsed with Gson from a JSON string supplied by
 * AppUtils, plus one native ad handed to PopularVideoAdapter. On the first view creation
 * AdEnabledChecker decides between a Facebook NativeAdsManager asking for one ad and an AdMob
 * native express ad; a Facebook error here only logs and sets shouldShowAdmob. The list is filled
 * in the loadData hook and relies on bindViews having created the hint text, the list and the
 * adapter.
 */
package com.mivevik.trumptube.fragment;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.wakeup.splash.AdEnabledChecker;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.adapter.PopularVideoAdapter;
import com.mivevik.trumptube.model.YoutubePopularJsonModel;
import com.mivevik.trumptube.model.YoutubePopularModel;
import com.mivevik.trumptube.utils.AppUtils;

import java.util.ArrayList;

public class MainPopularFragment extends LazyFragment {

    /**
     * Holds the last successful parse; a later parse that throws leaves it unchanged.
     */
    public YoutubePopularJsonModel popularJsonModel;
    /**
     * Cleared at the start of each load and then passed to the adapter through setVideos.
     */
    ArrayList<YoutubePopularModel> popularModels = new ArrayList<>();
    RecyclerView recyclerView;
    private View rootView;
    private PopularVideoAdapter adapter;
    private ArrayList items = new ArrayList<>();
    private TextView hintText;
    private NativeExpressAdView admobAdView;
    private NativeAdsManager facebookAd;
    /**
     * Static, so the last decision made by any instance is shared by every instance of this class.
     */
    private static boolean useFacebookAds = true;
    private boolean shouldShowAdmob = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is reused on recreation, so views are bound and an ad is requested
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common, container, false);
            bindViews();
            useFacebookAds = AdEnabledChecker.shouldUseFacebookAds(MyApplication.getAppContext());
            if (useFacebookAds) {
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void loadData() {
        loadPopularList();
    }

    private void bindViews() {
        hintText = (TextView) rootView.findViewById(R.id.tv_hint);
        hintText.setText("It's loading");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_container);
        // The adapter starts with an empty raw list; videos are supplied later by loadPopularList.
        adapter = new PopularVideoAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 0;
                // A 1 px bottom offset under each row gives a thin gap between items and none at
                // the sides.
                outRect.bottom = 1;
                outRect.left = 0;
                outRect.right = 0;
            }
        });
    }

    private void loadPopularList() {
        popularModels.clear();
        String json = AppUtils.getYoutubePopularJson(getContext());
        // Any string shorter than 20 characters, including an empty one, counts as no data: only a
        // toast is shown and the adapter is not touched.
        if (json.length() < 20) {
            Toast.makeText(getContext(), "Sorry can't get the hot list,change Application language to EN,have a try", Toast.LENGTH_LONG).show();
        } else {
            try {
                popularJsonModel = new Gson().fromJson(json, YoutubePopularJsonModel.class);
            } catch (IllegalStateException| JsonSyntaxException e) {
                Log.i("MainPopularFragment", "Json parse error:" + e.toString());
                Toast.makeText(getContext(), "Sorry can't get the hot list,change Application language to EN,have a try", Toast.LENGTH_LONG).show();
                // Returning here skips setVideos, so after a parse failure the adapter is not
                // given the list that was just cleared.
                return;
            }

            // Videos are copied only from a non-null model whose list is non-empty.
            if (popularJsonModel != null && popularJsonModel.getVideos().size() > 0) {
                popularModels.addAll(popularJsonModel.getVideos());
            }
            // With no videos the loading hint stays on screen, but the adapter still receives the
            // empty list.
            if (popularModels.size() > 0) {
                hintText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            adapter.setVideos(popularModels);
        }
    }

    private void loadFacebookAd() {
        // The last constructor argument asks the manager for a single ad.
        facebookAd = new NativeAdsManager(getContext(), "YOUR_FB_PLACEMENT_ID_POPULAR", 1);
        NativeAdsManager.Listener listener = new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                Log.i("MainPopularFragment", "ad load:success");
                // The whole manager is handed over, and only after its ads have loaded.
                adapter.setFacebookAd(facebookAd);
            }

            @Override
            public void onAdError(AdError adError) {
                shouldShowAdmob = true;
                Log.i("MainPopularFragment", "adError:" + adError.getErrorCode() + "  " + adError.getErrorMessage());
            }
        };
        facebookAd.setListener(listener);
        facebookAd.loadAds();
    }

    private void loadAdmobAd() {
        // Built on the application context, so the ad view does not hold a reference to the
        // fragment's activity.
        admobAdView = new NativeExpressAdView(MyApplication.getAppContext());
        admobAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_POPULAR");
        DisplayMetrics metrics = new DisplayMetrics();
        Context context = getContext();
        // getContext() is null once the fragment is detached, so the application context stands in
        // for reading the display metrics.
        if (null == context) {
            context = MyApplication.getAppContext();
        }
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        float density = metrics.density;
        Log.i("MainPopularFragment", "density1:" + density);
        float nonZeroDensity = 0.0F != density ? density : 1.0f;
        // Full screen width in dp, rounded to the nearest value: 1080 px at density 3.0 gives
        // 360.5, truncated to 360; a density of 0 is treated as 1, and no margin is subtracted
        // here.
        width = (int) ((width / nonZeroDensity) + 0.5F);
        // Ad is the full width by 80 dp tall.
        AdSize adSize = new AdSize(width, 80);
        admobAdView.setAdSize(adSize);
        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("MainPopularFragment", "Admob load success");
                if (shouldShowAdmob) {
                    adapter.setAdmobAd(admobAdView);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("MainPopularFragment", "Admob load fail. Error code:" + i);
                if (shouldShowAdmob) {
                    // A failed load pauses the view instead of handing it to the adapter.
                    admobAdView.pause();
                }
            }
        });
        AdRequest request = new AdRequest.Builder().build();
        admobAdView.loadAd(request);
    }

    @Override
    public void onPause() {
        // The lifecycle overrides below only log and then defer to the superclass.
        Log.i("MainPopularFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("MainPopularFragment", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.i("MainPopularFragment", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i("MainPopularFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.i("MainPopularFragment", "onDetach");
        super.onDetach();
    }
}
