/*
 * Runs a remote configuration sync as queued background work, throttled by timestamps kept in the
 * default shared preferences. onHandleWork builds a RemoteConfigurationManager, reads the sync
 * timing and retry limits from the stored configuration, tags the request with device and user
 * attributes, and skips the sync when the last attempt or last success is too recent. Otherwise it
 * starts the sync and blocks the worker thread on a latch until the callback reports a result or
 * the time limit passes. The callback records attempt and success times and, on failure or
 * throttling, asks scheduleSyncRetry to queue another attempt.
 */
package com.amazon.h2settingsfortablet.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.Utils;
import com.amazon.h2settingsfortablet.utils.PeriodicConfigSyncUtils;
import com.amazon.h2settingsfortablet.utils.RemoteConfigurationManagerUtils;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/** A service that fetches and synchronizes the configuration with the server */
public class ConfigurationSyncService extends JobIntentService {
    /** The logging tag */
    private static final String TAG = LogUtils.getTag(ConfigurationSyncService.class);

    /** Action that requests a configuration sync */
    public static final String ACTION_SYNC_CONFIG = "com.amazon.h2settingsfortablet.arcus.action.SYNC_CONFIG";

    /**
     * Attribute names attached to each sync request; the values come from Build fields, the app
     * version and the user.
     */
    private static final String ATTRIBUTE_BUILD_TYPE = "BuildType";
    private static final String ATTRIBUTE_DEVICE_MODEL = "DeviceModel";
    private static final String ATTRIBUTE_DEVICE_NAME = "DeviceName";
    private static final String ATTRIBUTE_DEVICE_VERSION = "BuildVersion";
    private static final String ATTRIBUTE_DSN = "DSN";
    private static final String ATTRIBUTE_APP_VERSION = "AppVersion";
    private static final String ATTRIBUTE_MARKETPLACE = "Marketplace";

    /**
     * Marketplace value sent when the current user has none.
     */
    private static final String DEFAULT_MARKETPLACE = "ATVPDKIKX0DER";

    /**
     * Preference key holding the wall-clock time of the last sync that ended modified or
     * unmodified; it is read against the repeat interval.
     */
    public static final String PREF_LAST_SUCCESSFUL_SYNC = "com.amazon.h2settingsfortablet.arcus.pref.LAST_SUCCESSFUL_SYNC";
    /**
     * Preference key holding the time of the last sync that reached any callback, success or not;
     * it is read against the retry interval.
     */
    public static final String PREF_LAST_SYNC_ATTEMPT = "com.amazon.h2settingsfortablet.arcus.pref.LAST_SYNC_ATTEMPT";

    /** The retry attempt number */
    public static final String EXTRA_RETRY_ATTEMPT = "com.amazon.h2settingsfortablet.arcus.extra.SYNC_RETRY_ATTEMPT";

    /**
     * JobIntentService needs the same job ID for every enqueue of this class, so all callers go
     * through this constant.
     */
    static final int JOB_ID = R.id.ConfigurationSyncServiceId;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ConfigurationSyncService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final RemoteConfigurationManager configurationManager;
        try {
            // Setup failures here happen before any configuration can be read, so the retry limit
            // falls back to the default.
            configurationManager =
                    RemoteConfigurationManagerUtils.createConfigurationManager(
                            getApplicationContext(),
                            RemoteConfigurationManagerUtils.APP_CONFIGURATION_ID,
                            RemoteConfigurationManagerUtils.DEFAULT_CONFIGURATION_FILE_NAME);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Sync failed. Unable to initialize configuration manager", e);
            // A missing extra counts as attempt 0, the first try.
            final int attemptNumber = intent.getIntExtra(
                    EXTRA_RETRY_ATTEMPT, 0 /* defaultValue */);
            /*
             * Assume the default max attempt limit to be 3, since we don't have the configuration
             * yet.
             */
            scheduleSyncRetry(getApplicationContext(), attemptNumber, PeriodicConfigSyncUtils.DEFAULT_SYNC_RETRY_ATTEMPT_LIMIT, 0L);
            // No timestamps are written on this path, so the skip checks do not hold back the
            // retry.
            return;
        }

        // Read the sync config properties
        final JSONObject configuration = configurationManager.openConfiguration().getAsJsonObject();

