/*
 * Posts to Facebook through a short flow that has no layout of its own. On create it initializes
 * the Facebook SDK, reads the share text from the launching Intent, logs out any existing session
 * and starts a fresh login that asks for publish permission. The login result comes back through
 * onActivityResult to the CallbackManager. Its callback then either calls shareVideo or shows a
 * cancel or failure toast, and each path finishes the activity. Umeng page tracking follows the
 * resume and pause lifecycle.
 */
package com.mivevik.trumptube.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareVideoContent;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.utils.CountryUtils;
import com.mivevik.trumptube.utils.Analytics;
import com.mivevik.trumptube.utils.HashtagProvider;

import java.util.Arrays;

public class FacebookActivity extends FragmentActivity{
    private String title;
    private String content;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialized before the CallbackManager and LoginManager below are used,
        // so this call has to come before them.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        Intent intent = getIntent();
        // A missing extra gives null here; content becomes the description of the posted content.
        content = intent.getStringExtra("content");
        title = intent.getStringExtra("title");
        LoginManager loginManager = LoginManager.getInstance();
        // Logging out first forces a new login each time, so the publish permission is requested
        // again instead of reusing an earlier session.
        loginManager.logOut();
        loginManager.logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        // The callback is registered after the login call and still receives the result, because
        // that result only arrives later through onActivityResult.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // shareVideo only starts the share through ShareApi; the callback passed there
                // reports how the share itself turns out.
                shareVideo();
                finish();
            }

            @Override
            public void onCancel() {
                CountryUtils.showToast(getApplicationContext(), R.string.share_canceled);
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                CountryUtils.showToast(getApplicationContext(), R.string.share_failed);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng expects onResume and onPause to be called in pairs so it can time how long this
        // page is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result here is what delivers the login outcome to the callback registered
        // in onCreate; without it, none of onSuccess, onCancel or onError would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 分享视频到facebook
     */
    private void shareVideo() {
        // HashtagProvider supplies the hashtag for this context; the content carries only the
        // description text and that hashtag.
        ShareHashtag hashtag = new ShareHashtag.Builder()
                .setHashtag(HashtagProvider.getHashtag(this))
                .build();
        ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                .setContentDescription(content)
                .setShareHashtag(hashtag)
                .build();

        // ShareApi shares with the logged-in session without showing a dialog. Each outcome logs
        // an analytics event with its own label, shows a toast and finishes the activity.
        ShareApi.share(shareVideoContent, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Analytics.sendEvent("FenXiang", "Facebook", "ChengGonng");
                CountryUtils.showToast(getApplicationContext(), R.string.share_completed);
                finish();
            }

            @Override
            public void onCancel() {
                Analytics.sendEvent("FenXiang", "Facebook", "QuXiao");
                CountryUtils.showToast(getApplicationContext(), R.string.share_canceled);
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Analytics.sendEvent("FenXiang", "Facebook", "ShiBai");
                CountryUtils.showToast(getApplicationContext(), R.string.share_failed);
                finish();
            }
        });
    }
}
