/*
 * Runs one Google Pay payment and hands a Stripe token id back to the activity that launched it.
 * launch puts the request JSON into the start intent, and onCreate parses it into a
 * PaymentDataRequest. startPayment then opens the Google Pay sheet through AutoResolveHelper,
 * which reports back to onActivityResult under a private request code. That method maps the
 * outcome to this activity's own result and finishes, so the caller gets RESULT_OK with the token
 * id, RESULT_CANCELED or an error code.
 */
package com.lormedor.common.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.device.GooglePayHelper
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.lormedor.common.base.activity.LormedorActivity
import com.stripe.android.model.GooglePayResult
import logging.Logger
import org.json.JSONObject

class GooglePayActivity : LormedorActivity() {
    /**
     * Set in onCreate before startPayment reads it; because it is lateinit, any earlier read
     * throws.
     */
    private lateinit var paymentDataRequest: PaymentDataRequest

    private fun startPayment() {
        // The wallet environment comes from the app through GooglePayHelper, so the choice between
        // test and production is made there.
        val paymentsClient = Wallet.getPaymentsClient(
            this,
            Wallet.WalletOptions.Builder()
                .setEnvironment(GooglePayHelper.getEnvironment(getApp()))
                .build()
        )
        // resolveTask shows any UI the task needs and delivers the outcome to onActivityResult
        // under REQUEST_LOAD_PAYMENT_DATA.
        AutoResolveHelper.resolveTask(
            paymentsClient.loadPaymentData(paymentDataRequest),
            this,
            REQUEST_LOAD_PAYMENT_DATA
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOAD_PAYMENT_DATA) {
            val resultIntent = Intent()
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // With no intent or no payment data, the method returns here, before the final
                    // setResult and finish run.
                    if (data == null) return
                    val paymentData = PaymentData.getFromIntent(data) ?: return
                    // Stripe's GooglePayResult parses the Google Pay response JSON, and only its
                    // token id goes back to the caller.
                    val token = GooglePayResult.fromJson(
                        JSONObject(paymentData.toJson())
                    ).token
                    // With no token, nothing is set here and the code below reports an error with
                    // an empty intent.
                    token?.let {
                        resultIntent.putExtra(
                            EXTRA_GOOGLE_PAY_TOKEN,
                            token.id
                        )
                        // The final setResult below still runs afterward and writes the same
                        // RESULT_OK, because the extra is now present.
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                }
                Activity.RESULT_CANCELED -> {
                    setResult(RESULT_CANCELED, resultIntent)
                }
                AutoResolveHelper.RESULT_ERROR -> {
                    setResult(resultCode, resultIntent)
                    // The status message is only logged; the caller gets just the error code and
                    // an empty intent.
                    AutoResolveHelper.getStatusFromIntent(data)?.statusMessage?.let {
                        Logger.log(it)
                    }
                }
            }
            // Covers every result code, including any not matched above, so the caller always gets
            // this activity's result before it closes; a success without a token is an error.
            setResult(if (resultCode == RESULT_OK && !resultIntent.hasExtra(EXTRA_GOOGLE_PAY_TOKEN)) AutoResolveHelper.RESULT_ERROR else resultCode, resultIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val jsonStr = intent.getStringExtra(EXTRA_PAYMENT_DATA_REQUEST)
        paymentDataRequest = PaymentDataRequest.fromJson(jsonStr ?: "")
        startPayment()
    }

    companion object {
        private const val REQUEST_LOAD_PAYMENT_DATA: Int = 53
        private const val EXTRA_PAYMENT_DATA_REQUEST: String = "extra_payment_data_request"
        private const val EXTRA_GOOGLE_PAY_TOKEN: String = "extra_stripe_token"

        /**
         * Starts the Google Pay flow for the given request; the Stripe token id
         * comes back in the result intent.
         */
        fun launch(activity: Activity, paymentDataRequest: JSONObject, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, GooglePayActivity::class.java).apply {
                    putExtra(EXTRA_PAYMENT_DATA_REQUEST, paymentDataRequest.toString())
                },
                requestCode
            )
        }
    }
}
