package com.amazon.h2settingsfortablet.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.h2settingsfortablet.H2Activity;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.tasks.CookieFetcherTask;
import com.amazon.h2settingsfortablet.tasks.ITaskListener;

import java.util.Map;

/**
 * Base class for a web view that uses cookies
 *
 */
@SuppressWarnings({"deprecation"})
public class BaseWebview extends WebView {

    private static final String TAG = LogUtils.getTag(BaseWebview.class);
    private static final String MOBILE_SAFARI = "Mobile Safari";
    private static final String REGEX_SAFARI = "([Mm]obile.)?[Ss]afari";
    // Stored so callers can read the client back through getClient.
    private WebViewClient client = null;
    private Context context;
    private CookieFetcherListener cookieListener = null;
    CookieFetcherTask cookieFetcherTask = null;

    //Remember whether/when we are attached to an activity
    private volatile boolean isAttachedToActivity = false;

    /*********************************************************************************************
     * Constructors
     ********************************************************************************************/

    public BaseWebview(final Context context) {
        super(context);
        // This must be set before initialize, which reads the cache directory from it.
        this.context = context;
        initialize();
    }


    // Only this constructor marks the view attached, since it takes an Activity. The Context
    // constructor leaves it detached until onAttachToActivity is called.
    public BaseWebview(final Activity context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
        isAttachedToActivity = true;
    }

    /*********************************************************************************************
     * Public methods
     ********************************************************************************************/

    @Override
    public void setWebViewClient(final WebViewClient client) {
        Log.d(TAG,"setting webview client");
        super.setWebViewClient(client);
        this.client = client;
    }

    public boolean isAttachedToActivity() {
        return isAttachedToActivity;
    }

    public WebViewClient getClient() {
        return this.client;
    }

    /*********************************************************************************************
     * Initialization
     ********************************************************************************************/

    private void initialize() {
        Log.d(TAG, "webview initialize");

        setContentDescription("");

        setOverScrollMode(OVER_SCROLL_NEVER);

        // Cached content, disk files included, is dropped, so each new view starts with no cached
        // pages.
        clearCache(true);

        final WebSettings settings = getSettings();
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());

        settings.setSaveFormData(false);

        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAllowFileAccess(false);

        settings.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) " +
                "Gecko/20100101 Firefox/4.0");

        // Consume long clicks so no context menu is shown
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View vw) {
                return true;
            }
        });

        // A transparent background lets the layout behind show through until the page draws.
        setBackgroundColor(Color.TRANSPARENT);

    }

    /*********************************************************************************************
     * Reattach to a new activity
     ********************************************************************************************/

    /**
     * @param context an instance of an Activity to attach this webview to
     */

    public void onAttachToActivity(final Activity context) {
        // A view may be attached only once. A second call throws unless destroy has reset the flag
        // in between.
        if (isAttachedToActivity()) {
            Log.e(TAG, "Already attached to activity");
            throw new RuntimeException("Already attached to activity!");
        }

        Log.d(TAG, "Attaching to activity");
        this.context = context;
        this.isAttachedToActivity = true;

        // A pending cookie request is given the new activity, so a timeout or failure finishes
        // that activity and not the old one.
        if (cookieListener != null) {
            cookieListener.attachDialogCreatable(context);
        }
    }

    /*********************************************************************************************
     * Getting the MAP cookie
     ********************************************************************************************/

    /*
     * Fetches the MAP cookies for the url and hands the result to the listener.
     */
    public void setAmazonCookie(final ITaskListener listener, final String url) {
        Log.d(TAG, "Setting amazon MAP cookie");

        // Each call replaces the stored task; the earlier one is deregistered so only the most
        // recent request reaches its listener.
        if (cookieFetcherTask != null) {
            cookieFetcherTask.deregisterListener();
        }
        cookieFetcherTask = new CookieFetcherTask(context, 3000L, url);
        cookieFetcherTask.executeTask(listener);

    }


    /*********************************************************************************************
     * Loading - public and private
     ********************************************************************************************/

    private boolean shouldLoadUrl() {

        // Without a network nothing loads. The dialog is shown only when the view is attached, and
        // then context must be an H2Activity. A view not attached to an activity loads nothing.
        if (!NetworkUtils.isConnected(context)) {
            Log.w(TAG, "No network connection");
            if (isAttachedToActivity()) {
                ((H2Activity)context).showNoWifiDialog();
            }
            return false;
        }

        return isAttachedToActivity();
    }

    /*****
     * This method gets the cookie for the url and loads it
     */

    public void setCookieAndLoad(final String url, final Map<String, String> extraHeaders) {
        Log.d(TAG, "Into setCookieAndLoadUrl");
        if (!shouldLoadUrl()) {
            return;
        }

        // We save the cookie listener first so that attachActivity can find it;
        cookieListener = new CookieFetcherListener(this, context, url, extraHeaders);
        setAmazonCookie(cookieListener, url);
    }


    /*****
     * This method loads the given url on the webview
     */
    public void loadWebview(final String url, final Map<String, String> extraHeaders) {
        Log.d(TAG, "Into loadWebview");
        if (!shouldLoadUrl()) {
            return;
        }
        // This loads directly, without fetching cookies first.
        loadUrl(url, extraHeaders);
    }

    @Override
    public void destroy() {
        Log.d(TAG, "Into destroy");
        super.destroy();
        if(cookieFetcherTask != null) {
            cookieFetcherTask.deregisterListener();
        }
        // After this the view holds no context and is detached, so it must be attached again
        // before any load.
        context = null;
        isAttachedToActivity = false;
    }
}
