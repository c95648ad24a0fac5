package com.mivevik.trumptube.MonitorCopyPaste;

import java.util.ArrayList;

/**
 * A class that provides boilerplate functionality for listeners, to be
 * inherited.
 */
public abstract class BaseClipboardReader implements ClipboardReader {
	/**
	 * List of listeners that will be called whenever the clipboard content
	 * changes.
	 */
	protected final ArrayList<ChangeListener> listeners =
			new ArrayList<ChangeListener>();

	/**
	 * Add a change listener.
	 * @param listener A callback, called when the clipboard contents change.
	 */
	public void addListener(ChangeListener listener) {
		// The list is the lock. Subclasses take the same lock to detect the first listener and
		// start watching.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(ChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Callbacks run under the lock. Because the loop is indexed, a listener added from inside a
	 * callback on this thread is called in the same pass.
	 */
	protected final void notifyListeners() {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++)
				listeners.get(i).onChanged();
		}
	}
}
