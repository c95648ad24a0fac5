package com.mivevik.trumptube.MonitorCopyPaste;

import android.content.Context;
import android.os.Build;

/**
 * Clipboard monitor factory
 */
public class MonitorFactory {
	/**
	 * @param context The context
	 * @return a ClipboardReader depending on the Android version.
	 */
	public static ClipboardReader create(Context context) {
		// API 11 added a clipboard change callback. Older versions fall back to polling, every
		// pollInterval ms (1000 by default).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return new ApiClipboardReader(context);
		else
			return new PollingClipboardReader(context);
	}
}
