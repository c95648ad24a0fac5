/*
 * Stateless static helpers; the only state they touch lives in AppUtils, in the FileStore passed
 * in and in files on disk. combineVideo is the one heavy step: it reads two MP4 files, copies
 * their tracks into a new movie and writes the result. It throws IOException when reading or
 * writing fails.
 */
package com.mivevik.trumptube.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.download.database.FileStore;
import com.mivevik.trumptube.download.entities.FileInfo;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers shared by the screens: sizes, toasts, the country code, the play record and the
 * 1080p video/audio merge.
 */
public class CountryUtils
{
    public static int dpToPx(int dp)
    {
        // Uses the system display metrics, so no Context is needed. Adding 0.5 before the cast
        // rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px instead of 4.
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
        return AppUtils.getCountryCode(context);
    }

    /**
     * Puts a played file on top of the play list: its earlier rows leave the list (play_ever 0)
     * and a new row is added, so a file removed from the list comes back when it is played again.
     */
    public static void recordPlay(FileStore store, FileInfo info)
    {
        // The reset comes first so that the row added next is not reset along with the earlier
        // ones.
        store.resetPlayEver(info.getVideoFullPath());
        store.addPlay(info);
    }

    /**
     * Runs after every finished download; the update apk is then marked as downloaded.
     */
    public static void notifyCombineFinish(Context context, String fileName)
    {
        // An exact, case-sensitive match on the name; any other file leaves the flag alone.
        if ("TrumpTube_YoutubeDownload.apk".equals(fileName)) {
            AppUtils.setNewApkDownloadFinish(context, 1);
        }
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
        // The audio name comes from the FileInfo's file name, which must contain a dot, or indexOf
        // returns -1 and substring throws. For clip-1080p.mp4 the path ends in
        // temp/clip-1080p.m4a.
        File audio = new File(AppUtils.getDownloadDir(MyApplication.getAppContext()) + "/temp" + File.separator
                + fileName.substring(0, fileName.indexOf('.')) + ".m4a");
        if (!video.exists() || !audio.exists()) {
            return false;
        }
        String videoName = video.getName();
        // Built from the video file's actual name: a.b.mp4 becomes a_trumptube_withsound.b.mp4 in
        // the same folder, and an existing file of that name is overwritten.
        File output = new File(video.getParent(), videoName.substring(0, videoName.indexOf('.'))
                + "_trumptube_withsound" + videoName.substring(videoName.indexOf('.')));

        // mp4parser (org.mp4parser:muxer) copies the video's picture track and the audio's sound track into one MP4
        Movie videoMovie = MovieCreator.build(video.getAbsolutePath());
        Movie audioMovie = MovieCreator.build(audio.getAbsolutePath());
        Movie movie = new Movie();
        for (Track track : videoMovie.getTracks()) {
            // "vide" and "soun" are the ISO base media handler types for picture and sound tracks;
            // every other track is left out.
            if ("vide".equals(track.getHandler())) {
                movie.addTrack(track);
            }
        }
        for (Track track : audioMovie.getTracks()) {
            if ("soun".equals(track.getHandler())) {
                movie.addTrack(track);
            }
        }
        if (movie.getTracks().size() < 2) {
            return false;
        }
        // done stays false if building or writing throws, so the finally block deletes the partial
        // output after closing it; the exception still reaches the caller.
        boolean done = false;
        FileOutputStream out = new FileOutputStream(output);
        try {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            done = true;
        } finally {
            out.close();
            if (!done) {
                output.delete();
            }
        }
        return true;
    }
}
