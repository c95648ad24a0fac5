package com.mivevik.trumptube.MonitorCopyPaste;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;

/**
 * Poll clipboard reader
 */
@SuppressWarnings("deprecation")
public class PollingClipboardReader extends BaseClipboardReader implements Runnable {
	ClipboardManager clipboard;

	@SuppressWarnings("deprecation")
	public PollingClipboardReader(Context context) {
		clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * A static handler on the main looper, so polling, and every listener call it triggers, runs
	 * on the main thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Time in ms between the timer ticks. (Only used before API version 11.)
	 */
	public static int pollInterval = 1000;

	/**
	 * The clipboard contents from the last time we checked.
	 */
	private CharSequence lastText;

	@Override
	public void addListener(ChangeListener listener) {
		super.addListener(listener);
		synchronized (listeners) {
			// Polling starts only with the first listener. Later listeners join the same loop.
			if (listeners.size() == 1)
				startPolling();
		}
	}

	@Override
	public void removeListener(ChangeListener listener) {
		super.removeListener(listener);
		synchronized (listeners) {
			// Polling stops with the last listener; the next first listener starts it again.
			if (listeners.isEmpty())
				handler.removeCallbacks(this);
		}
	}

	private void startPolling() {
		// The current content becomes the baseline, so text already present when polling starts
		// does not fire a change.
		lastText = getText();
		handler.post(this);
	}

	@Override
	public CharSequence getText() {
		return clipboard == null ? null : clipboard.getText();
	}

	/**
	 * Called every pollInterval ms.
	 */
	@Override
	public void run() {
		dispatchIfChanged(getText());
		// Reschedules itself on every tick, until removeListener takes the last listener.
		handler.postDelayed(this, pollInterval);
	}

	/**
	 * Fire a change event if the clipboard content is different.
	 */
	private void dispatchIfChanged(CharSequence newText) {
		// Null and empty count as the same. Empty to text fires, and text to null fires.
		if (TextUtils.isEmpty(lastText) && TextUtils.isEmpty(newText))
			return;
		if (!TextUtils.isEmpty(lastText) && newText != null
				&& lastText.toString().equals(newText.toString()))
			return;

		lastText = newText;
		notifyListeners();
	}
}
