/*
 * Startup screen that takes its action from the app listener's init action and then builds its
 * call. With a user present, it first waits for the auth token observable; otherwise it builds the
 * call at once.
 */
package com.lormedor.common.fragments

import android.os.Bundle
import com.lormedor.common.talsalia.TalsaLiaFragment
import androidx.lifecycle.viewmodel.CreationExtras

class InitFragment : TalsaLiaFragment() {
    override val defaultViewModelCreationExtras: CreationExtras
        get() = super.defaultViewModelCreationExtras

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        talsaLiaAction = (
                lormedorAppListener.initAction
        )

        if(lormedorAppListener.hasUser){
            // Both the success and the error handler build the call, so a failed token fetch does
            // not stop startup. The call is built on every emission, and the subscription goes
            // into compositeDisposable.
            lormedorAppListener.authTokenObservable
                    .subscribe(
                            {
                                buildTalsaLiaCall()
                            },
                            {
                                buildTalsaLiaCall()
                            }
                    ).also { compositeDisposable.add(it) }
        } else {
            buildTalsaLiaCall()
        }
    }

    companion object {
        /**
         * Returned as the base type so callers treat it like any other TalsaLia screen.
         */
        fun newInstance() : TalsaLiaFragment{
            return InitFragment()
        }
    }
}
