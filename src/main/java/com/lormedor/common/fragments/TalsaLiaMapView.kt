/*
 * MapView that, while a RecyclerView is attached, asks that list on every touch to stop
 * intercepting, so drags stay with the map instead of scrolling the list.
 */
package com.lormedor.common.fragments

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

class TalsaLiaMapView : MapView {

    var recyclerView: RecyclerView? = null

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context) : super(context)
    /**
     * Only this constructor sets recyclerView. The others leave it null, so dispatchTouchEvent
     * just passes touches through unless the property is assigned later.
     */
    constructor(context: Context, googleMapOptions: GoogleMapOptions, recyclerView: RecyclerView?) : super(context, googleMapOptions) {
        this.recyclerView = recyclerView
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        recyclerView?.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

}