        // Each value falls back to its default when the key is absent from the configuration.
        final long configSyncRetryIntervalMillis = configuration.optLong(
                PeriodicConfigSyncUtils.KEY_SYNC_RETRY_INTERVAL_MILLIS,
                PeriodicConfigSyncUtils.DEFAULT_SYNC_RETRY_INTERVAL_MILLIS);
        final long configSyncRepeatIntervalMillis = configuration.optLong(
                PeriodicConfigSyncUtils.KEY_SYNC_REPEAT_INTERVAL_MILLIS,
                PeriodicConfigSyncUtils.DEFAULT_SYNC_REPEAT_INTERVAL_MILLIS);
        // Caps how many retries scheduleSyncRetry will queue for one chain of failures.
        final int maxAttemptNumber = configuration.optInt(
                PeriodicConfigSyncUtils.KEY_SYNC_RETRY_ATTEMPT_LIMIT,
                PeriodicConfigSyncUtils.DEFAULT_SYNC_RETRY_ATTEMPT_LIMIT);
        // The longest time the worker thread waits on the latch below.
        final long configSyncTimeoutInMillis = configuration.optLong(
                PeriodicConfigSyncUtils.KEY_SYNC_MAX_DURATION_MILLIS,
                PeriodicConfigSyncUtils.DEFAULT_SYNC_MAX_DURATION_MILLIS);

        // Attributes are added before the skip check, but they only take effect if sync is called.
        configurationManager.openAttributes().addAttribute(ATTRIBUTE_BUILD_TYPE, Build.TYPE);
        configurationManager.openAttributes().addAttribute(ATTRIBUTE_DEVICE_MODEL, Build.MODEL);
        configurationManager.openAttributes().addAttribute(ATTRIBUTE_DEVICE_NAME, Build.DEVICE);
        configurationManager.openAttributes().addAttribute(ATTRIBUTE_DEVICE_VERSION, Build.VERSION.INCREMENTAL);
        configurationManager.openAttributes().addAttribute(ATTRIBUTE_DSN, Build.SERIAL);
        configurationManager.openAttributes().addAttribute(ATTRIBUTE_APP_VERSION, Utils.getApkVersionCode(getApplicationContext()));

        // When this returns null, the marketplace attribute falls back to DEFAULT_MARKETPLACE.
        String currentUserPFM = UserUtils.getUserPFM(getApplicationContext());

        configurationManager.openAttributes().addAttribute(ATTRIBUTE_MARKETPLACE,
                                        currentUserPFM != null ? currentUserPFM : DEFAULT_MARKETPLACE);

        // Either condition skips the sync, and queued retries are checked too. For example, a
        // 60000 ms retry interval with the last attempt 30000 ms ago gives 60000 > 30000, so
        // nothing is sent.
        if (isLastSyncAttemptRecent(configSyncRetryIntervalMillis)
                || isLastSuccessfulSyncCurrent(configSyncRepeatIntervalMillis)) {

            Log.i(TAG, "Skipping premature sync attempt.");
            return;
        }

        final int attemptNumber = intent.getIntExtra(EXTRA_RETRY_ATTEMPT, 0 /* defaultValue */);

