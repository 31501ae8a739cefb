package com.zoho.desk.platform.sdk.ui.classic.mapview

import android.content.Context
import android.os.RemoteException
import android.view.MotionEvent
import android.view.View
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import e9.a_2
import e9.b_2
import e9.c_2
import e9.n_2
import g9.i_2
import g9.j_2
import g9.l_2
import g9.m_2
import g9.o_2

/**
 * Queues markers and polylines until the map is ready, and keeps drags that do not start near the
 * side edges inside the map.
 */
class CustomMapView(context: Context) : b_2(context), c_2 {

    /**
     * Null until onMapReady runs.
     */
    var googleMap: a_2? = null
        private set

    // Content shown by the next info window; consumed once it is built
    var pendingData: ZPlatformContentPatternData? = null

    interface InfoWindowProvider {
        fun buildInfoView(snippet: String, markerId: String, contentData: ZPlatformContentPatternData): View?
    }

    interface MapEventListener {
        fun onMarkerClick(snippet: String)
        fun onMapLoaded()
    }

    private var edgeTouch = false
    var locationEnabled = false
    private var infoWindowAdapter: a_2.a_3? = null
    private var mapListener: MapEventListener? = null

    private val markers = mutableListOf<i_2>()
    private val pendingMarkerGroups = HashMap<String, MutableList<j_2>>()
    private val polylines = mutableListOf<l_2>()
    private val pendingPolylines = HashMap<String, m_2>()

    init {
        initMap()
    }

    /**
     * Each RemoteException from a call on the map is rethrown wrapped in o_2.
     */
    override fun onMapReady(map: a_2) {
        googleMap = map

        // Apply the map's fixed UI settings
        try {
            (map.e().a as f9.e_2).Q()
        } catch (e: RemoteException) {
            throw o_2(e)
        }
        try {
            (map.e().a as f9.e_2).j()
        } catch (e: RemoteException) {
            throw o_2(e)
        }
        try {
            (map.e().a as f9.e_2).h0()
        } catch (e: RemoteException) {
            throw o_2(e)
        }
        try {
            (map.e().a as f9.e_2).i()
        } catch (e: RemoteException) {
            throw o_2(e)
        }
        try {
            (map.e().a as f9.e_2).e0()
        } catch (e: RemoteException) {
            throw o_2(e)
        }
        try {
            (map.e().a as f9.e_2).X()
        } catch (e: RemoteException) {
            throw o_2(e)
        }
        try {
            (map.e().a as f9.e_2).v0()
        } catch (e: RemoteException) {
            throw o_2(e)
        }
        map.e().b()

        // Normal map type
        try {
            map.a.L(1)
        } catch (e: RemoteException) {
            throw o_2(e)
        }

        // Render markers and polylines that arrived before onMapReady
        pendingMarkerGroups.forEach { (key, opts) -> opts.forEach { addMarker(it, key) } }
        // Cleared so that later markers go straight to the map.
        pendingMarkerGroups.clear()
        pendingPolylines.forEach { (key, opts) -> addPolyline(opts, key) }

        // locationEnabled is read only here, so setting it after the map is ready has no effect.
        if (locationEnabled) map.g(true)
        // Installs the adapter that was set before the map was ready. If none was set, null is
        // passed.
        val adapter = infoWindowAdapter
        try {
            map.a.q0(if (adapter != null) n_2(adapter) else null)
        } catch (e: RemoteException) {
            throw o_2(e)
        }

        // Marker clicks are routed to handleMarkerClick
        val markerClickListener = o7.b_2(this)
        try {
            map.a.g0(e9.d_2(markerClickListener))
        } catch (e: RemoteException) {
            throw o_2(e)
        }

        // Called only after the queued markers and polylines have been added.
        mapListener?.onMapLoaded()
    }

    fun initMap() {
        getMapAsync(this)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Edge touches fall in the outer 15% on either side. For example, with width 1000,
                // x < 150 or x > 850 counts as an edge touch. Other touches stop the parent from
                // intercepting on move.
                edgeTouch = event.x < width * 0.15 || event.x > width * 0.85
            }
            MotionEvent.ACTION_MOVE -> {
                if (!edgeTouch) {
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
        val windowAdapter = object : a_2.a_3 {
            // Builds a view only for the first window after pendingData is set. Later windows,
            // including getInfoContents after getInfoWindow, return null until it is set again.
            override fun getInfoWindow(marker: i_2): View? =
                pendingData?.let { data ->
                    pendingData = null
                    val snippet = marker.a()
                    val tag = try {
                        p8.d_2.Y(marker.a.zzh())
                    } catch (e: RemoteException) {
                        throw o_2(e)
                    }
                    adapter.buildInfoView(snippet, tag.toString(), data)
                }
            override fun getInfoContents(marker: i_2): View? = getInfoWindow(marker)
        }
        infoWindowAdapter = windowAdapter
        // When the map is not ready yet, onMapReady installs the adapter instead.
        googleMap?.let { map ->
            try {
                map.a.q0(n_2(windowAdapter))
            } catch (e: RemoteException) {
                throw o_2(e)
            }
        }
    }

    /**
     * Before the map is ready, options are queued per group and added in onMapReady.
     */
    fun addMarker(options: j_2, groupId: String) {
        val map = googleMap
        if (map != null) {
            val marker = map.a(options)
            if (marker != null) {
                try {
                    marker.a.l0(p8.d_2(groupId))
                } catch (e: RemoteException) {
                    throw o_2(e)
                }
            }
            marker?.let { markers.add(it) }
        } else {
            pendingMarkerGroups.getOrPut(groupId) { mutableListOf() }.add(options)
        }
    }

    fun addPolyline(options: m_2, groupId: String) {
        val map = googleMap
        if (map != null) {
            val polyline = try {
                l_2(map.a.O(options))
            } catch (e: RemoteException) {
                throw o_2(e)
            }
            try {
                polyline.a.m(p8.d_2(groupId))
            } catch (e: RemoteException) {
                throw o_2(e)
            }
            polylines.add(polyline)
        } else {
            // While the map is not ready, only the last polyline per group is kept, and an earlier
            // one is replaced.
            pendingPolylines[groupId] = options
        }
    }

    companion object {
        @JvmStatic
        fun handleMarkerClick(mediaMapView: CustomMapView, marker: i_2): Boolean {
            mediaMapView.mapListener?.onMarkerClick(marker.a())
            return false
        }
    }
}
