/*
 * Shows one checkbox per device for the user given by mDirectedId and saves which devices display
 * shared content. onCreate builds the presenter and decides whether every box starts checked;
 * onCreateView fills the learn-more link and description; onActivityCreated loads an empty
 * preference screen; onStart starts the presenter and wires the button to saveData. The presenter
 * answers through showData, whose checkbox changes go back through setItemChecked, and then
 * through onSetDataComplete once saving ends. Both callbacks check that the fragment is still
 * attached and hop to the UI thread before touching views.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import amazon.fluid.preference.CheckBoxPreference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.DeviceTypeSharingPresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.IBasePresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IDeviceTypeSharingView;
import com.amazon.h2settingsfortablet.utils.FlowControlUtils;
import com.amazon.h2settingsfortablet.utils.URLSpanNoUnderline;
import com.amazon.sharingservice.android.client.core.lib.model.Device;

import java.util.List;

/**
 * Fragment used in the H2 flow for enabling device-specific sharing.
 */
public class DeviceTypeSharingFragment extends SharingFlowPreferenceFragment
        implements IDeviceTypeSharingView {
    private static final String TAG = LogUtils.getTag(DeviceTypeSharingFragment.class);
    private DeviceTypeSharingPresenter mPresenter;
    /**
     * Decided once in onCreate and read in showData, so the flow type must be known before the
     * device list arrives.
     */
    private boolean mSelectAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with the application context rather than the activity, plus the directed id held
        // by the base fragment.
        mPresenter = new DeviceTypeSharingPresenter(this, getActivity().getApplicationContext(),
                mDirectedId);
        // We'll select all the devices by default in the ADD_ADULT and EDIT_ADULT flows
        mSelectAll = getFlowType() == FlowControlUtils.FlowType.ADD_ADULT
                || getFlowType() == FlowControlUtils.FlowType.EDIT_ADULT;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.device_type_sharing_title);

        // The loader shown next is hidden in showData when the device list arrives.
        mPresenter.start();
        showOnScreenLoader(true);

        // Add click listener to the 'continue' button.
        Button continueButton = (Button) getView().findViewById(R.id.btn_continue);

        // A view keeps a single click listener, so running onStart again replaces this one rather
        // than adding a second.
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saving dialog stays up until onSetDataComplete hides it.
                showSavingDialog(true);
                mPresenter.saveData();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.device_type_sharing, null);

        // The format string takes the link and its text as arguments; the result is parsed as
        // HTML, made tappable by LinkMovementMethod, and then stripped of underlines.
        String learnMoreText = getString(R.string.device_type_sharing_learn_more,
                getString(R.string.device_type_sharing_learn_more_link),
                getString(R.string.device_type_sharing_learn_more_text));
        TextView learnMoreTextView = (TextView) root.findViewById(R.id.learn_more);
        learnMoreTextView.setText(Html.fromHtml(learnMoreText));
        learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
        URLSpanNoUnderline.stripUnderlines(learnMoreTextView);

        Bundle args = getArguments();
        // Without arguments the description keeps the text from the layout.
        if (args != null) {
            TextView descTextView = (TextView) root.findViewById(R.id.desc_text_view);
            String username = args.getString("user_name");
            descTextView.setText(getActivity().getString(R.string.device_type_sharing_detail,
                    username));
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView here already returns the inflated layout with the
        // continue button.
        addPreferencesFromResource(R.xml.empty_pref_screen);
        ((Button) getView().findViewById(R.id.btn_continue)).setText(getString(R.string.done));
    }

    @Override
    public void showData(final List<Device> deviceList) {
        // A null or empty list leaves the screen empty, with the loader hidden.
        if (deviceList == null || deviceList.isEmpty()) {
            Log.e(TAG, "deviceList is null or empty. Returning");
            // getActivity can return null once the fragment is detached, so these checks come
            // before any use of it.
            if (isAdded() && !isRemoving()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOnScreenLoader(false);
                    }
                });
            }
            return;
        }

        if (!isAdded() || isRemoving()) {
            Log.e(TAG, "Fragment is in invalid state. Returning");
            return;
        }

        // The callback may arrive off the UI thread, and preferences and views must only be
        // changed on it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Screen was set as empty in onActivityCreated; fill it with the devices now.
                showOnScreenLoader(false);
                PreferenceScreen screen = getPreferenceScreen();
                // Clears earlier rows so that a repeated showData call replaces the list instead
                // of appending to it.
                screen.removeAll();
                // Keeps the rows in the order of deviceList.
                screen.setOrderingAsAdded(true);

                for (Device device : deviceList) {
                    CheckBoxPreference pref = new CheckBoxPreference(getActivity());
                    pref.setTitle(device.getDeviceName());
                    // The device id is the key, which the change listener reads back to tell the
                    // presenter which device changed.
                    pref.setKey(device.getDeviceId());
                    // Not persisted, so the checked state lives only in the presenter and is never
                    // written to shared preferences.
                    pref.setPersistent(false);
                    // In the ADD_ADULT and EDIT_ADULT flows every box starts checked, whatever the
                    // device reports, and the presenter records it so saving without edits keeps it.
                    pref.setChecked(device.displaysSharedContent() || mSelectAll);
                    if (mSelectAll) {
                        mPresenter.setItemChecked(device.getDeviceId(), true);
                    }
                    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            mPresenter
                                    .setItemChecked(preference.getKey(), (Boolean) newValue);
                            // Returning true lets the checkbox take the new value.
                            return true;
                        }
                    });
                    screen.addPreference(pref);
                }
            }
        });
    }

    @Override
    public void onSetDataComplete() {
        if (!isAdded() || isRemoving()) {
            Log.e(TAG, "Fragment is in invalid state. Returning");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSavingDialog(false);
                Toast.makeText(getActivity(), R.string.save_change_success, Toast.LENGTH_SHORT)
                        .show();

                // The fragment closes only after a successful save; the toast is shown first.
                closeFragment();
            }
        });
    }

    @Override
    protected IBasePresenter getPresenter() {
        // Returns the presenter created in onCreate; it is null before onCreate has run.
        return mPresenter;
    }
}
