/*
 * Builds Google Pay API 2.0 request JSON for card payments and checks whether Google Pay can be
 * used on this device. The payments client is made once at construction, and its test or
 * production environment comes from the listener's debug flag. checkGooglePayReady sends a
 * readiness request with the plain card method and saves the answer in prefs when it arrives.
 * buildPaymentRequest takes the same base request and adds the Stripe tokenization spec, a final
 * USD price and the merchant name.
 */
package app.device

import app.base.AppSessionListener
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.lormedor.common.prefs.AppPrefs
import com.stripe.android.GooglePayConfig
import org.json.JSONArray
import org.json.JSONObject

// Google Pay and Stripe Classes
class GooglePayHelper(private val listener: AppSessionListener, val prefs: AppPrefs) {
  /**
   * getEnvironment casts the listener to RBAppListener, so any other listener type throws
   * ClassCastException while this helper is being built.
   */
  private val paymentsClient:
      PaymentsClient =
      Wallet.getPaymentsClient(
          listener.context,
          Wallet.WalletOptions.Builder().setEnvironment(getEnvironment(listener)).build()
      )

  fun checkGooglePayReady() {
    val request = IsReadyToPayRequest.fromJson(getPaymentDataRequest().toString())
    val task = paymentsClient.isReadyToPay(request)
    // Only success is handled, so a failed task leaves the saved pref as it was; the callback runs
    // later, not before this method returns.
    task.addOnSuccessListener { hasGooglePay ->
      prefs.setHasGooglePay(hasGooglePay)
    }
  }
  private fun getAllowedAuthMethods(): JSONArray {
    return JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS")
  }

  private fun getAllowedCardNetworks(): JSONArray {
    return JSONArray()
        .put("AMEX")
        .put("DISCOVER")
        .put("INTERAC")
        .put("JCB")
        .put("MASTERCARD")
        .put("VISA")
  }

  /**
   * Each call returns a new object, so adding tokenization to one copy in getTokenizedCardMethod
   * does not change the one used in the readiness request.
   */
  private fun getBaseCardPaymentMethod(): JSONObject {
    return JSONObject().apply {
      put("type", "CARD")
      put(
          "parameters",
          JSONObject().apply {
            put("allowedAuthMethods", getAllowedAuthMethods())
            put("allowedCardNetworks", getAllowedCardNetworks())
          }
      )
    }
  }

  private fun getBaseRequest() = JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)

  private fun getTokenizedCardMethod(): JSONObject {
    return getBaseCardPaymentMethod()
        .put(
            "tokenizationSpecification",
            GooglePayConfig(listener.context).tokenizationSpecification
        )
  }

  /**
   * Lists only the card method without tokenization, which is the form used here for the readiness
   * check.
   */
  private fun getPaymentDataRequest(): JSONObject {
    return getBaseRequest()
        .put("allowedPaymentMethods", JSONArray().put(getBaseCardPaymentMethod()))
  }

  companion object {
    fun getEnvironment(listener: AppSessionListener): Int {
      // Debug builds use the test environment and all others production; this is fixed once
      // when the client is created.
      return when ((listener as com.lormedor.common.RBAppListener).isDebug) {
        true -> WalletConstants.ENVIRONMENT_TEST
        else -> WalletConstants.ENVIRONMENT_PRODUCTION
      }
    }
  }

  private fun getMerchantInfo() = JSONObject().put("merchantName", "Example Merchant")

  /**
   * The price string is sent unchanged, for example "12.50" becomes totalPrice "12.50" with status
   * FINAL.
   */
  private fun getTransactionInfo(price: String): JSONObject {
    return JSONObject()
        .put("totalPrice", price)
        .put("totalPriceStatus", "FINAL")
        .put("currencyCode", "USD")
  }

  fun buildPaymentRequest(price: String): JSONObject {
    return getBaseRequest()
        .put("allowedPaymentMethods", JSONArray().put(getTokenizedCardMethod()))
        .put("transactionInfo", getTransactionInfo(price))
        .put("merchantInfo", getMerchantInfo())
  }
}
