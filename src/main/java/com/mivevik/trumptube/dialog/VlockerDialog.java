package com.mivevik.trumptube.dialog;

import android.content.Context;

/**
 * The same install prompt for the locker app, under the name the downloads list uses.
 */
public class VlockerDialog extends InstallPromptDialog {

    public VlockerDialog(Context context) {
        super(context);
    }
}
