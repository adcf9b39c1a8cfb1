package com.lormedor.common.fragments

import android.os.Bundle
import com.lormedor.common.talsalia.TalsaLiaFragment
import x0.a_2

class InitFragment : TalsaLiaFragment() {
    override val defaultViewModelCreationExtras: a_2
        get() = androidx.lifecycle.l_2.a(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTalsaLiaAction(
                lormedorAppListener.getInitAction()
        )

        // Both the success and failure branches build the call, so a token refresh that fails
        // still lets the screen load.
        if(lormedorAppListener.getHasUser()){
            // now is never read.
            val now = System.currentTimeMillis()
            lormedorAppListener.getAuthTokenObservable()
                    .w0(
                            {
                                buildTalsaLiaCall()
                            },
                            {
                                buildTalsaLiaCall()
                            }
                    )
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
