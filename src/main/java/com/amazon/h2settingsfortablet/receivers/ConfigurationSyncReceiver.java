/*
 * Handles three broadcasts. At boot it creates the remote configuration manager and, if that
 * succeeds, sets the periodic sync alarm. On the periodic or retry alarm it queues a sync job on
 * ConfigurationSyncService that carries the retry attempt number. The receiver keeps no state of
 * its own: the attempt count travels in the alarm intent and is copied onto the job intent.
 */
package com.amazon.h2settingsfortablet.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.services.ConfigurationSyncService;
import com.amazon.h2settingsfortablet.utils.PeriodicConfigSyncUtils;
import com.amazon.h2settingsfortablet.utils.RemoteConfigurationManagerUtils;

/**
 * Receives the periodic and retry alarms that PeriodicConfigSyncUtils sets for the remote
 * configuration sync and hands each to ConfigurationSyncService; at boot sets the periodic alarm.
 */
public class ConfigurationSyncReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtils.getTag(ConfigurationSyncReceiver.class);

    /** The action of the periodic alarm. */
    private static final String ACTION_PERIODIC_SYNC = "com.amazon.h2settingsfortablet.arcus.action.ACTION_PERIODIC_SYNC";
    /** The action of the retry alarm. */
    private static final String ACTION_RETRY_SYNC = "com.amazon.h2settingsfortablet.arcus.action.ACTION_RETRY_SYNC";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The action is logged before it is checked, so broadcasts that are ignored are logged
        // too.
        Log.i(TAG, "Received " + intent.getAction());
        // Boot is checked first. Any action other than boot and the two alarm actions is only
        // logged.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Alarms do not outlive a reboot. The intervals are read from the configuration
            // manager, so it is created first.
            if (RemoteConfigurationManagerUtils.createOrGetRemoteConfigManager(context) != null) {
                // Skipped when the manager cannot be created, in which case this broadcast sets no
                // alarm.
                PeriodicConfigSyncUtils.initPeriodicConfigSyncing(context);
            }
        } else if (ACTION_PERIODIC_SYNC.equals(intent.getAction())
                || ACTION_RETRY_SYNC.equals(intent.getAction())) {
            // The periodic alarm carries no attempt, so it counts as attempt 0.
            ConfigurationSyncService.enqueueWork(context,
                    new Intent(ConfigurationSyncService.ACTION_SYNC_CONFIG).putExtra(
                            ConfigurationSyncService.EXTRA_RETRY_ATTEMPT,
                            intent.getIntExtra(ConfigurationSyncService.EXTRA_RETRY_ATTEMPT, 0)));
        }
    }
}
