/*
 * Forwards the system clipboard's primary-clip change callback to the listeners kept by
 * BaseClipboardReader. A single clipListener instance is attached to ClipboardManager only while
 * the listener list is non-empty, and getText reads the clipboard's current text directly.
 * MonitorFactory picks this reader on API 11 and later.
 */
package com.mivevik.trumptube.MonitorCopyPaste;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ApiClipboardReader extends BaseClipboardReader {
	ClipboardManager clipboard;

	ClipboardManager.OnPrimaryClipChangedListener clipListener =
		new ClipboardManager.OnPrimaryClipChangedListener() {
			public void onPrimaryClipChanged() {
				notifyListeners();
			}
	};

	public ApiClipboardReader(Context context) {
		clipboard = (ClipboardManager)
				context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@TargetApi(11)
	@Override
	public void addListener(ChangeListener listener) {
		super.addListener(listener);
		// The size is read under the same lock the base class used, so it already counts the
		// listener just added.
		synchronized (listeners) {
			// Registered once, on the first listener, and unregistered with the last.
			if (listeners.size() == 1)
				clipboard.addPrimaryClipChangedListener(clipListener);
		}
	}

	@Override
	public void removeListener(ChangeListener listener) {
		super.removeListener(listener);
		synchronized (listeners) {
			if (listeners.isEmpty())
				clipboard.removePrimaryClipChangedListener(clipListener);
		}
	}

	@TargetApi(11)
	@Override
	public CharSequence getText() {
		return clipboard.getText();
	}
}
