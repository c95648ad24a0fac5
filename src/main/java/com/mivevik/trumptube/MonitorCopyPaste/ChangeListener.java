/*
 * Callback that clipboard readers invoke, with no arguments, on each change.
 */
package com.mivevik.trumptube.MonitorCopyPaste;

public interface ChangeListener {
    void onChanged();
}
