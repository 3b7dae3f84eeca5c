package com.amazon.h2settingsfortablet.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.tasks.ITask;
import com.amazon.h2settingsfortablet.tasks.ITaskListener;

import java.util.Map;

/*
 * Doesn't do any dialogs.  Answers the Map cookie request and answers it with the cookie
 * from the cookie fetcher.  Loads url using webview.
 * Callback functions
 *      onCompleted(Bundle, ITask)
 *      onTimedOut(ITask)
 *      onFailure(Bundle, ITask)
 */

public class CookieFetcherListener implements ITaskListener {

    String TAG = LogUtils.getTag(CookieFetcherListener.class);

    //the webview/activity that I will load.  I don't have any kind of previous url.
    WebView webview;
    Activity activity = null;

    //url to load
    String url = null;
    Map<String, String> extraHeaders = null;


    /**
     * ctx must be an Activity, or the cast throws. That activity is finished when the cookie fetch
     * times out or fails.
     */
    public CookieFetcherListener(final WebView webview, final Context ctx, final String url,
            final Map<String,String> extraHeaders) {
        this.webview = webview;
        this.activity = (Activity) ctx;
        this.url = url;
        this.extraHeaders = extraHeaders;
    }

    /**
     * Replaces the activity that is finished on timeout or failure; nothing else uses it.
     */
    public void attachDialogCreatable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(final Bundle result, final ITask task) {
        Log.d(TAG, "Cookie OnCompleted");
        final CookieManager cookieManager = CookieManager.getInstance();
        // The result must hold this key, or reading the length throws. Each cookie is set on its
        // own for url, so an empty array loads the page with no added cookies.
        final String[] mapCookies =
                result.getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");

        //Add the cookies for the url to the cookie manager.
        Log.d(TAG,"Cookie String length = " + mapCookies.length);
        for (int cookieIndex = 0; cookieIndex < mapCookies.length; cookieIndex++) {
            cookieManager.setCookie(url, mapCookies[cookieIndex]);
        }

        //Now load url
        Log.d(TAG,"Loading url " + url);

        // Null headers take the plain loadUrl call.
        if(extraHeaders == null) {
            Log.d(TAG,"Extra headers are null");
            webview.loadUrl(url);
        }
        else {
            Log.d(TAG,"Loading url with extra headers");
            webview.loadUrl(url, extraHeaders);
        }

    }

    @Override
    public void onTimedOut(final ITask task) {
        Log.w(TAG, "Fetching MAP cookie timeout");
        // Finishing the activity is the only handling here; the url is not loaded.
        activity.finish();
    }

    @Override
    public void onFailure(final Bundle result, final ITask task) {
        Log.e(TAG, "Error fetching cookies: " + result
                .getString("com.amazon.dcp.sso.ErrorMessage"));
        activity.finish();
    }

}
