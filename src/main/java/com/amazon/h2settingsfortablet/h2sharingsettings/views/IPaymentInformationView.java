package com.amazon.h2settingsfortablet.h2sharingsettings.views;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;

import java.util.List;

public interface IPaymentInformationView extends IBaseView {
    /**
     * Shows the instruments, the current user's directed id, and the household members.
     */
    void loadPaymentInfo(List<PaymentInstrument> paymentInstruments, String currentUserDirectedId, List<AmazonUser> members);

    void onPaymentInfoAdded(boolean isSuccess);
}
