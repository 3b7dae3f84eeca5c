package com.amazon.h2settingsfortablet.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IPIVFlowView;

/**
 * WebViewClient for Add Card web page.
 */
public class AddCardWebViewClient extends WebViewClient {

    private static final String TAG = LogUtils.getTag(AddCardWebViewClient.class);

    private static final String STATUS_SUCCESS = "Success";
    private static final String QUERY_PARAM_ACTION = "action";
    private static final String QUERY_PARAM_STATUS = "status";

    /**
     * A navigation to this host marks the end of the flow. Any other host is opened outside the
     * web view.
     */
    private static final String REDIRECTION_HOSTNAME = "fireos";

    private Context mContext;
    private ProgressDialog mLoadingDialog;
    private IPIVFlowView mView;


    /**
     * IPIVFlowView is taken in the constructor because we invoke methods in this interface
     * based on the error/success/skip scenario to signal completion on success/failure/SKIP
     *
     * @param context - context
     * @param view - IPIVFlowView
     */
    public AddCardWebViewClient(final Context context, final IPIVFlowView view) {
        setContext(context);
        mView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        Log.d(TAG, "should override called for url:" + url);
        final Uri uri = Uri.parse(url);
        if(REDIRECTION_HOSTNAME.equals(uri.getHost())) {
            // This is the condition for complete/skipped scenarios
            webView.stopLoading();
            toggleLoadingDialog(false);
            Log.d(TAG, "Host is:" + uri.getHost());
            // Only the presence of action matters; its value is never read.
            if(uri.getQueryParameter(QUERY_PARAM_ACTION) == null) {

                //If query parameter is null, it is considered as a skipped scenario
                Log.d(TAG, "Skipped scenario");
                mView.onFlowSkipped();
            } else {

                //If query parameter is non-null, it is either a success or failure scenario
                final String status = uri.getQueryParameter(QUERY_PARAM_STATUS);
                // The status must be exactly "Success", so "success" counts as an error.
                if(!TextUtils.isEmpty(status) && STATUS_SUCCESS.equals(status)) {
                    Log.d(TAG, "Success scenario");
                    mView.onCompleted();
                } else {
                    Log.d(TAG, "Status is not success");
                    //If query parameter is other than Success, it is considered as a failure scenario
                    mView.onErrorInFlow();
                }
            }
            // The flow has ended, so the web view does not load the redirect.
            return true;
        } else {
            // Open the urls with some other browser instead of within the webview.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(intent);
            return true;
        }
    }

    @Override
    public void onPageFinished(final WebView webview, final String url) {
        super.onPageFinished(webview, url);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run( ) {
                toggleLoadingDialog(false);
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(final Context context) {
        this.mContext = context;
    }

    /**
     * Shows or dismisses one indeterminate, non-cancelable progress dialog. Showing while it is up
     * and hiding while none is up both do nothing, so calls need not be paired.
     */
    public void toggleLoadingDialog(final boolean isLoading) {
        if (isLoading) {
            if (mLoadingDialog != null) {
                return;
            }

            mLoadingDialog = ProgressDialog.show(mContext, null,
                    mContext.getText(R.string.loading), true, false);

        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        }
    }
}
