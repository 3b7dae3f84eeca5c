/*
 * Shows the copy actions passed in the fragment arguments as an expandable list grouped by card
 * owner, and lets the user copy one selected card, add a new card or skip. onCreate reads the
 * actions and creates the presenter, and onCreateView wires the three buttons. When the adult user
 * info arrives, the actions are split by owner into headed groups and the first item is
 * preselected. The copy button hands the selected item's action to the presenter, which is given
 * this fragment as its view. The callbacks onCompleted, onFlowSkipped and onErrorInFlow each end
 * the flow with a different dialog state.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.h2settingsfortablet.H2Activity;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.fragments.SharingFlowBaseFragment;
import com.amazon.h2settingsfortablet.h2sharingsettings.presenters.CopyCardPresenter;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IBaseView;
import com.amazon.h2settingsfortablet.h2sharingsettings.views.IPIVFlowView;
import com.amazon.h2settingsfortablet.metrics.MinervaMetricsManager;
import com.amazon.h2settingsfortablet.utils.UserUtils;
import com.amazon.h2settingsfortablet.webview.AddCardActivity;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrumentCopyAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for copying the cards in P&IV flow.
 */
public class CopyCardFragment extends SharingFlowBaseFragment implements IBaseView, IPIVFlowView {
    private static final String TAG = LogUtils.getTag(CopyCardFragment.class);
    private ExpandableListView mListView;
    /**
     * Copy actions taken unchanged from the "COPY_ACTION_LIST" argument; onCreate stops the flow
     * before the presenter is created if the list is missing.
     */
    private List<PaymentInstrumentCopyAction> mPicaList;
    private CopyCardPresenter mPresenter;
    /**
     * Items from every group flattened in display order, active user first. It is rebuilt on each
     * call to prepareExpandableListData and scanned by the copy button's listener.
     */
    private List<PaymentCopyCardItem> mCopyCardList;
    /**
     * Read from the arguments and only logged in this class.
     */
    private String mDirectedId;

