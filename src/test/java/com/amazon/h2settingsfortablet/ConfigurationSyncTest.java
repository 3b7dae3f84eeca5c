/*
 * Checks the configuration sync schedule under Robolectric: a boot broadcast, the alarm it sets,
 * the job that alarm's broadcast starts, and the retry alarms after a failed fetch. The shadow at
 * the end runs JobIntentService work synchronously, so Device.settle is enough to see the job's
 * effects. Each test clears RemoteConfigurationManager's cached instances first and removes the
 * server property last, so neither a fetched configuration nor a redirected server leaks into
 * another test. Alarms are read from ShadowAlarmManager, and sync outcomes from the default shared
 * preferences.
 */
package com.amazon.h2settingsfortablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;

import com.amazon.h2settingsfortablet.services.ConfigurationSyncService;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The periodic configuration sync: boot sets the alarm, the alarm's broadcast runs the sync job,
 * a failed sync sets retry alarms; against the remote configuration stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConfigurationSyncTest.ShadowJobIntentService.class)
public class ConfigurationSyncTest {
    /**
     * Action of a retry alarm's saved intent. retryAlarm matches on it to tell retries apart from
     * the periodic alarm.
     */
    private static final String RETRY = "com.amazon.h2settingsfortablet.arcus.action.ACTION_RETRY_SYNC";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test instance is built. JUnit builds one instance per test, so each test sees
     * its own application's alarm manager.
     */
    private final ShadowAlarmManager mAlarms =
            shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    private final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mApp);

    @Before
    public void setUp() throws Exception {
        // Each test starts from the default configuration, as after a fresh install.
        final Field instances = RemoteConfigurationManager.class.getDeclaredField("INSTANCES");
        // INSTANCES is private, so reflection opens it. Clearing the static map drops any
        // configuration that an earlier test fetched.
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Removes the server override set by the failure test, since a JVM system property would
        // otherwise persist into later tests.
        System.clearProperty(RemoteConfigurationManager.SERVER_PROPERTY);
    }

    @Test
    public void bootSetsTheAlarmWhoseSyncRecordsSuccessAndReschedulesAtTheServersIntervals() {
        // Boot is delivered as a broadcast so that the app's receiver sets the alarm. settle then
        // runs the work that was posted.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();
        final ScheduledAlarm periodic = mAlarms.peekNextScheduledAlarm();
        // The default configuration's first interval and repeat interval.
        assertEquals(SystemClock.elapsedRealtime() + 900000L, periodic.triggerAtTime);
        assertEquals(86400000L, periodic.interval);

        // Firing sends the alarm's pending broadcast, and the sync job then runs through the
        // shadow's enqueueWork.
        mAlarms.fireAlarm(periodic);
        Device.settle();
        final long success = mPreferences.getLong(ConfigurationSyncService.PREF_LAST_SUCCESSFUL_SYNC, 0L);
        // A stored nonzero timestamp marks success; 0 is the default when the key is absent.
        assertNotEquals(0L, success);
        // The server's configuration (stubs/remote-configuration.json) sets the new schedule.
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        assertEquals(SystemClock.elapsedRealtime() + 1800000L, mAlarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(43200000L, mAlarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void failedSyncRetriesWithGrowingDelayUpToTheAttemptLimit() {
        // Points the manager at a path with no configuration, so every fetch fails.
        System.setProperty(RemoteConfigurationManager.SERVER_PROPERTY, "/no-such-server.json");
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();
        mAlarms.fireAlarm(mAlarms.peekNextScheduledAlarm());
        Device.settle();
        // The default configuration allows 3 retries, 300000 ms doubled for each attempt.
        for (int attempt = 1; attempt <= 3; attempt++) {
            final ScheduledAlarm retry = retryAlarm();
            // The attempt number travels in the retry intent's extra and counts from 1. The
            // default of -1 would mean the extra is missing.
            assertEquals(attempt, shadowOf(retry.operation).getSavedIntent()
                    .getIntExtra(ConfigurationSyncService.EXTRA_RETRY_ATTEMPT, -1));
            // Attempt n is due 300000 << n ms later: 600000 ms for attempt 1, 1200000 ms for
            // attempt 2 and 2400000 ms for attempt 3.
            assertEquals(SystemClock.elapsedRealtime() + (300000L << attempt), retry.triggerAtTime);
            // The retry interval has passed since the failed attempt.
            mPreferences.edit().remove(ConfigurationSyncService.PREF_LAST_SYNC_ATTEMPT).commit();
            // Each fired retry runs another failing sync, and that sync schedules the next attempt
            // until the limit is reached.
            mAlarms.fireAlarm(retry);
            Device.settle();
        }
        // After the third failed retry no further retry alarm is set, and no success was ever
        // recorded.
        assertNull(retryAlarm());
        assertEquals(0L, mPreferences.getLong(ConfigurationSyncService.PREF_LAST_SUCCESSFUL_SYNC, 0L));
    }

    /**
     * Returns the first scheduled alarm whose saved intent has the retry action, or null when none
     * is scheduled.
     */
    private ScheduledAlarm retryAlarm() {
        for (final ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            if (RETRY.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Runs the work enqueued for a JobIntentService at once: on Android 8 and later the support
     * class hands it to the job scheduler, which Robolectric only records.
     */
    @Implements(JobIntentService.class)
    public static class ShadowJobIntentService {
        @Implementation
        protected static void enqueueWork(final Context context, final Class<?> cls, final int jobId,
                final Intent work) throws ReflectiveOperationException {
            // Creates the service through Robolectric's controller, then calls onHandleWork on the
            // calling thread, so the work is done before enqueueWork returns and jobId is not
            // used. asSubclass throws ClassCastException for a class that is not a
            // JobIntentService.
            final JobIntentService service = Robolectric.buildService(cls.asSubclass(JobIntentService.class))
                    .create().get();
            // The lookup is made on JobIntentService, where onHandleWork is declared, and invoke
            // still dispatches to the subclass's override.
            final Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, work);
        }
    }
}
