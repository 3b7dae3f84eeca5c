/*
 * Shared test setup. setUp makes Robolectric answer binds for the household, kids' and sharing
 * intents with service binders built in this process. It also registers a keyguard service, starts
 * the benefits endpoint and clears the client libraries' connection singletons. Tests call setUp
 * before building clients and may rebind an intent with bind afterwards. They call settle after
 * each asynchronous step so that callbacks posted to the main looper run. sForeground holds the
 * controller of the last activity opened, for tests that drive its lifecycle.
 */
package com.amazon.h2settingsfortablet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import amazon.app.AmazonKeyguardManager;

import com.amazon.alta.h2clientservice.H2ClientService;
import com.amazon.benefits.BenefitsEndpoint;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyService;
import com.amazon.tahoe.service.FreeTimeService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's part for tests and the start class: the stand-in services bound as the client
 * libraries bind them, fresh client singletons, and waiting for work that ends on the main thread.
 */
public final class Device {
    /**
     * bind registers a binder for an intent built from both the action and the component. A bind
     * made with a different action or component would not reach it.
     */
    public static final String HOUSEHOLD_ACTION = "com.amazon.alta.h2shared.aidl.IH2ClientService";
    public static final ComponentName HOUSEHOLD = new ComponentName(
            "com.amazon.alta.h2clientservice", "com.amazon.alta.h2clientservice.H2ClientService");
    public static final String KIDS_ACTION = "com.amazon.tahoe.action.FreeTimeService";
    public static final ComponentName KIDS = new ComponentName(
            "com.amazon.tahoe", "com.amazon.tahoe.service.FreeTimeService");

    /** The activity opened last, which is destroyed once it has finished and another opens. */
    static ActivityController<? extends Activity> sForeground;

    private Device() {
    }

    /**
     * Binds fresh household, kids' and sharing stand-ins, registers the keyguard service, serves
     * the benefits endpoint where the app's setting points and forgets the clients' earlier connections.
     */
    public static void setUp() {
        final Application app = RuntimeEnvironment.getApplication();
        // Cleared so that no controller from an earlier test is reused.
        sForeground = null;
        // bindService then calls onServiceConnected synchronously instead of going through the
        // looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        bind(HOUSEHOLD_ACTION, HOUSEHOLD, new H2ClientService(app));
        bind(KIDS_ACTION, KIDS, new FreeTimeService(app));
        bind(ClientProxyService.ACTION, ClientProxyService.COMPONENT, new ClientProxyService(app));
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
                .setSystemService("amazon_keyguard_service", new AmazonKeyguardManager(app));
        // Served at the URL from the app's own string resource, so requests made through that
        // setting reach it.
        BenefitsEndpoint.start(app.getString(R.string.prime_endpoint_url_us));
        // Both ConnectionManager singletons are cleared, so clients open new connections to the
        // binders registered above instead of keeping ones from an earlier test.
        reset(com.amazon.alta.h2contracts.ConnectionManager.class);
        reset(com.amazon.tahoe.service.ConnectionManager.class);
    }

    /**
     * Answers binds for the action and component with the binder.
     */
    public static void bind(final String action, final ComponentName component, final IBinder binder) {
        // Tests call this again after setUp with the same action and component to have the client
        // connect to another binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(component), component, binder);
    }

    /**
     * Clears a singleton's static instance, which would outlive the test's application.
     */
    public static void reset(final Class<?> singleton) {
        try {
            // The class must keep its instance in a static field named mInstance. Any other class
            // makes reset throw IllegalStateException wrapping the reflection error.
            final java.lang.reflect.Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // The receiver is null because the field is static.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until it stays empty for a while (at most five seconds), as calls
     * answer from background threads.
     */
    public static void settle() {
        // Each round sleeps 10 ms, counts an idle looper or resets the count, then runs whatever
        // is queued. The loop ends after 10 idle rounds in a row or after 500 rounds. For example,
        // work seen in round 3 resets the count, and the loop ends no earlier than round 13.
        int quiet = 0;
        for (int round = 0; round < 500 && quiet < 10; round++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
