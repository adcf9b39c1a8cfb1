// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): base error.
package com.stripe.android.exception

abstract class StripeException(message: String?, cause: Throwable? = null) : Exception(message, cause)
