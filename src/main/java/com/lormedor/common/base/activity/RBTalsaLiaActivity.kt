/*
 * Abstract base activity that wraps its context with ViewPump, registers itself with the
 * application's RBAppListener while alive, and routes activity results. Results for
 * RC_SCAN_BARCODE are read as a Barcode parcelable under the "Barcode" extra and passed to the API
 * as a credits-redeem call. Other request codes go to the superclass first and then to the
 * Facebook callback manager, if one is set. Subclasses supply the root fragment for each position.
 */
package com.lormedor.common.base.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lormedor.common.RBAppListener
import com.lormedor.common.talsalia.TalsaLiaActivity
import com.lormedor.common.retrofit.API
import com.lormedor.common.retrofit.LormedorAPI
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.common.api.CommonStatusCodes
import app.base.AppSessionListener

/**
 * The scanner must be started with this request code for its result to reach redeemBarcode.
 */
const val RC_SCAN_BARCODE = 1

abstract class RBTalsaLiaActivity: TalsaLiaActivity(), RBTalsaLiaActivityListener {

    override val lormedorAppListener: RBAppListener by lazy {application as RBAppListener}

    fun appSession(): AppSessionListener = application as AppSessionListener

    /**
     * Wrapping the base context lets ViewPump's inflation interceptors apply to every view this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Overwrites any earlier activity's registration, so the newest created activity wins.
        lormedorAppListener.rbActivityListener = this
    }

    override fun onDestroy() {
        // Clears the reference before super so the app does not keep a destroyed activity, and
        // hides any progress shown for it; an activity that started after this one keeps both.
        if (lormedorAppListener.rbActivityListener === this) {
            lormedorAppListener.rbActivityListener = null
            lormedorAppListener.helper.hideProgress()
        }

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A scan result is consumed here and is never passed to the superclass or the Facebook
        // callback manager.
        if (requestCode == RC_SCAN_BARCODE) {
            // the barcode scanner reports success with status code 0
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    // A missing "Barcode" extra yields null, which redeemBarcode then ignores.
                    val barcode = bundle.getParcelable<Barcode>("Barcode")
                    redeemBarcode(barcode)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            lormedorAppListener.facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun redeemBarcode(barcode: Barcode?) {
        if(barcode != null) {
            val lormedorAPI: LormedorAPI = lormedorAppListener.lormedorAPI
            // The request is enqueued with a null callback, so the caller gets no success or
            // failure result.
            lormedorAPI.call(API.creditsRedeem(barcode.rawValue)).enqueue(null)
        }
    }

    abstract override fun getRootFragment(position: Int): Fragment
}
