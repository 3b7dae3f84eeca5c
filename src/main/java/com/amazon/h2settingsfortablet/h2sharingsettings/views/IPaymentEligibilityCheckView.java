/*
 * Extends IBaseView with payment-eligibility outcomes: copy a card from given options, add a card,
 * eligible, error, or non-Prime.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.views;

import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrumentCopyAction;

import java.util.List;

public interface IPaymentEligibilityCheckView extends IBaseView{
    void launchCopyCardFlow(List<PaymentInstrumentCopyAction> paymentInstrumentCopyOptions);

    void launchAddCardFlow();

    void launchEligibleFlow();

    void launchErrorFlow();

    void onNonPrimeFlow();
}
