/*
 * A MapView that, on each touch it receives, asks an optional RecyclerView not to intercept the
 * gesture, so that dragging the map moves the map instead of scrolling the list around it.
 */
package com.lormedor.common.fragments

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

class RecyclerMapView : MapView {
    private var recyclerView: RecyclerView? = null

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    /**
     * The RecyclerView can be given here or set later through setRecyclerView. Passing null gives
     * plain MapView touch handling.
     */
    constructor(context: Context, googleMapOptions: GoogleMapOptions, recyclerView: RecyclerView?) : super(context, googleMapOptions) {
        this.recyclerView = recyclerView
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This runs before every event, including each move, so the list never takes over a drag
        // that started on the map.
        recyclerView?.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
