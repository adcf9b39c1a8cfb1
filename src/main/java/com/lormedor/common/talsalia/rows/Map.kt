/*
 * A list row that shows one lite-mode Google map, built once per row and moved into whichever view
 * holder binds it. In init the row registers FragmentManager callbacks that pass the hosting
 * fragment's lifecycle events to the map, ignore other fragments, and unregister when that
 * fragment is destroyed. When the map is ready it adds a marker for each venue parsed from the row
 * attributes and asks the location client for a fix. Each fix then recentres the camera at zoom
 * 15.
 */
package com.lormedor.common.talsalia.rows

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import app.base.IdResources
import app.base.LayoutIds
import app.device.LocationTracker
import com.lormedor.common.util.bindView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.fragments.RecyclerMapView
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.go.Venue
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData

import com.yayandroid.locationmanager.LocationManager

import logging.Logger

import com.yayandroid.locationmanager.listener.LocationListener

/**
 * The row is its own map-ready, location and my-location-button listener, so the same instance is
 * passed to getMapAsync, the location client and the map.
 */
class Map(rowData: TalsaLiaRowData,
	  talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<com.lormedor.common.talsalia.rows.Map, com.lormedor.common.talsalia.rows.Map.ViewHolder>(rowData, talsaLiaAdapter),
    GoogleMap.OnMyLocationButtonClickListener, LocationListener, OnMapReadyCallback {
	override fun getViewHolder(view: View): ViewHolder {
		return ViewHolder(view)
	}
	
	/**
	 * The holder only supplies the container FrameLayout; the map view itself belongs to the row
	 * and is reparented into it on bind.
	 */
	class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
		val mMapView: FrameLayout by bindView(IdResources.mapContainer)
	}
	
	/**
	 * Captured once at construction and handed to RecyclerMapView; if the adapter has no
	 * RecyclerView yet, null is passed.
	 */
	private val mRecyclerView: RecyclerView? = talsaLiaAdapter.recyclerView
	override fun getLayoutRes(): Int {
		return LayoutIds.layoutMap
	}
	
	override fun getType(): Int {
		return IdResources.mapRowType
	}
	
	private val mMapFragmentTag: String? = "GoogleMapFragmentTalsaLiaRow"
	private var mGoogleMap: GoogleMap? = null
	/**
	 * Built on first access, which happens in init through onCreate(null); context!! throws there
	 * if the row has no context.
	 */
	private val mMapView: RecyclerMapView by lazy {
	val googleMapOptions = GoogleMapOptions()
	googleMapOptions.liteMode(true)
	googleMapOptions.mapToolbarEnabled(true)
	
	RecyclerMapView(context!!, googleMapOptions, mRecyclerView)
		.also {
			it.tag = mMapFragmentTag
		}
	}
	/**
	 * Stays null when there is no activity host at construction, so every later location request
	 * is skipped.
	 */
	private var mLocationManager: LocationManager? = null
	/**
	 * Every callback forwards only for the fragment captured in init; pause and stop forward
	 * before calling super, the rest after.
	 */
	private val mFragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
		override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
			super.onFragmentCreated(fm, f, savedInstanceState)
			if (!validateFragment(f)) {
				return
			}
			
			onCreate(savedInstanceState)
		}
		
		override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
			super.onFragmentDestroyed(fm, f)
			if (!validateFragment(f)) {
				return
			}
			
			onDestroy()
			// Unregistering and clearing currentFragment means no later callback can match, so the
			// map gets onDestroy at most once this way.
			fm.unregisterFragmentLifecycleCallbacks(this)
			currentFragment = null
		}
		
		override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
			if (!validateFragment(f)) {
				return
			}
			
			onPause()
			super.onFragmentPaused(fm, f)
		}
		
		override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
			super.onFragmentResumed(fm, f)
			if (!validateFragment(f)) {
				return
			}
			
			onResume()
		}
		
		override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
			super.onFragmentSaveInstanceState(fm, f, outState)
			if (!validateFragment(f)) {
				return
			}
			
			onSaveInstanceState(outState)
		}
		
		override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
			super.onFragmentStarted(fm, f)
			if (!validateFragment(f)) {
				return
			}
			
			onStart()
		}
		
		override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
			if (!validateFragment(f)) {
				return
			}
			
			onStop()
			super.onFragmentStopped(fm, f)
		}
	}
	private var mAttributes: Attributes? = null
	/**
	 * If the host has no current fragment, no callbacks are registered and the map only gets
	 * onCreate(null) plus the onResume calls from bindView.
	 */
	private var currentFragment: Fragment? = null
	
	init
	{
		currentFragment =
			lormedorApplicationListener.activityHost?.currentFragment
		currentFragment?.fragmentManager?.registerFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks, false)
		
		// This first touch of mMapView creates the map view, and it gets onCreate before
		// getMapAsync is requested.
		onCreate(null)
		mMapView.getMapAsync(this)
		lormedorApplicationListener.activityHost
			?.also {
				mLocationManager = LocationTracker.createLocationClient(it, this)
			}
		setAttributes(rowData.attributes)
	}
	
	/**
	 * Each lifecycle wrapper catches and logs only NullPointerException; any other exception still
	 * propagates to the caller.
	 */
	private fun onCreate(savedInstance: Bundle?) {
		try {
			mMapView.onCreate(savedInstance)
		} catch (e: NullPointerException) {
			Logger.logException(e)
		}
	}
	
	private fun onDestroy() {
		try {
			mMapView.onDestroy()
		} catch (e: NullPointerException) {
			Logger.logException(e)
		}
	}
	
	private fun onPause() {
		try {
			mMapView.onPause()
		} catch (e: NullPointerException) {
			Logger.logException(e)
		}
	}
	
	private fun onResume() {
		try {
			mMapView.onResume()
		} catch (e: NullPointerException) {
			Logger.logException(e)
		}
	}
	
	private fun onSaveInstanceState(outState: Bundle) {
		try {
			mMapView.onSaveInstanceState(outState)
		} catch (e: NullPointerException) {
			Logger.logException(e)
		}
	}
	
	private fun onStart() {
		try {
			mMapView.onStart()
		} catch (e: NullPointerException) {
			Logger.logException(e)
		}
	}
	
	private fun onStop() {
		try {
			mMapView.onStop()
		} catch (e: NullPointerException) {
			Logger.logException(e)
		}
	}
	
	/**
	 * A null result leaves mAttributes null, and onMapReady then adds no markers.
	 */
	private fun setAttributes(element: JsonElement?) {
		mAttributes = LormedorGson.parseOrNull(element, Attributes::class.java)
	}
	
	override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
		super.bindView(holder, payloads)
		
		// A view can have only one parent, and addView on a view that already has one throws
		// IllegalStateException, so the map is detached from the old container first.
		if (mMapView.parent !== holder.mMapView) {
			//remove it from the parent if already parented
			if (mMapView.parent != null &&
					ViewGroup::class.java.isInstance(
						mMapView.parent
					)
			) (mMapView.parent as ViewGroup).removeView(mMapView)
			
			holder.mMapView.addView(mMapView)
		}
		
		// onResume runs on every bind, even when the map was already in this holder.
		onResume()
	}
	
	/**
	 * Only location changes and button clicks are used; the other listener methods do nothing.
	 */
	override fun onProviderDisabled(provider: String) {}
	override fun onProviderEnabled(provider: String) {}
	
	override fun onStatusChanged(provider: String,
								 status: Int,
								 bundle: Bundle) {
	}
	
	override fun onLocationFailed(type: Int) {}
	override fun onPermissionGranted(permissionGranted: Boolean) {}
	override fun onProcessTypeChanged(processType: Int) {}
	/**
	 * A fix at latitude 48.85, longitude 2.35 moves the camera straight to that point at zoom 15,
	 * with no animation; nothing happens before the map is ready.
	 */
	override fun onLocationChanged(location: Location) {
		mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude),
			15.0f))
	}
	
	override fun onMapReady(googleMap: GoogleMap) {
		googleMap.setBuildingsEnabled(false)
		mGoogleMap = googleMap
		// The permission check runs first because setMyLocationEnabled(true) throws
		// SecurityException without fine location permission.
		if (!googleMap.isMyLocationEnabled() &&
				ContextCompat.checkSelfPermission(
					lormedorApplicationListener.context,
					Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED) googleMap.setMyLocationEnabled(true)
		
		googleMap.setOnMyLocationButtonClickListener(this)
		Logger.logMessage("MapReady" +
				if (mGoogleMap == null)
					" Null"
				else
					" not Null")
		
		// Markers come from the attributes held at ready time; a later updateRowData changes
		// mAttributes but does not add or remove markers.
		mAttributes?.venueLocations?.forEach {
			googleMap.addMarker(
				MarkerOptions()
					.position(LatLng(it.latitude.toDouble(), it.longitude.toDouble()))
					.title(it.name)
			)
		}
		mLocationManager?.get()
	}
	
	override fun onMyLocationButtonClick(): Boolean {
		mLocationManager?.get()
		// Returning false lets the map also run its default my-location behaviour after the
		// location request.
		return false
	}
	
	/**
	 * Gson target for the row attributes; the "venues" array maps to venueLocations and stays null
	 * when absent.
	 */
	class Attributes {
		@SerializedName(value = "venues")
		var venueLocations: List<Venue>? = null
	}
	
	// Callbacks from any fragment other than the one hosting this row are ignored; the listener is
	// detached once the hosting fragment is destroyed.
	private fun validateFragment(f: Fragment): Boolean {
		if (f != currentFragment) {
			return false
		}
		
		return true
	}

	/**
	 * Re-parses attributes so later bindings and a not-yet-ready map see the new venues.
	 */
	override fun updateRowData(rowData: TalsaLiaRowData) {
		super.updateRowData(rowData)
		setAttributes(rowData.attributes)
	}
}
