/*
 * Shows a four-column grid of category names read from a JSON string supplied by AppUtils, plus
 * one native ad handed to CategoryAdapter. On the first view creation it asks AdEnabledChecker
 * once whether to request a Facebook native ad or an AdMob native express ad, and a Facebook error
 * falls back to AdMob. Categories are filled in the loadData hook from LazyFragment, which depends
 * on bindViews having already created the hint text, the list and the adapter.
 */
package com.mivevik.trumptube.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evralio.wakeup.splash.AdEnabledChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.adapter.CategoryAdapter;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCategoryFragment extends LazyFragment {

    private static final String TAG = AppLog.tagFor(MainCategoryFragment.class);
    ArrayList<String> categoryNames = new ArrayList<>();
    RecyclerView recyclerView;
    private View rootView;
    private CategoryAdapter adapter;
    /**
     * Raw, empty list given to the adapter at construction; the names arrive later through
     * setCategories.
     */
    private ArrayList categories = new ArrayList<>();
    private TextView hintText;
    private NativeExpressAdView admobAdView;
    private NativeAd facebookAd;
    /**
     * Static, so the choice made by the last instance to create its view is shared by every
     * instance of this class.
     */
    private static boolean useFacebookAds = true;
    /**
     * Gate checked by both AdMob callbacks; it starts true and the Facebook error path sets it
     * true again before falling back.
     */
    private boolean shouldShowAdmob = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, so views are bound and an ad is
        // requested only once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_category, container, false);
            bindViews();
            useFacebookAds = AdEnabledChecker.shouldUseFacebookAds(MyApplication.getAppContext());
            if(useFacebookAds){
                loadFacebookAd();
            }else {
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
        loadCategories();
    }

    private void bindViews() {
        hintText = (TextView)rootView.findViewById(R.id.tv_hint);
        hintText.setText("It's loading");
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_container);
        // Fixed four columns; the decoration below adds a 5 px margin on every side of each cell,
        // giving 10 px between neighbours.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 4);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 5;
                outRect.bottom = 5;
                outRect.left = 5;
                outRect.right = 5;
            }
        });
        adapter = new CategoryAdapter(getActivity(),categories);
        recyclerView.setAdapter(adapter);
    }

    private void loadCategories(){
        // Cleared first so repeated loads replace the names instead of appending to them.
        categoryNames.clear();
        String json = AppUtils.getYoutubeCateJson(getContext());
        try {
            JSONObject object = new JSONObject(json);
            JSONArray jsonArray = object.getJSONArray("cates");
            // Starts at index 1, so the first entry of "cates" is skipped: an array of five
            // strings yields four names.
            for(int i = 1;i < jsonArray.length();i++){
                categoryNames.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no names the loading hint stays on screen, but the adapter still receives the empty
        // list.
        if(categoryNames.size() > 0){
            hintText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.setCategories(categoryNames);
    }
    private void loadFacebookAd() {
        facebookAd = new NativeAd(getContext(), "YOUR_FB_PLACEMENT_ID_CATEGORY");
        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Marks AdMob as allowed and falls back to it, so an AdMob ad can still fill the
                // slot after a Facebook failure.
                shouldShowAdmob = true;
                Log.e(TAG, "Error code:" + adError.getErrorCode());
                Log.e(TAG, "Error msg:" + adError.getErrorMessage());
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "onAdLoaded");
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("MainActivity").
                        setAction("ad load").
                        setLabel("native").build());
                // The ad is given to the adapter only once it has loaded, so the adapter never
                // receives an unfilled Facebook ad.
                adapter.setFacebookAd(facebookAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("MainActivity").
                        setAction("ad load").
                        setLabel("native").build());
                Log.e(TAG, "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookAd.loadAd();
    }

    private void loadAdmobAd() {
        // Built on the application context, so the ad view does not hold a reference to the
        // fragment's activity.
        admobAdView = new NativeExpressAdView(MyApplication.getAppContext());
        admobAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_CATEGORY");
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
        Log.i(TAG, "density1:" + density);
        float nonZeroDensity = 0.0F != density ? density : 1.0f;
        // Converts the pixel width to dp, rounds it and subtracts 10 dp: 1080 px at density 3.0
        // gives 1080 / 3 + 0.5 = 360.5, truncated to 360, then 350; a density of 0 is treated as 1
        // to avoid dividing by zero.
        width = (int) ((width / nonZeroDensity) + 0.5F)- 10;
        // Ad is the computed width by 250 dp tall.
        AdSize adSize = new AdSize(width, 250);
        admobAdView.setAdSize(adSize);
        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "Admob load success");
                if (shouldShowAdmob) {
                    adapter.setAdmobAd(admobAdView);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e(TAG, "Admob load fail. Error code:" + i);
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
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
    }
}
