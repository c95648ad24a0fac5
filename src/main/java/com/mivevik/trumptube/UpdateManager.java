/*
 * Shows the update prompt and hands a downloaded update APK to the system installer. The
 * constructor fixes the apk folder under the app's download directory and loads the message text.
 * showNoticeDialog builds the dialog: its OK button logs the click to two analytics services and
 * calls installApk, while cancel, when offered, reopens MainActivity and finishes every activity
 * in ActivityRegistry. installApk checks the file's signature before starting the install, and it
 * sets the download-finished flag to 0 whenever it gives up.
 */
package com.mivevik.trumptube;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.evralio.wakeup.splash.AdEnabledChecker;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.utils.AppUtils;

import java.io.File;
import java.util.HashMap;

public class UpdateManager {

    private Context context;
    /**
     * Appended directly to apkDir, so the leading slash supplies the separator between folder and
     * file name.
     */
    private String apkFileName = "/TrumpTube.apk";
    private String apkDir;
    private String updateInfo;
    private String downloadDir;

    private AlertDialog dialog;

    private boolean started = false;

    public UpdateManager(Context context) {
        this.context = context;
        downloadDir = AppUtils.getDownloadDir(this.context);
        apkDir = downloadDir + File.separator + "apk";
        updateInfo = this.context.getResources().getString(R.string.update_info);
    }

    public void showNoticeDialog() {
        Log.e("UpdateManager", "showNoticeDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.notice_update_title));
        builder.setMessage(updateInfo);
        builder.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("ShengJi")
                                .setAction("Ok")
                                .build());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Ok", "Ok Click");
                        MobclickAgent.onEvent(context,"ShengJi",map);
                        dialog.dismiss();
                        installApk();
                    }
                });
        // a forced update offers no cancel button
        if (!"1".equals(AdEnabledChecker.getConfigValue(context, "trumptube_update_now"))) {
            builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, MainActivity.class));
                            ActivityRegistry.getInstance().finishAll();
                        }
                    });
        }
        // Touch outside is disabled below, so this runs on the Back key. It ends the whole process
        // after notifying the analytics library, so the prompt can't be dismissed into the app.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MobclickAgent.onKillProcess(context);
                System.exit(0);
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The buttons are looked up only after show(), because an AlertDialog creates its button
        // views when it is shown.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    private void installApk() {
        Log.e("UpdateManager", "installApk");
        File apkfile = new File(apkDir + apkFileName);
        File youtubeDownloadApkFile = new File(AppUtils.getDownloadDir(context) + File.separator + "apk/TrumpTube_YoutubeDownload.apk");
        // A file in either download location counts. When both exist, the second assignment wins,
        // so the YouTube-download copy is installed.
        if (apkfile.exists() || youtubeDownloadApkFile.exists()) {
            String path = "";
            if (apkfile.exists())
                path = apkfile.toString();
            if (youtubeDownloadApkFile.exists())
                path = youtubeDownloadApkFile.toString();
            // the same signing check as AppUtils' install: an APK not signed like this app is deleted
            if (!AppUtils.isSignedLikeThisApp(context, new File(path))) {
                new File(path).delete();
                // Sets the download-finished flag back to 0 after the file is deleted, the same as
                // when no file is found at all.
                AppUtils.setNewApkDownloadFinish(context, 0);
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Read permission lets the installer open the file behind the URI returned by
            // AppUtils.getFileUri.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(AppUtils.getFileUri(context, new File(path)), "application/vnd.android.package-archive");
            context.startActivity(i);
        } else {
            // the update was refused or removed: nothing is left to install
            AppUtils.setNewApkDownloadFinish(context, 0);
        }
    }
}
