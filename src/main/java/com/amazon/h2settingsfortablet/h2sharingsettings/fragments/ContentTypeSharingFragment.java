/*
 * Lists each content type of the first sharing map as a checkbox, forwards every toggle to the
 * presenter, saves through it and then moves to the next step of the setup flow. The presenter is
 * created in onCreate and started in onStart. It reports back through showData, which carries the
 * maps and item counts, and through onSetDataComplete after a save. Both callbacks move their work
 * onto the UI thread. After a save, the flow type and the isOwner argument decide between four
 * outcomes: closing with a toast, opening the payment eligibility screen, returning to the users
 * screen, or showing a handover prompt.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import amazon.fluid.preference.CheckBoxPreference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.UsersActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.PaymentEligibilityCheckActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.ContentTypeSharingPresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.IBasePresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager.ICallback;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IContentSharingTypeView;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils.FlowType;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazon.h2settingsfortablet.views.fragments.HandoverPromptAfterLoginDialogFragment;
import com.amazon.h2settingsfortablet.views.fragments.HandoverPromptBeforeLoginDialogFragment;
import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingStatus;

import java.util.List;
import java.util.Map;

/**
 * Preference Fragment for choosing which {@link ContentTypeSharingPreferenceItem}s to share
 */
public class ContentTypeSharingFragment extends SharingFlowPreferenceFragment implements
        IContentSharingTypeView {

    private static final String TAG = LogUtils.getTag(ContentTypeSharingFragment.class);
    private static final boolean DBG = false;
    /**
     * Item counts above this show the max-plus string instead of the number: 150 shows that
     * string, while 100 shows "100".
     */
    private static final int MAX_ITEM_COUNT = 100;

    private static final int MSG_POPULATE_SHARING_MAPS = 1;
    private static final int MSG_POPULATE_SHARING_COUNT = 2;

    private ContentTypeSharingPresenter mPresenter;

    /**
     * Filled from the presenter in onSetDataComplete, just before navigation reads it in
     * moveToNextScreen.
     */
    private boolean mShouldEligibilityCheckMade;
    /**
     * Taken from the "isOdac" argument, which defaults to false. It picks the screen title and is
     * passed negated to the presenter.
     */
    private boolean mIsPreviouslySharingCredentials;
    private TextView mDescView;
    private TextView mContributorName;
    /**
     * True in the ADD_ADULT and EDIT_ADULT flows. Every type is then shown checked and reported
     * checked to the presenter, whatever status is stored.
     */
    private boolean mSelectAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            mIsPreviouslySharingCredentials = data.getBoolean("isOdac", false);
            Log.i(TAG, "is odac: " + mIsPreviouslySharingCredentials);
        }
        mSelectAll = getFlowType() == FlowType.ADD_ADULT
                || getFlowType() == FlowType.EDIT_ADULT;
        mPresenter = new ContentTypeSharingPresenter(this, getActivity().getApplicationContext(),
                mDirectedId, !mIsPreviouslySharingCredentials);
        // The edit flag is the inverse of mSelectAll, so it is false in both adult flows and true
        // otherwise.
        mPresenter.setEditContentSharingFlag(!mSelectAll);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_type_sharing, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads an empty preference screen so that getPreferenceScreen() has a screen to which
        // updateUIWithSharingMaps can add checkboxes.
        addPreferencesFromResource(R.xml.empty_pref_screen);

        TextView learnMoreView = (TextView) getView().findViewById(R.id.collections_learn_more);
        Button continueButton = (Button) getView().findViewById(R.id.btn_continue);
        
        continueButton.setText(getString(R.string.continue_button));
        // The DEFAULT flow shows "done" because saving ends the screen there; the other flows show
        // "continue".
        if (getFlowType() == FlowType.DEFAULT) {
            continueButton.setText(R.string.done);
        }
        // onStart runs after this method and replaces this listener with one that also shows the
        // saving dialog.
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.saveData();
            }
        });
        learnMoreView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCollectionsDialog();
            }
        });
        mDescView = (TextView) getView().findViewById(R.id.content_type_sharing_desc);
        mContributorName = (TextView) getView().findViewById(R.id.contributor);
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(mIsPreviouslySharingCredentials ? R.string.content_type_sharing_title_odac
                        : R.string.content_type_sharing_title);
        mPresenter.start();
        // The loader stays visible until updateUIWithSharingMaps hides it when data arrives.
        showOnScreenLoader(true);
        Button continueButton = (Button) getView().findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavingDialog(true);
                mPresenter.saveData();
            }
        });
    }

    @Override
    public void showData(final List<SharingMap> maps,
            final Map<ContentType, Integer> contentCountMap) {
        // The presenter may call this off the UI thread. The check runs before getActivity(),
        // which would be null for a detached fragment.
        if (isAdded() && !isRemoving()) {
            Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment can be detached before this runs.
                    if (!isAdded() || isRemoving()) {
                        return;
                    }
                    // The receiver's name fills both placeholders of the description string.
                    String name = UserUtils.getUserName(getReceiver());
                    mDescView.setText(getActivity().getString(R.string.content_type_sharing_detail,
                            name, name));
                    mContributorName.setText(getActivity().getString(R.string.contributor_name,
                            UserUtils.getUserName(getContributor())));
                    updateUIWithSharingMaps(maps, contentCountMap);
                }
            });
        } else {
            Log.i(TAG, "Fragment is not added or is removing. Returning");
        }
    }

    private void showCollectionsDialog() {

        String title = getString(R.string.collections_dialog_title);

        // The link and the link name are formatted into an HTML anchor and placed in the message.
        // Html.fromHtml turns the anchor into a URL span, and the dialog rewires its first URL
        // span.
        String collectionsUrl = getString(R.string.collections_url,
                getString(R.string.collections_url_link), getString(R.string.collections_url_name));
        String message = getString(R.string.collections_dialog_msg, collectionsUrl);

        String positiveBtnTxt = getString(android.R.string.ok);

        CollectionsAlertDialogFragment dialog = CollectionsAlertDialogFragment.newInstance(title,
                Html.fromHtml(message), positiveBtnTxt, null);
        dialog.show(getFragmentManager(), "collections_dialog");
    }

    /**
     * Update UI for sharingmaps when they are fetched and ready for display
     */
    private void updateUIWithSharingMaps(List<SharingMap> sharingMaps,
            Map<ContentType, Integer> contentCountMap) {
        // The loader is hidden and old checkboxes are removed before the empty-data checks.
        // Repeated calls therefore never duplicate items, and bad data leaves an empty list.
        showOnScreenLoader(false);
        getPreferenceScreen().removeAll();
        if (sharingMaps == null || sharingMaps.isEmpty()) {
            Log.e(TAG, "sharingMaps is null or empty. Returning");
            return;
        }
        // Only the first sharing map is shown; any others are ignored.
        SharingMap sharingMap = sharingMaps.get(0);
        if (sharingMap == null) {
            Log.e(TAG, "sharingMap is null. Returning");
            return;
        }
        Map<ContentType, SharingStatus> contentSharingMap = sharingMap.getContentSharingMap();

        OnPreferenceChangeListener l = new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The preference key is the enum name set in addPreferenceToScreen, so valueOf
                // recovers the content type. Returning true lets the checkbox take the new state.
                mPresenter.setItemChecked(Enum.valueOf(ContentType.class, preference.getKey()),
                        (Boolean) newValue);
                return true;
            }
        };

        for (ContentType type : contentSharingMap.keySet()) {
            // The count falls back to 0 when no count map was given or when it has no entry for
            // this type.
            int count = contentCountMap != null && contentCountMap.containsKey(type) ? contentCountMap
                    .get(type) : 0;

            SharingStatus status = SharingStatus.NOT_SHARE;
            // In select-all mode the presenter is told each type is checked, so a save shares
            // every type even if the user toggles nothing.
            if (mSelectAll) {
                status = SharingStatus.SHARE;
                mPresenter.setItemChecked(type, true);
            } else if (contentSharingMap.containsKey(type)) {
                status = contentSharingMap.get(type);
            }

            ContentTypeSharingPreferenceItem item = new ContentTypeSharingPreferenceItem(
                    status, type, count,
                    getActivity());
            addPreferenceToScreen(item, l);
        }
    }

    private void addPreferenceToScreen(final ContentTypeSharingPreferenceItem item,
            OnPreferenceChangeListener l) {
        Context ctx = getActivity();
        CheckBoxPreference pref = new CheckBoxPreference(ctx);
        int count = item.getCount();
        String title = item.getContentTitle();
        String countText = Integer.toString(count);
        if (count > MAX_ITEM_COUNT) {
            countText = ctx.getString(R.string.max_plus_items);
        }
        // The plural form is chosen by the real count even when the text is the max-plus string. A
        // count of 150, for example, uses the plural form for 150 with that string substituted.
        String content = ctx.getResources().getQuantityString(R.plurals.numberOfItems, count,
                countText);
        pref.setTitle(title);
        pref.setSummary(content);
        pref.setKey(item.getContentType().name());
        // Not persisted, so checkbox state lives only in the presenter and the screen and is
        // rebuilt from the sharing map each time.
        pref.setPersistent(false);
        pref.setChecked(item.isChecked());
        pref.setOnPreferenceChangeListener(l);
        getPreferenceScreen().addPreference(pref);
    }


    private void moveToNextScreenInUI() {
        Activity activity = getActivity();
        // Callers may run on a background thread, so the saving dialog is hidden and navigation
        // starts on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSavingDialog(false);
                moveToNextScreen();
            }
        });
    }

    /**
     * Save callback. On success it advances like onSetDataComplete, but it leaves
     * mShouldEligibilityCheckMade unchanged; the eligible value is only stored.
     */
    private class EnableSharingCallback implements ICallback {
        private final boolean eligible;

        public EnableSharingCallback(boolean eligible) {
            this.eligible = eligible;
        }

        @Override
        public void onSuccess() {
            Log.i(TAG, "Save Success");
            moveToNextScreenInUI();
        }

        @Override
        public void onFailure(String opValue, String msg, String errorCode) {
            Log.e(TAG, "Failure ");
            // TODO display an error dialog
        }

        @Override
        public void onTimeout() {
            Log.i(TAG, "onTimeOut");
            // TODO Handle a timeout, maybe retry ?
        }
    }

    @Override
    public void onSetDataComplete() {
        if (isAdded() && !isRemoving()) {
            // Read before navigating, because moveToNextScreen uses it to choose the eligibility
            // path.
            mShouldEligibilityCheckMade = mPresenter.shouldPaymentCheckBeDone();
            moveToNextScreenInUI();
        } else {
            Log.e(TAG, "Fragment is in invalid state. Returning");
        }
    }

    private void moveToNextScreen() {
        FlowType flowType = getFlowType();
        Log.i(TAG, "FlowType is " + flowType.name());
        // In the DEFAULT flow, saving ends with a toast and closes the fragment, whatever the
        // owner flag is.
        if (flowType == FlowType.DEFAULT) {
            Toast.makeText(getActivity(), R.string.save_change_success, Toast.LENGTH_LONG).show();
            closeFragment();
            return;
        }
        Bundle data = getArguments();
        boolean isOwner = false;
        // isOwner stays false when the fragment has no arguments or the key is absent.
        if (data != null && getArguments().getBoolean("isOwner", false)) {
            isOwner = true;
        }
        Log.i(TAG, "IsOwner: " + isOwner);
        if (isOwner) {
            switch (flowType) {
                case ADD_ADULT:
                    // An owner adding an adult goes to the eligibility check when the presenter
                    // requires one. Otherwise the owner returns to the users screen, where
                    // CLEAR_TOP removes the activities above it and the extra requests the setup
                    // dialog.
                    if (mShouldEligibilityCheckMade) {
                        Log.d(TAG, "Eligibility check to be made now");
                        startActivity(new Intent(getActivity(),
                                PaymentEligibilityCheckActivity.class));
                        break;
                    }
                    Intent intent = new Intent(getActivity(), UsersActivity.class);
                    intent.putExtra("show_setup_dialog", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case EDIT_ADULT:
                    Log.d(TAG, "inside editadult of movetonextscreen");
                    // An owner editing an adult gets the before-login handover prompt with the
                    // contributor's and receiver's names.
                    Bundle bundle = new Bundle();
                    bundle.putString("hand_over_from_name", UserUtils.getUserName(getContributor()));
                    bundle.putString("hand_over_to_name", UserUtils.getUserName(getReceiver()));
                    showDialogFragment(HandoverPromptBeforeLoginDialogFragment.class, bundle);
                    break;
                // Already handled by the early return at the top of this method.
                case DEFAULT:
                    Log.e(TAG, "Unexpected scenario, code should not reach here!");
                    break;
                default:
                    break;
            }
        } else {
            Log.d(TAG, "inside else of movetonextscreen");
            // A non-owner in any non-default flow gets the after-login prompt, which also carries
            // the eligibility flag.
            Bundle bundle = new Bundle();
            bundle.putBoolean("shouldCheckEligibility", mShouldEligibilityCheckMade);
            bundle.putString("hand_over_from_name", UserUtils.getUserName(getContributor()));
            bundle.putString("hand_over_to_name", UserUtils.getUserName(getReceiver()));
            showDialogFragment(HandoverPromptAfterLoginDialogFragment.class, bundle);
        }
    }

    @Override
    protected IBasePresenter getPresenter() {
        return mPresenter;
    }
    
}
