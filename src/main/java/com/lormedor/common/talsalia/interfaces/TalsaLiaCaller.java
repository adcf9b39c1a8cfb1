package com.lormedor.common.talsalia.interfaces;

import com.lormedor.common.retrofit.TalsaLiaCall;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction;

/**
 * A row that can build and run a TalsaLia call; buildTalsaLiaCall is expected to run before
 * executeTalsaLiaAction uses the built call.
 */
public interface TalsaLiaCaller {

    TalsaLiaCall getTalsaLiaCall();

    void setTalsaLiaCall(TalsaLiaCall talsaLiaCall);

    TalsaLiaAction getTalsaLiaAction();

    void setTalsaLiaAction(TalsaLiaAction talsaLiaAction);

    /** Builds the TalsaLia call for this row.
     * @return true if a call was built
     */
    public abstract boolean buildTalsaLiaCall();

    void executeTalsaLiaAction();

}
