/*
 * Plays a video from a URL passed in the launching Intent, choosing between a standard and a
 * high-quality URL according to the "play_hq" preference. onCreate wires a VideoView to a
 * MediaController and to listeners that start playback once prepared and close the activity on
 * completion or error. currentPosition carries the playback position: onPause records it,
 * onSaveInstanceState keeps it across recreation, and onResume seeks back to it.
 */
package com.velvelin.fbvideofetch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class PlayVideo extends ActionBarActivity {

    static final String key = "";

    /**
     * Last playback position in milliseconds; 0 means start from the beginning, so onResume skips
     * the seek.
     */
    private int currentPosition = 0;
    VideoView videoView;

    private MediaController mediaController;
    private SharedPreferences prefs;

    private String src;
    private String srcHQ;

    /**
     * HQ mirrors the quality currently loaded and starts false; errorHQ marks that srcHQ is only a
     * copy of src.
     */
    private boolean HQ, errorHQ;

    /**
     * Extra keys must match those onCreate reads; a null urlHq makes the player fall back to url.
     */
    public static Intent getIntent(Context con, String url, String urlHq) {
        Intent i = new Intent(con, PlayVideo.class);
        i.putExtra("url", url);
        i.putExtra("url_hq", urlHq);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        src = getIntent().getStringExtra("url");
        srcHQ = getIntent().getStringExtra("url_hq");
        // Without an HD URL both sources play the same video, and errorHQ lets the HD toggle warn
        // the user instead.
        if (srcHQ == null) {
            srcHQ = src;
            errorHQ = true;
        }

        if (HQ && errorHQ) {
            Toast.makeText(this, "HD video not available", Toast.LENGTH_SHORT).show();
        }

        videoView = (VideoView) findViewById(R.id.videoView);

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // HQ is still false on first creation, so the standard URL loads here and onResume swaps
        // in the HD one if the preference asks for it.
        videoView.setVideoPath(HQ ? srcHQ : src);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Posted with runOnUiThread so the toast and finish() run on the main thread.
                PlayVideo.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("PlayVideo", "Error!");
                        Toast.makeText(getApplicationContext(), "Video not supported", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference is read on every resume so a setting changed elsewhere takes effect on
        // return, but the source is reloaded only when it differs from what is loaded.
        if (HQ != prefs.getBoolean("play_hq", false)) {
            HQ = prefs.getBoolean("play_hq", false);
            videoView.setVideoPath(HQ ? srcHQ : src);
            videoView.requestFocus();
            if (HQ && errorHQ) {
                Toast.makeText(this, "HD video not available", Toast.LENGTH_SHORT).show();
            }
        }

        // For example, a saved 42000 resumes playback 42 seconds in.
        if (currentPosition != 0) videoView.seekTo(currentPosition);
        videoView.setVisibility(View.VISIBLE);
        videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Captured before pausing and hiding, because onSaveInstanceState and onResume both rely
        // on it.
        currentPosition = videoView.getCurrentPosition();
        videoView.pause();
        videoView.setVisibility(View.GONE);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("currentPosition", currentPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void onStop() {
        videoView.stopPlayback();
        super.onStop();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
