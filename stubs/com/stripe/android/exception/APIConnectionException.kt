// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): the Stripe API could not be reached.
package com.stripe.android.exception

class APIConnectionException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) :
    StripeException(message, cause)
