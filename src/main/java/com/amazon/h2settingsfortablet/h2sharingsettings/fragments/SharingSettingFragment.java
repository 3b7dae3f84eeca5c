/*
 * Screen where an adult chooses whether to accept sharing with the other adult. onCreate builds an
 * EnableSharingPresenter for the directedId, and onStart starts it. Once the adult list reaches
 * setAdultUsers, onAdultUserInfoReceived writes the receiver and contributor names into the texts.
 * The continue button sends the chosen option through the presenter. onSetSharingComplete then
 * opens content-type sharing or, for a refusal, navigates back depending on flow type and owner
 * flag.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.ContentTypeSharingActivity;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.EnableSharingPresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.IBasePresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IEnableSharingView;
import com.amazon.h2settingsfortablet.utils.BulletListHelper;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;
import com.amazon.h2settingsfortablet.utils.H2Utils;
import com.amazon.h2settingsfortablet.utils.PfmResourceIdMaps;
import com.amazon.h2settingsfortablet.utils.UserUtils;

public class SharingSettingFragment extends SharingFlowBaseFragment implements IEnableSharingView {

    /**
     * Static; it hides the inherited instance TAG within this class.
     */
    private static final String TAG = LogUtils.getTag(SharingSettingFragment.class);
    /**
     * Built in onCreate. getPresenter returns it so that the base onDestroy calls cleanUp.
     */
    private EnableSharingPresenter mPresenter;
    /**
     * Set in onActivityCreated and written in onAdultUserInfoReceived. That update relies on
     * onActivityCreated having run first.
     */
    private TextView mDescView;
    private TextView mContributorName;

    private View.OnClickListener mContinueButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // With no option checked, the id is -1, the default case applies, no request is
            // sent and the saving dialog is taken down again.
            int checkedId = ((RadioGroup) getView().findViewById(R.id.account_type_radio_group))
                    .getCheckedRadioButtonId();

            // Shown before the request; onSetSharingComplete hides it when the result comes back.
            showSavingDialog(true);

            switch (checkedId) {
                case R.id.accept_sharing:
                    // Accept calls enableSharing(true), and reject on the next case calls
                    // enableSharing(false). Both paths end in onSetSharingComplete.
                    mPresenter.enableSharing(true);
                    break;

                case R.id.reject_sharing:
                    mPresenter.enableSharing(false);
                    break;

                default:
                    showSavingDialog(false);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter needs an id now, before any adult list arrives, so the current-user
        // fallback is applied here as well.
        if (mDirectedId == null) {
            mDirectedId = getCurrentUserDirectedId();
        }
        // Passes the application context rather than the activity.
        mPresenter = new EnableSharingPresenter(this, getActivity().getApplicationContext(), mDirectedId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout parameters on the XML root are not applied against the
        // container.
        View view = inflater.inflate(R.layout.enable_sharing, null);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the fragment becomes visible, so start may run more than once.
        mPresenter.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sharing not allowed here: turn it off and leave.
        if(!H2Utils.isSecondarySharingAllowed(getActivity().getApplicationContext())) {
            // Sends the refusal through the presenter, then finishes the hosting activity.
            mPresenter.enableSharing(false);
            getActivity().finish();
        }
        getActivity().setTitle(R.string.enable_sharing_title);

        ((Button) this.getView().findViewById(R.id.btn_continue)).setOnClickListener(mContinueButtonListener);

        mDescView = (TextView) this.getView().findViewById(R.id.enable_sharing_text);
        mContributorName = (TextView) this.getView().findViewById(R.id.contributor);
        // bullet points
        TextView bulletPoints = (TextView) this.getView()
        		.findViewById(R.id.enable_sharing_bullet_points);
        // The bullet strings come from an array resource looked up through the resource map, then
        // turned into bullet-list text.
        int bulletPointsResId =
                H2Utils.getResId(getActivity(), PfmResourceIdMaps.ENABLE_SHARING_BULLET_POINTS_ARRAY_RES_MAP);

        bulletPoints.setText(BulletListHelper.makeBulletListFromStringResources(getActivity(),
                bulletPointsResId));

        // P.S line
        TextView psTextView = (TextView) this.getView().findViewById(R.id.enable_sharing_ps);
        // Uses the same bullet_spacing dimension as the bullet list, together with the ps string.
        psTextView.setText(H2Utils.createIndentedText(this.getString(R.string.enable_sharing_ps), 0,
                this.getResources().getDimensionPixelSize(R.dimen.bullet_spacing)));
    }

    @Override
    public void onAdultUserInfoReceived() {
        if (!isAdded() || isRemoving()) {
            Log.e(TAG, "Fragment is getting removed. Returning");
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || isRemoving()) {
                    Log.e(TAG, "Fragment is getting removed. Returning");
                    return;
                }
                showOnScreenLoader(false);
                // Stays null when getReceiver finds no other adult; it is still passed to the
                // format strings below.
                String receiverName = null;
                if (getReceiver() != null) {
                    receiverName = getReceiver().getName();
                }
                mDescView.setText(
                        getActivity().getString(R.string.enable_sharing_description, receiverName, receiverName));

                // Looked up through the activity, not this fragment's view.
                RadioButton ownerRadioButton =
                        (RadioButton) getActivity().findViewById(R.id.accept_sharing);

                ownerRadioButton.setText(
                        getActivity().getString(R.string.accept_sharing_option, receiverName));

                String contributorName = getActivity().getString(R.string.contributor_name,
                        UserUtils.getUserName(getContributor()));
                mContributorName.setText(contributorName);
            }
        });
    }

    @Override
    public void onSetSharingComplete(final boolean enabled) {
        if (!isAdded() || isRemoving()) {
            Log.e(TAG, "Fragment is getting removed. Returning");
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || isRemoving()) {
                    Log.e(TAG, "Fragment is getting removed. Returning");
                    return;
                }

                showSavingDialog(false);

                boolean isOwner = false;
                Bundle args = getArguments();
                // A missing "isOwner" argument, or missing arguments altogether, counts as not
                // owner.
                if(args != null && args.getBoolean("isOwner", false)) 
                {
                    isOwner = true;  
                }
                if (enabled) {
                    // Start the activity.
                    Intent contentIntent = new Intent(getActivity()
                            .getApplicationContext(), ContentTypeSharingActivity.class);
                    // On acceptance, ContentTypeSharingActivity is started while this activity is
                    // left running.
                    startActivity(contentIntent);
                } else {

                	// On refusal while adding an adult, it opens the household settings action
                	// with CLEAR_TOP and finishes this activity.
                	if(getFlowType() == FlowControlUtils.FlowType.ADD_ADULT){
                    	Intent in = new Intent("com.amazon.alta.HOUSEHOLD_SETTINGS");
            				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                            getActivity().finish();
                    	}
                    else if(getFlowType() == FlowControlUtils.FlowType.EDIT_ADULT && !isOwner){
                    	Intent in = new Intent("com.amazon.alta.USER_SETTINGS");
		    			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(in);
		                getActivity().finish();
                    	}
                    else{
                    		// Any other refusal, such as an owner editing or another flow type,
                    		// just finishes the activity.
                    		getActivity().finish();
                    	}
                }
            }
        });
    }

    @Override
    protected IBasePresenter getPresenter() {
        return mPresenter;
    }
}
