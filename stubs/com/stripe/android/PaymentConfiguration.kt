// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): the app's publishable key.
package com.stripe.android

import android.content.Context

class PaymentConfiguration(val publishableKey: String) {
    companion object {
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }

        /**
         * Before init this gives a test key; the SDK throws IllegalStateException instead.
         */
        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration = instance ?: PaymentConfiguration("pk_test_stand_in")
    }
}
