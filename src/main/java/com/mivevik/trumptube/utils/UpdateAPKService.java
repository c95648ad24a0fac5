/*
 * Downloads an APK from the "url" intent extra on the IntentService worker thread, writes it to
 * the cache directory that StorageUtils picks, and shows the percentage in a notification. If the
 * download finishes without an exception, it passes the file to installApk. installApk deletes a
 * file that fails the signature check and otherwise opens the system installer view. Any failure
 * is logged once and stops the download without installing. The streams are always closed in the
 * finally block.
 */
package com.mivevik.trumptube.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mivevik.trumptube.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAPKService extends IntentService {
    private NotificationCompat.Builder notificationBuilder;

    public UpdateAPKService() {
        super("UpdateAPKService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A fresh builder is made for each intent and holds the title and icon. updateProgress
        // keeps reusing it, so it must be set up before the loop.
        notificationBuilder = new NotificationCompat.Builder(this);
        String appname = getString(getApplicationInfo().labelRes);
        int icon = getApplicationInfo().icon;
        notificationBuilder.setContentTitle(appname).setSmallIcon(icon);
        // A missing extra makes new URL throw, which ends up in the catch and is only logged.
        String urlstring = intent.getStringExtra("url");
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(urlstring);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.setConnectTimeout(10 * 1000);
            c.setReadTimeout(10 * 1000);
            c.setRequestProperty("Connection", "Keep-Alive");
            c.setRequestProperty("Charset", "UTF-8");
            // Asks for an unencoded body so that the content length matches the bytes counted for
            // progress.
            c.setRequestProperty("Accept-Encoding", "identity");
            c.connect();
            // getContentLength returns -1 when the server sends no length, and this value is the
            // divisor for the percentage below.
            long contentLength = c.getContentLength();
            is = c.getInputStream();
            File updateAPKDir = StorageUtils.getCacheDirectory(this);
            // The file name is everything after the last "/", so ".../files/app.apk" gives
            // "app.apk". Any query string stays part of the name.
            String filename = urlstring.substring(urlstring.lastIndexOf("/") + 1, urlstring.length());
            File updateAPKFile = new File(updateAPKDir, filename);
            fos = new FileOutputStream(updateAPKFile);
            long total = 0;
            byte[] buffer = new byte[10 * 1024];
            int bytesRead = 0;
            int progress = 0;
            while ((bytesRead = is.read(buffer)) != -1) {
                total += bytesRead;
                fos.write(buffer, 0, bytesRead);
                // Example: 5,000,000 of 10,000,000 bytes gives 50. The notification updates only
                // when this integer changes, so at most once per percent.
                int currentProgress = (int)(total * 100 / contentLength);
                if (currentProgress != progress) {
                    progress = currentProgress;
                    updateProgress(progress);
                }
            }
            // Reached only after the stream ends; an exception anywhere above skips the install.
            installApk(updateAPKFile);
        } catch (Exception e) {
            Log.e("UpdateAPKService", "download apk file error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) { }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) { }
            }
        }
    }

    private void updateProgress(int progress) {
        // setProgress uses a maximum of 100, which matches the 0 to 100 scale computed in the
        // download loop.
        notificationBuilder.setContentText(getString(R.string.android_auto_update_download_progress, progress)).setProgress(100, progress, false);
        // An empty Intent with FLAG_CANCEL_CURRENT replaces the previous PendingIntent on each
        // update. Notification id 0 means each update replaces the same notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder.setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, notificationBuilder.build());
    }

    private void installApk(File apkFile) {
        // an APK not signed like this app is deleted, not installed, as the other install paths do
        if (!AppUtils.isSignedLikeThisApp(this, apkFile)) {
            apkFile.delete();
            return;
        }
        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
        try {
            // Mode 644 gives everyone read access, so the separate installer process can read the
            // file. The process is started without waiting for it, and any error is ignored.
            String[] commands = new String[]{ "chmod", "644", apkFile.toString()};
            ProcessBuilder builder = new ProcessBuilder(commands);
            builder.start();
        } catch (IOException e) {
        }
        promptInstall.setDataAndType(AppUtils.getFileUri(this, apkFile), "application/vnd.android.package-archive");
        // An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(promptInstall);
    }
}
