// Stand-in for the Stripe Android SDK (com.stripe:stripe-android; its dependency tree does not resolve here): Google Pay tokenization settings for Stripe.
package com.stripe.android

import android.content.Context
import org.json.JSONObject

/**
 * The Google Pay tokenization specification that names Stripe as the gateway. The publishable key
 * comes from [PaymentConfiguration] when it was set, else a test key.
 */
class GooglePayConfig @JvmOverloads constructor(
    private val publishableKey: String,
    private val connectedAccountId: String? = null
) {
    constructor(context: Context) : this(PaymentConfiguration.getInstance(context).publishableKey)

    val tokenizationSpecification: JSONObject
        get() = JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put(
                "parameters",
                JSONObject()
                    .put("gateway", "stripe")
                    .put("stripe:version", Stripe.API_VERSION)
                    .put("stripe:publishableKey", connectedAccountId?.let { "$publishableKey/$it" } ?: publishableKey)
            )
}
