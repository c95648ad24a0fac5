/*
 * Plays a video from the "videoUrl" intent extra in a VideoView with on-screen media controls,
 * covering the load with a buffering dialog. onCreate shows the dialog before the URI is set so it
 * covers the whole load; the prepared callback then dismisses it and starts playback. onDestroy
 * dismisses it again for the case where the activity closes first. onResume and onPause forward
 * the lifecycle to two analytics agents.
 */
package com.mivevik.trumptube;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;
import com.facebook.appevents.AppEventsLogger;
import com.mivevik.trumptube.utils.AppLog;

public class PlayerActivity extends AppCompatActivity{
    /**
     * Tag used for the error logged when setting up the player fails.
     */
    private static final String logTag = AppLog.tagFor(PlayerActivity.class);
    private VideoView videoView;
    private ProgressDialog pdialog;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_player);
        String stringurl = getIntent().getStringExtra("videoUrl");

        videoView = (VideoView) findViewById(R.id.videoView);
        pdialog = new ProgressDialog(this);
        pdialog.setTitle("Video Stream");
        pdialog.setMessage("Buffering...");
        pdialog.setIndeterminate(false);
        // Not cancelable, so the dialog only goes away through the prepared callback or onDestroy.
        pdialog.setCancelable(false);
        pdialog.show();

        // Any exception from building the controller, parsing or setting the URI is only logged;
        // focus and the prepared listener below are still set up.
        try {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(stringurl);

            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);

        } catch (Exception e) {
            AppLog.error(logTag, "Player", e);
        }

        videoView.requestFocus();
        // Registered after setVideoURI; preparation completes asynchronously, so the callback
        // still reaches this listener.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            @Override
            public void onPrepared(MediaPlayer mp) {
                pdialog.dismiss();
                videoView.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Activation and the deactivation in onPause are paired so each visible period is reported
        // once.
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        // Closed here too when the activity ends before the video is prepared.
        pdialog.dismiss();
        super.onDestroy();
    }
}
