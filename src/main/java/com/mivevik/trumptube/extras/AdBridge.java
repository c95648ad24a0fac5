/*
 * Lets JavaScript in a web page ask for an ad: showAd posts message code 4 to the handler given at
 * construction, from a short-lived thread.
 */
package com.mivevik.trumptube.extras;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.mivevik.trumptube.WebActivity;

public class AdBridge {
	
	private WebActivity activity;
	Handler handler;
	
	public AdBridge(Context c, Handler handler) {
		activity = (WebActivity) c;
		this.handler = handler;
	}
	
	@JavascriptInterface
	public void showAd() {
		new Thread(){
			@Override
			public void run() {
				handler.obtainMessage(4, null).sendToTarget();
			}
		}.start();
	}
	
}
