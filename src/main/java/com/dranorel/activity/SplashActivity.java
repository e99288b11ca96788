/*
 * Runs the launch screen. On the very first launch it waits 3 seconds and hands off to
 * IntroActivity, setting "isFirst" so later launches take the other path. On later launches it
 * checks permissions, then either reveals the three mode buttons at once (when started with
 * "fromAuthenticate"), or after 3 seconds goes to MainActivityWithAutoDownload if "downloaded" is
 * set and otherwise reveals the buttons. The buttons lead to key authentication, a sample-data
 * download or offline playlist play; the first two also check storage permission and connectivity.
 * onDestroy cancels the delayed runnable of the later-launch path.
 */
package com.dranorel.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranorel.R;
import com.dranorel.util.Const;

import java.net.InetAddress;
import java.util.concurrent.FutureTask;

public class SplashActivity extends BaseActivity {
    /**
     * Set to true when the delayed runnable runs.
     */
    private boolean splashRun;
    /**
     * Kept in fields, together with handler, so that onDestroy can cancel the pending callback.
     */
    private Runnable runnable;
    private TextView copyRightTV;
    private LinearLayout btnLL ;
    private LinearLayout splashLL;
    private LinearLayout toolbar;
    private Handler handler;
    private ImageView goToSettingsIV;
    private ImageView helpIV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashLL = findViewById(R.id.splashLL);
        copyRightTV = findViewById(R.id.copyRightTV);
        btnLL = findViewById(R.id.btnLL);
        toolbar = findViewById(R.id.toolbar);

