/*
 * Schedules configuration syncs through AlarmManager, both as one repeating alarm and as single
 * retry alarms, and every alarm broadcasts to ConfigurationSyncReceiver. The intervals are read
 * from the remote configuration under the KEY_ names and fall back to the DEFAULT_ values. Whether
 * the repeating alarm exists is known only from its PendingIntent: initPeriodicConfigSyncing skips
 * when one exists, and cancelPeriodicConfigSyncing removes both the alarm and the PendingIntent so
 * that a later init can schedule it again. Every scheduling method is static synchronized on the
 * class, so scheduling and cancelling within the process never interleave.
 */
package com.amazon.h2settingsfortablet.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.receivers.ConfigurationSyncReceiver;
import com.amazon.h2settingsfortablet.services.ConfigurationSyncService;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Static utility class used to manage the periodic synchronization of configurations.
 */
public final class PeriodicConfigSyncUtils {
    private static final String TAG = LogUtils.getTag(PeriodicConfigSyncUtils.class);

    /** The name of the ConfigurationSyncReceiver class. */
    private static final String CONFIGURATION_SYNC_RECIEVER_NAME = ConfigurationSyncReceiver.class.getCanonicalName();

    /** The name of the server configuration value for the initial sync interval. */
    public static final String KEY_FIRST_SYNC_INTERVAL_MILLIS = "configSyncFirstIntervalMillis";
    /** The name of the server configuration value for the periodic sync repeat interval. */
    public static final String KEY_SYNC_REPEAT_INTERVAL_MILLIS = "configSyncRepeatIntervalMillis";
    /** The name of the server configuration value for the base interval for a sync retry. */
    public static final String KEY_SYNC_RETRY_INTERVAL_MILLIS = "configSyncRetryIntervalMillis";
    /** The name of the server configuration value for the maximum number of sync retry attempts. */
    public static final String KEY_SYNC_RETRY_ATTEMPT_LIMIT = "configSyncRetryAttemptLimit";
    /** The name of the server configuration value for the maximum sync duration. */
    public static final String KEY_SYNC_MAX_DURATION_MILLIS = "syncMaxDurationMillis";

    /** The default maximum duration value of an attempt to sync the arcus configurations. */
    public static final long DEFAULT_SYNC_MAX_DURATION_MILLIS =
            TimeUnit.MILLISECONDS.convert(60L, TimeUnit.SECONDS);

    /** The default initial sync interval, 15 minutes. */
    public static final long DEFAULT_FIRST_SYNC_INTERVAL_MILLIS = 900000L;
    /** The default periodic sync repeat interval, 1 day. */
    public static final long DEFAULT_SYNC_REPEAT_INTERVAL_MILLIS = 86400000L;

    /** The default base interval for a sync retry, 5 minutes. */
    public static final long DEFAULT_SYNC_RETRY_INTERVAL_MILLIS = TimeUnit.MILLISECONDS.convert(5L, TimeUnit.MINUTES);
    /** The default maximum number of sync retry attempts, 3. */
    public static final int DEFAULT_SYNC_RETRY_ATTEMPT_LIMIT = 3;

    /** Private constructor. */
    private PeriodicConfigSyncUtils() {}

    /**
     * Initializes periodic synchronization of configurations if not already set.
     *
     * @param context a context object
     */
    public static synchronized void initPeriodicConfigSyncing(final Context context) {
        // An existing matching PendingIntent counts as scheduled, so repeat calls leave the
        // current alarm and its first trigger time unchanged.
        if(isPeriodicConfigSyncingScheduled(context)) {
            Log.v(TAG, "Periodic syncing of configurations has already been set. Skipping initialization.");
            return;
        }
        Log.v(TAG, "Initializing periodic syncing of configurations.");

        // Both intervals are read at this moment. New remote values take effect only when
        // updatePeriodicConfigSyncingSchedule cancels and recreates the alarm.
        final long syncInterval = getSyncRepeatInterval();
        // The first trigger is an absolute elapsed-realtime instant. For example, with the default
        // 900000 ms delay and a clock reading of 1000000 ms, the first sync is due near 1900000
        // ms.
        final long startAfterFirstTime = SystemClock.elapsedRealtime() + getSyncFirstInterval();
        schedulePeriodicConfigSyncing(context, startAfterFirstTime, syncInterval);
    }