        // Block until the sync callback completes or the maximum sync duration elapses.
        final CountDownLatch latch = new CountDownLatch(1);
        // The callback captures the attempt number and limit so it can schedule the next retry
        // itself.
        configurationManager.sync(new SyncServiceConfigurationCallback(
                getApplicationContext(), latch, attemptNumber, maxAttemptNumber));
        try {
            // await returns false on timeout. The callback may still run later and write its
            // timestamps after this method has returned.
            if (!latch.await(configSyncTimeoutInMillis, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Timed out while waiting for the sync to end.");
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Worker thread interrupted while waiting for the sync to end.", e);
        }
    }

    /**
     * Turns the current attempt into the next one and schedules it only while under the limit.
     * With max 3, attempt 0 schedules attempt 1, but attempt 3 would become 4 > 3 and only logs.
     */
    private static void scheduleSyncRetry(Context context, int attemptNumber,
                                          int maxAttemptNumber, long retryInMillis) {
        final int newAttemptNumber = attemptNumber + 1;
        if (newAttemptNumber <= maxAttemptNumber) {
            PeriodicConfigSyncUtils.scheduleSyncRetry(context, newAttemptNumber, retryInMillis);
        } else {
            Log.w(TAG, "Retry limit reached, no more retries scheduled." +
                    " Waiting for next regular sync.");
        }
    }

    /**
     * Reports whether the repeat interval has not yet passed since the last success. A missing
     * preference reads as 0, so the elapsed time equals the current epoch millis and the check is
     * false for any normal interval.
     */
    private boolean isLastSuccessfulSyncCurrent(final long repeatInterval) {
        long lastSyncTimestamp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getLong(PREF_LAST_SUCCESSFUL_SYNC, 0);
        // If it's less than repeatInterval, we consider last sync as current.
        final boolean result = repeatInterval > System.currentTimeMillis() - lastSyncTimestamp;
        Log.d(TAG, "Last successful sync is still current: " + result);
        return result;
    }

    /**
     * Same test as isLastSuccessfulSyncCurrent, but against the last attempt of any outcome and
     * the shorter retry window.
     */
    private boolean isLastSyncAttemptRecent(final long retryInterval) {
        long lastSyncTimestamp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getLong(PREF_LAST_SYNC_ATTEMPT, 0);
        // If it's less than retryInterval, we consider last sync as recent.
        final boolean result = retryInterval > System.currentTimeMillis() - lastSyncTimestamp;
        Log.d(TAG, "Last sync attempt is still recent: " + result);
        return result;
    }

    /**
     * Always stamps the attempt time, and stamps the success time only when isSuccessful is true,
     * using the same instant for both.
     */
    private static void registerLastSyncTime(final Context context, final boolean isSuccessful) {
        final long now = System.currentTimeMillis();
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREF_LAST_SYNC_ATTEMPT, now);
        if (isSuccessful) {
            editor.putLong(PREF_LAST_SUCCESSFUL_SYNC, now);
        }
        // commit writes synchronously, so the timestamps are stored before the latch is released
        // and the next onHandleWork can see them.
        editor.commit();
    }

    /**
     * Receives the sync result, updates the stored timestamps and retry state, and releases the
     * waiting worker through the latch in each of its four outcomes.
     */
    private static class SyncServiceConfigurationCallback implements ConfigurationSyncCallback {
        /** The logging tag */
        private static final String TAG = LogUtils.getTag(SyncServiceConfigurationCallback.class);

        /**
         * Counted down exactly once per outcome so onHandleWork stops waiting.
         */
        final CountDownLatch mLatch;

        private final Context mContext;
        /** The number of times we've tried to sync */
        private final int mAttemptNumber;
        /** The total number of attempts to sync */
        private final int mMaxAttempts;

        /**
         * Rejects a null context or latch up front, because every callback method uses both.
         */
        public SyncServiceConfigurationCallback(final Context context, final CountDownLatch latch,
                                                final int attemptNumber, final int maxAttempts) {
            if (context == null) {
                throw new NullPointerException("The Context may not be null.");
            }
            if (latch == null) {
                throw new NullPointerException("The CountDownLatch may not be null");
            }
            mContext = context;
            mLatch = latch;
            mAttemptNumber = attemptNumber;
            mMaxAttempts = maxAttempts;
        }

        @Override
        public void onConfigurationModified(final Configuration configuration) {
            Log.d(TAG, "Configuraton was modified");
            Log.d(TAG, "Configuraton received: " + configuration.getAsJsonString());
            registerLastSyncTime(mContext, true);
            // Only a changed configuration reschedules the periodic sync, since the interval
            // values may have changed.
            PeriodicConfigSyncUtils.updatePeriodicConfigSyncingSchedule(mContext);
            mLatch.countDown();
        }

        @Override
        public void onConfigurationUnmodified(final Configuration configuration) {
            Log.d(TAG, "Configuraton has not been modified on the server");
            Log.d(TAG, "Configuraton received: " + configuration.getAsJsonString());
            // An unchanged result still counts as a success and resets the repeat window.
            registerLastSyncTime(mContext, true);
            mLatch.countDown();
        }

        @Override
        public void onFailure(final Exception exception) {
            Log.e(TAG, "Failure to sync", exception);
            // Recording a failed attempt starts the retry window, which isLastSyncAttemptRecent
            // checks on the next run.
            registerLastSyncTime(mContext, false);
            // A delay of 0 is passed here, unlike onThrottle, which uses the server-given
            // interval.
            scheduleSyncRetry(mContext, mAttemptNumber, mMaxAttempts, 0L);
            mLatch.countDown();
        }

        @Override
        public void onThrottle(final long interval) {
            Log.w(TAG, "Sync request was throttled");
            registerLastSyncTime(mContext, false);
            // The server-supplied throttle interval becomes the retry delay, and it still counts
            // toward the attempt limit.
            scheduleSyncRetry(mContext, mAttemptNumber, mMaxAttempts, interval);
            mLatch.countDown();
        }
    }
}
