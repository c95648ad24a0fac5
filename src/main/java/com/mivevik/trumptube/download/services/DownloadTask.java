/*
 * Downloads one file over HTTP by splitting it into byte ranges, each fetched by a DownloadThread
 * on a shared cached pool and written in place into one file under DownloadService.downloadDir.
 * start() reuses ranges stored through ThreadDao for the URL, or creates and stores new ones,
 * registers the task in DownloadService.tasks and broadcasts ACTION_START. Workers add to a shared
 * byte counter, save their offset every two seconds and on cancel, and report progress through
 * ACTION_UPDATE broadcasts and an optional notification. A worker that finds every range completed
 * clears the stored ranges and broadcasts ACTION_FINISH; failure or delete() sets cancelled and
 * broadcasts ACTION_REMOVE.
 */
package com.mivevik.trumptube.download.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.mivevik.trumptube.R;
import com.mivevik.trumptube.download.database.ThreadDao;
import com.mivevik.trumptube.download.database.ThreadDaoImpl;
import com.mivevik.trumptube.download.entities.FileInfo;
import com.mivevik.trumptube.download.entities.ThreadInfo;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载任务类
 */
public class DownloadTask {

    private final static String TAG = AppLog.tagFor(DownloadTask.class);

    private Context context = null;
    private FileInfo fileInfo = null;
    // 线程信息的数据访问
    private ThreadDao threadDao = null;
    // 已经下载文件大小
    private final AtomicLong downloadedSize = new AtomicLong();

    /**
     * Written by delete() and fail() and read by every worker after each chunk, hence volatile;
     * nothing resets it to false.
     */
    public volatile boolean cancelled = false;
    // 线程数
    private int threadCount = 1;
    // 线程池
    public static ExecutorService threadPool = Executors.newCachedThreadPool();
    // 下载线程
    private List<DownloadThread> downloadThreads = null;

    /**
     * Read once in the constructor, so a later change of the setting does not affect a running
     * task.
     */
    private boolean notificationEnabled = false;

    // notification
    private NotificationManager notificationManager;
    /**
     * Created by showNotification(); updateNotifyProgress() reuses it together with
     * notificationManager.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * threadCount only matters when no ranges are stored for this URL yet.
     */
    public DownloadTask(Context context, FileInfo fileInfo, int threadCount) {
        super();
        this.context = context;
        this.fileInfo = fileInfo;
        this.threadCount = threadCount;
        threadDao = new ThreadDaoImpl(this.context);
        notificationEnabled = AppUtils.isDownloadNotifyEnabled(this.context);
    }

