/*
 * Runs a full-screen playlist player that shows one image or video at a time from a device
 * description. That description is parsed from a local JSON file, or refreshed every 30 seconds
 * from the server by a Timer whose task is posted onto the main thread. setUIConfigration shows
 * the asset at currentIndex. Images advance through a delayed Runnable after end_time seconds;
 * videos advance when they are trimmed in onPrepared, when they complete or when they fail.
 * playNext moves currentIndex forward and wraps it to 0. Daily alarms broadcast the "PAUSE" action
 * back to the registered receiver to jump to a scheduled asset. A marquee ticker and lock/skip
 * buttons overlay playback, and the buttons hide themselves 6 seconds after a touch or key press.
 */
package com.dranorel.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.dranorel.R;
import com.dranorel.data.Asset;
import com.dranorel.data.DeviceDetail;
import com.dranorel.data.StickerDetail;
import com.dranorel.receiver.MyBroadcastReceiver;
import com.dranorel.util.DeviceJsonFile;
import com.toxsl.http.RequestParams;
import com.toxsl.http.SyncEventListner;
import com.toxsl.imageview.SmartImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.InetAddress;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three MediaPlayer callbacks so the VideoView's prepare, error and completion
 * events drive the playlist; the click handler is an override of the base activity's onClick.
 */
