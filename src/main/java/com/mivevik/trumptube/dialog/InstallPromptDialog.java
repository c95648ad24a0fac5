/*
 * An AlertDialog set up entirely in its constructor with a message and two buttons. Install hands
 * the package name from resources to AppUtils.openAppInStore; Cancel only dismisses.
 */
package com.mivevik.trumptube.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.mivevik.trumptube.R;
import com.mivevik.trumptube.utils.AppUtils;

/**
 * Shown when the locker app (R.string.vlocker_package) is not installed: offers to open it in the
 * app store.
 */
public class InstallPromptDialog extends AlertDialog {

    public InstallPromptDialog(final Context context) {
        super(context);
        final String packageName = context.getString(R.string.vlocker_package);
        setMessage(context.getString(R.string.install_locker_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openAppInStore(context, packageName);
            }
        });
        // The cast selects the OnClickListener overload of setButton, and a null listener leaves
        // the button to simply dismiss the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