    /**
     * Posts under the file id, so later progress updates and cancel(id) act on this same
     * notification; progress starts at 0 of 100.
     */
    private void showNotification(int id, String title, String message) {
        //build the notification
        notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.icon_notify_small_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_notify_logo))
                .setContentTitle(title)
                .setContentText(message);

        // get the service
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // determinate progress bar (maximum progress, progress, indeterminate)
        notificationBuilder.setProgress(100, 0, false);

        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Update progress. [0 - 100]
     */
    private void updateNotifyProgress(int id, int progress) {
        AppLog.info(TAG, "updateNotifyProgress progress:[" + progress + "] id:" + id);
        // progress is a percentage, also shown as text, e.g. 42 gives "42%".
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText(progress + "%");
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * 开始下载
     */
    public void start() {
        // A length of -1 is reported as finished at once, with no ranges and no workers.
        if (fileInfo.getLength() == -1) {
            sendFinishBroadcast();
            return;
        }

        // Stored ranges belong to an earlier run and resume from their finished offsets; an empty
        // list means this is a first start.
        List<ThreadInfo> threads = threadDao.getThreads(fileInfo.getUrl());
        if (threads.size() == 0) {
            // Integer split with the remainder in the last range: length 1000 and 3 threads give
            // len 333 and ranges 0-332, 333-665, then 666 up to the length set below.
            long len = fileInfo.getLength() / threadCount;
            String filePath = fileInfo.getFileName();
            for (int i = 0; i < threadCount; i++) {
                ThreadInfo threadInfo =
                        new ThreadInfo(
                                (i * len),
                                ((i + 1) * len - 1),
                                0,
                                i, fileInfo.getUrl(),
                                filePath);
                if (i == threadCount - 1) {
                    threadInfo.setEnd(fileInfo.getLength());
                }
                threads.add(threadInfo);
                // Each new range is persisted so a later start can resume it instead of splitting
                // again.
                threadDao.addThread(threadInfo);
            }
        }

        downloadThreads = new ArrayList<DownloadThread>();
        // The directory must exist before the workers open the file in it.
        new File(DownloadService.downloadDir).mkdirs();
        // Registered before any worker runs, so the service can find the task by URL while it
        // downloads.
        DownloadService.tasks.put(fileInfo.getUrl(), this);
        for (ThreadInfo threadInfo : threads) {
            DownloadThread thread = new DownloadThread(threadInfo);
            threadPool.execute(thread);
            downloadThreads.add(thread);
        }

        // 发送broadcast
        Intent intent = new Intent("ACTION_START");
        // fileInfo is serialized into the Intent, so receivers get a copy without the transient
        // task.
        intent.putExtra("fileInfo", fileInfo);
        context.sendBroadcast(intent);
        // A worker may already have failed and set cancelled by now, in which case no notification
        // is shown.
        if (notificationEnabled && !cancelled) {
            AppLog.info(TAG, "showNotification");
            showNotification(fileInfo.getId(), fileInfo.getFileName(), "downloading...");
        }
    }

    /**
     * cancel all notification
     */
    public void cancelAllNotifications() {
        // cancelAll() removes every notification this app posted, not only this file's.
        if (notificationEnabled && notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * 文件删除了
     */
    public synchronized void delete() {
        // A length of -1 has no ranges or workers, so only the client is told.
        if (fileInfo.getLength() == -1) {
            // 用来通知客户端来结束下载delete
            Log.i("avd_DownloadTask", "delete bug:sendRemoveBroadcast 1");
            sendRemoveBroadcast();
            return;
        }
        // 删除下载的线程信息
        threadDao.deleteThreads(fileInfo.getUrl());
        // Stored ranges are removed first, so a later start splits the file again; workers see the
        // flag after their current chunk.
        cancelled = true;
        for (DownloadThread thread : downloadThreads) {
            thread.interrupt();
        }
        // 用来通知客户端来结束下载delete
        Log.i("avd_DownloadTask", "delete bug:sendRemoveBroadcast 2");
        sendRemoveBroadcast();
    }

    /**
     * Shared by delete() and fail(): drops this file's notification and sends ACTION_REMOVE with
     * the entry.
     */
    private void sendRemoveBroadcast() {
        if (notificationEnabled && notificationManager != null) {
            notificationManager.cancel(fileInfo.getId());
        }
        Intent intent = new Intent("ACTION_REMOVE");
        intent.putExtra("fileInfo", fileInfo);
        context.sendBroadcast(intent);
    }

    /**
     * 文件保存
     */
    public void saveFile(String fromDir, String toDir) {
        AppLog.info(TAG, "ACTION_SAVED:" + fileInfo);
        // A length of -1 has no downloaded file to move, so success is reported directly.
        if (fileInfo.getLength() == -1) {
            sendSavedBroadcast();
            return;
        }

        //转移文件
        File srcFile = new File(fromDir + File.separator + fileInfo.getFileName());
        File destFile = new File(toDir + File.separator + fileInfo.getFileName());
        // A failed rename still counts as saved when the target already exists; when neither
        // holds, no broadcast is sent.
        if (srcFile.renameTo(destFile) || destFile.exists()) {
            AppLog.info(TAG, "saved:" + destFile.getAbsolutePath());
            sendSavedBroadcast();
        }
    }

    private void sendSavedBroadcast() {
        AppLog.info(TAG, "ACTION_SAVED DELETE Task self:" + fileInfo.getId());
        Intent intent = new Intent("ACTION_SAVED");
        intent.putExtra("fileInfo", fileInfo);
        context.sendBroadcast(intent);
    }

    /**
     * Synchronized so checks from workers run one at a time; on success the task is unregistered
     * and its ranges deleted, so a later start splits anew.
     */
    private synchronized void checkAllThreadsFinished() {
        boolean allFinished = true;
        // 检查下载任务是否执行完毕
        for (DownloadThread thread : downloadThreads) {
            if (!thread.completed) {
                allFinished = false;
                break;
            }
        }
        if (allFinished) {
            // 下载完后删除线程信息
            threadDao.deleteThreads(fileInfo.getUrl());
            DownloadService.tasks.remove(fileInfo.getUrl());
            sendFinishBroadcast();
        }
    }

    /**
     * A range that fails ends the whole task, once: the other workers stop at their next chunk and
     * keep their offsets, and the client is told the download ended, as by delete().
     */
    private synchronized void fail() {
        // Only the first failure broadcasts; later failures, or a failure after delete(), send
        // nothing more.
        if (!cancelled) {
            cancelled = true;
            sendRemoveBroadcast();
        }
    }

    /**
     * Also carries the id as its own extra, beside the serialized entry.
     */
    private void sendFinishBroadcast() {
        if (notificationEnabled && notificationManager != null) {
            notificationManager.cancel(fileInfo.getId());
        }
        Intent intent = new Intent("ACTION_FINISH");
        intent.putExtra("fileInfo", fileInfo);
        intent.putExtra("id", fileInfo.getId());
        context.sendBroadcast(intent);
    }

    /**
     * 下载线程
     */
    class DownloadThread extends Thread {
        /**
         * The range with its finished offset, advanced only by this worker.
         */
        private ThreadInfo threadInfo = null;
        // 下载完成
        public boolean completed = false;

        public DownloadThread(ThreadInfo threadInfo) {
            this.threadInfo = threadInfo;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            // 随机访问文件流
            RandomAccessFile randomAccessFile = null;
            InputStream inputStream = null;
            try {
                AppLog.info("test thread:", "download start");
                URL url = new URL(threadInfo.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3 * 1000);
                connection.setRequestMethod("GET");
                // Resume point is range start plus bytes already written: range 333-665 with 100
                // finished requests "bytes=433-665" and seeks to 433.
                long start = threadInfo.getStart() + threadInfo.getFinished();
                AppLog.info(TAG, "mThreadInfo.getStart() + mThreadInfo.getFinished() " + start);
                connection.setRequestProperty("Range",
                        "bytes=" + start + "-" + threadInfo.getEnd());
                File file = new File(DownloadService.downloadDir, fileInfo.getFileName());
                // Each worker opens its own handle on the same file and writes only its region;
                // "rwd" writes content through to the device on each write.
                randomAccessFile = new RandomAccessFile(file, "rwd");
                //RandomAccessFile的seek（）方法在文件的开头偏移。 它定位文件指针到距离开始指定偏移量。
                randomAccessFile.seek(start);
                // One Intent is reused for all of this worker's progress broadcasts; its extras
                // are overwritten each time.
                Intent intent = new Intent("ACTION_UPDATE");
                // 把已经下载的长度算上
                downloadedSize.addAndGet(threadInfo.getFinished());
                // Only 206 Partial Content is read. Any other code fails the task.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    // 读取数据
                    inputStream = connection.getInputStream();
                    // Reads in 4096-byte chunks.
                    byte[] buf = new byte[1024 << 2];
                    int len = -1;
                    long time = System.currentTimeMillis();
                    while ((len = inputStream.read(buf)) != -1) {
                        // 写入文件
                        randomAccessFile.write(buf, 0, len);
                        // 累加总的已下载长度
                        downloadedSize.addAndGet(len);
                        // 累加已经下载的长度
                        threadInfo.setFinished(threadInfo.getFinished() + len);

                        // 每个两秒发送广播
                        long currentTimeMillis = System.currentTimeMillis();
                        // The timer is per worker, so with three workers up to three updates are
                        // sent per two-second period.
                        if (currentTimeMillis - time > 2000) {
                            time = currentTimeMillis;
                            intent.putExtra("length", fileInfo.getLength());
                            intent.putExtra("id", fileInfo.getId());
                            // Overall percentage from the shared counter, multiplied before
                            // dividing: 250000 of 1000000 bytes gives 25.
                            final long finished = (downloadedSize.get() * 100 / fileInfo.getLength());
                            // 更新下载线程的进度到数据库
                            threadDao.updateFinished(
                                    threadInfo.getUrl(),
                                    threadInfo.getId(),
                                    threadInfo.getFinished());
                            // Toast 只能在主线程显示
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "进度:" + finished, Toast.LENGTH_SHORT).show();
                                }
                            });
                            AppLog.info("test thread:", "download progress:" + finished);
                            // 发送更新进度广播
                            intent.putExtra("finished", finished);
                            // Receivers get length, id and finished (a percentage) in the
                            // ACTION_UPDATE broadcast.
                            context.sendBroadcast(intent);
                            if (notificationEnabled) {
                                updateNotifyProgress(fileInfo.getId(), (int) finished);
                            }
                        }

                        // On cancel the offset is saved and the worker returns without setting
                        // completed, so the range can resume later.
                        if (cancelled) {
                            // 停止时保存当前进度
                            threadDao.updateFinished(
                                    threadInfo.getUrl(),
                                    threadInfo.getId(),
                                    threadInfo.getFinished());
                            return;
                        }

                    }
                    // Only reached when the stream ends normally.
                    completed = true;

                    checkAllThreadsFinished();
                } else {
                    // Any response other than 206, such as a full 200 response, ends the whole
                    // task.
                    fail();
                }
            } catch (Exception e) {
                AppLog.info("test thread:", "download exception:" + e.toString());
                e.printStackTrace();
                // Any exception, including a connect timeout after 3 seconds, ends the task; the
                // stored offset is the last periodic save.
                fail();
            } finally {
                // Stream, file and connection are closed whichever way run() ended, including the
                // early return on cancel.
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (randomAccessFile != null)
                        randomAccessFile.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (Exception e) {
                    AppLog.info("test thread:", "download finally exception:" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }


}
