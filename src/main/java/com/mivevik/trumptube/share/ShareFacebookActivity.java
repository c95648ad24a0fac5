/*
 * Shares a link to the app either through the Facebook share dialog or through Messenger, chosen
 * by the type string in the launching Intent. Both dialogs register their callbacks on one
 * CallbackManager, so results arriving in onActivityResult reach whichever dialog was shown. Each
 * outcome is announced to the rest of the app as a broadcast with the action SHARE_SUCCESS,
 * SHARE_CANCEL or SHARE_ERROR. createShareLinkContent builds the shared content from the device
 * language and a short source tag.
 */
package com.mivevik.trumptube.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.utils.CountryUtils;
import com.mivevik.trumptube.utils.HashtagProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Facebook分享
 */
public class ShareFacebookActivity extends  AppCompatActivity {
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private MessageDialog messageDialog;
    private String shareType;
    List<String> permissions = Arrays.asList("user_photos", "friends_photos", "email", "user_birthday",
            "user_friends");
    /**
     * Holds the application context; the broadcasts and the Messenger toast go through it.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The expected values are "native" and "FacebookMessenger". The extra must be present,
        // because equals is called on shareType further down.
        shareType = getIntent().getStringExtra("type");
        context = getApplicationContext();
        Log.e("ShareFacebookActivity", "type:"+shareType);

        callbackManager = CallbackManager.Factory.create();
        // Used by the share dialog; each outcome sends its broadcast through the application
        // context and then finishes the activity.
        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("ShareFacebookActivity","Success!");
                // Broadcast actions are plain strings, so receivers must register for these exact
                // names.
                Intent successIntent = new Intent("SHARE_SUCCESS");
                context.sendBroadcast(successIntent);
                finish();
            }
            @Override
            public void onCancel() {
                Log.e("ShareFacebookActivity","cancel!");
                Intent cancelIntent = new Intent("SHARE_CANCEL");
                context.sendBroadcast(cancelIntent);
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("ShareFacebookActivity","error!");
                Intent errorIntent = new Intent("SHARE_ERROR");
                context.sendBroadcast(errorIntent);
                finish();
            }
        };
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);

        // Same broadcasts as the share dialog callback, but an error also shows a dialog with the
        // exception's message, and finishes when the user closes it.
        FacebookCallback<Sharer.Result> messageShareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("ShareFacebookActivity", "Success!");
                Intent successIntent = new Intent("SHARE_SUCCESS");
                context.sendBroadcast(successIntent);
                finish();
            }
            @Override
            public void onCancel() {
                Log.d("ShareFacebookActivity", "Canceled");
                Intent cancelIntent = new Intent("SHARE_CANCEL");
                context.sendBroadcast(cancelIntent);
                finish();
            }
            @Override
            public void onError(FacebookException error) {
                Log.d("ShareFacebookActivity", String.format("Error: %s", error.toString()));
                ShareFacebookActivity.this.showError(error);
                Intent errorIntent = new Intent("SHARE_ERROR");
                context.sendBroadcast(errorIntent);
            }
        };
        messageDialog = new MessageDialog(this);
        messageDialog.registerCallback(callbackManager, messageShareCallback);

        // The comparison is case-sensitive; a type that matches neither branch shows no dialog and
        // leaves the activity open.
        if(shareType.equals("native")){
            // The tag "fs" becomes the link's f query value, while the Messenger branch passes
            // "ms".
            ShareLinkContent content = createShareLinkContent("fs");
            // When canShow returns false, nothing is shown and the activity is not finished in
            // this branch.
            if (shareDialog.canShow(content)) {
                // Sends a Google Analytics event through the application's shared tracker before
                // the dialog opens.
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ShareFacebookActivity").setAction("share by Facebook").build());
                Log.e("ShareFacebookActivity", "native share success");
                shareDialog.show(content);
            }
        }else if(shareType.equals("FacebookMessenger")){
            ShareLinkContent content = createShareLinkContent("ms");
            // A false result here leads to the toast and an immediate finish below.
            if (messageDialog.canShow(content)) {
                messageDialog.show(content);
            }else{
                //未安装messenger
                CountryUtils.showToast(context, R.string.facebook_messenger_client_inavailable);
                finish();
            }
        }
    }

    /**
     * from becomes the f query value, and both the image and the lang query value follow the
     * default locale's language code. For example, on a Spanish device with from "ms", the image
     * is share_es.jpg and the link's query is lang=es&f=ms. On a French device the image is
     * share_en.jpg and the query has lang=fr.
     */
    private ShareLinkContent createShareLinkContent(String from) {
        ShareHashtag hashtag = new ShareHashtag.Builder()
                .setHashtag(HashtagProvider.getHashtag(getApplicationContext()))
                .build();
        String imgUrl = null;
        // Only "pt" and "es" have their own image; every other language, including "en", falls
        // back to the English one.
        if(Locale.getDefault().getLanguage().equals("pt")){
            imgUrl = "http://www.appsite.example/img/share_pt.jpg";
        }else if(Locale.getDefault().getLanguage().equals("es")){
            imgUrl = "http://www.appsite.example/img/share_es.jpg";
        }else{
            imgUrl = "http://www.appsite.example/img/share_en.jpg";
        }
        // The quote comes from a string resource, so it follows the app's localized resources and
        // is chosen separately from the image.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(getResources().getString(R.string.facebook_share_content))
                .setShareHashtag(hashtag)
                .setImageUrl(Uri.parse(imgUrl))
                .setContentUrl(Uri.parse("http://www.appsite.example?lang="+ Locale.getDefault().getLanguage() + "&f="+from))
                .build();
        return content;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both dialogs registered on this CallbackManager, so every result passed in here is
        // routed to the dialog that started the request.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A null exception shows nothing and finishes at once. The dialog is built on this activity
     * rather than the application context because an AlertDialog needs an activity window.
     */
    private void showError(FacebookException exception) {
        if (exception != null) {
            // The OK button has no listener of its own, so closing the dialog by that button or by
            // the back key both end in the dismiss listener.
            new AlertDialog.Builder(ShareFacebookActivity.this)
                    .setPositiveButton(R.string.ok, null)
                    .setTitle(R.string.error_dialog_title)
                    .setMessage(exception.getLocalizedMessage()).show()
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        // Only calls the superclass; no state of this activity is released here.
        super.onDestroy();
    }

}
