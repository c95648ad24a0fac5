/*
 * Forwards every scroll change of the page to at most one callback, after WebView has handled it;
 * with no callback set, it behaves as a plain WebView.
 */
package com.mivevik.trumptube.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells a callback when its page scrolls.
 */
public class MyWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedCallback onScrollChangedCallback;

    /**
     * Only the attribute-set constructor exists, so the view is made from a layout or with
     * explicit attributes.
     */
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
