/*
 * Activation-key entry screen. Submit trims the typed key, shows a toast when the key is blank and
 * otherwise passes it to the inherited sendActivationCode, while back returns to the splash screen
 * flagged as coming from authentication.
 */
package com.dranorel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dranorel.R;

public class AuthenticateNewActivity extends BaseActivity {
    private EditText keyET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate_new);
        keyET = findViewById(R.id.keyET);
        findViewById(R.id.submitBT).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitBT) {
            String key = keyET.getText().toString().trim();
            // Because the key is trimmed first, input of only spaces counts as blank.
            if (key.equals("")) {
                myToast("Please enter activation key");
            } else {
                sendActivationCode(key, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("fromAuthenticate", true);
        startActivity(intent);
        finish();
    }
}
