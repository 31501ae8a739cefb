/*
 * A MapView that requests its GoogleMap asynchronously at construction. Markers and polylines
 * added before the map is ready are queued and drawn in onMapReady. onMapReady then applies fixed
 * UI settings, installs the info window adapter and marker click routing, and calls onMapLoaded.
 * Each info window is built from pendingData, which serves a single window. Drags that start away
 * from the side edges stop the parent from intercepting touches.
 */
package com.zoho.desk.platform.sdk.ui.classic.mapview

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class CustomMapView(context: Context) : MapView(context), OnMapReadyCallback {

    /**
     * Null until onMapReady runs. addMarker and addPolyline check it to choose between drawing and
     * queuing.
     */
    var googleMap: GoogleMap? = null
        private set

    // Content shown by the next info window; consumed once it is built
    var pendingData: ZPlatformContentPatternData? = null

    /**
     * Receives the marker snippet (empty when null), the marker tag as a string, which is the
     * group id from addMarker, and the consumed pendingData.
     */
    interface InfoWindowProvider {
        fun buildInfoView(snippet: String, markerId: String, contentData: ZPlatformContentPatternData): View?
    }

    interface MapEventListener {
        fun onMarkerClick(snippet: String)
        fun onMapLoaded()
    }

    private var edgeTouch = false
    /**
     * Read only in onMapReady, so it has to be set before the map is ready to take effect here.
     */
    var locationEnabled = false
    private var infoWindowAdapter: GoogleMap.InfoWindowAdapter? = null
    private var mapListener: MapEventListener? = null

    private val markers = mutableListOf<Marker>()
    /**
     * Keyed by group id. Each list can hold several markers for the same group.
     */
    private val pendingMarkerGroups = HashMap<String, MutableList<MarkerOptions>>()
    private val polylines = mutableListOf<Polyline>()
    /**
     * Holds one polyline per group id, so a later call with the same id replaces the earlier one.
     */
    private val pendingPolylines = HashMap<String, PolylineOptions>()

    init {
        initMap()
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap) {
        googleMap = map

        // Apply the map's fixed UI settings
        map.uiSettings.apply {
            isCompassEnabled = false
            isMapToolbarEnabled = false
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
            isIndoorLevelPickerEnabled = false
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
        }

        // Normal map type
        map.mapType = GoogleMap.MAP_TYPE_NORMAL

        // Render markers and polylines that arrived before onMapReady
        pendingMarkerGroups.forEach { (key, opts) -> opts.forEach { addMarker(it, key) } }
        // googleMap is already set here, so the addMarker calls above draw directly instead of
        // queuing again.
        pendingMarkerGroups.clear()
        pendingPolylines.forEach { (key, opts) -> addPolyline(opts, key) }

        if (locationEnabled) map.isMyLocationEnabled = true
        // The adapter is null if setInfoWindowAdapter has not been called yet. That method also
        // applies it later once the map exists.
        map.setInfoWindowAdapter(infoWindowAdapter)

        // Marker clicks are routed to handleMarkerClick
        map.setOnMarkerClickListener { handleMarkerClick(this, it) }

        mapListener?.onMapLoaded()
    }

    fun initMap() {
        getMapAsync(this)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // The edge zone is the outer 15% on each side. With width 1000, a touch at x<150
                // or x>850 counts as an edge touch.
                edgeTouch = event.x < width * 0.15 || event.x > width * 0.85
            }
            MotionEvent.ACTION_MOVE -> {
                if (!edgeTouch) {
                    // Drags that start in the middle 70% keep the parent from intercepting, so the
                    // map pans. Edge drags leave the parent free to scroll.
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    fun setMapListener(listener: MapEventListener) {
        mapListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowProvider) {
        val windowAdapter = object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View? =
                pendingData?.let { data ->
                    pendingData = null
                    val snippet = marker.snippet ?: ""
                    val tag = marker.tag
                    // When the marker has no tag, toString gives "null".
                    adapter.buildInfoView(snippet, tag.toString(), data)
                }
            override fun getInfoContents(marker: Marker): View? = getInfoWindow(marker)
        }
        infoWindowAdapter = windowAdapter
        // Applied right away if the map is ready. Otherwise onMapReady installs it.
        googleMap?.setInfoWindowAdapter(windowAdapter)
    }

    fun addMarker(options: MarkerOptions, groupId: String) {
        val map = googleMap
        if (map != null) {
            val marker = map.addMarker(options)
            marker?.tag = groupId
            marker?.let { markers.add(it) }
        } else {
            pendingMarkerGroups.getOrPut(groupId) { mutableListOf() }.add(options)
        }
    }

    fun addPolyline(options: PolylineOptions, groupId: String) {
        val map = googleMap
        if (map != null) {
            val polyline = map.addPolyline(options)
            polyline.tag = groupId
            polylines.add(polyline)
        } else {
            // Overwrites any polyline already queued under this group id.
            pendingPolylines[groupId] = options
        }
    }

    companion object {
        @JvmStatic
        fun handleMarkerClick(mediaMapView: CustomMapView, marker: Marker): Boolean {
            mediaMapView.mapListener?.onMarkerClick(marker.snippet ?: "")
            return false
        }
    }
}
