/*
 * Makes a button row that, when the base class leaves a click unhandled, records the host activity
 * in session data and starts the media player service for the row's venue; it always reports the
 * click as handled.
 */
package com.lormedor.common.talsalia.rows

import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.mediaplayer.RBMediaPlayerService
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData

class PlayerButton(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : Button(rowData, talsaLiaAdapter) {
    override fun onRowClick(attributes: TalsaLiaRowData): Boolean {
        // Start the player for this button's venue unless the base class handled the click
        if (!super.onRowClick(attributes)) {
            lormedorApplicationListener.sessionData.setActivity(lormedorApplicationListener.activityHost?.activity)
            // Throws if the attributes or their idVenue are null.
            RBMediaPlayerService.startService(context!!.getApplicationContext(), this.attributes?.idVenue!!)
        }
        return true
    }
}
