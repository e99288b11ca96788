/*
 * Shows a settings screen whose three switches mirror the string flags "checkFullScreen",
 * "isStretching" and "isPin" in the shared store, and whose log box shows the text from getLogs().
 * initUI first restores each switch from the store and only then attaches the change listeners, so
 * no listener is registered while the restore calls setChecked. Tapping updateLogs authenticates
 * the stored device key with the server, then runs DownLoadTask; HandlePostExecute refreshes the
 * box and posts the logs back to the same endpoint. Focus listeners give every control a visible
 * highlight for focus-based navigation.
 */
package com.dranorel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SettingsNewActivity extends BaseActivity {
    /**
     * Clickable control that starts the authenticate-then-download sequence; it also receives the
     * initial focus in setFocusListener.
     */
    private TextView updateLogs;
    private SwitchView stretchingSW;
    private SwitchView toolbarSW;
    private ImageView backIV;
    /**
     * Overlay made visible only while the back control holds focus.
     */
    private LinearLayout blanketLL;
    private SwitchView pinSW;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);
        initUI();
    }

    private void initUI() {
        // updateProgress and downloadLogsET are not declared in this class; they are base-class
        // fields that the overridden setLog and HandlePostExecute also use.
        updateProgress  = findViewById(R.id.updateProgress);
        downloadLogsET = findViewById(R.id.downloadLogsET);
        updateLogs = findViewById(R.id.updateLogs);
        stretchingSW = findViewById(R.id.stretchingSW);
        toolbarSW = findViewById(R.id.toolbarSW);
        backIV = findViewById(R.id.backTV);
        blanketLL = findViewById(R.id.blanketLL);
        // Needs only toolbarSW and the window, both already available, so it can run before pinSW
        // is looked up.
        checkToolbarSwitchState();
        pinSW = findViewById(R.id.pinSW);
        updateLogs.setOnClickListener(this);
        // An empty log string is replaced by the placeholder text; any other value is shown as is.
        downloadLogsET.setText((getLogs().equals("")) ? "No video available" : getLogs());
        checkFullScreen();
        isPin();
        isStretching();

        backIV.setOnClickListener(this);


        // The listeners are attached after isPin, isStretching and checkToolbarSwitchState have
        // set the switches, so restoring state does not write the store or open the PIN screen.
        setOnCheckedPinChangeListener();
        setOnCheckedChangeListener();
        setOnToolbarHideListener();
        // Besides the focus highlights, this moves the initial focus to updateLogs.
        setFocusListener();

    }

    /**
     * Switch on means the status bar is shown: "on" is stored and FLAG_FULLSCREEN cleared. Switch
     * off stores "off" and adds both FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON; turning it back on
     * clears only FLAG_FULLSCREEN.
     */
    private void setOnToolbarHideListener() {
        toolbarSW.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                if(isChecked){
                    store.setValue("checkFullScreen","on");
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                else{
                    store.setValue("checkFullScreen","off");
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Stores "on" or "off" under "isStretching"; isStretching reads the same key back on the next
     * start.
     */
    private void setOnCheckedChangeListener() {
        stretchingSW.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                if (isChecked){
                    store.setValue("isStretching", "on");
                }
                else{
                    store.setValue("isStretching", "off");
                }
            }
        });
    }

    /**
     * Turning the switch on does not write "isPin"; it opens PinNewActivity after DELAY
     * milliseconds. Turning it off stores "off" at once. This listener never writes "on", so isPin
     * shows the switch checked only once the store holds "on".
     */
    private void setOnCheckedPinChangeListener() {
        pinSW.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                if(isChecked) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Started from the application context rather than the activity.
                            startActivity(new Intent(getApplicationContext(), PinNewActivity.class));
                        }
                    }, DELAY);
                    }
                else{
                    store.setValue("isPin","off");
                }
            }


        });
    }


    /**
     * Any stored value other than "on", including a missing key, leaves the switch unchecked;
     * setChecked runs only when the current state differs from the stored one.
     */
    private void isPin() {
        if(store.getValue("isPin") != null) {
            if (store.getValue("isPin").equals("on")) {
                if(!pinSW.isChecked()){
                    pinSW.setChecked(true);
                }
            } else {
                if(pinSW.isChecked()) {
                    pinSW.setChecked(false);
                }
            }
        }
        else
        {
            if(pinSW.isChecked()) {
                pinSW.setChecked(false);
            }
        }
    }

    /**
     * Same restore rule as isPin, applied to the "isStretching" key and stretchingSW.
     */
    private void isStretching() {
        if(store.getValue("isStretching") != null) {
            if (store.getValue("isStretching").equals("on")) {
                if(!stretchingSW.isChecked()){
                    stretchingSW.setChecked(true);
                }
            } else {
                if(stretchingSW.isChecked()) {
                    stretchingSW.setChecked(false);
                }
            }
        }
        else
        {
            if(stretchingSW.isChecked()) {
                stretchingSW.setChecked(false);
            }
        }
    }

    //status bar is visible or hidden
    public void checkToolbarSwitchState(){
        // Unlike the other restore methods, this one matches case-insensitively and, for "off",
        // also applies the fullscreen and keep-screen-on flags itself. A value that is neither
        // "on" nor "off" leaves the switch as it is.
        if (store.getValue("checkFullScreen") != null) {
            if(store.getValue("checkFullScreen").equalsIgnoreCase("off")){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                toolbarSW.setChecked(false);
            }
            else if(store.getValue("checkFullScreen").equalsIgnoreCase("on")){
                toolbarSW.setChecked(true);
            }
        }
        else{
            toolbarSW.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the cases for this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backTV:
                finish();
                break;


            case R.id.updateLogs:
                // Both a network and a stored authenticate key are needed before any request is
                // made.
                if(isNetworkAvailable() && store.getString("authenticate_key")!=null) {
                    // The spinner stays visible until setLog, HandlePostExecute or one of the
                    // failure paths below hides it.
                    updateProgress.setVisibility(View.VISIBLE);
                    sendActivationDevice();
                }else{
                    myToast("You are not connected to any network.");
                }
                break;
        }
    }

    /**
     * Called with fresh log text: it always hides the spinner, ignores null, and shows the
     * placeholder for an empty string.
     */
    @Override
    public void setLog(String logs) {
        updateProgress.setVisibility(View.GONE);
        if(logs!=null) {
            downloadLogsET.setText((logs.equals("")) ? "No video available" : logs);
        }
    }

    /**
     * Calls the authenticate endpoint with the stored key in the path and no body parameters; the
     * download runs only after a successful reply.
     */
    private void sendActivationDevice() {
        syncManager.sendToServer("api/device/authenticate/key/" + store.getString("authenticate_key"), null, new SyncEventListner() {
            @Override
            public void onSyncProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onSyncProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onSyncStart() {

            }

            @Override
            public void onSyncFinish() {

            }

            @Override
            public void onSyncSuccess(String controller, String action, boolean status, JSONObject jsonObject) {
                // Only an "authenticate" action with status true goes on to the download; any
                // other reply just hides the spinner.
                if (action.equalsIgnoreCase("authenticate") && status) {
                    try {
                        // A JSONException from parsing hides the spinner and stops the sequence,
                        // so appData.device keeps its previous value.
                        DeviceDetail deviceDetail = getJsonData(jsonObject);
                        appData.device = deviceDetail;
                        // The box is cleared so that earlier logs are not shown while the download
                        // runs.
                        downloadLogsET.setText("");
                        // The spinner stays visible here; HandlePostExecute below hides it and
                        // refreshes the box.
                        new DownLoadTask(SettingsNewActivity.this ).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateProgress.setVisibility(View.GONE);
                    }
                } else {
                    updateProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSyncFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                // Only this failure overload hides the spinner; the status-only failure and
                // forbidden callbacks leave it as it is.
                updateProgress.setVisibility(View.GONE);

            }

            @Override
            public void onSyncFailure(int statusCode) {

            }

            @Override
            public void onSyncForbidden(int statusCode, String errorResponse) {

            }
        });
    }

    @Override
    public void HandlePostExecute() {
        updateProgress.setVisibility(View.GONE);
        downloadLogsET.setText((getLogs().equals("")) ? "No video available" : getLogs());
        RequestParams params = new RequestParams();
        // Sends the same text that was read for the box, before the placeholder is substituted, so
        // empty logs are sent as an empty string.
        params.put("DeviceInfo[log]", "" + getLogs());
        syncManager.sendToServer("api/device/authenticate/key/" + store.getString("authenticate_key"), params, new SyncEventListner() {
            @Override
            public void onSyncProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onSyncProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onSyncStart() {

            }

            @Override
            public void onSyncFinish() {

            }

            @Override
            public void onSyncSuccess(String controller, String action, boolean status, JSONObject jsonObject) {

            }

            @Override
            public void onSyncFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

            }

            @Override
            public void onSyncFailure(int statusCode) {

            }

            @Override
            public void onSyncForbidden(int statusCode, String errorResponse) {

            }
        });
    }



    private void setFocusListener() {
        // Gives updateLogs focus when the screen opens, before any listener below has been
        // registered.
        updateLogs.requestFocus();
        backIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if(isFocus) {
                    // While the back control is focused, the overlay appears and the icon switches
                    // to black on a yellow background.
                    blanketLL.setVisibility(View.VISIBLE);
                    v.setBackground(getResources().getDrawable(R.drawable.back_yellow_bg));
                    backIV.setImageResource(R.drawable.ic_arrow_back_black);
                } else {
                    blanketLL.setVisibility(View.GONE);
                    v.setBackground(null);
                    backIV.setImageResource(R.drawable.ic_arrow_back_white);
                }
            }
        });

        updateLogs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if(isFocus) {
                    // Focus enlarges the control to 130 percent; losing focus restores it to
                    // normal size.
                    updateLogs.setScaleX(1.3f);
                    updateLogs.setScaleY(1.3f);
                } else {
                    updateLogs.setScaleX(1f);
                    updateLogs.setScaleY(1f);
                }
            }
        });

        stretchingSW.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if(isFocus) {
                    // stretchingSW, pinSW and toolbarSW use the same gray background to mark
                    // focus.
                    v.setBackground(getResources().getDrawable(R.drawable.switch_gray_bg));
                } else {
                    v.setBackground(null);
                }
            }
        });

        pinSW.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if(isFocus) {
                    v.setBackground(getResources().getDrawable(R.drawable.switch_gray_bg));
                } else {
                    v.setBackground(null);
                }
            }
        });

        toolbarSW.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if(isFocus) {
                    v.setBackground(getResources().getDrawable(R.drawable.switch_gray_bg));
                } else {
                    v.setBackground(null);
                }
            }
        });

        downloadLogsET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if(isFocus) {
                    // The log box swaps between its yellow and plain rounded backgrounds and flips
                    // its text colour with focus.
                    v.setBackground(getResources().getDrawable(R.drawable.yellow_rounded_edit_text));
                    downloadLogsET.setTextColor(getResources().getColor(R.color.background));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.rounded_edit_text));
                    downloadLogsET.setTextColor(getResources().getColor(R.color.pure_White));
                }
            }
        });
    }
}
