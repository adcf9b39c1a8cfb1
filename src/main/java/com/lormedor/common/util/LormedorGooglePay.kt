/*
 * Builds Google Pay JSON requests for card payments and checks whether the device can pay. Every
 * JSON getter returns a new object on each access, so requests never share or accumulate fields.
 * The readiness request carries only the base card method, while the payment data request adds
 * Stripe's tokenization specification, the transaction total and the merchant info. checkGooglePay
 * stores the readiness result in AppPrefs only when the task succeeds.
 */
package com.lormedor.common.util

import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.lormedor.common.RBAppListener
import com.lormedor.common.prefs.AppPrefs
import com.stripe.android.GooglePayConfig
import org.json.JSONArray
import org.json.JSONObject

class LormedorGooglePay(val rbAppListener: RBAppListener, val appPrefs: AppPrefs) {

    companion object {
        // 3 = test environment, 1 = production environment
        fun getPaymentEnvironment(rbAppListener: RBAppListener): Int {
            return if (rbAppListener.isDebug) 3
            else 1
        }
    }

    /**
     * Created once per instance, with the environment fixed by the debug flag at that moment.
     */
    private val paymentsClient: PaymentsClient = Wallet.getPaymentsClient(rbAppListener.context,
            Wallet.WalletOptions.Builder().setEnvironment(getPaymentEnvironment(rbAppListener)).build())

    private val allowedCardAuthMethods: JSONArray get() = JSONArray()
            .put("PAN_ONLY")
            .put("CRYPTOGRAM_3DS")

    private val allowedCardNetworks: JSONArray get() = JSONArray()
            .put("AMEX")
            .put("DISCOVER")
            .put("INTERAC")
            .put("JCB")
            .put("MASTERCARD")
            .put("VISA")

    private val baseCardPaymentMethod: JSONObject get() = JSONObject().apply {
        put("type", "CARD")

        put("parameters", JSONObject().apply {
            put("allowedAuthMethods", allowedCardAuthMethods)
            put("allowedCardNetworks", allowedCardNetworks)
        })
    }

    private val baseRequest: JSONObject get() = JSONObject().apply {
        put("apiVersion", 2)
        put("apiVersionMinor", 0)
    }

    /**
     * put mutates and returns the freshly built base method, adding the tokenization specification
     * that the readiness check leaves out.
     */
    private val cardPaymentMethod: JSONObject get () = baseCardPaymentMethod.put("tokenizationSpecification", GooglePayConfig(rbAppListener.context).tokenizationSpecification)

    private val isReadyToPayRequest: JSONObject get () = baseRequest.put("allowedPaymentMethods", JSONArray().put(baseCardPaymentMethod))

    private val merchantInfo: JSONObject get () = JSONObject().put("merchantName", MERCHANT_NAME)

    /**
     * The price string is passed through unchanged, e.g. "9.99"; FINAL marks it as the final total
     * rather than an estimate.
     */
    private fun getTransactionInfo(price: String): JSONObject = JSONObject().apply {
        put("totalPrice", price)
        put("totalPriceStatus", "FINAL")
        put("currencyCode", CURRENCY_CODE)
    }

    fun checkGooglePay() {
        val future = paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(isReadyToPayRequest.toString()))
        // A failed task leaves the stored flag as it was.
        future.addOnSuccessListener { appPrefs.setHasGooglePay(it) }
    }

    /**
     * Starts from a new baseRequest on each call, so two requests with different prices do not
     * affect each other.
     */
    fun getPaymentDataRequest(price: String): JSONObject = baseRequest
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
            .put("transactionInfo", getTransactionInfo(price))
            .put("merchantInfo", merchantInfo)
}