        goToSettingsIV = findViewById(R.id.goToSettingsIV);
        // The splash is finished before AboutActivity starts, so going back from there does not
        // return here.
        goToSettingsIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(SplashActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        helpIV = findViewById(R.id.helpIV);
        helpIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help opens only when a network is active and a DNS lookup succeeds.
                if(isNetworkConnected() && (isInternetAvailable())){
                    Intent intent = new Intent(SplashActivity.this, HelpActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(SplashActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button insertKeyBT = findViewById(R.id.insertKeyBT);
        Button defaultBoardsBT = findViewById(R.id.defaultBoardsBT);
        Button playOfflineBT = findViewById(R.id.playOfflineBT);

        // The number is how many leading characters form the bold title: "Play Online " is 12,
        // "Try Now " is 8 and "Play Offline " is 13, each including the trailing space before the
        // newline.
        setData(insertKeyBT, "Play Online \n Download Playlist from dranoRel.com", 12);
        setData(defaultBoardsBT, "Try Now \n Download sample data and play instantly", 8);
        setData(playOfflineBT, "Play Offline \n Use your existing local media files for the playlist ", 13);

        //setOnClickListener
        insertKeyBT.setOnClickListener(this);
        defaultBoardsBT.setOnClickListener(this);
        playOfflineBT.setOnClickListener(this);

        // Adds focus feedback to the three buttons and the two toolbar icons.
        changeButtonColor(insertKeyBT, defaultBoardsBT, playOfflineBT);

        // First launch: the intro opens after 3000 ms. This handler is created inline and is not
        // stored in the handler field.
        if (!store.getBoolean("isFirst", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoIntroActivity();

                }
            }, 3000);
        } else {
            checkPermissionNew();


            Intent intent = getIntent();
            if (intent != null){
                // Coming back from authentication shows the menu immediately, skipping both the
                // delay and the automatic launch.
                if (intent.getBooleanExtra("fromAuthenticate",false))
                {
                    splashLL.setVisibility(View.INVISIBLE);
                    copyRightTV.setVisibility(View.INVISIBLE);
                    btnLL.setVisibility(View.VISIBLE);
                    goToSettingsIV.setVisibility(View.VISIBLE);
                    helpIV.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                }
                else {
                    // After 3000 ms, a finished download skips the menu and goes straight to
                    // playback; otherwise the toolbar and buttons replace the splash content.
                    handler = new Handler();
                    runnable = () -> {
                        splashRun = true;
                        if (store.getBoolean("downloaded", false)) {
                            launchMain();
                        } else {
                            toolbar.setVisibility(View.VISIBLE);
                            splashLL.setVisibility(View.INVISIBLE);
                            copyRightTV.setVisibility(View.INVISIBLE);
                            btnLL.setVisibility(View.VISIBLE);
                            goToSettingsIV.setVisibility(View.VISIBLE);
                            helpIV.setVisibility(View.VISIBLE);
                        }
                    };
                    handler.postDelayed(runnable, 3000);
                }
            }
            else {
                // Same delayed logic as above, used when getIntent returns null.
                handler = new Handler();
                runnable = () -> {
                    splashRun = true;
                    if (store.getBoolean("downloaded", false)) {
                        launchMain();
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        splashLL.setVisibility(View.INVISIBLE);
                        copyRightTV.setVisibility(View.INVISIBLE);
                        btnLL.setVisibility(View.VISIBLE);
                        goToSettingsIV.setVisibility(View.VISIBLE);
                        helpIV.setVisibility(View.VISIBLE);
                    }
                };
                handler.postDelayed(runnable, 3000);
            }
        }
    }

    /**
     * The buttons grow to 110 percent while focused. The icons swap to their ic_unselected_*
     * drawables when focused and back to ic_selected_* when focus leaves.
     */
    private void changeButtonColor(final Button insertKeyBT, final Button defaultBoardsBT, final Button playOfflineBT) {
        insertKeyBT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if (isFocus) {
                    insertKeyBT.setScaleX(1.1f);
                    insertKeyBT.setScaleY(1.1f);
                } else {
                    insertKeyBT.setScaleX(1f);
                    insertKeyBT.setScaleY(1f);
                }
            }
        });

        defaultBoardsBT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if (isFocus) {
                    defaultBoardsBT.setScaleX(1.1f);
                    defaultBoardsBT.setScaleY(1.1f);
                } else {
                    defaultBoardsBT.setScaleX(1f);
                    defaultBoardsBT.setScaleY(1f);
                }
            }
        });

        playOfflineBT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if (isFocus) {
                    playOfflineBT.setScaleX(1.1f);
                    playOfflineBT.setScaleY(1.1f);
                } else {
                    playOfflineBT.setScaleX(1f);
                    playOfflineBT.setScaleY(1f);
                }
            }
        });

        goToSettingsIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if (isFocus) {
                    goToSettingsIV.setBackground(getResources().getDrawable(R.mipmap.ic_unselected_setting));
                } else {
                    goToSettingsIV.setBackground(getResources().getDrawable(R.mipmap.ic_selected_setting));
                }
            }
        });

        helpIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if (isFocus) {
                    helpIV.setBackground(getResources().getDrawable(R.mipmap.ic_unselected_help));
                } else {
                    helpIV.setBackground(getResources().getDrawable(R.mipmap.ic_selected_help));
                }
            }
        });
    }

    /**
     * Makes the first titleLength characters bold and 15 dp in size; the rest of the text keeps
     * the button's style. setAllCaps(false) keeps the text as written.
     */
    private void setData(Button button, String value, int titleLength) {
        button.setAllCaps(false);
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, titleLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        button.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void gotoIntroActivity() {
        // The flag is saved before the intro starts, so later launches skip this branch.
        store.setBoolean("isFirst", true);
        startActivity(new Intent(SplashActivity.this, IntroActivity.class));
        finish();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.insertKeyBT:
                // A permission request is made only when both read and write are ungranted; if
                // either is already granted, the network check runs instead. The toast appears
                // right away, without waiting for the user's answer.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.PERMISSIONS_REQUEST_CODE);
                    Toast.makeText(this, "Allow external storage reading", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (isNetworkConnected() && (isInternetAvailable()))
                    {
                        gotoAuthenticateActivity();
                    }
                    else
                    {
                        showToast();
                    }
                }
                break;
            case R.id.defaultBoardsBT:
                {
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.PERMISSIONS_REQUEST_CODE);
                        Toast.makeText(this, "Allow external storage reading", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if (isNetworkConnected() && (isInternetAvailable()))
                        {
                            // This is the one-argument setData, not the span helper above.
                            setData(true);
                        }
                        else
                        {
                            showToast();
                        }
                    }
                }
                break;
            // Offline play needs no permission or network check.
            case R.id.playOfflineBT:
                gotoPlayListActivity();
                finish();
                break;
        }
    }

    /**
     * Only checks that an active network exists, not that it reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Returns false when the lookup throws for any reason, such as an unknown host or an
     * interrupted wait.
     */
    public boolean isInternetAvailable() {
        try {
            FutureTask<InetAddress> lookup = new FutureTask<>(() -> InetAddress.getByName("google.com")); // off the main thread, where the lookup is refused
            new Thread(lookup).start();
            // get() has no timeout, so the calling thread blocks until the lookup thread finishes.
            InetAddress ipAddr = lookup.get();
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }

    private void showToast(){
        Toast.makeText(SplashActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }


    private void gotoAuthenticateActivity() {
        // Built from the application context; the splash finishes right after.
        Intent intent = new Intent(getApplicationContext(), AuthenticateNewActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotoPlayListActivity() {
        Intent intent = new Intent(this,PlayListActivity.class);
        // The "fromSplash" extra tells PlayListActivity where it was opened from.
        intent.putExtra("fromSplash",true);
        startActivity(intent);
        finish();
    }

    @Override
    public void showNoInternetDialog() {
        new AlertDialog.Builder(this).setTitle("Warning")
                .setMessage("No active connection")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Connect", new DialogInterface.OnClickListener() {
            @Override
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
    public void launchMain() {
        // Opens playback with "offlineMode" set to true, with no transition animation, and
        // finishes the splash.
        Intent intent = new Intent (this, MainActivityWithAutoDownload.class);
        intent.putExtra("offlineMode", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is null on the first-launch path and on the "fromAuthenticate" path, so removal
        // happens only when a runnable was posted.
        if(handler != null)
        {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the base backAction instead of the default finish.
        backAction();
    }
}
