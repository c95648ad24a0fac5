/*
 * Shows a privacy terms page in a WebView under a toolbar with an up arrow. onCreate sets up the
 * toolbar, then initWebView configures the WebView and loads a fixed page. Its WebViewClient keeps
 * link navigation inside the WebView. The up arrow is routed through onBackPressed. onResume and
 * onPause report the lifecycle to an analytics agent.
 */
package com.mivevik.trumptube;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.mivevik.trumptube.base.BaseActivity;

public class PrivacytermsActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_privacyterms);
        // toolbar is a field inherited from BaseActivity, which also provides setToolbarTitle.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar,getString(R.string.about_privacy_terms));
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar is
        // present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initWebView();
    }

    @Override
    protected void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initWebView() {
        webView = (WebView) findViewById(R.id.privacyterms_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        // Replaces the WebView's default user agent with a fixed mobile browser string.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; en-us; Nexus 5 Build/JOP40D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2307.2 Mobile Safari/537.36");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // File access is off; the two finer file-URL switches below exist only from API 16, so
        // they are set behind a version check.
        webView.getSettings().setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists from API 11; false hides the on-screen zoom buttons while
        // pinch zoom from the built-in controls keeps working.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Application cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes (8 MiB).
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.requestFocus(View.FOCUS_DOWN);
        // A loadUrl call made by the app is not passed to shouldOverrideUrlLoading, so the client
        // being set afterwards does not affect this first page.
        webView.loadUrl("http://www.app-pages.example/static/trumptube/terms.html");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every case means the WebView never follows a link on its own.
                // Other URLs are reloaded here inside the same view, while any URL containing the
                // excluded host text is dropped and nothing happens.
                if (!url.contains("gmail.com"))
                    view.loadUrl(url);
                return true;

            }
      });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow arrives with android.R.id.home. After onBackPressed it still falls through
        // to the superclass handler.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
