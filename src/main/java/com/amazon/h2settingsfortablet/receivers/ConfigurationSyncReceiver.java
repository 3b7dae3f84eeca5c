package com.amazon.h2settingsfortablet.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;

/**
 * Receives the periodic and retry alarms that PeriodicConfigSyncUtils sets for the remote
 * configuration sync. For now it only logs them.
 */
public class ConfigurationSyncReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtils.getTag(ConfigurationSyncReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Received " + intent.getAction());
    }
}
