/* Stand-in for the Facebook SDK's ShareApi: nothing can be posted to Facebook here, so every share reports an
 * error through the callback, on the main thread after the call returns. */
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareVideoContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareVideoContent content, final FacebookCallback<Sharer.Result> callback) {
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
