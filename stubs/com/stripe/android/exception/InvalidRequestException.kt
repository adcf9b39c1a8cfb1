// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): a request Stripe refused.
package com.stripe.android.exception

class InvalidRequestException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) :
    StripeException(message, cause)
