// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): async result callback.
package com.stripe.android

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}
