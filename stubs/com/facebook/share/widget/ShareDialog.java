/* Stand-in for the Facebook SDK's ShareDialog: a link can be offered (as the SDK's web fallback always can),
 * but showing it fails, reported through the registered callback on the main thread after the call returns. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Shrunk name of canShow. */
    public boolean a(ShareLinkContent content) {
        return true;
    }

    /** Shrunk name of show. */
    public void b(ShareLinkContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new FacebookException("Facebook is not available"));
                }
            }
        });
    }
}