    /**
     * Sets a repeating non-waking alarm to periodically sync configurations.
     *
     * @param context a context object
     * @param rtcWakeupTime the approximate time to perform the first scheduled sync, in elapsed
     *                      realtime milliseconds
     * @param syncInterval the approximate time in milliseconds between the following repeating syncs
     */
    // Not sure why synchronized
    private static synchronized void schedulePeriodicConfigSyncing(final Context context,
                                                                  final long rtcWakeupTime,
                                                                  final long syncInterval) {
        // The action, the component and request code 0 must match those in
        // isPeriodicConfigSyncingScheduled and cancelPeriodicConfigSyncing exactly, because a
        // PendingIntent is looked up by them and extras are not compared.
        final Intent syncIntent = new Intent("com.amazon.h2settingsfortablet.arcus.action.ACTION_PERIODIC_SYNC");
        syncIntent.setComponent(new ComponentName(context.getPackageName(), CONFIGURATION_SYNC_RECIEVER_NAME));

        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent instead of creating a
        // second one.
        final PendingIntent pendingSyncIntent = PendingIntent.getBroadcast(context, 0,
                syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so a sync that falls due during sleep is
        // delivered at the next wake-up. The inexact repeat lets the system shift deliveries to
        // batch them with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, rtcWakeupTime,
                syncInterval, pendingSyncIntent);
    }

