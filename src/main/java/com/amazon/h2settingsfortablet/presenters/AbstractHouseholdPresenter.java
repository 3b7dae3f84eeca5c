package com.amazon.h2settingsfortablet.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.alta.h2contracts.api.H2HouseholdManager;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.h2settingsfortablet.DialogManager;
import com.amazon.h2settingsfortablet.R;

import java.util.Observable;

/**
 * Abstract class that provides basic UI updating from h2
 */
public abstract class AbstractHouseholdPresenter extends Observable implements IPresenter {
    private static final String TAG = Utils.getTag(AbstractHouseholdPresenter.class);
    private final Context mContext;
    final H2HouseholdManager mHouseholdManager;
    private IH2Observer mObserver;
    final DialogManager mDialogManager;
    /**
     * Fixed at construction. It decides both registration here and unregistration in cleanup(), so
     * the two always pair up.
     */
    private boolean mListenHouseholdIntents;

    public AbstractHouseholdPresenter(final Context context, final DialogManager dialogManager) {
        this(context, dialogManager, true);
    }

    public AbstractHouseholdPresenter(final Context context, final DialogManager dialogManager, boolean listenHouseholdIntents) {
        mContext = context;
        // The manager is built on the application context. The receiver below uses the caller's
        // context.
        mHouseholdManager = new H2HouseholdManager(mContext.getApplicationContext());
        mDialogManager = dialogManager;
        mListenHouseholdIntents = listenHouseholdIntents;

        // Registered on the caller's context, so cleanup() must run before that context is
        // destroyed.
        if (mListenHouseholdIntents) {
            final IntentFilter h2IntentFilter = new IntentFilter();
            h2IntentFilter.addAction("com.amazon.alta.HOUSEHOLD_MODIFIED");
            h2IntentFilter.addAction("com.amazon.alta.ICON_DOWNLOADED");
            mContext.registerReceiver(mH2Receiver, h2IntentFilter);
        }
    }

    /**
     * Get a reference to this dialog manager.
     * @return The dialog manager.
     */
    protected final DialogManager getDialogManager() {
        return mDialogManager;
    }

    /**
     * Set the observer of this presenter.
     * @param observer The observer
     */
    public final void setObserver(final IH2Observer observer) {
        // A null observer is ignored and the current one is kept. Calling this twice leaves both
        // registered with Observable, but only the latest is tracked; replaceObserver avoids that.
        if (observer != null) {
            mObserver = observer;
            super.addObserver(mObserver);
        }
    }

    /**
     * Remove the observer of this presenter, if any was in place.
     */
    private void removeObserver() {
        if (mObserver != null) {
            super.deleteObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * Replace the observer of this presenter.
     * @param observer The new observer
     */
    public final void replaceObserver(final IH2Observer observer) {
        removeObserver();
        setObserver(observer);
    }

    /**
     * Notify observer of an error from H2
     * @param error Resource id of the error to report
     */
    public final void notifyObserverOfError(final int error) {
        // Errors go straight to the tracked observer instead of through notifyObservers, so
        // setChanged is not needed here.
        if (mObserver != null) {
            mObserver.onError(error);
        }
    }

    /**
     * Cleanup method responsible to free any resources or unregister receivers
     * that might have been set up by this presenter
     */
    public final void cleanup() {
        // Clears the dialog manager's context reference before the observer is dropped.
        mDialogManager.mContext = null;
        removeObserver();

        // Only unregister what was registered. Android throws IllegalArgumentException for a
        // receiver that was never registered.
        if (mListenHouseholdIntents) {
            mContext.unregisterReceiver(mH2Receiver);
        }
    }

    /**
     * Helpers for handling common error conditions
     * @param errorCode The error code of the failed request
     * @return True if error was handled
     */
    protected final boolean handleErrorCode(final HouseholdError errorCode) {
        boolean result = false;
        if (null != errorCode) {
            // Only NETWORK_ERROR is handled here. Null and every other code return false, so the
            // caller reports its own error.
            switch (errorCode) {
                case NETWORK_ERROR:
                    notifyObserverOfError(R.integer.network_error_code);
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Receiver For Household Events
     */
    private final BroadcastReceiver mH2Receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if ("com.amazon.alta.HOUSEHOLD_MODIFIED".equals(intent.getAction())) {
                // A household change triggers a full reload without a progress dialog.
                loadData(false);
            } else if ("com.amazon.alta.ICON_DOWNLOADED".equals(intent.getAction())) {
                // Without setChanged, Observable.notifyObservers does nothing.
                setChanged();
                notifyObservers();
            }
        }
    };
}
