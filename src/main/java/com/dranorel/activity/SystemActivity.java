/*
 * Settings screen for a kiosk display. It has three switches whose states are stored as "on"/"off"
 * strings in the inherited store: PIN lock, content stretching, and toolbar versus full-screen. It
 * also has a log area with a button that refreshes the logs from the server. Views are bound and
 * switches restored from the store in initUI on every resume, before that pass attaches its
 * listeners. A log refresh first authenticates the device with the stored key and then runs a
 * DownLoadTask. When HandlePostExecute is called, it shows the logs and posts them back to the
 * same endpoint. Back, the home menu item and the back button all open AboutActivity and finish
 * this screen.
 */
package com.dranorel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranorel.R;
import com.dranorel.data.DeviceDetail;
import com.dranorel.util.SwitchView;
import com.toxsl.http.RequestParams;
import com.toxsl.http.SyncEventListner;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemActivity extends BaseActivity {

    /**
     * Both switches are assigned in initUI; pinSW is found only after checkToolbarSwitchState
     * runs.
     */
    SwitchView pinSW, stretchingSW;
    public SwitchView toolbarSW;
    public TextView updateLogs;
  ImageButton backIB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk);

    }

    @Override
    public void onResume() {
        // Views are looked up and switch states re-read from the store on each resume, so values
        // written by screens opened from here, such as PinActivity, show up on return.
        initUI();
        super.onResume();
    }

    private void initUI() {
        updateProgress = findViewById(R.id.updateProgress);
        downloadLogsET = findViewById(R.id.downloadLogsET);
        updateLogs = findViewById(R.id.updateLogs);
        stretchingSW = findViewById(R.id.stretchingSW);
        toolbarSW = findViewById(R.id.toolbarSW);
        backIB = findViewById(R.id.backIB);
        // Needs toolbarSW, which is bound two lines above; it may change window flags, so it runs
        // before the listeners are attached.
        checkToolbarSwitchState();
        pinSW = findViewById(R.id.pinSW);
        updateLogs.setOnClickListener(this);
        // An empty log string is shown as "No video available"; getLogs is called twice, once to
        // test and once to display.
        downloadLogsET.setText(getLogs().equals("") ? "No video available" : getLogs());
        checkFullScreen();
        isPin();
        isStretching();
        backIB.setOnClickListener(this);
        setOnCheckedPinChangeListener();
        setOnCheckedChangeListener();
        setOnToolbarHideListener();

    }

    /**
     * Checked means the toolbar is shown, so full screen is cleared. Unchecked stores "off" and
     * adds both FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON. Checking again clears only
     * FLAG_FULLSCREEN, so keep-screen-on stays set for the window.
     */
    private void setOnToolbarHideListener() {
        toolbarSW.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View toggleableView, boolean isChecked) {
                if (isChecked) {
                    store.setValue("checkFullScreen","on" );
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    store.setValue("checkFullScreen","off");
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Only records the choice in the store under "isStretching"; nothing on this screen reads it
     * back except isStretching.
     */
    private void setOnCheckedChangeListener() {
        stretchingSW.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View toggleableView, boolean isChecked) {
                if (isChecked) {
                    store.setValue("isStretching", "on");
                } else {
                    store.setValue("isStretching", "off");
                }
            }
        });
    }

    /**
     * Turning the switch on does not write "isPin" here; it opens PinActivity. If the store still
     * lacks "on" when this screen resumes, isPin unchecks the switch again. Turning it off stores
     * "off" directly.
     */
    private void setOnCheckedPinChangeListener() {
        pinSW.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View toggleableView, boolean isChecked) {
                if (isChecked) {
                    startActivity(new Intent(getApplicationContext(), PinActivity.class));
                } else {
                    store.setValue("isPin","off" );
                }
            }
        });
    }

    /**
     * A missing key and any value other than exactly "on" both mean unchecked. setChecked is
     * called only when the switch differs from the stored state.
     */
    private void isPin() {
        if (store.getValue("isPin") != null) {
            if (store.getValue("isPin").equals("on")) {
                if (!pinSW.isChecked())
                    pinSW.setChecked(true);
            } else {
                if (pinSW.isChecked())
                    pinSW.setChecked(false);
            }
        } else {
            if (pinSW.isChecked())
                pinSW.setChecked(false);
        }
    }

    /**
     * Same rules as isPin, applied to the "isStretching" key.
     */
    private void isStretching() {
        if (store.getValue("isStretching") != null) {
            if (store.getValue("isStretching").equals("on")) {
                if (!stretchingSW.isChecked())
                    stretchingSW.setChecked(true);
            } else {
                if (stretchingSW.isChecked())
                    stretchingSW.setChecked(false);
            }
        } else {
            if (stretchingSW.isChecked())
                stretchingSW.setChecked(false);
        }
    }

    /**
     * Unlike the other two keys, this one is compared case-insensitively. A value that is neither
     * "on" nor "off" leaves the switch as it is. "off" also reapplies the full-screen flags so the
     * window matches the stored choice.
     */
    public void checkToolbarSwitchState() {
        if (store.getValue("checkFullScreen")!=null) {
            if (store.getValue("checkFullScreen").equalsIgnoreCase("off")){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                toolbarSW.setChecked(false);
            }
            else if (store.getValue("checkFullScreen").equalsIgnoreCase("on")){
                toolbarSW.setChecked(true);
            }
        }
        else {
            toolbarSW.setChecked(false);
        }
    }

    /**
     * The base class handles the click first; then only the update-logs and back buttons are
     * handled here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.updateLogs:
                if (isNetworkAvailable()) {
                    updateProgress.setVisibility(View.VISIBLE);
                    // The progress bar stays visible until the authenticate failure callback, a
                    // JSON error, setLog or HandlePostExecute hides it.
                    sendActivationDevice();
                } else {
                    myToast("You are not connected to any network.");
                }
                break;
            case R.id.backIB:
                startActivity(new Intent(SystemActivity.this, AboutActivity.class));
                finish();
                break;
        }
    }

    /**
     * Called through the base class with new log text. A null argument still hides the progress
     * bar but leaves the displayed text unchanged.
     */
    @Override
    public void setLog(String logs) {
        updateProgress.setVisibility(View.GONE);
        if (logs!=null)
        downloadLogsET.setText(logs.equals("") ? "No video available" : logs);

    }

    /**
     * Sends the authenticate request with no parameters. Of the callbacks, only the
     * two-argument-plus failure overload and the success handler do anything.
     */
    private void sendActivationDevice() {
        syncManager.sendToServer("api/device/authenticate/key/" + store.getString("authenticate_key"), null, new SyncEventListner() {
            @Override
            public void onSyncFailure(int statusCode, Header[] headers, String errorMessage, Throwable error) {
                updateProgress.setVisibility(View.GONE);

            }

            @Override
            public void onSyncForbidden(int statusCode, String errorResponse) {

            }

            @Override
            public void onSyncProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onSyncProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onSyncSuccess(String controller, final String action, boolean status, final JSONObject jsonObject) {
                // Acts only when the reply's action is "authenticate" and its status is true; any
                // other reply is ignored.
                if (action.equalsIgnoreCase("authenticate")) {
                    if (status) {
                        try {
                            // Parsed device details go to the shared appData. The log box is
                            // cleared before the download task is started with this activity.
                            DeviceDetail deviceDetail = getJsonData(jsonObject);
                            appData.device = deviceDetail;
                            downloadLogsET.setText("");
                            new DownLoadTask(SystemActivity.this).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure stops the flow here, so the progress bar is hidden
                            // since no download will follow.
                            updateProgress.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onSyncFinish() {

            }

            @Override
            public void onSyncFailure(int statusCode) {

            }

            @Override
            public void onSyncStart() {

            }
        });
    }

    /**
     * Back never returns to the previous screen; it always goes to AboutActivity and closes this
     * one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SystemActivity.this, AboutActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kiosk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button behaves like back; other items fall through to the base class.
        if(id == android.R.id.home){
            startActivity(new Intent(SystemActivity.this, AboutActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the progress bar and log box, then uploads the current logs as the
     * "DeviceInfo[log]" field to the authenticate endpoint. Every callback is empty, so the
     * upload's result is ignored.
     */
    @Override
    public void HandlePostExecute() {
        updateProgress.setVisibility(View.GONE);
        downloadLogsET.setText(getLogs().equals("") ? "No video available" : getLogs());
        final RequestParams params = new RequestParams();
        params.put("DeviceInfo[log]", "" + getLogs());
        syncManager.sendToServer("api/device/authenticate/key/" + store.getString("authenticate_key"), params, new SyncEventListner() {
            @Override
            public void onSyncFailure(int statusCode, Header[] headers, String errorMessage, Throwable error) {

            }

            @Override
            public void onSyncForbidden(int statusCode, String errorResponse) {

            }

            @Override
            public void onSyncProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onSyncProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onSyncSuccess(String controller, String action, boolean status, JSONObject jsonObject) {

            }

            @Override
            public void onSyncFinish() {

            }

            @Override
            public void onSyncFailure(int statusCode) {

            }

            @Override
            public void onSyncStart() {

            }
        });
    }
}