    /**
     * Removes the repeating non-waking alarm for periodic synchronization of configurations.
     *
     * @param context a context object
     */
    // Not sure why synchronized
    private static synchronized void cancelPeriodicConfigSyncing(final Context context) {
        // Without an existing PendingIntent there is no alarm for AlarmManager to cancel.
        if(!isPeriodicConfigSyncingScheduled(context)) {
            Log.v(TAG, "Periodic syncing is not scheduled. Skipping cancellation.");
            return;
        }
        Log.i(TAG, "Cancelling periodic configuration syncing.");

        final Intent syncIntent = new Intent("com.amazon.h2settingsfortablet.arcus.action.ACTION_PERIODIC_SYNC");
        syncIntent.setComponent(new ComponentName(context.getPackageName(), CONFIGURATION_SYNC_RECIEVER_NAME));
        // FLAG_NO_CREATE fetches the PendingIntent found by the check above and never creates one.
        // Both the check and this lookup run under the class lock.
        final PendingIntent pendingSyncIntent = PendingIntent.getBroadcast(context, 0,
                syncIntent, PendingIntent.FLAG_NO_CREATE);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingSyncIntent);
        // Cancelling the PendingIntent itself is what makes isPeriodicConfigSyncingScheduled
        // return false afterwards. Stopping only the alarm would leave the sync still looking
        // scheduled, and initPeriodicConfigSyncing would then skip it.
        pendingSyncIntent.cancel();
    }

    /**
     * Cancels and re-schedules a repeating non-waking alarm to periodically sync configurations.
     *
     * @param context a context object
     */
    public static synchronized void updatePeriodicConfigSyncingSchedule(final Context context) {
        Log.v(TAG, "Start - update of periodic configuration syncing.");
        // The cancel must come first, because otherwise initPeriodicConfigSyncing would find the
        // old PendingIntent and return without applying the new intervals.
        cancelPeriodicConfigSyncing(context);
        initPeriodicConfigSyncing(context);
        Log.v(TAG, "End   - update of periodic configuration syncing.");
        Log.i(TAG, "Updated periodic configuration syncing.");
    }

    /**
     * Schedules the next configurations sync retry with an incremental time duration.
     *
     * @param context a context object
     * @param retryAttempt the current sync retry attempt emitted as an intent's extra flag
     */
    public static synchronized void scheduleSyncRetry(final Context context,
            final int retryAttempt) {
        Log.d(TAG, "Scheduling configuration sync retry.");
        // Its action differs from the periodic sync action, so the retry PendingIntent is a
        // separate one, and scheduling a retry neither replaces nor cancels the repeating alarm.
        final Intent retrySyncIntent = new Intent("com.amazon.h2settingsfortablet.arcus.action.ACTION_RETRY_SYNC");
        retrySyncIntent.setComponent(new ComponentName(context.getPackageName(),
                CONFIGURATION_SYNC_RECIEVER_NAME));
        // The attempt number travels as an extra. Through FLAG_UPDATE_CURRENT below, a retry that
        // is already pending has its extra overwritten with this value.
        retrySyncIntent.putExtra(ConfigurationSyncService.EXTRA_RETRY_ATTEMPT, retryAttempt);

        final PendingIntent pendingSyncIntent = PendingIntent.getBroadcast(context, 0,
                retrySyncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm on the same PendingIntent replaces any earlier retry alarm, so at most
        // one retry is ever pending. The trigger time is an absolute elapsed-realtime instant.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, getSyncRetryTime(retryAttempt),
                pendingSyncIntent);
    }

    /**
     * Schedules the next configurations sync retry with an incremental time duration. However, if
     * the incremental time duration is less than the minimum time duration, the next configurations
     * sync operation will be scheduled with the minimum time duration.
     *
     * @param context a context object
     * @param retryAttempt the current sync retry attempt emitted as an intent's extra flag
     * @param minimumTimeDuration the minimum time duration before the next sync operation should be
     *        scheduled
     */
    public static synchronized void scheduleSyncRetry(final Context context,
            final int retryAttempt, final long minimumTimeDuration) {
        Log.d(TAG, "Scheduling configuration sync retry.");
        final Intent retrySyncIntent = new Intent("com.amazon.h2settingsfortablet.arcus.action.ACTION_RETRY_SYNC");
        retrySyncIntent.setComponent(new ComponentName(context.getPackageName(),
                CONFIGURATION_SYNC_RECIEVER_NAME));
        retrySyncIntent.putExtra(ConfigurationSyncService.EXTRA_RETRY_ATTEMPT, retryAttempt);

        final PendingIntent pendingSyncIntent = PendingIntent.getBroadcast(context, 0,
                retrySyncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Differs from the two-argument overload only in the delay, which is never below
        // minimumTimeDuration.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, getSyncRetryTime(retryAttempt,
                minimumTimeDuration), pendingSyncIntent);
    }

    /**
     * Returns the time delay in milliseconds for the first periodic synchronization of configurations.
     */
    private static long getSyncFirstInterval() {
        // The configuration is reopened on every call, so each read sees the latest values the
        // manager holds.
        final RemoteConfigurationManager configurationManager =
                RemoteConfigurationManager.getInstance(RemoteConfigurationManagerUtils.APP_CONFIGURATION_ID);
        final JSONObject config = configurationManager.openConfiguration().getAsJsonObject();
        // optLong returns the default when the key is missing or its value cannot be read as a
        // number.
        final long initialSyncInterval = config.optLong(
                KEY_FIRST_SYNC_INTERVAL_MILLIS, DEFAULT_FIRST_SYNC_INTERVAL_MILLIS);
        return initialSyncInterval;
    }

    /**
     * Returns the time delay in milliseconds for subsequent periodic synchronization of configurations.
     */
    private static long getSyncRepeatInterval() {
        final RemoteConfigurationManager configurationManager =
                RemoteConfigurationManager.getInstance(RemoteConfigurationManagerUtils.APP_CONFIGURATION_ID);
        final JSONObject config = configurationManager.openConfiguration().getAsJsonObject();
        // The default 86400000 ms gives one repeat per day.
        final long subsequentSyncInterval = config.optLong(
                KEY_SYNC_REPEAT_INTERVAL_MILLIS, DEFAULT_SYNC_REPEAT_INTERVAL_MILLIS);
        return subsequentSyncInterval;
    }

    /**
     * Returns the elapsed realtime format for when the next configurations sync retry will execute.
     *
     * @param retryAttempt an int representing the current number of retries, with 0 being the first
     *        retry
     * @return the elapsed realtime value when the next retry should be executed
     */
    private static long getSyncRetryTime(final int retryAttempt) {
        // Negative attempts are rejected because Java masks a long shift count to its low six
        // bits, so a shift by -1 would act as a shift by 63.
        if (retryAttempt < 0) {
          throw new IllegalArgumentException("The number of attempt can not be negative");
        }

        final RemoteConfigurationManager configurationManager =
                RemoteConfigurationManager.getInstance(RemoteConfigurationManagerUtils.APP_CONFIGURATION_ID);
        final JSONObject config = configurationManager.openConfiguration().getAsJsonObject();
        final long baseRetryTime = config.optLong(KEY_SYNC_RETRY_INTERVAL_MILLIS,
                DEFAULT_SYNC_RETRY_INTERVAL_MILLIS);
        // The delay doubles with each attempt. With the default 300000 ms base, attempt 0 waits
        // 300000 ms, attempt 1 waits 600000 ms and attempt 2 waits 1200000 ms.
        final long retryInterval = baseRetryTime << retryAttempt;
        // Returns an instant on the elapsed-realtime clock, which matches the ELAPSED_REALTIME
        // alarm type used by both scheduleSyncRetry overloads.
        return SystemClock.elapsedRealtime() + retryInterval;
    }

    /**
     * Returns the elapsed realtime format for when the next configurations sync retry will execute
     *
     * @param retryAttempt an int representing the current number of retries, with 0 being the first
     *        retry
     * @param minimumTimeDuration the minimum time duration before the next sync operation should be
     *        scheduled
     *
     * @return the elapsed realtime value when the next retry should be executed
     */
    private static long getSyncRetryTime(final int retryAttempt, final long minimumTimeDuration) {
        if (retryAttempt < 0) {
          throw new IllegalArgumentException("The number of attempt can not be negative");
        }

        final RemoteConfigurationManager configurationManager =
                RemoteConfigurationManager.getInstance(RemoteConfigurationManagerUtils.APP_CONFIGURATION_ID);
        final JSONObject config = configurationManager.openConfiguration().getAsJsonObject();
        final long baseRetryTime = config.optLong(KEY_SYNC_RETRY_INTERVAL_MILLIS,
                DEFAULT_SYNC_RETRY_INTERVAL_MILLIS);
        // The minimum only raises short delays. For example, a base of 300000 ms, attempt 0 and a
        // minimum of 900000 ms give 900000 ms, while attempt 2 gives 1200000 ms, which is already
        // above the minimum.
        final long retryInterval = Math.max(baseRetryTime << retryAttempt, minimumTimeDuration);
        return SystemClock.elapsedRealtime() + retryInterval;
    }

    /**
     * FLAG_NO_CREATE acts as a pure lookup here. It returns null when no PendingIntent with this
     * action, component and request code exists, and it creates nothing.
     */
    private static synchronized boolean isPeriodicConfigSyncingScheduled(final Context context) {
        final Intent syncIntent = new Intent("com.amazon.h2settingsfortablet.arcus.action.ACTION_PERIODIC_SYNC");
        syncIntent.setComponent(new ComponentName(context.getPackageName(), CONFIGURATION_SYNC_RECIEVER_NAME));
        final PendingIntent syncPendingIntent = PendingIntent.getBroadcast(context, 0, syncIntent,
                PendingIntent.FLAG_NO_CREATE);
        return syncPendingIntent != null;
    }
}
