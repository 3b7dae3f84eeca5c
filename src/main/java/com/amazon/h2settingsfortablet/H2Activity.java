/*
 * Base activity that owns a lazily created household manager, runs device registration one request
 * at a time and shows the no-Wi-Fi dialog through a fresh DialogManager on each call. The
 * household manager is built on the first getHouseholdManager call, and its connection is closed
 * in onDestroy only if one was built. A successful registration starts a household sync from the
 * cloud; a failure with no account finishes the activity.
 */
package com.amazon.h2settingsfortablet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amazon.alta.h2contracts.ConnectionManager;
import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.helpers.MAPHelper;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.DefaultCallback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;

public abstract class H2Activity extends Activity {
    static final String TAG = Utils.getTag(H2Activity.class);
    private H2HouseholdManager mHouseholdManager;
    private boolean mIsEnsuring;
    private OnBackPressedListener mOnBackPressedListener;

    @Override
    public void onDestroy() {
        if (this.mHouseholdManager != null) {
            // The ConnectionManager connection is closed only when this activity built a manager;
            // the field is then cleared, so any later call would build a new one.
            ConnectionManager.getInstance(this).closeConnection();
            this.mHouseholdManager = null;
        }
        super.onDestroy();
    }

    /**
     * Built from the application context on first use; later calls return the same instance until
     * onDestroy clears it.
     */
    public final H2HouseholdManager getHouseholdManager() {
        if (this.mHouseholdManager == null) {
            this.mHouseholdManager = new H2HouseholdManager(getApplicationContext().getApplicationContext());
        }
        return this.mHouseholdManager;
    }

    /**
     * mIsEnsuring drops repeat calls while a request is pending; both callbacks clear it, so a
     * later call can try again.
     */
    public final void ensureDeviceRegistration() {
        if (this.mIsEnsuring) {
            return;
        }
        this.mIsEnsuring = true;
        final Context appContext = getApplicationContext();
        final MAPHelper mapHelper = new MAPHelper(new MAPAccountManager(appContext), new MultipleAccountManager(appContext), CustomerAttributeStore.getInstance(appContext));
        mapHelper.ensureDeviceRegistration(this, new DefaultCallback() {
            public final void onError(Bundle result) {
                H2Activity.this.mIsEnsuring = false;
                // The activity closes only when the helper has no account; an error while an
                // account exists leaves it open.
                if (Utils.isNullOrEmpty(mapHelper.getAccount())) {
                    H2Activity.this.finish();
                }
            }

            public final void onSuccess(Bundle result) {
                H2Activity.this.mIsEnsuring = false;
                // On success the household is synced through getHouseholdManager, which builds the
                // manager if needed, with null arguments.
                H2Activity.this.getHouseholdManager().syncHouseholdFromCloud(null, null);
            }
        });
    }

    /**
     * Shows the no-Wi-Fi dialog. Cancelling it finishes the activity when no fragment is shown.
     */
    public final void showNoWifiDialog() {
        showNoWifiDialog(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                H2Activity.this.finishIfEmpty();
            }
        });
    }

    /**
     * Shows the no-Wi-Fi dialog and keeps the activity open when it is cancelled.
     */
    public final void showNonFinishingNoWifiDialog() {
        showNoWifiDialog(null);
    }

    /**
     * Each call binds a new DialogManager to this activity; the KET_OOBE extra, false when absent,
     * decides whether the positive button opens the OOBE no-Wi-Fi screen.
     */
    private void showNoWifiDialog(final DialogInterface.OnCancelListener cancelListener) {
        DialogManager dialogManager = new DialogManager();
        dialogManager.mContext = this;
        dialogManager.mIsOOBEFlow = Boolean.valueOf(getIntent().getBooleanExtra("KET_OOBE", false));
        dialogManager.showNoWifiDialog(cancelListener);
    }

    protected final void finishIfEmpty() {
        // Finishes only when no fragment occupies R.id.fragment_frame, so cancelling the dialog
        // over a screen that is already loaded keeps the activity open.
        if (getFragmentManager().findFragmentById(R.id.fragment_frame) == null) {
            finish();
        }
    }

    public final void clearOnBackPressedListener() {
        this.mOnBackPressedListener = null;
    }

    @Override
    public void onBackPressed() {
        if (this.mOnBackPressedListener != null) {
            // A registered listener swallows the back press.
        } else {
            super.onBackPressed();
        }
    }
}
