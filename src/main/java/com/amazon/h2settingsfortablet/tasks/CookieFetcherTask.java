/*
 * Fetches cookies for an Amazon-domain URL through TokenManagement and reports the outcome to an
 * ITaskListener at most once, with a main-thread timeout as a fallback. executeTask arms the
 * timeout, validates the URL host, then requests cookies with this object as the callback.
 * onSuccess and onError move to the main thread, where they cancel the timeout and call
 * onCompleted or onFailure unless the timeout already fired. The listener, the result bundle and
 * the timed-out flag are shared by these paths, and because all of them run on the main looper
 * they cannot interleave.
 */
package com.amazon.h2settingsfortablet.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

/**
 * Class used to control the getCookie request and to handle the success and
 * failure states.
 */
public class CookieFetcherTask implements ITask, Callback {
    private static final String TAG = LogUtils.getTag(CookieFetcherTask.class);
    private final Context context;
    /**
     * Delay in milliseconds before the timeout runnable fires, as passed to Handler.postDelayed.
     */
    private final long GET_COOKIE_TIMEOUT;
    /**
     * Listener used for listening to the completion of a task.
     */
    private ITaskListener listener;
    /**
     * Set only by the timeout runnable, and only when a listener is registered; once true, later
     * success or error results are dropped.
     */
    private boolean isTaskTimedout;
    private TokenManagement tokenManagement;
    /**
     * Main-looper handler that owns the timeout runnable; cancelling it with removeCallbacks must
     * go through this same instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private String domain;
    /**
     * Bundle holding the result of the cookie fetch call, passed on to the listener.
     */
    private Bundle bundle = null;
    /**
     * Runnable called when the Get Cookie call times out. The isTaskTimedout flag
     * is set to true and the onTimedOut method in ITaskListener is also called.
     */
    private final Runnable getCookieTimedOutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Into time out");
            // Cookies are cleared even when no listener is registered; only the flag and the
            // callback depend on the listener.
            CookieManager.getInstance().removeAllCookie();
            if (listener != null) {
                isTaskTimedout = true;
                listener.onTimedOut(CookieFetcherTask.this);
            } else {
                Log.d(TAG, "Listener is null");
            }
        }
    };

    /**
     * Constructor for class which sets the Provider Context and the url
     * for which we need to fetch the cookies.
     *
     * @param context       Activity context.
     * @param getCookieTimeout is the timeout used to stop fetching cookies if the call times out.
     * @param url           to fetch cookie for this url
     */
    public CookieFetcherTask(Context context, long getCookieTimeout, String url) {
        this.context = context;
        this.GET_COOKIE_TIMEOUT = getCookieTimeout;
        tokenManagement = new TokenManagement(context);
        this.url = url;
    }

    @Override
    public void executeTask(ITaskListener listener) {
        // The timeout is armed before the listener is stored and before validation. On the
        // invalid-URL path, handleError cancels it only if a non-null listener was passed.
        handler.postDelayed(getCookieTimedOutRunnable, GET_COOKIE_TIMEOUT);
        this.listener = listener;
        Bundle cookieRequestOptions = new Bundle();
        domain = getAmazonDomain(url);
        if (TextUtils.isEmpty(domain)) {
            Log.w(TAG, "Not adding cookies as the URL is invalid " + url);
            // An empty Bundle is reported as the failure result, and onFailure runs synchronously
            // on the caller's thread rather than through the main-thread hop used by onError.
            handleError(new Bundle());
            return;
        }
        // This option is sent as true on every request, and no other request options are set.
        cookieRequestOptions.putBoolean("com.amazon.identity.auth.device.api.cookiekeys.options.forcerefresh", true);
        String directedId = new MAPAccountManager(context).getAccount();
        // The result arrives later through onSuccess or onError on this object.
        tokenManagement.getCookies(directedId, domain, cookieRequestOptions, this);
    }

    @Override
    public void onError(Bundle bundle) {
        // The Bundle is kept in a field for the posted runnable, and cookies are cleared on the
        // main thread before the failure is reported.
        this.bundle = bundle;
        runOnUiThread(new Runnable() {
            public void run() {
                CookieManager.getInstance().removeAllCookie();
                handleError(CookieFetcherTask.this.bundle);
            }
        });
    }

    /**
     * This method ensures that the handleError, handleSuccess methods should run on the UI thread.
     *
     * @param task - runnable task to be run on ui thread.
     */
    private void runOnUiThread(final Runnable task) {
        // Posting to the main looper queues these results on the same thread as the timeout
        // runnable, which is what makes the isTaskTimedout check reliable.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }

    /**
     * Gets the host string from a url if it ends with one of the accepted Amazon domains
     * (.amazon.com, .amazon.co.uk, .amazon.de). The host is returned unchanged.
     *
     * <p>
     * Returns null if the URL is invalid or the host is not an accepted Amazon domain.
     *
     * @param url The url to extract the Amazon domain from.
     * @return The Amazon domain specified in this url.
     */
    private String getAmazonDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "url is empty");
            return null;
        }

        try {
            // A URL with no scheme or authority, such as a bare path, parses but yields a null
            // host and is rejected below.
            String hostString = new URI(url).getHost();
            if (TextUtils.isEmpty(hostString)) {
                Log.d(TAG, "hostname is empty");
                return null;
            }
            List<String> ACCEPTED_TOP_LEVEL_DOMAINS = Arrays.asList(".amazon.com", ".amazon.co.uk", ".amazon.de");

            for (int i = 0; i < ACCEPTED_TOP_LEVEL_DOMAINS.size(); i++) {

                String tld = ACCEPTED_TOP_LEVEL_DOMAINS.get(i);
                if (hostString.endsWith(tld)) {
                    Log.d(TAG, "returning " + hostString);
                    return hostString;
                }
            }
            return null;
        } catch (URISyntaxException e) {
            Log.e(TAG, "Exception while getting amazon domain from URL: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onSuccess(Bundle bundle) {
        this.bundle = bundle;
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Cookies fetched");
                CookieManager.getInstance().removeAllCookie();
                if (listener != null) {
                    // The timeout is cancelled first, then the result is dropped if the timeout
                    // already ran and reported onTimedOut.
                    handler.removeCallbacks(getCookieTimedOutRunnable);
                    if (!isTaskTimedout) {
                        listener.onCompleted(CookieFetcherTask.this.bundle, CookieFetcherTask.this);
                    }
                } else {
                    Log.d(TAG, "Listener is null");
                }
            }
        });
    }

    public void deregisterListener() {
        Log.d(TAG, "In to deregisterListener");
        listener = null;
        // A deregistered task no longer times out, so it cannot clear the cookies set since.
        handler.removeCallbacks(getCookieTimedOutRunnable);
    }

    /**
     * Helper method to call the listener onFailure method unless the task has already timed out.
     *
     * @param bundle which contains result from the cookie fetch call.
     */
    private void handleError(Bundle bundle) {
        Log.d(TAG, "on Error");
        if (listener != null) {
            // Remove any pending Get Cookies timed out task.
            handler.removeCallbacks(getCookieTimedOutRunnable);
            // A task that already timed out has delivered onTimedOut, so it gets no failure
            // callback.
            if (!isTaskTimedout) {
                listener.onFailure(bundle, this);
            }
        } else {
            Log.d(TAG, "Listener is null");
        }
    }
}
