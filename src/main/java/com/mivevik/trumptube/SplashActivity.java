/*
 * Shows a full-screen immersive splash with the app version, logs a launch event, and schedules a
 * Timer that leaves for the next screen after 1500 ms. initAdViews inflates an ad layout into the
 * top container. ActivityHandler forwards messages to dispatchMessage. MESSAGE_SHOW_FB_AD binds
 * the first NativeAd in MyApplication.adList and sets heroOrAdFlag to 2. One second later,
 * MESSAGE_SET_COUNT_TIME shows the countdown, animates the containers in and starts the per-second
 * tick. goToNextScreen is the shared exit for every path: close button, timer, countdown and
 * direct message. onDestroy clears the handler's pending work.
 */
package com.mivevik.trumptube;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.EventTracker;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.CountryUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, and holding only a WeakReference, so queued or delayed messages do not keep a
     * destroyed activity reachable. A message that arrives after the activity is collected is
     * dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;

        public ActivityHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    private View adView;

    private RelativeLayout adContainer;
    private RelativeLayout bottomContainer;

    private FrameLayout closeButton;
    private ProgressBar progressBar;

    private LinearLayout fbAdContainer;
    private RelativeLayout admobAdContainer;
    private TextView versionView;
    private boolean finished = false;
    private boolean useFbAd = false;

    private int heroOrAdFlag = 1;//1--->hero, 2--->ad
    /**
     * Seconds left on the ad countdown. tickCountdown decrements it before it is shown, so the
     * first tick displays "4s".
     */
    private int countdownSeconds = 5;

    private Timer timeoutTimer;
    private Timer splashTimer;

    ImageView adSmallIcon;
    TextView titleView, sponsoredView, contentView, countTimeView;
    Button installButton;
    MediaView adMediaView;
    LinearLayout adChoicesContainer;

    /**
     * The handler is created with the activity, so messages can be queued before onCreate
     * finishes. onDestroy sets it to null after clearing it.
     */
    private Handler handler = new ActivityHandler(this);

    /**
     * Message codes for dispatchMessage; they only need to be distinct from each other.
     */
    private static final int MESSAGE_SHOW_FB_AD = 256;
    private static final int MESSAGE_TO_NEXT_SCREEN = 257;
    private static final int MESSAGE_SET_COUNT_TIME = 259;


    /**
     * Returns the text shown on each tick. On the fifth call the count reaches 0, so
     * goToNextScreen runs and "0s" is returned.
     */
    private String tickCountdown() {
        countdownSeconds--;

        if (countdownSeconds == 0) {
            goToNextScreen();
        }

        return countdownSeconds + "s";
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.fl_close:
                goToNextScreen();
                break;
            default:
                break;
        }
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_SHOW_FB_AD:
                // Does nothing when no ad has been loaded, so the countdown and animations never
                // start on this path.
                if (MyApplication.adList == null || MyApplication.adList.size() <= 0) {
                    break;
                }

                final NativeAd ad = MyApplication.adList.get(0);
                Log.i("SplashActivity", "before set ad value");
                bindAd(ad);
                if(useFbAd){
                    admobAdContainer.setVisibility(View.GONE);
                    fbAdContainer.setVisibility(View.VISIBLE);
                }
                heroOrAdFlag = 2;
                // Delays the countdown start by one second after the ad is bound.
                handler.sendEmptyMessageDelayed(MESSAGE_SET_COUNT_TIME, 1000L);
                break;
            case MESSAGE_TO_NEXT_SCREEN:
                goToNextScreen();
                break;
            case MESSAGE_SET_COUNT_TIME:
                // Ticks once right away, starts the enter animation, then posts tickRunnable,
                // which ticks again and schedules itself every 1000 ms.
                updateCountdown();
                playEnterAnimation();
                handler.post(this.tickRunnable);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MultiDex is installed before super.onCreate, so classes from secondary dex files can
        // load during the rest of setup.
        MultiDex.install(this);
        super.onCreate(savedInstanceState);
        int uiOptions =
                        // Set the content to appear under the system bars
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_splash);
        // 点击icon，重新启动程序
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.e("SplashActivity", "click lauch icon again");
            // Returning here skips registration, the ad views and the timer. splashTimer therefore
            // stays null, which is why onDestroy checks it.
            finish();
            return;
        }
        ActivityRegistry.getInstance().addActivity(this);
        versionView = (TextView)findViewById(R.id.tv_about_version);
        // 设置app版本号
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionView.setText(getString(R.string.version, packageInfo.versionName));
            AppUtils.setVersionName(this, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            // If the package lookup fails, the version label keeps its layout text and no version
            // name is saved.
            AppLog.error("SplashActivity", "getPackageManager", ex);
        }
        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("TongJi")
                .setAction("uptodown")
                .setLabel("MeiCiQiDong")
                .build());
        HashMap<String,String> hashMap = new HashMap<String, String>();
        hashMap.put("uptodown","MeiCiQiDong");
        EventTracker.logEvent(getApplicationContext(),"TongJi", hashMap);

        initAdViews();

        splashTimer = new Timer();
        // The task runs once, 1500 ms after launch, on the Timer's own thread rather than the main
        // thread.
        splashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("SplashActivity", "run task");
                goToNextScreen();
            }
        }, 1500);

    }

    private void initAdViews() {
        adContainer = (RelativeLayout) findViewById(R.id.rl_splash_ad_container);
        bottomContainer = (RelativeLayout) findViewById(R.id.rl_bottom_container);

        // Inflated with no parent; adding it to adContainer below is what places it on screen. The
        // close button is the only view given a listener.
        adView = LayoutInflater.from(this).inflate(R.layout.layout_splash_ad_new, null);
        closeButton = (FrameLayout) adView.findViewById(R.id.fl_close);
        fbAdContainer = (LinearLayout) adView.findViewById(R.id.ll_fb_ad_content_container);
        admobAdContainer = (RelativeLayout) adView.findViewById(R.id.rl_admob_ad_content_container);
        progressBar = (ProgressBar) adView.findViewById(R.id.pb_progress);

        adSmallIcon = (ImageView) adView.findViewById(R.id.iv_ad_small_icon);
        titleView = (TextView) adView.findViewById(R.id.tv_splash_title);
        sponsoredView = (TextView) adView.findViewById(R.id.tv_splash_sponsored);
        adMediaView = (MediaView) adView.findViewById(R.id.mv_ad_big);
        contentView = (TextView) adView.findViewById(R.id.tv_splash_content);
        installButton = (Button) adView.findViewById(R.id.btn_ad_install);
        adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        countTimeView = (TextView) adView.findViewById(R.id.tv_count_time);

        adContainer.addView(adView);

        closeButton.setOnClickListener(this);
    }

    /**
     * Switches to the Facebook ad container and fills its views from the ad object.
     * registerViewForInteraction makes fbAdContainer respond to taps on the ad's behalf.
     */
    private void bindAd(NativeAd ad){
        admobAdContainer.setVisibility(View.GONE);
        fbAdContainer.setVisibility(View.VISIBLE);
        adMediaView.setNativeAd(ad);

        titleView.setText(ad.g());
        sponsoredView.setText(ad.k());
        contentView.setText(ad.i());
        installButton.setText(ad.j());

        AdChoicesView adChoicesView = new AdChoicesView(SplashActivity.this, ad, true);
        adChoicesContainer.addView(adChoicesView);

        NativeAd.downloadAndDisplayImage(ad.e(), adSmallIcon);

        ad.registerViewForInteraction(fbAdContainer);
    }

    private void updateCountdown() {
        countTimeView.setText(tickCountdown());
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself before ticking, so the one-second ticks continue until onDestroy
            // removes the callback.
            handler.postDelayed(tickRunnable, 1000L);
            updateCountdown();
        }
    };

    private void playEnterAnimation() {
        adContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);

        // Below API 11 the containers only become visible without animating.
        if (Build.VERSION.SDK_INT >= 11) {
            ObjectAnimator topAlphaAnimation = ObjectAnimator.ofFloat(adContainer, "alpha", 0F, 1F);

            ObjectAnimator bottomAlphaAnimation = ObjectAnimator.ofFloat(bottomContainer, "alpha", 0F, 1F);

            float fromY = adContainer.getY();
            // Starts the top container one screen height up, less 80 dp. For example, with a 1920
            // px screen, dpToPx(80) returning 240 and getY() at 0, it slides from -1680 to 0.
            float startY = -CountryUtils.getScreenHeight(this) + CountryUtils.dpToPx(80) + fromY;
            ObjectAnimator topSlideYAnimation = ObjectAnimator.ofFloat(adContainer, "translationY", startY, fromY);

            fromY = bottomContainer.getY();
            ObjectAnimator bottomSlideYAnimation = ObjectAnimator.ofFloat(bottomContainer, "translationY", CountryUtils.getScreenHeight(this), fromY);

            ObjectAnimator topTranslateAnimation = ObjectAnimator.ofFloat(adContainer, "translationY", -CountryUtils.getScreenHeight(this) + CountryUtils.dpToPx(80), -CountryUtils.getScreenHeight(this) + CountryUtils.dpToPx(80));
            ObjectAnimator bottomTranslateAnimation = ObjectAnimator.ofFloat(bottomContainer, "translationY", CountryUtils.getScreenHeight(this), CountryUtils.getScreenHeight(this));

            // Runs for 100 ms alongside the two 500 ms slide sets. All three start together and
            // animate translationY on the same views.
            AnimatorSet fadeInSet = new AnimatorSet();
            fadeInSet.play(topAlphaAnimation).with(bottomAlphaAnimation).with(topTranslateAnimation).with(bottomTranslateAnimation);
            fadeInSet.setDuration(100L);
            fadeInSet.start();

            final AnimatorSet topSlideSet = new AnimatorSet();
            topSlideSet.play(topSlideYAnimation);
            topSlideSet.setDuration(500L);
            topSlideSet.start();

            AnimatorSet bottomSlideSet = new AnimatorSet();
            bottomSlideSet.play(bottomSlideYAnimation);
            bottomSlideSet.setDuration(500L);
            bottomSlideSet.start();
        }
    }

    private void goToNextScreen() {

        // Cancelling splashTimer stops its 1500 ms task from navigating again after the close
        // button or the countdown has already left.
        splashTimer.cancel();
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // The first launch opens HowToUseActivity and sets the flag, so later launches go straight
        // to MainActivity with heroOrAdFlag attached.
        if (AppUtils.isShowHowToUseEver(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("flagHeroOrAd", heroOrAdFlag);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, HowToUseActivity.class);
            intent.putExtra("fromWhere" , "SplashActivity");
            startActivity(intent);
            AppUtils.setShowHowToUseEver(this, true);
        }

        // The fade transition must be set right after startActivity to apply to this switch.
        // finish then removes the splash from the back stack.
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.pauseTracking(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the timer fires opens no next screen.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        if (tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        // Clears any pending MESSAGE_SET_COUNT_TIME or other queued messages, so none reach
        // dispatchMessage after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

}
