package com.amazon.h2settingsfortablet.views.fragments;

import android.content.Context;

import com.amazon.h2settingsfortablet.R;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrumentCopyAction;

/**
 * The selection is held here rather than in the row view, so it survives row recycling. There is
 * no equals override, so the adapter's single-selection loop compares items by instance.
 */
public class PaymentCopyCardItem {
    private PaymentInstrumentCopyAction mPica;
    private boolean mIsSelected;
    private Context mContext;

    /**
     * C'tor for {@link PaymentCopyCardItem}.
     *
     * @param context {@link Context}
     * @param pica data object to show in the list view item.
     * @param isSelected true if the payment instrument copy action is selected.
     */
    public PaymentCopyCardItem(Context context, PaymentInstrumentCopyAction pica, boolean isSelected) {
        mPica = pica;
        mIsSelected = isSelected;
        mContext = context;
    }

    /**
     * Get whether or not the payment instrument is selected.
     *
     * @return true if the card is selected.
     */
    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Set the selection of this card item.
     *
     * @param isSelected The selection state of the card item.
     */
    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * Helper function to get PaymentInstrumentCopyAction object.
     */
    public PaymentInstrumentCopyAction getPaymentInstrumentCopyAction() {
        return mPica;
    }

    /**
     * Helper function to get PaymentInstrument object from PaymentInstrumentCopyAction.
     */
    public PaymentInstrument getPaymentInstrument() {
        return mPica.getPaymentInstrument();
    }

    /**
     * Get the last four digits of the payment card.
     */
    private String getLastFourDigits() {
        PaymentInstrument instrument = getPaymentInstrument();
        return instrument.getLastFourDigits();
    }

    /**
     * Get expiration date of credit card.
     */
    private String getExpiryDateMonth() {
        PaymentInstrument instrument = mPica.getPaymentInstrument();
        // Both parts are printed as returned, with no padding or reformatting, separated by a
        // slash.
        return String.format("%s/%s", instrument.getExpirationMonth(),
                instrument.getExpirationYear());
    }

    /**
     * The payment card type. Eg: Visa, MasterCard, American Express, etc.
     *
     * @return the payment card type to be displayed in the expandable list view.
     */
    public String getCardType() {
        PaymentInstrument instrument = getPaymentInstrument();
        // Case mapping uses the device's default locale. For example, "visa" shows as "VISA".
        return instrument.getType().toUpperCase();
    }

    /**
     * Get the content description associated with this view item.
     *
     * @return The content description of the view item.
     */
    public String getContentDescription() {
        // The selection state is part of the spoken description, so it has to be read again after
        // any change to mIsSelected.
        String pciSelected = isSelected() ? mContext.getString(R.string.copy_card_item_selected):
                mContext.getString(R.string.copy_card_item_not_selected);
        return mContext.getString(R.string.copy_card_item_description, getCardType(),
                getDetailString(), pciSelected);
    }

    /**
     * Get the detail string about the payment card
     * @return The detail string.
     */
    public String getDetailString() {
        // The same detail string is shown in the row and reused in getContentDescription().
        return mContext.getString(R.string.copy_card_item_detail,
                getLastFourDigits(), getExpiryDateMonth());
    }
}
