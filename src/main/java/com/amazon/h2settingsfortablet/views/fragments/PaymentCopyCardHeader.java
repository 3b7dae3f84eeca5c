package com.amazon.h2settingsfortablet.views.fragments;

import android.content.Context;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.h2settingsfortablet.R;

/**
 * This is a helper class that wraps the AmazonUser object to return the appropriate text
 * to show as part of the header for the expandable list of the payment copy actions.
 */
public class PaymentCopyCardHeader {
    /**
     * There is no equals or hashCode, so the adapter's map finds children only through the same
     * header instance.
     */
    private AmazonUser mUser;
    private boolean mIsCurrentUser;
    private Context mContext;

    /**
     * C'tor for {@link PaymentCopyCardHeader}
     *
     * @param context Current context
     * @param user Owner of the payment card
     * @param isCurrentUser Whether or not the user is the current signed-in user.
     */
    public PaymentCopyCardHeader(Context context, AmazonUser user, boolean isCurrentUser) {
        mUser = user;
        mIsCurrentUser = isCurrentUser;
        mContext = context;
    }

    /**
     * Get the heading text for the card owner.
     * @return the heading text naming the card owner.
     */
    public String getText() {
        // mUser is read only for other users. The current user gets the fixed heading with no
        // name.
        if (mIsCurrentUser) {
            return mContext.getString(R.string.your_card_heading);
        } else {
            return mContext.getString(R.string.other_user_card_heading, mUser.getName());
        }
    }
}
