/*
 * Lists the household's payment cards grouped by owning adult, and lets the current user copy
 * another adult's card into their own wallet. onActivityCreated first sends the user to
 * JoinHouseholdAuthenticationActivity unless restored state says this was already done; a
 * RESULT_OK starts the presenter, and any other result finishes the activity. The presenter
 * answers with loadPaymentInfo, which rebuilds the screen on the UI thread with the current user's
 * category first. Tapping another adult's card opens a confirmation, and Add asks the presenter to
 * share that card. The outcome comes back through onPaymentInfoAdded or onFailure.
 * mAuthenticationDone is kept across recreation through the saved instance state.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.h2settingsfortablet.JoinHouseholdAuthenticationActivity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.IBasePresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.PaymentInformationPresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IPaymentInformationView;
import com.amazon.h2settingsfortablet.utils.H2Utils;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazon.h2settingsfortablet.views.preferences.MultiLinePreference;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays a list of all payment options for the given
 * household.
 */

public class PaymentInfoFragment extends SharingFlowPreferenceFragment
        implements IPaymentInformationView {

    private static final String TAG = LogUtils.getTag(PaymentInfoFragment.class);
    /**
     * Bundle key under which mAuthenticationDone survives recreation, so a rotation does not ask
     * for authentication again.
     */
    private static final String KEY_AUTHENTICATION_DONE = "KEY_AUTHENTICATION_DONE";
    private static final String EXTRA_AUTH_ONLY = "auth_only";
    private static final String EXTRA_POPULATE_CURRENT_USER_EMAIL =
            "populate_current_user_email";

    /**
     * Must match the check in onActivityResult, which ignores every other request code.
     */
    private static final int REQUEST_CODE_JOIN_HOUSEHOLD = 123;
    private static final boolean DBG = false;

    private PaymentInformationPresenter mPresenter;
    /**
     * Becomes true only on a RESULT_OK from authentication or on restore from saved state, and it
     * decides whether onActivityCreated launches authentication.
     */
    private boolean mAuthenticationDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen starts empty; populateUI fills it.
        addPreferencesFromResource(R.xml.empty_pref_screen);
        mPresenter =
                new PaymentInformationPresenter(this, getActivity().getApplicationContext(),
                        getCurrentUserDirectedId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.payment_info, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // On restore after a successful authentication, the presenter starts straight away with no
        // prompt.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean(KEY_AUTHENTICATION_DONE)) {
            Log.i(TAG, "Authentication is already done.");
            mAuthenticationDone = true;
            mPresenter.start();
        }
        // Without authentication the presenter is not started here; it waits for RESULT_OK in
        // onActivityResult.
        if (!mAuthenticationDone) {
            Intent intent = new Intent(activity.getApplicationContext(), JoinHouseholdAuthenticationActivity.class);
            intent.putExtra("currentUserDirectedId",
                    getCurrentUserDirectedId());
            intent.putExtra(EXTRA_AUTH_ONLY, true);
            intent.putExtra(EXTRA_POPULATE_CURRENT_USER_EMAIL, true);
            startActivityForResult(intent, REQUEST_CODE_JOIN_HOUSEHOLD);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);

        if (requestCode == REQUEST_CODE_JOIN_HOUSEHOLD) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    mAuthenticationDone = true;
                    mPresenter.start();
                    break;
                // Cancelling, or any result other than OK, finishes the whole activity instead of
                // showing an unauthenticated list.
                case Activity.RESULT_CANCELED:
                default:
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Displays all the payment instruments.
     *
     * @param instrumentList List of payment info for the household.
     */
    private void populateUI(List<PaymentInstrument> instrumentList, String currentUserId,
            List<AmazonUser> adults) {
        // The loader and any saving dialog are both hidden before the rows are rebuilt.
        showOnScreenLoader(false);
        showSavingDialog(false);
        PreferenceScreen screen = getPreferenceScreen();
        // Cleared first, so each load replaces the earlier rows instead of appending to them.
        screen.removeAll();

        // With no instruments at all, only the description text changes and no categories are
        // added, not even the current user's.
        if (instrumentList == null || instrumentList.isEmpty()) {
            ((TextView) getView().findViewById(R.id.payment_info_desc))
                    .setText(R.string.payment_info_desc_empty);
            Log.i(TAG, "PaymentInstrumentList is null. Nothing to display");
            return;
        }

        // Groups cards by owner while keeping their order. For example, cards owned by A, B, A
        // become A:[first, third] and B:[second]. Only ids of the current user and the listed
        // adults are looked up later, so cards owned by anyone else are never shown.
        Map<String, List<PaymentInstrument>> directedIdMap =
                new HashMap<String, List<PaymentInstrument>>();
        List<PaymentInstrument> directedIdInstrumentList;
        for (PaymentInstrument instrument : instrumentList) {
            String ownerDirectedId = instrument.getOwnerDirectedId();
            // An existing list is reused and stored again under the same key; a new owner gets a
            // fresh list.
            directedIdInstrumentList =
                    directedIdMap.containsKey(ownerDirectedId) ? directedIdMap
                            .get(ownerDirectedId) : new ArrayList<PaymentInstrument>();
            directedIdInstrumentList.add(instrument);
            directedIdMap.put(ownerDirectedId, directedIdInstrumentList);
        }

        AmazonUser currentUser = UserUtils.getUser(adults, currentUserId);
        // The current user's category comes first, and its cards have no add icon and no click
        // action.
        populatePaymentInfoForUser(directedIdMap, currentUserId, true, currentUser.getName());

        // The other adults follow in the order of the adults list, skipping the current user; each
        // gets a category even with no cards.
        for (AmazonUser adult : adults) {
            String directedId = adult.getDirectedId();
            if (currentUserId.equals(directedId)) {
                continue;
            }
            AmazonUser user = UserUtils.getUser(adults, directedId);
            populatePaymentInfoForUser(directedIdMap, directedId, false, user.getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written before super so it lands in the same bundle the framework saves.
        outState.putBoolean(KEY_AUTHENTICATION_DONE, mAuthenticationDone);
        super.onSaveInstanceState(outState);
    }

    private void populatePaymentInfoForUser(Map<String, List<PaymentInstrument>> directedIdMap,
            String directedId, boolean isCurrentUser, String name) {

        if (directedIdMap == null) {
            Log.e(TAG, "populatePaymentInfoForUser - directedIdMap is null");
            return;
        }
        // An adult with no cards gets null here, which produces the single empty-message row
        // below.
        List<PaymentInstrument> instrumentList = directedIdMap.get(directedId);

        Preference.OnPreferenceClickListener paymentInstrumentPrefernceClickListener =
                getPaymentInstrumentPrefernceClickListner();

        PreferenceCategory category = new PreferenceCategory(getActivity());
        category.setTitle(getString(R.string.payment_category_title, name));
        // The category is attached to the screen before cards are added to it, so its children
        // join the screen's preference hierarchy.
        getPreferenceScreen().addPreference(category);
        if (instrumentList == null || instrumentList.isEmpty()) {
            MultiLinePreference preference = new MultiLinePreference(getActivity());
            preference.setTitle(getString(R.string.payment_info_desc_empty));
            category.addPreference(preference);
        } else {
            for (PaymentInstrument instrument : instrumentList) {
                // Only cards owned by other adults show the add icon and respond to taps; the
                // current user's own cards are display-only.
                boolean showAddIcon = !isCurrentUser;
                PaymentInstrumentPreference pref =
                        new PaymentInstrumentPreference(getActivity(), instrument, showAddIcon);
                if (showAddIcon) {
                    pref.setOnPreferenceClickListener(paymentInstrumentPrefernceClickListener);
                }
                category.addPreference(pref);
            }
        }
    }

    private Preference.OnPreferenceClickListener getPaymentInstrumentPrefernceClickListner() {
        // One listener is shared by all tappable rows; the tapped row arrives as the argument and
        // is passed on to the Add button handler.
        return new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {
                ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                        R.string.confirm_payment_info_title,
                        H2Utils.productNameFormatedString(getResources(),
                                R.string.confirm_payment_info_msg),
                        R.string.add, R.string.cancel);
                dialog.setPositiveClickListener(getAddButtonClickListener(preference));
                dialog.show(getFragmentManager(), "ConfirmDialog");
                return true;
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.payment_info_title);
    }

    @Override
    public void loadPaymentInfo(final List<PaymentInstrument> paymentList,
            final String currentUserId, final List<AmazonUser> adults) {
        // getActivity can be null once the fragment is detached, so the call returns before using
        // it.
        if (!isAdded() || isRemoving()) {
            Log.i(TAG, "Fragment not added to activity. Returning");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateUI(paymentList, currentUserId, adults);
            }
        });
    }

    @Override
    public void onPaymentInfoAdded(final boolean success) {
        if (!isAdded() || isRemoving()) {
            Log.e(TAG, "Fragment is in invalid state. Returning");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A false result shows nothing here.
                if (success) {
                    Toast.makeText(getActivity(), R.string.payment_method_add_success,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onFailure(String apiName, String errorMsg, String errorCode) {
        if (!isAdded() || isRemoving()) {
            Log.i(TAG, "Fragment not added to activity. Returning");
            return;
        }
        // The error code string is compared with the enum name; only this code gets its own
        // dialog, and every other failure goes to the base handler.
        if (ErrorCode.PAYMENT_INSTRUMENT_TOKEN_ALREADY_IN_RECEIVERS_WALLET.name()
                .equals(errorCode)) {
            Log.e(TAG, "Failed! apiName: " + apiName + " errorMsg: " + errorMsg + "errorCode: "
                    + errorCode);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Hides the saving dialog that the Add button showed before the share request.
                    showSavingDialog(false);
                    showPaymentMethodAlreadyAddedDialog();
                }
            });
        } else {
            super.onFailure(apiName, errorMsg, errorCode);
        }
    }

    /**
     * Returns the add button clicklistener
     *
     * @param preference Payment instrument preference
     * @return onclickListener
     */
    private DialogInterface.OnClickListener getAddButtonClickListener(final Preference preference) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The saving dialog goes up before the share request and is hidden here by
                        // populateUI or the already-in-wallet failure path.
                        showSavingDialog(true);
                    }
                });
                Log.i(TAG, "Sharing Payment Instrument");
                // The cast holds because this listener is set only on PaymentInstrumentPreference
                // rows.
                mPresenter.sharePaymentInstrumentWithCurrentUser(
                        ((PaymentInstrumentPreference) preference)
                                .getPaymentInstrument());
            }
        };
    }

    /**
     * Shows an alert that the adult has already added this payment method
     */
    private void showPaymentMethodAlreadyAddedDialog() {
        Resources resources = getResources();
        // A single OK button with no listener; tapping it only closes the alert.
        AlertDialogFragment dialog =
                AlertDialogFragment.newInstance(resources
                        .getString(R.string.payment_info_already_added_title), resources
                        .getString(R.string.payment_info_already_added_msg), resources
                        .getString(android.R.string.ok), null);

        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Payment Instrument to display the payment info.
     */
    private class PaymentInstrumentPreference extends Preference {

        private PaymentInstrument mPaymentInstrument;
        private Context mContext;
        private boolean mShowAddIcon;

        public PaymentInstrumentPreference(Context context, PaymentInstrument paymentInstrument,
                boolean showAddIcon) {
            super(context);
            this.mContext = context;
            this.mPaymentInstrument = paymentInstrument;
            this.mShowAddIcon = showAddIcon;
            initialize();
        }

        private void initialize() {
            // A null instrument leaves the row with no title and no widget layout.
            if (mPaymentInstrument == null) {
                Log.e(TAG, "PaymentInstrument is null! Returning");
                return;
            }

            String cardType = mPaymentInstrument.getType();
            String last4Digits = mPaymentInstrument.getLastFourDigits();
            String expiryMonth = mPaymentInstrument.getExpirationMonth();
            String expiryYear = mPaymentInstrument.getExpirationYear();

            // A card missing either expiry part is titled from type and last four digits alone;
            // with both parts, month and year are added.
            if (TextUtils.isEmpty(expiryMonth) || TextUtils.isEmpty(expiryYear)) {
                setTitle(mContext.getString(R.string.payment_info_detail_null_expiry, cardType,
                        last4Digits));
            } else {
                setTitle(mContext.getString(R.string.payment_info_detail, cardType, last4Digits,
                        expiryMonth, expiryYear));
            }

            // The widget layout supplies the right_anchor view that onBindView shows or hides.
            setWidgetLayoutResource(R.layout.payment_instrument_layout);
        }

        @Override
        protected void onBindView(View view) {
            super.onBindView(view);
            View rightAnchor = view.findViewById(R.id.right_anchor);

            if (mShowAddIcon) {
                view.setContentDescription(getString(R.string.payment_card_add_description,
                        getTitle()));
            } else {
                // A reused row may still carry another card's add description.
                view.setContentDescription(null);
            }
            // GONE rather than INVISIBLE, so rows without the add icon do not reserve its space.
            rightAnchor.setVisibility(mShowAddIcon ? View.VISIBLE : View.GONE);
        }

        /**
         * Getter method for Payment Instrument
         *
         * @return instrument or null if the PI has not been set
         */
        public PaymentInstrument getPaymentInstrument() {
            // Set once in the constructor and never changed; the Add button handler reads it to
            // pick the card to share.
            return mPaymentInstrument;
        }
    }

    @Override
    protected IBasePresenter getPresenter() {
        // Returns the presenter created in onCreate, bound to the current user's directed id.
        return mPresenter;
    }
}
