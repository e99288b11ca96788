/*
 * Runs a full-screen signage player that loops the stored playlist, showing each image or video
 * asset for its configured time window and then moving to the next. Playback starts in reload(),
 * which reads the device JSON into appData.device, checks the weekly availability windows and
 * calls setUIConfigration. From there control cycles through imageSet or the VideoView callbacks
 * and then playNext, with the shared currentIndex, handler and runnable fields tracking the item
 * on screen. A Timer periodically re-registers per-asset daily alarms and re-sends the activation
 * code. Those alarms come back as "PAUSE" broadcasts that jump to a scheduled asset. Touching the
 * screen or pressing a key briefly reveals lock and skip buttons, and the lock button leads to the
 * About screen, behind a PIN if one is enabled.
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
import com.dranorel.data.StickerDetail;
import com.dranorel.receiver.MyBroadcastReceiver;
import com.dranorel.util.DeviceJsonFile;
import com.toxsl.imageview.SmartImageView;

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

import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

/**
 * Serves as its own MediaPlayer prepared, error and completion listener for the central VideoView,
 * and handles lock and skip clicks through onClick.
 */
public class MainActivityWithAutoDownload extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Periodic refresh timer; startTimer creates it only while this field is null, so it must be
     * cancelled and nulled before a new period can take effect.
     */
    private Timer timer;
    private TextView mywidget;
    public VideoView centerVV;
    private SmartImageView imageIV;
    private RelativeLayout touchRL;
    private View promptView;
    /**
     * Index into appData.device.playList.assets of the item on screen; onPrepared and the
     * missing-content branch read this field rather than a parameter, so callers set it before
     * showing an item.
     */
    private int currentIndex;
    /**
     * Handler and runnable that advance to the next item when the current image or video window
     * ends; setUIConfigration cancels them before showing another item so two advances never
     * overlap.
     */
    private Handler handler;
    /**
     * start_from and end_at are seconds within the current video; media_length holds the position
     * saved on pause and is reset in playNext.
     */
    private int media_length, start_from, end_at;
    private Runnable runnable;
    public MediaPlayer mediaPlayer;
    private LinearLayout marqueLL;
    private TimerTask timerTask;
    private AppCompatImageView lockIV, skipIV;
    private DeviceJsonFile pFile;
    /**
     * Created on the main thread, so work the Timer thread posts here runs where views may be
     * touched.
     */
    final Handler timerHandler = new Handler();
    /**
     * onCreate makes the first onResume skip a second reload; isFromSdcard records whether the
     * last resolved content was a local file; isChecked marks that a video URI was set, for
     * onError.
     */
    private boolean onCreate = true, isFromSdcard, isChecked;
    File path;
    /**
     * Holds the pending 6-second job that hides the lock and skip buttons; every show of the
     * buttons clears it first so only the latest timeout applies.
     */
    Handler hideButtonsHandler = new Handler();

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);

        // Reads a PowerManager field by reflection; the value is discarded and any throwable is
        // ignored, so startup continues whatever happens here.
        try {
            PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable th) {

        }

        super.onCreate(savedInstanceState);

        // Registered before any alarms are set, so the "PAUSE" broadcasts from setAlarm reach the
        // receiver field while the activity lives; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAUSE");
        registerReceiver(receiver, intentFilter);

        // A missing or empty value and "2" both give landscape, "3" gives portrait, and any other
        // value leaves the manifest orientation unchanged.
        if (store.getString("orientation") == null || store.getString("orientation").equalsIgnoreCase("")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (store.getString("orientation").equals("2")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (store.getString("orientation").equals("3")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);

        View decorView = getWindow().getDecorView();
        int uiOptions = SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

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
        // Layout of the video view and the touch listener are set up before content loads, so the
        // first item already uses the stretch setting.
        isStretching();
        touchScreen();
        decorView = getWindow().getDecorView();
        uiOptions = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        // Content loads only when a network is active and a name lookup succeeds; otherwise the
        // user chooses between offline playback and Wi-Fi settings.
        if (isNetworkConnected() && isInternetAvailable()) {
            reload();
            onCreate = true;
        } else {
            showNoInternetDialog();
        }
        // Marquee and refresh timer both read appData.device, so they start only after a device
        // was loaded.
        if (appData.device != null) {
            updateMarque();
            startTimer();
        }
    }

    /**
     * Plays the first slide animation and, when it ends, the second; RunAnimation2 calls back
     * here, so the two alternate for as long as the view lives.
     */
    private void RunAnimation(TextView mywidget) {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left);
        a.reset();
        mywidget.clearAnimation();
        mywidget.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RunAnimation2(mywidget);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void RunAnimation2(TextView mywidget) {
        Animation a2 = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left2);
        a2.reset();
        mywidget.clearAnimation();
        mywidget.startAnimation(a2);
        a2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RunAnimation(mywidget);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * True when any network is active; it does not prove the internet is reachable, which is why
     * callers also use isInternetAvailable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Resolves a public host name on a new thread; lookup.get() still blocks the caller until the
     * lookup finishes, and any failure, including no DNS answer, returns false.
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
        if (hideButtonsHandler != null)
            hideButtonsHandler.removeCallbacksAndMessages(null);
        lockIV.setVisibility(View.VISIBLE);
        // Focus moves to the lock button only when neither button already has it, so repeated
        // D-pad presses can move between the two.
        if (!lockIV.hasFocus() && !skipIV.hasFocus())
            lockIV.requestFocus();
        skipIV.setVisibility(View.VISIBLE);
        hideButtonsHandler.postDelayed(() -> {
            getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            lockIV.setVisibility(View.GONE);
            skipIV.setVisibility(View.GONE);
        }, 6000);
        // The event is still passed on, so focus navigation and clicks work normally.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void goToMedia(MediaPlayer mp) {
        mp.start();
    }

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
                startTimer();
            }
        } else
            onCreate = false;

    }

    /**
     * Re-reads the stored device JSON into appData.device when a content path is saved, then
     * restarts the 6-second timeout that hides the buttons and navigation bar.
     */
    private void updateData() {
        if (store.getString("path") != null) {
            path = new File(store.getString("path"));
            pFile = new DeviceJsonFile(path, getDeviceFilePath());
            JSONObject data = pFile.read();
            try {
                appData.device = getJsonData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (hideButtonsHandler != null) {
            hideButtonsHandler.removeCallbacksAndMessages(null);
            hideButtonsHandler.postDelayed(() -> {
                getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                lockIV.setVisibility(View.GONE);
                skipIV.setVisibility(View.GONE);
            }, 6000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    media_length = mediaPlayer.getCurrentPosition();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A sticker saved in the store as JSON, parsed with Gson, replaces the device's own sticker;
     * the marquee is shown and animated only if a sticker remains afterwards.
     */
    private void updateMarque() {
        String stickerData = store.getString("sticker");
        if (stickerData != null && !stickerData.equalsIgnoreCase("")) {
            Gson gson = new Gson();
            StickerDetail stickerDetail = gson.fromJson(stickerData, StickerDetail.class);
            if (stickerDetail != null)
                appData.device.stickerDetail = stickerDetail;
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
     * position_id "1" pins the marquee to the top and "2" to the bottom, and any other value keeps
     * its layout; the opposite rule is cleared first so both rules never apply together.
     */
    private void setMarquee() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) marqueLL.getLayoutParams();
        if (appData.device.stickerDetail.position_id.equals("1")) {
            // removeRule exists only from API 17; on older versions adding a rule with anchor 0
            // clears it instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            marqueLL.setLayoutParams(params);
        } else if (appData.device.stickerDetail.position_id.equals("2")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            marqueLL.setLayoutParams(params);
        }
        // The text is replaced only when it differs after trimming and ignoring case, so an
        // unchanged sticker does not reset the view's text.
        if (!appData.device.stickerDetail.text.trim().equalsIgnoreCase(mywidget.getText().toString().trim())) {
            getResources().getDisplayMetrics();
            mywidget.setText(appData.device.stickerDetail.text);

        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
        // color without a leading '#'.
        mywidget.setTextColor(Color.parseColor(appData.device.stickerDetail.text_color));
        mywidget.setBackgroundColor(Color.parseColor(appData.device.stickerDetail.background_color));
        marqueLL.setBackgroundColor(Color.parseColor(appData.device.stickerDetail.background_color));

    }

    @Override
    public void onDestroy() {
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

        appData.device.update_interval = store.getString("update_interval");
        appData.device.update_interval_type = store.getString("update_interval_type");
        // Without both stored values no timer starts.
        if (appData.device.update_interval == null || appData.device.update_interval_type == null) {
            return;
        }
        if (this.timer != null) {
            return;
        }
        stoptimertask();
        this.timer = new Timer();
        initializeTimerTask();
        int interval = Integer.parseInt(appData.device.update_interval);
        if (appData.device != null) {
            if (appData.device.update_interval_type.equals("1")) {
                this.timer.schedule(this.timerTask, interval * 1000, interval * 1000);
            } else if (appData.device.update_interval_type.equals("2")) {
                this.timer.schedule(this.timerTask, interval * 60 * 1000, interval * 60 * 1000);
            } else if (appData.device.update_interval_type.equals("3")) {
                this.timer.schedule(this.timerTask, interval * 60 * 60 * 1000, interval * 60 * 60 * 1000);
            }
        }
    }

    @Override
    public void stoptimertask() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Each tick hops from the Timer thread to the main thread, hides the navigation again,
     * re-registers the asset alarms and re-sends the activation code. The startTimer call returns
     * early while this timer is still set, so the existing period keeps running.
     */
    public void initializeTimerTask() {
        this.timerTask = new TimerTask() {
            public void run() {
                timerHandler.post(new Runnable() {
                    public void run() {
                        try {
                            getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            closeTime();
                            sendActivationCode(store.getString("authenticate_key"), true, false);
                            startTimer();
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
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                }).show();


    }

    /**
     * Same choices as showNoInternetDialog, with a different title and message.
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
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    @Override
    public boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Sets one daily alarm for every asset with a play_time, using the asset id as the alarm's
     * request code so each asset keeps its own alarm and a re-run replaces it; a missing id uses
     * 0.
     */
    private void closeTime() {
        String id;
        ArrayList<Asset> list = appData.device.playList.assets;
        for (int i = 0; i < list.size(); i++) {
            id = appData.device.playList.assets.get(i).id;
            if (list.get(i).play_time != null && !list.get(i).play_time.equalsIgnoreCase("null")) {
                setAlarm(list.get(i).play_time, i, id != null ? Integer.parseInt(id) : 0);
            }
        }
    }

    /**
     * With "isStretching" set to "on" the video fills the parent by aligning to all four edges and
     * the marquee text is hidden; otherwise those four rules are cleared so the layout's own
     * sizing applies.
     */
    private void isStretching() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerVV.getLayoutParams();
        if (store.getValue("isStretching") != null && store.getValue("isStretching").equals("on")) {
            mywidget.setVisibility(View.GONE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            centerVV.setLayoutParams(params);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);

            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

            }
            centerVV.setLayoutParams(params);
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.lockIV:
                setLockButtonFunctionality();
                break;
            case R.id.skipIV:
                playNext();
                break;


        }
    }

    /**
     * The PIN prompt appears only when "isPin" is set to something other than "off"; a missing
     * value goes straight to About.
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
     * Cancels the refresh timer before leaving so it does not keep firing, then finishes this
     * activity with CLEAR_TOP.
     */
    private void gotoAboutActivity() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Intent intent = new Intent(this, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * The dialog is stored as the buttons' tag so the cancel listener can dismiss it from the view
     * alone.
     */
    public void pinPopup() {
        promptView = LayoutInflater.from(this).inflate(R.layout.popup_pin, null);
        Button okBT = promptView.findViewById(R.id.okBT);
        Button cancelBT = promptView.findViewById(R.id.cancelBT);
        AlertDialog ad = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog).create();
        ad.setView(promptView);

        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        okBT.setTag(ad);
        EditText editTextDialogUserInput = promptView.findViewById(R.id.editTextDialogUserInput);
        okBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: empty input, fewer than four characters, then a match with
                // the stored pin. When no pin is stored, pressing OK does nothing.
                if (editTextDialogUserInput.getText().toString().trim().equals("")) {
                    myToast("Please enter your pin");
                } else if (editTextDialogUserInput.getText().toString().trim().length() < 4) {
                    myToast("Please enter minimum four digits");
                } else if (store.getValue("pin") != null) {
                    if (store.getValue("pin").equals(editTextDialogUserInput.getText().toString().trim())) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        Intent i = new Intent(getApplicationContext(), AboutActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        myToast("Entered pin incorrect");
                    }
                }
            }
        });
        cancelBT.setTag(ad);
        cancelBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AlertDialog) v.getTag()).dismiss();
            }
        });
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ad.show();
    }

    /**
     * A touch while the buttons are hidden shows them for 6 seconds; a touch while they are shown
     * hides them at once. Returning false lets the touch continue to other handlers.
     */
    private void touchScreen() {
        touchRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hideButtonsHandler != null)
                    hideButtonsHandler.removeCallbacksAndMessages(null);
                if (lockIV.getVisibility() == View.GONE) {
                    lockIV.setVisibility(View.VISIBLE);
                    lockIV.requestFocus();
                    skipIV.setVisibility(View.VISIBLE);
                    hideButtonsHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            lockIV.setVisibility(View.GONE);
                            skipIV.setVisibility(View.GONE);
                        }
                    }, 6000);
                } else {
                    if (hideButtonsHandler != null)
                        hideButtonsHandler.removeCallbacksAndMessages(null);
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
     * Without a saved content path, calls alternate through the isCome flag: the first requests
     * activation, the next opens About. With a path, the device JSON is loaded and played. An
     * empty playlist follows the same alternation but also stops both timers before requesting
     * activation.
     */
    private void reload() {
        String pathString = store.getString("path");
        if (pathString == null) {
            if (isCome) {
                launchAbout();
                isCome = false;
            } else {
                isCome = true;
                sendActivationCode(store.getString("authenticate_key"), true);
            }
        } else {
            path = new File(pathString);
            pFile = new DeviceJsonFile(path, getDeviceFilePath());
            JSONObject data = pFile.read();
            try {
                appData.device = getJsonData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (appData.device != null) {
                device = appData.device;
                // An empty assets list never reaches checkTimeToPlay, so setUIConfigration is not
                // entered with nothing to show from here.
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
                        sendActivationCode(store.getString("authenticate_key"), true);
                    }
                }
            } else {
                sendActivationCode(store.getString("authenticate_key"), true);
            }
        }
    }

    /**
     * Uses "device.json" when it exists in the directory from getPlaylistPath("test"), and
     * "dummy_data.json" otherwise.
     */
    private String getDeviceFilePath() {
        File deviceFile = new File(getPlaylistPath("test"), "device.json");
        if (deviceFile.exists()) {
            return "device.json";
        } else {
            return "dummy_data.json";
        }
    }

    @SuppressLint("SimpleDateFormat")
    public String timeFormat(String time) {
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("KK:mm aa", Locale.US);
        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date != null ? outputFormat.format(date) : "";
    }

    /**
     * Uses the first availability entry whose day_name matches today's English weekday name and
     * returns after it. Times compare at minute precision and the bounds are exclusive: with
     * "09:00 AM" to "05:00 PM", 09:00 counts as outside while 09:01 plays. If no entry matches
     * today, nothing is started.
     */
    private void checkTimeToPlay() {
        if (appData.device.timeAvailabilititesList.size() != 0) {
            for (int i = 0; i < appData.device.timeAvailabilititesList.size(); i++) {
                String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(System.currentTimeMillis());
                if (dayOfTheWeek.equalsIgnoreCase(appData.device.timeAvailabilititesList.get(i).day_name)) {
                    Calendar cal = Calendar.getInstance();
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);
                    int second = cal.get(Calendar.SECOND);
                    try {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("KK:mm aa", Locale.US);
                        // Current time is rebuilt through timeFormat so it has the same "KK:mm aa"
                        // form, and therefore the same 1970-01-01 date, as the parsed start and
                        // end times.
                        Date currentTime = sdf.parse(timeFormat(hour + ":" + minute + ":" + second));
                        Date startTime = sdf.parse(appData.device.timeAvailabilititesList.get(i).start_time);
                        Date endTime = sdf.parse(appData.device.timeAvailabilititesList.get(i).end_time);
                        if (currentTime.after(startTime) && currentTime.before(endTime)) {
                            // A matching window plays only when state_id is 1; it also sets an
                            // alarm for the window's end.
                            if (appData.device.timeAvailabilititesList.get(i).state_id == 1) {
                                startAlert(endTime);
                                setUIConfigration(currentIndex);
                            } else {
                                launchAbout();
                                myToast("No service Available");
                            }
                        } else {
                            launchAbout();
                            myToast("No service Available");
                        }
                        return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        } else {
            setUIConfigration(currentIndex);
        }
    }

    /**
     * The end time carries the date 1970-01-01, so now is moved to that date while keeping its
     * time of day; the difference is the time left in the window. For example end 5:00 PM at 3:30
     * PM gives 1.5 h, plus 1 s. The fixed request code reuses one PendingIntent, so a new call
     * replaces the earlier alarm.
     */
    public void startAlert(Date enddate) {
        Intent intent = new Intent(this, MyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar now = Calendar.getInstance();
        now.set(1970, Calendar.JANUARY, 1);
        long dur = enddate.getTime() - now.getTimeInMillis();
        dur += 1000;
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + dur, pendingIntent);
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
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the local file when it exists and the URL otherwise, and records which was chosen in
     * isFromSdcard for onError.
     */
    private String getContentPath(String url, String name) {
        File file = getFilePathNamefromUrl(url, name);
        if (file.exists()) {
            isFromSdcard = true;
            return file.getAbsolutePath();
        } else {
            isFromSdcard = false;
            return url;
        }
    }

    /**
     * Shows the asset at currentIndex: an empty playlist opens About, and an asset without a URL
     * stops the cycle here. Gallery type 2 or 3 plays as video and any other type shows as an
     * image. Any earlier pending advance is cancelled first.
     */
    private void setUIConfigration(int currentIndex) {
        if (appData.device != null && appData.device.playList != null) {
            if (appData.device.playList.assets.isEmpty()) {
                launchAbout();
                return;
            }
        }
        if (appData.device != null && appData.device.playList != null) {
            if (appData.device.playList.assets.get(currentIndex).url == null) {
                return;
            }
            if (handler != null) {
                handler.removeCallbacks(runnable);
                handler = null;
                runnable = null;
            }
        }
        if (appData.device != null && appData.device.playList != null && !appData.device.playList.assets.isEmpty()) {
            // A remote URL is never an existing File, so only assets already stored locally are
            // shown; anything else takes the removal branch below.
            if (new File(getContentPath(appData.device.playList.assets.get(currentIndex).url,
                    appData.device.playList.title)).exists()) {
                if (appData.device.playList.assets.get(currentIndex).gallery_photo_type_id == 2 || appData.device.playList.assets.get(currentIndex).gallery_photo_type_id == 3) {
                    centerVV.setVisibility(View.VISIBLE);
                    imageIV.setVisibility(View.GONE);
                    Uri uri = Uri.parse(getContentPath(appData.device.playList.assets.get(currentIndex).url, appData.device.playList.title));
                    // Setting the URI starts preparation; playback continues in onPrepared, then
                    // onCompletion or onError.
                    centerVV.setVideoURI(uri);
                    isChecked = true;
                } else {
                    centerVV.setVisibility(View.GONE);
                    imageIV.setVisibility(View.VISIBLE);
                    imageSet(currentIndex);
                }
            } else {
                // Missing content: drop the asset from the stored playlist and move on
                path = new File(store.getString("path"));
                DeviceJsonFile pFile = new DeviceJsonFile(path, getDeviceFilePath());
                JSONObject data = pFile.read();
                try {
                    JSONArray jsonArray = null;
                    if (data != null && data.has("device") && data.getJSONObject("device").has("playlist") && data.getJSONObject("device").getJSONObject("playlist").has("assets")) {
                        jsonArray = data.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets");
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Removes the entry at the same index from the stored JSON, then writes
                        // the file and rebuilds appData.device, so the list in memory matches the
                        // file.
                        jsonArray.remove(currentIndex);
                    }
                    pFile.write(data);
                    appData.device = getJsonData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Stepping back one lets playNext land on the same index, which now holds the
                    // following asset: with [A, B, C] and B missing at 1, the list becomes [A, C],
                    // the index becomes 0, and playNext shows C.
                    this.currentIndex = currentIndex - 1;
                    playNext();
                }
            }
        }
    }

    /**
     * Shows the local image with Glide using fit-center scaling and schedules playNext after the
     * asset's end_time, read as seconds; a missing file advances at once.
     */
    private void imageSet(int currentIndex) {
        if (new File(getContentPath(appData.device.playList.assets.get(currentIndex).url,
                appData.device.playList.title)).exists()) {
            BitmapFactory.decodeFile(getContentPath(appData.device.playList.assets.get(currentIndex).url,
                    appData.device.playList.title));
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.fitCenter();
            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(getContentPath(appData.device.playList.assets.get(currentIndex).url, appData.device.playList.title)))).apply(requestOptions).into(imageIV);
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    playNext();
                }
            };
            handler.postDelayed(runnable, Integer.parseInt(appData.device.playList.assets.get(currentIndex).end_time) * 1000);
        } else {
            playNext();
        }
    }

    /**
     * Advances to the next asset and wraps to the first past the end: with three assets, index 2
     * becomes 3 and then 0. If the playlist is unavailable it restarts at 0.
     */
    protected void playNext() {
        media_length = 0;
        currentIndex++;
        if (appData != null && appData.device != null && appData.device.playList != null && appData.device.playList.assets != null) {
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
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mediaPlayer = mp;
        playNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!isFromSdcard && !syncManager.isNetworkAvailable() && isChecked) {
            isChecked = false;
            launchExpiredActivity();
        } else if (appData != null && appData.device != null && appData.device.playList != null && appData.device.playList.assets != null && appData.device.playList.assets.size() == 1) {
            myToast("Video is corrupted");
            startActivity(new Intent(this, AboutActivity.class));
            finish();
        } else {
            playNext();
        }
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        if (appData.device.playList != null && appData.device.playList.assets.size() > 0) {
            start_from = Integer.parseInt(appData.device.playList.assets.get(currentIndex).start_time);
            end_at = Integer.parseInt(appData.device.playList.assets.get(currentIndex).end_time);
            if (end_at * 1000 > mp.getDuration()) {
                end_at = mp.getDuration() / 1000;
            }
            mediaPlayer = mp;
            mediaPlayer.seekTo(start_from * 1000);
            mediaPlayer.start();

            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    try {
                        // The player may already be stopped or released, so IllegalStateException
                        // is only logged and the advance still happens.
                        mp.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    playNext();
                }
            };
            handler.postDelayed(runnable, (end_at - start_from) * 1000);
        }
    }

    /**
     * Parses "HH:mm" and sets a repeating daily RTC_WAKEUP alarm at that time today. The broadcast
     * carries the asset position and the hour and minute so the receiver can check them. If a part
     * is not a number, the hour and minute stay 0.
     */
    private void setAlarm(String time, int position, int count) {
        int hour = 0, minute = 0;
        String[] segs = time.split(":");
        try {
            hour = Integer.parseInt(segs[0]);
            minute = Integer.parseInt(segs[1]);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("hour", hour);
        intent.putExtra("minute", minute);
        intent.setAction("PAUSE");
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(getApplicationContext(), count, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    // Switches to the scheduled asset when its daily play-time alarm fires
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Copies the activity's player reference when the receiver is created; onReceive does not
        // read it.
        private MediaPlayer mediaPlayer = MainActivityWithAutoDownload.this.mediaPlayer;

        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            int hour = extras.getInt("hour");
            int minute = extras.getInt("minute");
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            // Acts only when the broadcast arrives in the same hour and minute it was set for, so
            // a late or repeated delivery at another time changes nothing.
            if (currentHour == hour && currentMinute == minute) {
                int pos = extras.getInt("position");
                if (isValidAssetIndex(pos)) {
                    // The field is set before showing the item because onPrepared reads
                    // currentIndex, not the argument.
                    currentIndex = pos;
                    setUIConfigration(pos);
                }
            }
        }
    };

    /**
     * True only when the playlist is loaded and pos is within 0 to size minus one.
     */
    private boolean isValidAssetIndex(int pos) {
        return pos >= 0 && appData != null && appData.device != null && appData.device.playList != null
                && appData.device.playList.assets != null && pos < appData.device.playList.assets.size();
    }

    /**
     * Plays the scale_up animation once on the given view.
     */
    public void scaleView(View v) {
        Animation startAnimation = (AnimationUtils.loadAnimation(this, R.anim.scale_up));
        v.startAnimation(startAnimation);

    }

    @Override
    public void onSyncStart() {

    }
}
