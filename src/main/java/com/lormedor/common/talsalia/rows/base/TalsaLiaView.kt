package com.lormedor.common.talsalia.rows.base

import android.view.View

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.lormedor.common.views.TalsaLiaRowView

import base.R

/**
 * The Base View Holder class used to help populate/build objects from TalsaLia
 */
open class TalsaLiaView(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var desiredAlpha = 1f
        set(desiredAlpha) {
            field = desiredAlpha
            // Setting the value also applies it to the item view, so a rebind restores the alpha a
            // reused holder may have changed.
            ViewCompat.setAlpha(itemView, desiredAlpha)
        }

    /**
     * Looked up on every access; null when the layout has no talsalia_row view.
     */
    val talsaliaRow: TalsaLiaRowView?
        get() = itemView.findViewById(R.id.talsalia_row)
}
