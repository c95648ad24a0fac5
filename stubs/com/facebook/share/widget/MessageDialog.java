/* Stand-in for the Facebook SDK's MessageDialog: Messenger is not there, so it cannot show; a show anyway
 * reports an error through the registered callback on the main thread after the call returns. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Shrunk name of canShow. */
    public boolean a(ShareLinkContent content) {
        return false;
    }

    /** Shrunk name of show. */
    public void b(ShareLinkContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new FacebookException("Messenger is not available"));
                }
            }
        });
    }
}
