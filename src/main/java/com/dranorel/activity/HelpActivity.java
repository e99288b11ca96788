/*
 * Plays a help video streamed from a fixed web address, with a back button that appears on touch
 * and hides itself again six seconds later. onResume restarts playback each time the screen
 * returns and shows progress until the player is prepared. Finishing the video and pressing back
 * both stop playback and close the screen. hideBackHandler is cleared on each touch and in
 * onDestroy, so at most one hide is pending.
 */
package com.dranorel.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranorel.R;

import java.net.InetAddress;
import java.util.concurrent.FutureTask;

public class HelpActivity extends BaseActivity {

    private ConstraintLayout mainCL;
    private VideoView videoViewVV;
    ImageView backTV;
    /**
     * Holds the pending hide of the back button; the touch listener and onDestroy both use it.
     */
    Handler hideBackHandler = new Handler();
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_help);
        backTV = findViewById(R.id.backTV);
        mainCL = findViewById(R.id.mainCL);
        videoViewVV = findViewById(R.id.videoViewVV);

        // Focus switches the back button between a yellow background with a black arrow and no
        // background with a white arrow.
        backTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackground(getResources().getDrawable(R.drawable.back_yellow_bg));
                    backTV.setImageResource(R.drawable.ic_arrow_back_black);
                } else {
                    v.setBackground(null);
                    backTV.setImageResource(R.drawable.ic_arrow_back_white);
                }
            }
        });

        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mainCL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cancels the earlier hide, so each touch starts the six-second countdown again.
                if (hideBackHandler != null) hideBackHandler.removeCallbacksAndMessages(null);
                backTV.setVisibility(View.VISIBLE);
                if (!backTV.hasFocus()) backTV.requestFocus();

                // After 6000 ms with no further touch, the system bars return to sticky immersive
                // mode and the button is hidden.
                hideBackHandler.postDelayed(() -> {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    backTV.setVisibility(View.GONE);
                }, 6000);
                // Returning false leaves the touch unconsumed, so other handling still sees it.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        videoViewVV.stopPlayback();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending hide so it cannot run after the screen is gone.
        hideBackHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        progressStart();
        // Stops any playback left from an earlier resume before the URI is set again.
        videoViewVV.stopPlayback();
        videoViewVV.setVideoURI(Uri.parse("https://media.example/help.mp4"));
        videoViewVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoViewVV.start();
                // The progress started by progressStart ends only once the player is prepared.
                progressFinish();
            }
        });

        videoViewVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion goes through the back path, so the screen closes when the video ends.
                onBackPressed();
            }
        });
    }



    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts any active network as connected, without checking that it reaches the internet.
        return cm.getActiveNetworkInfo() != null;
    }

    public boolean isInternetAvailable() {
        try {
            FutureTask<InetAddress> lookup = new FutureTask<>(() -> InetAddress.getByName("google.com")); // off the main thread, where the lookup is refused
            new Thread(lookup).start();
            // get blocks the calling thread until the lookup ends; any exception, including an
            // unknown host, gives false.
            InetAddress ipAddr = lookup.get();
            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }
    }


}
