/*
 * Callback interface with four methods, one per outcome of a payment eligibility check; only
 * onCopyCard carries data, a list of copy actions.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.sharingmanager;

import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrumentCopyAction;

import java.util.List;

public interface PaymentEligibilityCheckCallback {
        void onEligible();
        void onCopyCard(List<PaymentInstrumentCopyAction> copyCardList);
        void onAddNewCard();
        void onOtherErrors();
}
