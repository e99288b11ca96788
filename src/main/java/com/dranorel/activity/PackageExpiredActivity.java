/*
 * Checks for a network once a second until one is available. Then it resends the stored
 * authenticate key or, when none is stored, goes to the authentication screen. Back ends the whole
 * process.
 */
package com.dranorel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

public class PackageExpiredActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        checkNetWorkAvaibility();
    }

    /**
     * Each check posts one delayed Runnable that posts the next check while offline, so tries stay
     * 1000 ms apart on the main thread.
     */
    public void checkNetWorkAvaibility() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (syncManager.isNetworkAvailable()) {
                    // With no stored key, authentication starts over instead of resending.
                    if (store.getString("authenticate_key") != null) {
                        sendActivationCode(store.getString("authenticate_key"), false);
                    } else {
                        launchAuthenticate();
                    }
                } else {
                    checkNetWorkAvaibility();
                }
            }
        }, 1000);

    }
    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        System.exit(0);
        super.onBackPressed();
    }
}
