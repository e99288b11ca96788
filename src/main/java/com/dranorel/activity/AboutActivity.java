/*
 * Menu screen whose five buttons all go to onClick, because the activity registers itself as their
 * listener in onCreate. Play and the play list open their screens and close this one, and settings
 * opens on top of it. Unregister clears the stored activation and then returns to the splash
 * screen, while exit and back hand off to inherited helpers.
 */
package com.dranorel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranorel.R;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.playBT).setOnClickListener(this);
        findViewById(R.id.playListBT).setOnClickListener(this);
        findViewById(R.id.settingsBT).setOnClickListener(this);
        findViewById(R.id.unregisterBT).setOnClickListener(this);
        findViewById(R.id.exitBT).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playBT:
                launchMain();
                finish();
                break;
            case R.id.playListBT:
                Intent intent = new Intent(this, PlayListActivity.class);
                // Marks that the list was opened from here; finishing right after keeps About off
                // the back stack.
                intent.putExtra("fromAbout", true);
                startActivity(intent);
                finish();
                break;
            case R.id.settingsBT:
                // This screen is not finished, so pressing back in settings returns here.
                startActivity(new Intent(this, SettingsNewActivity.class));
                break;
            case R.id.unregisterBT:
                deleteDirectory();
                // Saving null removes these keys, so later reads of them find no activation.
                store.saveString("authenticate_key", null);
                store.saveString("path", null);
                store.setBoolean("downloaded", false);
                deleteAppData();
                Intent splashIntent = new Intent(this, SplashActivity.class);
                splashIntent.putExtra("fromAuthenticate", true);
                startActivity(splashIntent);
                finish();
                break;
            case R.id.exitBT:
                exitFromApp();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        backAction();
    }
}
