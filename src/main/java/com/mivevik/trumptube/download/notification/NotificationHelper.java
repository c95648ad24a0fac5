/*
 * Shows the download notifications through one lazily created instance bound to the application
 * context. A download starts with a notification whose progress bar sits at 0 of 100, then
 * updateProgress redraws the same id through the shared builder and manager, and the completion
 * notification adds play and share actions and a video thumbnail. The builder and
 * notificationManager fields are set by the first call to showPreparingNotification or
 * updateProgress, and the cancel methods do nothing until one of those has run. Every path except
 * the completion notification is also gated on AppUtils.isDownloadNotifyEnabled.
 */
package com.mivevik.trumptube.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.MyVideoActivity;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;

import java.io.File;

public class NotificationHelper {
    private Context context;
    /**
     * Created on the first getInstance call and then reused for every download, so builder and
     * notificationManager are shared across all notification ids.
     */
    private static NotificationHelper instance = null;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            // The application context is used rather than a caller's context.
            instance = new NotificationHelper(MyApplication.getAppContext());
        }
        return instance;
    }

    public void showPreparingNotification(int mNotificationId, FileInfo mFileInfo) {
        if (AppUtils.isDownloadNotifyEnabled(context)) {
            String title = mFileInfo.getFileName();
            Intent intent = new Intent(context, MyVideoActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_notify_logo))
                    .setSmallIcon(R.mipmap.icon_notify_small_logo)
                    .setContentTitle(title)
                    .setContentText("prepare downloading...")
                    .setContentIntent(pendingIntent);
            notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            // Determinate bar with a maximum of 100, so updateProgress values are percentages.
            builder.setProgress(100, 0, false);
            notificationManager.notify(mNotificationId, builder.build());
        }
    }

    public void updateProgress(int mNotificationId, int progress, String notifyTitle) {
        Log.i("updateNotifyProgress", "mNotificationId:" + mNotificationId + " progress:" + progress + "  notifyTitle:" + notifyTitle);
        // When updateProgress runs before any preparing notification, a bare builder with only the
        // icons is made, so that notification has no content intent.
        if (builder == null) {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.icon_notify_small_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_notify_logo));
            notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        }
        if (AppUtils.isDownloadNotifyEnabled(context) && (null != notificationManager)) {
            AppLog.info("MyNotification", "updateNotifyProgress progress:[" + progress + "] id:" + mNotificationId);
            // Title and text are set again on every call because the one builder may last have
            // drawn another download's notification; progress 42 shows "42%   TrumpTube download
            // youtube video".
            builder.setProgress(100, progress, false);
            builder.setContentTitle(notifyTitle);
            builder.setContentText(progress + "%   TrumpTube download youtube video");
            // The big text style makes the expanded notification show the same percentage line.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(progress + "%   TrumpTube download youtube video"));
            notificationManager.notify(mNotificationId, builder.build());
        }
    }

    public void cancelNotification(int mNotificationId) {
        // Id 0 is never cancelled, and nothing is cancelled while notificationManager is still
        // unset.
        if (AppUtils.isDownloadNotifyEnabled(context) && (notificationManager != null) && (mNotificationId != 0)) {
            notificationManager.cancel(mNotificationId);
        }
    }

    public void cancelAllNotifications() {
        if (AppUtils.isDownloadNotifyEnabled(context) && (notificationManager != null)) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Not gated on the notify setting, and it uses its own local NotificationManager, so it never
     * sets the field that the cancel methods depend on.
     */
    public void showDownloadCompleteNotification(int mNotificationId, FileInfo mFileInfo, boolean withMusic, boolean isSilentMode) {

        Intent notifyIntent = new Intent(context, MyVideoActivity.class);
        // Only in silent mode, and only for a file with exactly this name, is the downloaded
        // package under the "apk" subfolder of the download directory handled here.
        if (isSilentMode && mFileInfo.getFileName().equals("TrumpTube_YoutubeDownload.apk")) {
            String apkPath = AppUtils.getDownloadDir(context) + File.separator + "apk" + "/" +
                    "TrumpTube_YoutubeDownload.apk";
            File file = new File(apkPath);
            // an APK not signed like this app is not installed but deleted, as AppUtils' install does
            if (file.exists() && !AppUtils.isSignedLikeThisApp(context, file)) {
                file.delete();
            }
            if (file.exists()) {
                Log.e("MyNotification", "installApk");
                // the install intent also becomes the notification's content intent
                notifyIntent = new Intent(Intent.ACTION_VIEW);
                notifyIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = AppUtils.getFileUri(context, file);
                notifyIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(notifyIntent);
            }
        }
        // Opens MyVideoActivity unless the package install intent above replaced notifyIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
        File mFile = new File(mFileInfo.getVideoFullPath());
        if (withMusic) {
            String mFileName = mFile.getName();
            String folder = mFile.getAbsolutePath().substring(0, mFile.getAbsolutePath().lastIndexOf('/'));
            // The swap only happens when the sibling file already exists; otherwise the original
            // file is played and shared.
            if (mFileName.contains("-1080p") || mFileName.contains("-1080P")) {
                //without sound, change name to with sound
                String toFileName = mFileName.substring(0, mFileName.indexOf('.')) +
                        "_trumptube_withsound" + mFileName.substring(mFileName.indexOf('.'), mFileName.length());
                String withSoundPath = folder + "/" + toFileName;
                File withSoundFile = new File(withSoundPath);
                if (withSoundFile.exists()) {
                    mFile = withSoundFile;
                }
            }
        }
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String ext = MimeTypeMap.getFileExtensionFromUrl(AppUtils.getFileUri(context, mFile).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        // These two extensions get fixed types; for any other extension the type is whatever
        // MimeTypeMap reports.
        if (ext.equals("flv")) {
            type = "video/x-flv";
        } else if (ext.equals("m4a")) {
            type = "video/*";
        }
        playIntent.setDataAndType(AppUtils.getFileUri(context, mFile), type);
        // Play and share both use request code 0 with FLAG_UPDATE_CURRENT, and they stay separate
        // pending intents because their actions differ.
        PendingIntent playPendingIntent = PendingIntent.getActivity(context, 0,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri uri = AppUtils.getFileUri(context, mFile);
        Intent shareIntent = new Intent();
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(type);
        PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 0,
                shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.icon_notify_small_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_notify_logo))
                .setTicker(context.getString(R.string.download_success))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentTitle(mFileInfo.getFileName())
                .setContentText(context.getString(R.string.download_success))
                .setContentIntent(contentIntent);

        // The array needs at least four entries: index 0 labels play and index 3 labels share.
        String[] downloadedActions = context.getResources().getStringArray(R.array.popwindow_downloaded_array);
        String playText = downloadedActions[0];
        String shareText = downloadedActions[3];

        mBuilder.addAction(android.R.drawable.ic_media_play, playText, playPendingIntent);
        mBuilder.addAction(android.R.drawable.ic_menu_share, shareText, sharePendingIntent);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(mBuilder);
        String fullPath = mFileInfo.getVideoFullPath();
        // The thumbnail comes from the original full path even when mFile was switched to the
        // with-sound file.
        Bitmap thumbnails = ThumbnailUtils.createVideoThumbnail(fullPath, MediaStore.Images.Thumbnails.MINI_KIND);
        style.bigPicture(thumbnails);
        // Building through the style also applies all the settings made on mBuilder.
        Notification notification = style.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        notificationManager.notify(mNotificationId, notification);
    }
}
