/*
 * Shows a toast, sends one broadcast with the start-polling action and closes at once without
 * setting a layout.
 */
package com.dranorel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Invisible activity that broadcasts the start-polling action and finishes.
 */
public class InvisibleActivity extends Activity {
    private static final String TAG = "InvisibleActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Contacting server...", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.setAction("eu.codebits.plasmas.action.StartPolling");
        // Lets the broadcast reach receivers in apps that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
        finish();
    }
}
