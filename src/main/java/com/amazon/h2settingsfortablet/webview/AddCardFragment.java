/*
 * Shows the add-card payment web page and ends the sharing flow from its result. onCreate builds
 * one web view per fragment instance with an AddCardWebViewClient that reports back through the
 * IPIVFlowView callbacks here. onCreateView places that view in the layout, and onStart starts the
 * load. Each callback closes the flow through finishByShowingSetupComplete.
 */
package com.amazon.h2settingsfortablet.webview;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.fragments.SharingFlowBaseFragment;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IPIVFlowView;
import com.amazon.h2settingsfortablet.metrics.MetricConstants;
import com.amazon.h2settingsfortablet.metrics.MinervaMetricsManager;
import com.amazon.h2settingsfortablet.utils.H2Utils;
import com.amazon.h2settingsfortablet.views.fragments.SharingCompleteDialogFragment;

public class AddCardFragment extends SharingFlowBaseFragment implements IPIVFlowView {

    private AddCardWebViewClient mWebViewClient;
    private BaseWebview mWebView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the Activity constructor, so the view counts as attached and shouldLoadUrl
        // lets loads through once a network is present.
        mWebView = new BaseWebview(getActivity(), null);
        mWebViewClient = new AddCardWebViewClient(getActivity(), this);
        mWebView.setWebViewClient(mWebViewClient);
        MinervaMetricsManager.recordCounterMetric(getActivity(), MetricConstants.ADD_CARD_FLOW_METRIC_COUNTER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.add_card, null);

        final LinearLayout loadedLayout = (LinearLayout) v.findViewById(R.id.loaded_layout);
        // The web view outlives a destroyed view of this fragment, so it leaves the old layout first.
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        loadedLayout.addView(mWebView);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment reloads the page; the client dismisses
        // this dialog when a page finishes or a fireos redirect arrives.
        mWebViewClient.toggleLoadingDialog(true);
        loadPaymentPage();
    }

    private void loadPaymentPage() {
        String domainName = H2Utils.getHostName(getActivity());
        String payUrl = "https://" + domainName + "/myh/updatePaymentSharing?clientId=fireOs5";

        // No extra headers are passed, so the cookie listener loads with plain loadUrl once the
        // MAP cookies are stored.
        mWebView.setCookieAndLoad(payUrl, null);
    }

    @Override
    public void onCompleted() {
        finishByShowingSetupComplete(SharingCompleteDialogFragment.DIALOG_STATE.SHARING_SUCCESSFUL);
        Log.i(TAG, "Card Sharing Successful");
    }

    @Override
    public void onFlowSkipped() {
        finishByShowingSetupComplete(SharingCompleteDialogFragment.DIALOG_STATE.PIV_FLOW_SKIPPED);
    }

    @Override
    public void onErrorInFlow() {
        // A failed flow ends with the same dialog state as a skipped one.
        finishByShowingSetupComplete(SharingCompleteDialogFragment.DIALOG_STATE.PIV_FLOW_SKIPPED);
    }
}
