/*
 * Starts LaunchService with the INIT indication extra on any broadcast this receiver gets, without
 * checking the intent's action.
 */
package com.mellarel.patternlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Start the background service when the device restarted
 * .
 */
public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
    public BootCompletedBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent serviceIntent = new Intent(context, LaunchService.class);
        serviceIntent.putExtra("indication", LaunchService.Indication.INIT);
        context.startService(serviceIntent);
    }
}
