package com.mivevik.trumptube.MonitorCopyPaste;

/**
 * Callers use the same calls whether changes come from polling or from a platform callback.
 */
public interface ClipboardReader {

	/**
	 * Add a change listener.
	 * @param listener A callback, called when the clipboard contents change.
	 */
	public void addListener(ChangeListener listener);

	/**
	 * Remove a change listener. With the last one gone, the reader stops watching.
	 */
	public void removeListener(ChangeListener listener);

	/**
	 * @return the clipboard text.
	 */
	public CharSequence getText();
}
