/*
 * On any broadcast, opens AboutActivity as the only screen of a fresh task and shows a short
 * toast.
 */
package com.dranorel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dranorel.activity.AboutActivity;

/**
 * End of today's time-availability window: the player stops and About is shown.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent aboutIntent = new Intent(context, AboutActivity.class);
        // A receiver's context is not an activity, so NEW_TASK is needed to start one; CLEAR_TASK
        // drops the screens already in the task.
        aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(aboutIntent);
        Toast.makeText(context, "No service Available", Toast.LENGTH_SHORT).show();
    }
}
