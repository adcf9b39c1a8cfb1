/*
 * Wraps a payment request so that one subscription yields one map holding a nonce string and a
 * device-data string, each under a key the caller supplies. getObservable builds a new helper per
 * subscription, and getNonce stores the emitter before starting the request. The result comes back
 * through onPaymentMethodNonceCreated: a null nonce fails the emitter, otherwise device data is
 * fetched and both strings are emitted together.
 */
package com.lormedor.common.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.braintreepayments.api.a
import com.braintreepayments.api.d_2
import com.braintreepayments.api.h_2
import com.braintreepayments.api.p.f_2
import com.braintreepayments.api.p.l_2
import com.braintreepayments.api.q.b0
import com.braintreepayments.api.q.y
import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener

import j.c.t
import j.c.u

/**
 * A helper class wrapping the process of getting braintree nonce and device data as an [t]
 */
class BraintreeHelper private constructor(
    private val mLormedorActivityListener: RBTalsaLiaActivityListener,
    private val apiKeyNonce: String,
    private val apiKeyDeviceData: String
) : TalsaLiaActivityLifecycle, l_2 {
    /**
     * Built on first access from the listener's activity and the production token, with this
     * helper already registered through m.
     */
    private val braintreeFragment: a by lazy {
        val braintreeFragment: a = a.z(mLormedorActivityListener.getActivity(), BRAINTREE_AUTHORIZATION_TOKEN)

        braintreeFragment.m(this@BraintreeHelper)

        braintreeFragment
    }

    /**
     * Stays null until getNonce runs, so an earlier callback emits nothing.
     */
    private var mSingleEmitter: u<Map<String, String>>? = null

    fun getNonce(singleEmitter: u<Map<String, String>>) {
        mSingleEmitter = singleEmitter

        braintreeFragment.m(this@BraintreeHelper)

        // The answer arrives asynchronously in onPaymentMethodNonceCreated.
        h_2.t(braintreeFragment, y())
    }

    companion object {
        /**
         * Each subscription gets its own helper, so emitters are never shared between requests.
         */
        fun getObservable(lormedorActivityListener: RBTalsaLiaActivityListener,
                          apiKeyNonce: String,
                          apiKeyDeviceData: String): t<Map<String, String>> {
            // Any failure is logged and turned into an empty map
            return t.h<Map<String, String>> { singleEmitter ->
                BraintreeHelper(lormedorActivityListener, apiKeyNonce, apiKeyDeviceData).getNonce(singleEmitter)
            }
            .C<Map<String, String>> {
                p.a.a.d(it)
                mutableMapOf()
            }
        }
    }

    override fun onPaymentMethodNonceCreated(paymentMethodNonce: b0?) {
        p.a.a.f("Braintree: device ${paymentMethodNonce}")
        if(paymentMethodNonce == null) {
            // The failure reaches the handler below, so the subscriber sees an empty map.
            mSingleEmitter?.a(IllegalStateException(""))
        } else {
            // Device data is requested only after a nonce exists, e.g. emitting {apiKeyNonce:
            // nonce, apiKeyDeviceData: data}.
            d_2.b(this@BraintreeHelper.braintreeFragment, f_2<String> {
                mSingleEmitter?.onSuccess(mapOf(apiKeyNonce to paymentMethodNonce.c(), apiKeyDeviceData to it))
            })
        }
    }

    /**
     * The lifecycle callbacks are all no-ops.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
}
