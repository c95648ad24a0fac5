/*
 * Shows a Facebook native ad in a prepared layout and falls back to an AdMob native express ad if
 * Facebook has not delivered in time. loadAd starts both requests at once, then arms a timer whose
 * delay grows with a stored counter. Facebook successes raise the counter, up to 21, and AdMob
 * being shown without a Facebook ad lowers it, down to 1. The shared adLoaded flag decides the
 * outcome: once Facebook succeeds, the AdMob view is hidden and paused; otherwise the timer or
 * AdMob's load callback brings it in. All views are looked up through the Activity passed to the
 * constructor.
 */
package com.evralio.wakeup.battery.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.wakeup.battery.model.FacebookNativeAdBean;
import com.evralio.wakeup.splash.AdEnabledChecker;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdError;
import com.facebook.ads.a_2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

public class NativeAdPresenter {


    private Context context;
    private String fbAdId;
    private String admobAdUnitId;
    private int containerId;
    private int placeholderId;
    private int coverImageId;
    private int iconImageId;
    private int titleId;
    private int bodyId;
    private int ctaButtonId;
    private int adContainerId;
    /**
     * Set only when the Facebook ad arrives. The fallback timer and the AdMob listener read it and
     * leave the Facebook layout alone once it is true.
     */
    private boolean adLoaded=false;
    /**
     * In dp, and subtracted from the screen width in dp to size the AdMob ad. The constructor
     * always replaces this default.
     */
    private int horizontalMarginDp = 32;   //两边预留空间
    /**
     * A value of 0 means no margin is applied; otherwise it is converted to px with the display
     * density.
     */
    private int topMarginDp = 0;   //admob广告离上方view的间距
    private View anchorView;
    private LinearLayout adViewContainer;
    private NativeExpressAdView adView;
    private View placeholderView;
    private ImageView coverImage;
    private ImageView iconImage;
    private TextView titleText;
    private TextView bodyText;
    private Button callToActionButton;
    private LinearLayout adContainer;
    /**
     * Persisted under kye_succeed_times. After any adjustment it stays between 1 and 21, and
     * loadAd uses it to pick the fallback delay.
     */
    private long succeedTimes;

    /**
     * context must be an Activity whose layout already holds every given id, because each lookup
     * casts it to Activity. The ids are stored and resolved later by the load methods, except
     * placeholderId, which is also resolved here as the anchor view.
     */
    public NativeAdPresenter(Context context,String fbAdId,String admobAdUnitId,int containerId,int placeholderId,int coverImageId,int iconImageId,int titleId,
                             int bodyId,int ctaButtonId,int adContainerId,int horizontalMarginDp){
        this.context = context;
        this.fbAdId = fbAdId;
        this.admobAdUnitId = admobAdUnitId;
        this.containerId =containerId;
        this.placeholderId = placeholderId;
        this.coverImageId = coverImageId;
        this.iconImageId = iconImageId;
        this.titleId = titleId;
        this.bodyId = bodyId;
        this.ctaButtonId = ctaButtonId;
        this.adContainerId = adContainerId;
        this.horizontalMarginDp = horizontalMarginDp;
        this.anchorView = ((Activity) context).findViewById(placeholderId);
    }

    /**
     * Takes dp and is only read inside loadAdMob, so it has effect only if called before loadAd.
     */
    public void setTopMargin(int topMargin){
        this.topMarginDp = topMargin;
    }

