package com.lormedor.common.talsalia.interfaces

import com.lormedor.common.retrofit.TalsaLiaCall
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction

/**
 * A row that can build and run a TalsaLia call; buildTalsaLiaCall is expected to run before
 * executeTalsaLiaAction uses the built call.
 */
interface TalsaLiaCaller {

    var talsaLiaCall: TalsaLiaCall?

    var talsaLiaAction: TalsaLiaAction?

    /** Builds the TalsaLia call for this row.
     * @return true if a call was built
     */
    fun buildTalsaLiaCall(): Boolean

    /**
     * Call only after buildTalsaLiaCall returned true; otherwise talsaLiaCall may not have been
     * built.
     */
    fun executeTalsaLiaAction()

}