public class MainActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private LinearLayout marqueLL;
    File path;
    public VideoView centerVV;
    private TextView mywidget;
    private AppCompatImageView skipIV, lockIV;
    private SmartImageView imageIV;
    private DeviceJsonFile pFile;
    /**
     * isChecked becomes true once a video URI is assigned and is reset by onError; isFromSdcard is
     * written by getContentPath as a side effect and reflects whichever asset path was resolved
     * last.
     */
    private boolean isChecked, isFromSdcard;
    /**
     * currentIndex indexes appData.device.playList.assets; media_length holds the paused position
     * from onPause and is zeroed by playNext; start_from and end_at are the current video's trim
     * points in seconds.
     */
    private int currentIndex, media_length, start_from, end_at;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it from
     * the Timer thread run on the UI thread.
     */
    final Handler timerHandler = new Handler();
    private Timer timer;
    private TimerTask timerTask;
    private RelativeLayout touchRL;
    public MediaPlayer mediaPlayer;
    /**
     * handler and runnable hold the single pending "advance to next asset" step; setUIConfigration
     * removes it before showing another asset, and onDestroy removes it as well.
     */
    private Handler handler;
    private Runnable runnable;
    private View promptView;
    /**
     * Holds the delayed task that hides the lock and skip buttons; every path that shows the
     * buttons clears it first, so at most one hide is pending.
     */
    Handler hideButtonsHandler = new Handler();
    /**
     * Starts true so the onResume that directly follows onCreate is skipped (and flips it to
     * false). After an online reload it is set true again, so the resume after that is skipped
     * too.
     */
    private boolean onCreate = true;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Zero animation resources disable the enter transition for this screen.
        overridePendingTransition(0, 0);
        try {
            PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }
        super.onCreate(savedInstanceState);

        // Listens for the "PAUSE" action that setAlarm puts on its alarm intents; the registration
        // is undone in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAUSE");
        registerReceiver(receiver, intentFilter);

        // The stored orientation decides rotation: "2" gives landscape, "3" gives portrait, and
        // any other non-empty value leaves the current setting. A missing or empty value also
        // gives landscape. The value is written by the sync callback and only takes effect here,
        // on the next creation.
        if (store.getString("orientation") != null && !store.getString("orientation").equalsIgnoreCase("")) {
            if (store.getString("orientation").equals("2")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (store.getString("orientation").equals("3")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_main);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        touchRL = findViewById(R.id.touchRL);
        marqueLL = findViewById(R.id.marqueLL);
        centerVV = findViewById(R.id.centerVV);
        mywidget = findViewById(R.id.mywidget);
        imageIV = findViewById(R.id.imageIV);
        centerVV = findViewById(R.id.centerVV);
        centerVV.setOnCompletionListener(this);
        centerVV.setOnErrorListener(this);
        centerVV.setOnPreparedListener(this);
        marqueLL.setVisibility(View.VISIBLE);
        lockIV = findViewById(R.id.lockIV);
        skipIV = findViewById(R.id.skipIV);
        lockIV.setVisibility(View.GONE);
        skipIV.setVisibility(View.GONE);
        lockIV.setOnClickListener(this);
        skipIV.setOnClickListener(this);
        // Applies the stretch preference to the VideoView's layout before anything is played.
        isStretching();
        touchScreen();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Both paths can end in reload: either directly when online, or through the dialog's "Run
        // Offline" button.
        if (isNetworkConnected() && isInternetAvailable()) {
            reload();
            onCreate = true;
        } else {
            showNoInternetDialog();
        }
        // updateMarque dereferences appData.device, so it is only called once a device has been
        // parsed.
        if (appData.device != null) {
            updateMarque();
        }
    }

    /**
     * Starts one slide animation; its end listener starts RunAnimation2, whose end listener starts
     * this method again, so the ticker ping-pongs between the two animations for as long as the
     * view lives. The chained calls pass the mywidget field, not the parameter.
     */
    private void RunAnimation(TextView myWidget) {
        Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left);
        slideAnimation.reset();
        myWidget.clearAnimation();
        myWidget.startAnimation(slideAnimation);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                RunAnimation2(mywidget);
            }
        });
    }

    private void RunAnimation2(TextView myWidget) {
        Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left2);
        slideAnimation.reset();
        myWidget.clearAnimation();
        myWidget.startAnimation(slideAnimation);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                RunAnimation(mywidget);
            }
        });
    }

    /**
     * Handles the repeating daily alarms created by setAlarm and switches playback to the asset
     * named in the intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        MediaPlayer mediaPlayer = MainActivity.this.mediaPlayer;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 defaults can never equal a real hour or minute, so an intent without these
            // extras is ignored.
            int hr = intent.getIntExtra("hour", -1);
            int min = intent.getIntExtra("minute", -1);
            // Only an alarm delivered at its own hour and minute is acted on. An alarm whose first
            // time today has already passed is delivered at once by AlarmManager and is dropped
            // here. For example, play_time "09:30" scheduled at 14:00 fires immediately with hour
            // 14 ≠ 9 and is ignored, then matches at 09:30 the next day.
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == hr && Calendar.getInstance().get(Calendar.MINUTE) == min) {
                int position = intent.getIntExtra("position", -1);
                if (isValidAssetPosition(position)) {
                    currentIndex = position;
                    setUIConfigration(position);
                }
            }
        }
    };

    /**
     * False when any link of the appData → device → playList → assets chain is null, when position
     * is negative, or when it is ≥ the asset count.
     */
    private boolean isValidAssetPosition(int position) {
        return appData != null && appData.device != null && appData.device.playList != null
                && appData.device.playList.assets != null
                && position >= 0 && position < appData.device.playList.assets.size();
    }

    /**
     * Only checks that some network is active; whether it reaches the internet is tested
     * separately by isInternetAvailable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Blocks the calling thread on lookup.get(), with no timeout, until the DNS lookup finishes on
     * its helper thread. Any exception, such as an unresolvable host or an interruption, yields
     * false.
     */
    public boolean isInternetAvailable() {
        try {
            FutureTask<InetAddress> lookup = new FutureTask<>(() -> InetAddress.getByName("google.com")); // off the main thread, where the lookup is refused
            new Thread(lookup).start();
            InetAddress ipAddr = lookup.get();
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, both down and up, cancels the pending hide and shows the buttons again.
        if (hideButtonsHandler != null) {
            hideButtonsHandler.removeCallbacksAndMessages(null);
        }
        lockIV.setVisibility(View.VISIBLE);
        // Focus moves to the lock button only when neither button already holds it, so D-pad
        // movement between the two is not reset by each key press.
        if (!lockIV.hasFocus() && !skipIV.hasFocus()) {
            lockIV.requestFocus();
        }
        skipIV.setVisibility(View.VISIBLE);
        // After 6 seconds without further input the buttons are hidden again and immersive mode is
        // reapplied.
        hideButtonsHandler.postDelayed(() -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            lockIV.setVisibility(View.GONE);
            skipIV.setVisibility(View.GONE);
        }, 6000);
        // The event still goes through normal dispatch, so the key also reaches the focused
        // button.
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSyncStart() {

    }

    private void goToMedia(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }


    /**
     * Skips the resume that follows creation. Otherwise it re-reads the device file, reloads or
     * prompts depending on connectivity, and refreshes the marquee.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!onCreate) {
            updateData();
            if (isNetworkConnected() && isInternetAvailable()) {
                reload();
                onCreate = true;
            } else {
                showNoInternetDialog();
            }
            if (appData.device != null) {
                updateMarque();
            }
        } else {
            onCreate = false;
        }
    }

    /**
     * Re-parses the device JSON from the stored playlist path into appData.device; a parse failure
     * leaves the previous device in place. It then restarts the 6-second hide of the buttons.
     */
    private void updateData() {
        String filePath = store.getString("path");
        if (filePath != null) {
            DeviceJsonFile dFile = new DeviceJsonFile(new File(filePath), getDeviceFilePath());
            JSONObject dJson = dFile.read();
            try {
                appData.device = getJsonData(dJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (hideButtonsHandler != null) {
            hideButtonsHandler.removeCallbacksAndMessages(null);
            hideButtonsHandler.postDelayed(() -> {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                lockIV.setVisibility(View.GONE);
                skipIV.setVisibility(View.GONE);
            }, 6000);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Only a player that is actually playing is paused, and its position is kept in
            // media_length; isPlaying can throw IllegalStateException on a released player, which
            // the catch absorbs.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                media_length = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty "sticker" preference holding Gson JSON replaces the device's stickerDetail. The
     * ticker is then shown and animated when a stickerDetail exists, and hidden when it does not.
     * Callers must ensure appData.device is not null.
     */
    private void updateMarque() {
        String stickerStringPref = store.getString("sticker");
        if (stickerStringPref != null && !stickerStringPref.equalsIgnoreCase("")) {
            StickerDetail oStickerDetail = new Gson().fromJson(stickerStringPref, StickerDetail.class);
            if (oStickerDetail != null) {
                appData.device.stickerDetail = oStickerDetail;
            }
        }
        if (appData.device.stickerDetail != null) {
            marqueLL.setVisibility(View.VISIBLE);
            setMarquee();
            RunAnimation(mywidget);
        } else {
            marqueLL.setVisibility(View.GONE);
        }
    }

    /**
     * position_id "1" pins the ticker to the top and "2" pins it to the bottom; any other value
     * keeps the current placement. The two rules are mutually exclusive, so each branch clears the
     * opposite one first.
     */
    private void setMarquee() {
        RelativeLayout.LayoutParams oLayoutParam = (RelativeLayout.LayoutParams) marqueLL.getLayoutParams();
        if (appData.device.stickerDetail.position_id.equals("1")) {
            // removeRule exists from API 17; on older releases, setting a rule's anchor to 0
            // clears it instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                oLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                oLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            }
            oLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            marqueLL.setLayoutParams(oLayoutParam);
        } else if (appData.device.stickerDetail.position_id.equals("2")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                oLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                oLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            oLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            marqueLL.setLayoutParams(oLayoutParam);
        }
        // The text is replaced only when the trimmed strings differ, so an unchanged sticker keeps
        // the current text.
        if (!appData.device.stickerDetail.text.trim().equalsIgnoreCase(mywidget.getText().toString().trim())) {
            getResources().getDisplayMetrics();
            mywidget.setText(appData.device.stickerDetail.text);
        }
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for a string it cannot parse.
        mywidget.setTextColor(Color.parseColor(appData.device.stickerDetail.text_color));
        mywidget.setBackgroundColor(Color.parseColor(appData.device.stickerDetail.background_color));
        marqueLL.setBackgroundColor(Color.parseColor(appData.device.stickerDetail.background_color));
    }


    @Override
    public void onDestroy() {
        // Unregisters the alarm receiver and drops every queued poll, hide and advance Runnable,
        // so none of them touches views after destruction.
        unregisterReceiver(receiver);
        timerHandler.removeCallbacksAndMessages(null);
        hideButtonsHandler.removeCallbacksAndMessages(null);
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public void startTimer() {
        if (timer != null) {
            return;
        }
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        if (appData.device != null) {
            if (appData.device.update_interval_type.equals("1")) {
                timer.schedule(timerTask, 1000, 30000);
            } else if (appData.device.update_interval_type.equals("2")) {
                timer.schedule(timerTask, 1000, 30000);
            } else if (appData.device.update_interval_type.equals("3")) {
                timer.schedule(timerTask, 1000, 30000);
            }
        }

    }


    @Override
    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread and only posts work to timerHandler, so the
     * window changes and the server request start on the main thread.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                timerHandler.post(new Runnable() {
                    public void run() {
                        try {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            RequestParams params = getRequestParams();
                            // Authenticates with the stored activation key in the URL path; the
                            // boolean result reports whether the request could be sent at all.
                            boolean isSendToServer = syncManager.sendToServer("api/device/authenticate/key/" + store.getString("authenticate_key"), params, new SyncEventListner() {
                                @Override
                                public void onSyncProgress(long bytesWritten, long totalSize) {

                                }

                                @Override
                                public void onSyncProgress(int bytesWritten, int totalSize) {

                                }

                                @Override
                                public void onSyncStart() {
                                }

                                @Override
                                public void onSyncSuccess(String controller, String action, boolean status, JSONObject jsonObject) {
                                    // Only the device/authenticate response is handled; status
                                    // true carries a fresh device description, and status false
                                    // means the device is no longer registered.
                                    if (controller.equalsIgnoreCase("device") && action.equalsIgnoreCase("authenticate")) {
                                        if (status) {
                                            try {
                                                DeviceDetail dDetail = getJsonData(jsonObject);
                                                store.saveString("orientation", dDetail.orientation);
                                                if (dDetail.playList != null) {
                                                    // The device JSON is written under a directory
                                                    // derived from the playlist title, and that
                                                    // directory is remembered as "path" so reload and
                                                    // updateData can find it later.
                                                    path = getPlaylistPath(dDetail.playList.title);
                                                    pFile = new DeviceJsonFile(getPlaylistPath(dDetail.playList.title), "device.json");
                                                    pFile.write(jsonObject);
                                                    store.saveString("authenticate_key", dDetail.activation_key);
                                                    store.saveString("path", path.getAbsolutePath());
                                                    appData.device = dDetail;
                                                    // Alarms are scheduled, the download task is
                                                    // started, and the marquee is refreshed from the new
                                                    // device before polling continues.
                                                    closeTime();
                                                    new DownLoadTask(MainActivity.this).execute();
                                                    updateMarque();
                                                    // A Timer already exists at this point, so this call
                                                    // returns without rescheduling.
                                                    startTimer();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Drops queued polls and cancels the Timer, clears the
                                            // stored pin and key, and sends the user back to
                                            // authentication.
                                            timerHandler.removeCallbacksAndMessages(null);
                                            stoptimertask();
                                            myToast("Your device has been deleted.\n Please activate your device.");
                                            store.setValue("pin", null);
                                            store.saveString("authenticate_key", null);
                                            launchAuthenticate();
                                        }
                                    }
                                }

                                @Override
                                public void onSyncForbidden(int errorCode, String message) {
                                }

                                @Override
                                public void onSyncFailure(int error) {

                                }

                                @Override
                                public void onSyncFinish() {

                                }

                                @Override
                                public void onSyncFailure(int statusCode, Header[] headers, String msg, Throwable error) {
                                }
                            });
                            // A request that could not be sent is treated as no connectivity, and
                            // the offline prompt is shown.
                            if (!isSendToServer) {
                                showNoInternetDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    @Override
    public void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("No active internet connection")
                .setNegativeButton("Run Offline", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        reload();
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same two choices as showNoInternetDialog, with a different title and message.
     */
    public void offlineMode() {
        new AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage("Offline Data")
                .setNegativeButton("Run Offline", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        reload();
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public boolean isImageFile(String path) {
        // The MIME type is guessed from the file name's extension alone; for example "a.jpg" gives
        // "image/jpeg", and an unknown extension gives null, hence false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    @Override
    public boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Schedules one daily alarm per asset whose play_time is set and is not the text "null". The
     * asset index is passed as the position, and the numeric id becomes the PendingIntent request
     * code. Assets sharing an id, or all assets with a null id (code 0), share one PendingIntent,
     * so the last one scheduled replaces the others.
     */
    private void closeTime() {
        ArrayList<Asset> assetArrayList = appData.device.playList.assets;
        for (int i = 0; i < assetArrayList.size(); i++) {
            String id = appData.device.playList.assets.get(i).id;

            if (assetArrayList.get(i).play_time != null && (!assetArrayList.get(i).play_time.equalsIgnoreCase("null"))) {
                setAlarm(assetArrayList.get(i).play_time, i, id != null ? Integer.parseInt(id) : 0);
            }
        }
    }


    /**
     * With "isStretching" set to "on", the VideoView is anchored to all four parent edges and
     * mywidget is hidden. Any other value clears those four anchors again.
     */
    private void isStretching() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) centerVV.getLayoutParams();
        if (store.getValue("isStretching") != null && store.getValue("isStretching").equals("on")) {
            mywidget.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            centerVV.setLayoutParams(layoutParams);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            }
            centerVV.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Skip advances exactly like a finished asset would.
            case R.id.skipIV:
                playNext();
                break;
            case R.id.lockIV:
                setLockButtonFunctionality();
                break;
        }
    }

    /**
     * A missing "isPin" value or "off" opens the About screen directly; any other value asks for
     * the PIN first.
     */
    private void setLockButtonFunctionality() {
        if (store.getValue("isPin") != null) {
            if (store.getValue("isPin").equals("off")) {
                gotoAboutActivity();
            } else {
                pinPopup();
            }
        } else {
            gotoAboutActivity();
        }
    }

    /**
     * Cancels the polling Timer before leaving so no poll fires after finish; CLEAR_TOP removes
     * activities above an existing About instance.
     */
    private void gotoAboutActivity() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Intent intent = new Intent(MainActivity.this, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * OK requires a trimmed input of at least four characters that equals the stored "pin". When
     * no pin is stored, OK does nothing and the dialog stays open. A match stops polling, opens
     * About and finishes this activity. Each button carries the dialog in its tag so cancel can
     * dismiss it.
     */
    public void pinPopup() {
        promptView = LayoutInflater.from(MainActivity.this).inflate(R.layout.popup_pin, null);
        Button okBT = promptView.findViewById(R.id.okBT);
        Button cancelBT = promptView.findViewById(R.id.cancelBT);
        AlertDialog alertD = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog).create();
        alertD.setView(promptView);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        okBT.setTag(alertD);
        final EditText editTextDialogUserInput = promptView.findViewById(R.id.editTextDialogUserInput);
        okBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTextDialogUserInput.getText().toString().trim().equals("")) {
                    myToast("Please enter your pin");
                } else if (editTextDialogUserInput.getText().toString().trim().length() < 4) {
                    myToast("Please enter minimum four digits");
                } else {
                    if (store.getValue("pin") != null) {
                        if (store.getValue("pin").equals(editTextDialogUserInput.getText().toString().trim())) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            myToast("Entered pin incorrect");
                        }
                    }
                }
            }
        });
        cancelBT.setTag(alertD);
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlertDialog) v.getTag()).dismiss();
            }
        });
        alertD.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertD.show();
    }

    /**
     * A touch toggles the buttons: hidden buttons are shown with a 6-second auto-hide, and visible
     * buttons are hidden at once. Returning false lets the touch continue to other handlers.
     */
    private void touchScreen() {
        touchRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hideButtonsHandler != null) {
                    hideButtonsHandler.removeCallbacksAndMessages(null);
                }
                if (lockIV.getVisibility() == View.GONE) {
                    lockIV.setVisibility(View.VISIBLE);
                    lockIV.requestFocus();
                    skipIV.setVisibility(View.VISIBLE);
                    hideButtonsHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            lockIV.setVisibility(View.GONE);
                            skipIV.setVisibility(View.GONE);
                        }
                    }, 6000);
                } else {
                    if (hideButtonsHandler != null) {
                        hideButtonsHandler.removeCallbacksAndMessages(null);
                    }
                    lockIV.setVisibility(View.GONE);
                    skipIV.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        backAction();
    }


    /**
     * Without a stored path, alternate calls either ask the server through sendActivationCode or
     * open About; the isCome flag flips on each call. With a path, the device JSON is parsed.
     * Non-empty assets go to checkTimeToPlay, an empty list goes through the same alternation
     * after stopping both timers, and a failed parse always asks the server again.
     */
    private void reload() {
        String filePath = store.getString("path");
        if (filePath == null) {
            if (isCome) {
                launchAbout();
                isCome = false;
            } else {
                isCome = true;
                String deviceActivationCode = store.getString("authenticate_key");
                sendActivationCode(deviceActivationCode, true);
            }
            return;
        }
        DeviceJsonFile dFile = new DeviceJsonFile(new File(filePath), getDeviceFilePath());
        JSONObject dJson = dFile.read();

        try {
            appData.device = getJsonData(dJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (appData.device != null) {
            device = appData.device;
            if (!device.playList.assets.isEmpty()) {
                checkTimeToPlay();
            } else {
                if (isCome) {
                    isCome = false;
                    launchAbout();
                } else {
                    isCome = true;
                    stoptimertask();
                    stopTimer();
                    String deviceActivationCode = store.getString("authenticate_key");
                    sendActivationCode(deviceActivationCode, true);
                }
            }
        } else {
            String deviceActivationCode = store.getString("authenticate_key");
            sendActivationCode(deviceActivationCode, true);
        }
    }

    /**
     * Uses "device.json" when that file exists under the playlist path for the title "test",
     * otherwise "dummy_data.json".
     */
    private String getDeviceFilePath() {
        if ((new File(getPlaylistPath("test"), "device.json").exists()))
            return "device.json";
        else
            return "dummy_data.json";
    }


    /**
     * Converts 24-hour "HH:mm:ss" to 12-hour "KK:mm aa"; for example "14:5:9" gives "02:05 PM" and
     * "00:30:00" gives "00:30 AM", because KK runs from 0 to 11. Text that fails to parse gives
     * "".
     */
    @SuppressLint("SimpleDateFormat")
    public String timeFormat(String sDate) {
        DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        DateFormat outFmt = new SimpleDateFormat("KK:mm aa", Locale.US);
        Date date = null;
        try {
            date = sdf.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outStr = "";
        if (date != null) {
            outStr = outFmt.format(date);
        }
        return outStr;
    }

    /**
     * An empty availability list plays immediately. Otherwise only the first entry whose day_name
     * matches today's English weekday name, ignoring case, is examined. Today playing within a
     * window with state_id 1 schedules the end alarm and plays; being outside it opens About. A
     * day with no entry does nothing.
     */
    private void checkTimeToPlay() {
        if (appData.device.timeAvailabilititesList.size() != 0) {
            for (int i = 0; i < appData.device.timeAvailabilititesList.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                final int day = calendar.get(Calendar.DAY_OF_WEEK);
                String ddds = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(System.currentTimeMillis());
                if (ddds.equalsIgnoreCase(appData.device.timeAvailabilititesList.get(i).day_name)) {
                    try {
                        Calendar calendar1 = Calendar.getInstance();
                        int hh, mm, ss;
                        hh = calendar1.get(Calendar.HOUR_OF_DAY);
                        mm = calendar1.get(Calendar.MINUTE);
                        ss = calendar1.get(Calendar.SECOND);
                        SimpleDateFormat sdf = new SimpleDateFormat("KK:mm aa", Locale.US);
                        // Every value is parsed with the same minute-precision pattern, so all
                        // three Dates fall on 1 January 1970 and the comparison is by time of day
                        // only. For example, now 14:05 becomes "02:05 PM", which lies inside
                        // "09:00 AM"–"06:00 PM". Exactly 09:00 AM is not after the start and is
                        // rejected.
                        Date date = sdf.parse(timeFormat(hh + ":" + mm + ":" + ss));
                        Date startTimeDate = sdf.parse(appData.device.timeAvailabilititesList.get(i).start_time);
                        Date endTimeDate = sdf.parse(appData.device.timeAvailabilititesList.get(i).end_time);
                        if (date.after(startTimeDate) && date.before(endTimeDate) && appData.device.timeAvailabilititesList.get(i).state_id == 1) {
                            startAlert(endTimeDate);
                            setUIConfigration(currentIndex);
                        } else {
                            launchAbout();
                            myToast("No service Available");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Stops at the first entry for today, even when parsing it failed.
                    break;
                }
            }
        } else {
            setUIConfigration(currentIndex);
        }
    }

    /**
     * endTimeDate is a time of day on 1 January 1970, and moving now to that date keeps the
     * current time of day. Their difference plus 1 s is therefore the wait until just past today's
     * end time. For example, now 14:05:30 with end 06:00 PM gives 3 h 54 m 31 s, so the alarm
     * fires at 18:00:01. The fixed request code makes each call replace the previous end alarm.
     */
    public void startAlert(Date endTimeDate) {
        Intent intent = new Intent(this, MyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar now = Calendar.getInstance();
        now.set(1970, Calendar.JANUARY, 1);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (endTimeDate.getTime() - now.getTimeInMillis() + 1000), pendingIntent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.reset_code, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.resetCodeBT:
                store.saveString("authenticate_key", null);
                launchAuthenticate();
                break;
        }
        return true;
    }

    /**
     * Prefers the downloaded copy when its file exists, otherwise returns the URL itself, and
     * records which case applied in isFromSdcard for onError.
     */
    private String getContentPath(String url, String title) {
        File mFile = getFilePathNamefromUrl(url, title);
        if (mFile.exists()) {
            isFromSdcard = true;
            return mFile.getAbsolutePath();
        } else {
            isFromSdcard = false;
            return url;
        }
    }

    /**
     * A playlist with no assets goes to About, and an asset with a null url leaves everything as
     * it is, including any pending advance. Otherwise the previous advance step is cancelled and
     * the asset is shown. Types 2 and 3 play as video (continued in onPrepared), and all others
     * play as an image.
     */
    private void setUIConfigration(int currentIndex) {
        if (appData.device != null && appData.device.playList != null) {
            if (appData.device.playList.assets.isEmpty()) {
                launchAbout();
                return;
            }
        }
        if (appData.device != null && appData.device.playList != null) {
            if (appData.device.playList.assets.get(currentIndex).url == null)
                return;
            if (handler != null) {
                handler.removeCallbacks(runnable);
                handler = null;
                runnable = null;
            }
        }
        if (appData.device == null || appData.device.playList == null || appData.device.playList.assets.isEmpty())
            return;

        File f = new File(getContentPath(appData.device.playList.assets.get(currentIndex).url, appData.device.playList.title));
        if (f.exists()) {
            if (appData.device.playList.assets.get(currentIndex).gallery_photo_type_id == 2 || appData.device.playList.assets.get(currentIndex).gallery_photo_type_id == 3) {
                centerVV.setVisibility(View.VISIBLE);
                imageIV.setVisibility(View.GONE);
                Uri video = Uri.parse(getContentPath(appData.device.playList.assets.get(currentIndex).url, appData.device.playList.title));
                // Setting the URI starts asynchronous preparation; trimming, start and the end
                // timer happen in onPrepared.
                centerVV.setVideoURI(video);
                isChecked = true;
            } else {
                centerVV.setVisibility(View.GONE);
                imageIV.setVisibility(View.VISIBLE);
                imageSet(currentIndex);
            }
        } else {
            // When the asset's file does not exist, the entry at this index is removed from the
            // JSON on disk and the device is re-parsed. The index then steps back one so playNext
            // lands on the asset that moved into this slot. For example, with 3 assets and index 1
            // missing, the old index 2 plays next as index 1. The finally block advances even when
            // the JSON could not be edited.
            JSONArray assetsArray = null;
            String filePath = store.getString("path");
            DeviceJsonFile dFile = new DeviceJsonFile(new File(filePath), getDeviceFilePath());
            JSONObject dJson = dFile.read();
            try {
                if (dJson != null && dJson.has("device") && dJson.getJSONObject("device").has("playlist") && dJson.getJSONObject("device").getJSONObject("playlist").has("assets")) {
                    assetsArray = dJson.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets");
                }
                if (assetsArray != null && assetsArray.length() > 0) {
                    assetsArray.remove(currentIndex);
                }
                dFile.write(dJson);
                appData.device = getJsonData(dJson);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                this.currentIndex = currentIndex - 1;
                playNext();
            }
        }
    }

    /**
     * Loads the image with Glide scaled to fit, then schedules playNext after the asset's end_time
     * seconds; for example "10" gives a 10000 ms delay. A file that no longer exists advances
     * immediately.
     */
    private void imageSet(int currentIndex) {
        File f = new File(getContentPath(appData.device.playList.assets.get(currentIndex).url, appData.device.playList.title));
        if (f.exists()) {
            BitmapFactory.decodeFile(getContentPath(appData.device.playList.assets.get(currentIndex).url, appData.device.playList.title));
            RequestOptions options = new RequestOptions();
            options.fitCenter();
            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(getContentPath(appData.device.playList.assets.get(currentIndex).url, appData.device.playList.title)))).apply(options).into(imageIV);
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    playNext();
                }
            };
            int endAfter = Integer.parseInt((appData.device.playList.assets.get(currentIndex).end_time));
            handler.postDelayed(runnable, endAfter * 1000);
        } else {
            playNext();
        }
    }

    /**
     * Advances to the next index and wraps to 0 past the last asset or whenever any link of the
     * appData chain is null. For example, with 3 assets, index 2 becomes 3 and wraps to 0.
     */
    protected void playNext() {
        media_length = 0;
        currentIndex = currentIndex + 1;
        if (appData != null) {
            if (appData.device != null) {
                if (appData.device.playList != null) {
                    if (appData.device.playList.assets != null) {
                        if (currentIndex < appData.device.playList.assets.size()) {
                            setUIConfigration(currentIndex);
                        } else {
                            currentIndex = 0;
                            setUIConfigration(currentIndex);
                        }
                    } else {
                        currentIndex = 0;
                        setUIConfigration(currentIndex);
                    }
                } else {
                    currentIndex = 0;
                    setUIConfigration(currentIndex);
                }
            } else {
                currentIndex = 0;
                setUIConfigration(currentIndex);
            }
        } else {
            currentIndex = 0;
            setUIConfigration(currentIndex);
        }
    }


    /**
     * The delayed stop queued by onPrepared is removed by setUIConfigration when the next asset is
     * shown, so natural completion and the trim timer normally advance only once.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mediaPlayer = mp;
        playNext();
    }

    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // A video that was streamed by URL, with no network reported, leads once to the expired
        // screen; isChecked is cleared so a repeated error takes the other branch.
        if (!isFromSdcard && !syncManager.isNetworkAvailable() && isChecked) {
            isChecked = false;
            launchExpiredActivity();
        } else {
            if (appData != null) {
                if (appData.device != null) {
                    if (appData.device.playList != null) {
                        if (appData.device.playList.assets != null) {
                            // A single-asset playlist cannot skip past a bad file, so it leaves
                            // for About instead of looping on the error.
                            if (appData.device.playList.assets.size() == 1) {
                                myToast("Video is corrupted");
                                startActivity(new Intent(this, AboutActivity.class));
                                finish();
                            } else {
                                playNext();
                            }
                        } else {
                            playNext();
                        }
                    } else {
                        playNext();
                    }
                } else {
                    playNext();
                }
            } else {
                playNext();
            }
        }
        // Returning true marks the error as handled, so the player does not go on to invoke the
        // completion callback.
        return true;
    }

    /**
     * Trims the video to the asset's start_time and end_time seconds, with the end clipped to the
     * real duration, then schedules stop and advance after the trimmed span. For example, start
     * "5", end "40" and a 30000 ms video give end_at 30, a seek to 5000 ms and an advance after 25
     * s.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (appData.device.playList != null) {
            if (appData.device.playList.assets.size() > 0) {
                start_from = Integer.parseInt(appData.device.playList.assets.get(currentIndex).start_time);
                end_at = Integer.parseInt(appData.device.playList.assets.get(currentIndex).end_time);
                if (end_at * 1000 > mp.getDuration())
                    end_at = mp.getDuration() / 1000;
                mediaPlayer = mp;
                mp.seekTo(start_from * 1000);
                mp.start();
                handler = new Handler();
                runnable = new Runnable() {
                    public void run() {
                        try {
                            mp.stop();
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                        playNext();
                    }
                };
                handler.postDelayed(runnable, (end_at - start_from) * 1000);
            }
        }
    }

    /**
     * Expects "hour:minute" with at least one ':'. When the hour fails to parse both values stay
     * 0; when only the minute fails it stays 0. The alarm is set for today at that time, with
     * seconds zeroed, and repeats daily. The receiver ignores a first delivery that arrives off
     * that minute. The intent carries the asset position, and the id as request code keeps alarms
     * for different assets apart.
     */
    private void setAlarm(String time, int position, int id) {
        String[] separatedTime = time.split(":");
        String hourString = separatedTime[0];
        String minuteString = separatedTime[1];
        int hour = 0, minute = 0;
        try {
            hour = Integer.parseInt(hourString);
            minute = Integer.parseInt(minuteString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        Intent alarmIntent = new Intent();
        alarmIntent.putExtra("position", position);
        alarmIntent.putExtra("hour", hour);
        alarmIntent.putExtra("minute", minute);
        alarmIntent.setAction("PAUSE");
        PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
    }

    /**
     * Plays the scale_up animation resource on the given view.
     */
    public void scaleView(View v) {
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        v.startAnimation(startAnimation);
    }
}