    /**
     * Without a connection the host activity's no-wifi dialog is shown and nothing starts. This
     * requires the host to be an H2Activity.
     */
    private View.OnClickListener mAddCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (!NetworkUtils.isConnected(getActivity())) {
                ((H2Activity) getActivity()).showNonFinishingNoWifiDialog();
                return;
            }
            final Intent intent = new Intent(getActivity(), AddCardActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Checks the connection first, then copies only the first selected item in mCopyCardList and
     * shows the saving dialog before the call. If no item is selected, nothing happens.
     */
    private View.OnClickListener mSetOneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (!NetworkUtils.isConnected(getActivity())) {
                ((H2Activity) getActivity()).showNonFinishingNoWifiDialog();
                return;
            }
            for (PaymentCopyCardItem paymentCopyCardItem : mCopyCardList) {
                if (paymentCopyCardItem.isSelected()) {
                    // call copy api
                    showSavingDialog(true);
                    mPresenter.copyCard(paymentCopyCardItem.getPaymentInstrumentCopyAction());
                    break;
                }
            }
        }
    };

    /**
     * No connection check here; the presenter decides how the skip ends the flow.
     */
    private View.OnClickListener mSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            mPresenter.skipCopyCard();
        }
    };

    /**
     * Both error paths return before the presenter is created and before the metric is recorded.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments == null) {
            Log.e(TAG, " Bundle in oncreate is null");
            onErrorInFlow();
            return;
        }
        // Get directed id of the user for which we need to copy the cards
        mDirectedId = arguments.getString("currentUserDirectedId");
        Log.d(TAG, "DirectedId for the current screen is : " + mDirectedId);
        Log.d(TAG, "authenticated id for the current screen is : " + arguments.getString("authenticatedDirectedId"));

        // A missing list is an error, but an empty list is accepted. An empty list later produces
        // no groups and no selection.
        final ArrayList<PaymentInstrumentCopyAction> paymentInstrumentCopyActionArrayList = arguments.getParcelableArrayList("COPY_ACTION_LIST");
        // Get list of cards have to be copied
        if (paymentInstrumentCopyActionArrayList == null) {
            Log.e(TAG, "Pica list is null");
            onErrorInFlow();
            return;
        } else {
            mPicaList = paymentInstrumentCopyActionArrayList;
        }

        // Initialise presenter.
        mPresenter = new CopyCardPresenter(getActivity().getApplicationContext(), this);

        // Recorded only when both arguments were present and the presenter was built.
        MinervaMetricsManager.recordCounterMetric(this.getActivity(), "PIVFixupCopyCardFlow");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The three buttons and the list are looked up in this layout, so each id must exist in
        // R.layout.copy_card.
        final View view = inflater.inflate(R.layout.copy_card, null);
        final Button addNewCardButton = (Button) view.findViewById(R.id.button_add_new_card);
        addNewCardButton.setOnClickListener(mAddCardClickListener);

        final Button setOneClickButton = (Button) view.findViewById(R.id.button_set_one_click);
        setOneClickButton.setOnClickListener(mSetOneClickListener);

        final Button skipButton = (Button) view.findViewById(R.id.button_skip);
        skipButton.setOnClickListener(mSkipClickListener);

        mListView = (ExpandableListView) view.findViewById(android.R.id.list);
        return view;
    }

    /**
     * Overrides a base-class hook. It reads mPicaList, so onCreate must have succeeded first.
     */
    @Override
    protected void onAdultUserInfoReceived() {
        // Split the copy actions into the active user's items and the other adult's items
        final String activeUserDirectedId = UserUtils.getActiveUserDirectedId(this.getActivity());
        final List<PaymentCopyCardItem> activeUserList = new ArrayList<>();
        final List<PaymentCopyCardItem> otherUserList = new ArrayList<>();
        for (PaymentInstrumentCopyAction action : mPicaList) {
            final PaymentCopyCardItem paymentCopyCardItem = new PaymentCopyCardItem(getActivity(), action, false);
            // Only an exact match with the active user's id goes to the first group; every other
            // owner goes to the second. For three actions owned by A, A and B with A active,
            // activeUserList gets two items and otherUserList one.
            if (action.getOwnerDirectedId().equals(activeUserDirectedId)) {
                activeUserList.add(paymentCopyCardItem);
            } else {
                otherUserList.add(paymentCopyCardItem);
            }
        }

        prepareExpandableListData(activeUserList, otherUserList);
        // The loader is hidden only after the adapter is set.
        showOnScreenLoader(false);
    }

    /**
     * This function prepares the list data to be supplied to expandable list view
     * @param activeUserList : PaymentCopyCardItem list with active user payment Items
     * @param otherUserList : PaymentCopyCardItem list with other adult user payment Items
     */
    private void prepareExpandableListData(final List<PaymentCopyCardItem> activeUserList, final List<PaymentCopyCardItem> otherUserList) {
        // A group is added only when it has items, so there are zero, one or two headers. With the
        // A, A, B example, groupList is [A header, B header] and mCopyCardList is [A1, A2, B1].
        List<PaymentCopyCardHeader> groupList = new ArrayList<>();
        Map<PaymentCopyCardHeader, List<PaymentCopyCardItem>> childOptionsList = new HashMap<>();
        mCopyCardList = new ArrayList<>();

        if (!activeUserList.isEmpty()) {
            PaymentCopyCardHeader activeUserHeader = new PaymentCopyCardHeader(this.getActivity(),
                    UserUtils.getUser(mAdultUsers, UserUtils.getActiveUserDirectedId(this.getActivity())), true);
            groupList.add(activeUserHeader);
            childOptionsList.put(activeUserHeader, activeUserList);
            mCopyCardList.addAll(activeUserList);
        }

        if (!otherUserList.isEmpty()) {
            PaymentCopyCardHeader otherUserHeader = new PaymentCopyCardHeader(this.getActivity(),
                    UserUtils.getOtherAdultUser(mAdultUsers, UserUtils.getActiveUserDirectedId(this.getActivity())), false);
            groupList.add(otherUserHeader);
            childOptionsList.put(otherUserHeader, otherUserList);
            mCopyCardList.addAll(otherUserList);
        }

        // The adapter gets the ordered header list for group positions and the map for each
        // header's children.
        PaymentCopyActionAdapter expandableListAdapter = new PaymentCopyActionAdapter(this.getActivity(), groupList, childOptionsList);
        mListView.setAdapter(expandableListAdapter);

        // Making first item in the list as default
        makeFirstItemAsSelected();
    }

    /**
     * This function makes the first item in the list as selected.
     */
    private void makeFirstItemAsSelected() {
        // The first item is the first active-user card, or the first other-user card when the
        // active user has none. In the A, A, B example A1 is selected; with an empty list nothing
        // is selected.
        final PaymentCopyCardItem paymentCopyCardItem = mCopyCardList.isEmpty() ? null : mCopyCardList.get(0);
        if (paymentCopyCardItem != null) {
            paymentCopyCardItem.setSelected(true);
        }
    }

    /**
     * The header is set once the view exists.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderText(getString(R.string.piv_copy_card_header));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is started on every onStart, including when the screen returns from
        // AddCardActivity. It is null when onCreate ended the flow on an argument error.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    /**
     * The three outcomes differ only in the dialog state passed to finishByShowingSetupComplete.
     */
    @Override
    public void onCompleted() {
        finishByShowingSetupComplete(SharingCompleteDialogFragment.DIALOG_STATE.SHARING_SUCCESSFUL);
    }

    @Override
    public void onFlowSkipped() {
        finishByShowingSetupComplete(SharingCompleteDialogFragment.DIALOG_STATE.PIV_FLOW_SKIPPED);
    }

    /**
     * Also called directly from onCreate when an argument is missing.
     */
    @Override
    public void onErrorInFlow() {
        finishByShowingSetupComplete(SharingCompleteDialogFragment.DIALOG_STATE.PIV_FLOW_ERROR);
    }
}