    public void loadAd(final AdCallbackListener listener, final AdLoadCallback callback){
        // Facebook goes first so placeholderView and the other layout views are bound before
        // loadAdMob creates adView. The timer below dereferences both.
        loadFacebookAd(listener);
        loadAdMob(callback);

        succeedTimes = AdEnabledChecker.getLong(context,"kye_succeed_times");
        // A stored 0 is treated as no history and replaced with 12, which lands in the 1200 ms
        // tier.
        if(succeedTimes== 0){
            succeedTimes=12;
        }
        // Below 5 waits 0 ms, 5 to 10 waits 800 ms, 11 to 20 waits 1200 ms, and anything above 20
        // keeps 1800 ms. For example, a counter of 21 waits 1800 ms.
        int delayTime=1800;
        if(succeedTimes<5){
            delayTime = 0;
        }else if(succeedTimes<=10){
            delayTime = 800;
        }else if(succeedTimes<=20){
            delayTime = 1200;
        }
        // new Handler() binds to the calling thread's Looper, so loadAd must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If Facebook still has not delivered, the AdMob view replaces the Facebook
                // layout. The counter then drops by one, never below 1, so repeated fallbacks move
                // toward shorter delays.
                if(!adLoaded){
                    adView.setVisibility(View.VISIBLE);
                    placeholderView.setVisibility(View.GONE);
                    if(succeedTimes>1){
                        succeedTimes= succeedTimes-1;
                        AdEnabledChecker.putLong(context.getApplicationContext(),"kye_succeed_times",succeedTimes);
                    }
                }
            }
        },delayTime);
    }
    /**
     * 加载ADMOB
     * @param callback
     */
    private void loadAdMob(final AdLoadCallback  callback){
        // adView is created even when the unit id is rejected, so the timer and the Facebook
        // callback can still use it. In that case it is just never added or loaded.
        adViewContainer = (LinearLayout) ((Activity) context).findViewById(containerId);
        adView = new NativeExpressAdView(context);
        // A unit id containing the literal ADMOBID is treated as unconfigured and is only logged.
        if(admobAdUnitId.contains("ADMOBID")){
            Log.e("screenLock", "ADMOB id error");
        }else{
            adView.setAdUnitId(admobAdUnitId);
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            float adWidth = dm.widthPixels;
            float density = dm.density;
            Log.i("AdAutoUtil", "density1:" + density);
            // Keeps the division below from dividing by zero.
            if (0 == density) density = 1;
            // Converts the pixel width to dp, rounded, then removes the margin. For example, 1080
            // px at density 3 gives 360 dp, minus 32 gives 328, so the ad is 328 by 320 dp.
            adWidth = (int) ((adWidth / density) + 0.5f) - horizontalMarginDp;
            // If the margin is wider than the screen, the result is negative and 320 dp is used
            // instead.
            if (adWidth < 0) adWidth = 320;
            AdSize mAdSize = new AdSize((int)adWidth, 320);
            adView.setAdSize(mAdSize);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin is converted to px; for example, 10 dp at density 3 becomes 30 px.
            if(topMarginDp != 0) layoutParams.setMargins(0,(int)(density * topMarginDp),0,0); //admob广告离上方view的间距
            adViewContainer.addView(adView,layoutParams);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            adView.setVideoOptions(videoOptions);

            final VideoController videoController = adView.getVideoController();
            // The lifecycle hook only logs the end of playback.
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Log.d("screenLock", "Video playback is finished.");
                    super.onVideoEnd();
                }
            });
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The callback fires on every AdMob load, whether or not the Facebook ad is
                    // the one on screen.
                    if(callback!=null)  callback.onAdLoaded();
                    if(!adViewContainer.isShown()) adViewContainer.setVisibility(View.VISIBLE);
                    // Lowered only when AdMob is shown, as the fallback timer does.
                    if(!adLoaded && succeedTimes>1){
                        succeedTimes= succeedTimes-1;
                        AdEnabledChecker.putLong(context.getApplicationContext(),"kye_succeed_times",succeedTimes);
                    }
                    if(videoController.hasVideoContent()) Log.d("screenLock", "Received an ad that contains a video asset.");
                    else Log.d("screenLock", "Received an ad that does not contain a video asset.");

                    // When Facebook has already won, the hidden AdMob view is paused.
                    if(adLoaded)  adView.pause();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Failure is forwarded the same way, and the hidden view is paused if Facebook
                    // already won.
                    if(callback!=null)     callback.onAdFailed(errorCode);
                    if(adLoaded)       adView.pause();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * 加载FACEBOOK广告
     * @param listener
     */
    private void loadFacebookAd(final AdCallbackListener listener){
        // All Facebook layout views are bound before the request, because both the success
        // callback and the fallback timer use them.
        placeholderView = ((Activity) context).findViewById(placeholderId);
        coverImage = (ImageView) ((Activity) context).findViewById(coverImageId);
        iconImage = (ImageView) ((Activity) context).findViewById(iconImageId);
        titleText = (TextView) ((Activity) context).findViewById(titleId);
        bodyText = (TextView) ((Activity) context).findViewById(bodyId);
        adContainer = (LinearLayout) ((Activity) context).findViewById(adContainerId);
        callToActionButton = (Button) ((Activity) context).findViewById(ctaButtonId);
        // The literal fbAdID marks an unconfigured id: a toast is shown and no request is made.
        // adLoaded then stays false, so AdMob takes over when the timer fires.
        if(fbAdId .equals("fbAdID")){
            Toast.makeText(context,"FB ad id error",Toast.LENGTH_LONG).show();
        }else{
            FacebookNativeAdLoader.load(context, fbAdId , new AdCallbackListener() {
                @Override
                public void onNativeAdLoaded(FacebookNativeAdBean bean) {
                    // Set first so a later timer run or AdMob load leaves the Facebook layout in
                    // place.
                    adLoaded = true;
                    adViewContainer.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.VISIBLE);
                    if (listener != null) listener.onNativeAdLoaded(bean);
                    try {
                        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                        // Keeps the cover at 16:9 within the screen width minus 48 dp. For
                        // example, if those calls return 1080 and 144, the height is 936 * 9 / 16
                        // = 526.5, truncated to 526.
                        params.height = (int) ((DeviceUtils.getScreenWidth(context.getApplicationContext()) - DeviceUtils.dipToPx(context.getApplicationContext(), 48.0f)) * 9.0f / 16.0f);
                        coverImage.setLayoutParams(params);
                        String title = bean.title;
                        String coverImgUrl = bean.coverImageUrl;
                        String iconForAdUrl = bean.iconImageUrl;
                        String callToAction = bean.callToAction;
                        String description = bean.socialContext;

                        titleText.setText(title);
                        // The body view shows socialContext, not bean.body.
                        bodyText.setText(description);
                        callToActionButton.setText(callToAction);

                        com.facebook.ads.b adView = new com.facebook.ads.b(context, bean.nativeAd, true);
                        // Cleared first so that a repeated success replaces the added view instead
                        // of stacking a second one.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);

                        //加载图片
                        Glide.with(context.getApplicationContext()).load(coverImgUrl).into(coverImage);
                        Glide.with(context.getApplicationContext()).load(iconForAdUrl).into(iconImage);
                        bean.nativeAd.a(anchorView);
                        // If any earlier step throws, the catch logs it and skips the rest,
                        // including this count increase.
                        if (succeedTimes < 21) {
                            succeedTimes = succeedTimes + 1;
                            AdEnabledChecker.putLong(context.getApplicationContext(), "kye_succeed_times", succeedTimes);
                        }
                    } catch (Exception e) {
                        Log.e("screenLock", "fb ad show error", e);
                    }
                }

                @Override
                public void onAdError(AdError error) {
                    // The error is only logged and forwarded. adLoaded stays false, so the AdMob
                    // fallback still applies.
                    Log.d("screenLock", "fb ad error:"+error.b());
                    if (listener != null) listener.onAdError(error);
                }

                @Override
                public void onAdEvent(a_2 ad) {
                    ad.a();
                    if (listener != null) listener.onAdEvent(ad);
                }
            });
        }
    }
}
