/*
 * Feeds an ExpandableListView with payment card choices grouped by card owner, where each owner
 * header maps to its own list of card items. Group rows show the owner heading and expand their
 * group as they are bound, while child rows show card type, details and a radio button. Selection
 * state lives on the shared card item objects, not on the views. A row click checks its radio
 * button, clears the flag on every other item in all groups and redraws, and each radio listener
 * writes its checked state back into its item.
 */
package com.amazon.h2settingsfortablet.views.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;

import java.util.List;
import java.util.Map;

public class PaymentCopyActionAdapter extends BaseExpandableListAdapter {
    private final static String TAG = LogUtils.getTag(PaymentCopyActionAdapter.class);
    private Context mContext;
    private List<PaymentCopyCardHeader> mCardOwnerList;
    /**
     * Every header in mCardOwnerList needs an entry here, since getChildrenCount, getChild and
     * getChildView call size or get on the looked-up list without a null check.
     */
    private Map<PaymentCopyCardHeader, List<PaymentCopyCardItem>> mChildDataList;

    PaymentCopyActionAdapter(Context context, List<PaymentCopyCardHeader> cardOwnerList,
                             Map<PaymentCopyCardHeader, List<PaymentCopyCardItem>> childDataList) {
        mContext = context;
        mCardOwnerList = cardOwnerList;
        mChildDataList = childDataList;
    }

    /**
     * Looked up from the context on each call rather than cached in a field.
     */
    private LayoutInflater getInflater() {
        return (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return mCardOwnerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildDataList.get(mCardOwnerList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCardOwnerList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildDataList.get(mCardOwnerList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and child ids repeat across groups; hasStableIds returning false
        // keeps the list from relying on them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.f_preference_category, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.title);
        PaymentCopyCardHeader cardOwner = mCardOwnerList.get(groupPosition);
        textView.setText(cardOwner.getText());

        // The parent must be an ExpandableListView for this cast to succeed; the expand, indicator
        // and click-listener calls rerun each time a group row is bound.
        ExpandableListView expandableListView = (ExpandableListView) parent;
        expandableListView.expandGroup(groupPosition);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Consume group clicks so the groups always stay expanded.
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                        int groupPosition, long id) {
                return true;
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.payment_copy_action_item,
                    parent, false);
        }
        TextView cardTypeView = (TextView) convertView.findViewById(R.id.payment_card_type);
        TextView cardDetailView = (TextView) convertView.findViewById(R.id.payment_card_detail);
        final RadioButton cardRadioButton =
                (RadioButton) convertView.findViewById(R.id.payment_card_radio_button);
        final PaymentCopyCardItem copyCardItem =
                mChildDataList.get(mCardOwnerList.get(groupPosition)).get(childPosition);
        cardTypeView.setText(copyCardItem.getCardType());
        cardDetailView.setText(copyCardItem.getDetailString());

        // Only one PCI can be selected at a time - so if a PCI is selected, deselect all other
        // PCIs.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the radio fires its change listener, which marks this item selected
                // before the loop below clears the flag on every other item.
                cardRadioButton.setChecked(true);
                for (PaymentCopyCardHeader cardHeader: mCardOwnerList) {
                    for (PaymentCopyCardItem item: mChildDataList.get(cardHeader)) {
                        // PaymentCopyCardItem does not override equals, so this skips only this
                        // exact item object.
                        if (item.equals(copyCardItem)) {
                            continue;
                        }
                        item.setSelected(false);
                    }
                }
                // Rebinding every row makes the other radio buttons pick up their cleared flags.
                notifyDataSetChanged();
            }
        });

        // Gives the selected row focus when it is bound so it stands out as the current choice.
        if (copyCardItem.isSelected()) {
            convertView.requestFocus();
            convertView.requestFocusFromTouch();
        }

        // The new listener is attached before setChecked below, so on a recycled row the check
        // change is written to this item, not the item the row showed before.
        cardRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected) {
                copyCardItem.setSelected(isSelected);
            }
        });
        cardRadioButton.setChecked(copyCardItem.isSelected());
        // Set on every bind because the description includes the current selection state.
        convertView.setContentDescription(copyCardItem.getContentDescription());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
