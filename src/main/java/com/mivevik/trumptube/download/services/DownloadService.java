/*
 * The static tasks map is the only link between this service and the downloads: tasks enter it
 * when they start and leave it here when they are stopped. Stopping only raises each task's
 * cancelled flag, so the actual work ends after this call has returned. Every start request ends
 * by checking the map and asking the service to stop when the map is empty.
 */
package com.mivevik.trumptube.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the running ranged downloads (DownloadTask) and stops them on "ACTION_STOP" (the task of the
 * "fileInfo" extra, or every task without one) and "ACTION_STOP_ALL" (every task, their
 * notifications, then the service). A stopped task keeps its thread rows, so a new DownloadTask for
 * the same file resumes where it stopped.
 */
public class DownloadService extends Service {

    private final static String TAG = AppLog.tagFor(DownloadService.class);

    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_STOP_ALL = "ACTION_STOP_ALL";

    // 下载文件的存放目录
    public static String downloadDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/trumpTube";

    // Running tasks by url; DownloadTask.start() adds itself
    static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the public Downloads path given above with the app's chosen directory; code
        // that reads downloadDir before the service is created still sees the public path.
        downloadDir = AppUtils.getDownloadDir(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        AppLog.info(TAG, "onStartCommand " + action);
        if (ACTION_STOP.equals(action)) {
            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
            // A missing fileInfo gives a null url, which stops every task; unlike ACTION_STOP_ALL,
            // this path leaves their notifications showing.
            stopTasks(fileInfo == null ? null : fileInfo.getUrl(), false);
        } else if (ACTION_STOP_ALL.equals(action)) {
            stopTasks(null, true);
        }
        if (tasks.isEmpty()) {
            // stopSelf(startId) stops the service only if no newer start request has arrived, so a
            // stop that races a fresh download start does not end the service.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void stopTasks(String url, boolean cancelNotifications) {
        // The map is a ConcurrentHashMap, so removing entries while this loop runs cannot throw
        // ConcurrentModificationException.
        for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
            if (url == null || url.equals(entry.getKey())) {
                DownloadTask task = entry.getValue();
                // the threads save their progress and return at the next chunk
                task.cancelled = true;
                if (cancelNotifications) {
                    task.cancelAllNotifications();
                }
                tasks.remove(entry.getKey());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
