// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, not served here): the payments client. It answers unpaid.
package com.google.android.gms.wallet;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * No Google Pay account exists here: {@link #isReadyToPay} answers false and
 * {@link #loadPaymentData} fails as cancelled, unless a test has set an answer with
 * {@link #setTestReadyToPay} / {@link #setTestPaymentData}.
 */
public class PaymentsClient {

    /**
     * These hooks are static, so an answer set once holds for every client until it is set again.
     */
    private static Boolean testReadyToPay;
    private static String testPaymentDataJson;

    private final Context context;
    private final Wallet.WalletOptions options;

    PaymentsClient(Context context, Wallet.WalletOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Test hook: what isReadyToPay answers (null: not ready). */
    public static void setTestReadyToPay(Boolean ready) {
        testReadyToPay = ready;
    }

    /** Test hook: the payment data JSON the next payments return (null: the user cancels). */
    public static void setTestPaymentData(String paymentDataJson) {
        testPaymentDataJson = paymentDataJson;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(testReadyToPay != null && testReadyToPay);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (testPaymentDataJson != null) {
            return Tasks.forResult(PaymentData.fromJson(testPaymentDataJson));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
    }

    public Wallet.WalletOptions getOptions() {
        return options;
    }
}
