// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): reads the Stripe token from Google Pay payment data.
package com.stripe.android.model

import org.json.JSONObject

data class GooglePayResult(val token: Token? = null) {
    companion object {
        /** paymentMethodData.tokenizationData.token holds the Stripe token as a JSON string. */
        @JvmStatic
        fun fromJson(paymentDataJson: JSONObject): GooglePayResult {
            val tokenJson = paymentDataJson.optJSONObject("paymentMethodData")
                ?.optJSONObject("tokenizationData")
                ?.optString("token")
                ?.takeIf { it.isNotEmpty() }
            return GooglePayResult(tokenJson?.let { Token.fromJson(JSONObject(it)) })
        }
    }
}
