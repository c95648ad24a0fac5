package com.mivevik.trumptube.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.widget.Toast;

import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.download.database.FileStore;
import com.mivevik.trumptube.download.entities.FileInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Small helpers shared by the screens: sizes, toasts, the country code, the play record and the
 * 1080p video/audio merge.
 */
public class CountryUtils
{
    public static int dpToPx(int dp)
    {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void showToast(Context context, int resId)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static String getCountryCode(Context context)
    {
        return AppUtils.getCountryCode2(context);
    }

    /**
     * Puts a played file on top of the play list: its earlier rows leave the list (play_ever 0)
     * and a new row is added, so a file removed from the list comes back when it is played again.
     */
    public static void recordPlay(FileStore store, FileInfo info)
    {
        store.resetPlayEver(info.getVideoFullPath());
        store.addPlay(info);
    }

    public static void markPlayed(FileStore store, FileInfo info)
    {
        recordPlay(store, info);
    }

    /**
     * Runs after every finished download; the update apk is then marked as downloaded.
     */
    public static void notifyCombineFinish(Context context, String fileName)
    {
        if ("TrumpTube_YoutubeDownload.apk".equals(fileName)) {
            AppUtils.setNewApkDownloadFinish(context, 1);
        }
    }

    public static void onFileDownloaded(Context context, String fileName)
    {
        notifyCombineFinish(context, fileName);
    }

    public static void onDownloadFinished(Context context, String fileName)
    {
        notifyCombineFinish(context, fileName);
    }

    /**
     * Merges a silent "-1080p" video with the audio fetched beside it into
     * "temp/<name before the first dot>.m4a", writing
     * "<name before the first dot>_trumptube_withsound<rest of the name>" next to the video.
     * Returns false when either part is missing.
     */
    public static boolean combineVideo(FileInfo info) throws IOException
    {
        File video = new File(info.getVideoFullPath());
        String fileName = info.getFileName();
        File audio = new File(AppUtils.getDownloadDir(MyApplication.getAppContext()) + "/temp" + File.separator
                + fileName.substring(0, fileName.indexOf('.')) + ".m4a");
        if (!video.exists() || !audio.exists()) {
            return false;
        }
        String videoName = video.getName();
        File output = new File(video.getParent(), videoName.substring(0, videoName.indexOf('.'))
                + "_trumptube_withsound" + videoName.substring(videoName.indexOf('.')));

        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean done = false;
        try {
            videoExtractor.setDataSource(video.getAbsolutePath());
            audioExtractor.setDataSource(audio.getAbsolutePath());
            int videoTrack = selectTrack(videoExtractor, "video/");
            int audioTrack = selectTrack(audioExtractor, "audio/");
            if (videoTrack < 0 || audioTrack < 0) {
                return false;
            }
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int muxVideoTrack = muxer.addTrack(videoExtractor.getTrackFormat(videoTrack));
            int muxAudioTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack));
            muxer.start();
            copySamples(videoExtractor, muxer, muxVideoTrack);
            copySamples(audioExtractor, muxer, muxAudioTrack);
            muxer.stop();
            done = true;
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (muxer != null) {
                muxer.release();
            }
            if (!done) {
                output.delete();
            }
        }
        return true;
    }

    public static boolean combineAudio(FileInfo info) throws IOException
    {
        return combineVideo(info);
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix)
    {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int muxTrack)
    {
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            bufferInfo.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
            muxer.writeSampleData(muxTrack, buffer, bufferInfo);
            extractor.advance();
        }
    }
}
