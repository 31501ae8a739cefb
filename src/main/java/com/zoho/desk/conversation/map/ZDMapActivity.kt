/*
 * Hosts a MapView, forwards the activity lifecycle to it and shares its camera state with three
 * listener classes. onCreate builds the buttons and the map, asks for the map asynchronously and
 * loads the message named by the intent; MapMessageObserver then calls moveCamera or
 * moveToCurrentLocation. Whichever of the message and the map arrives first, storedLocation lets
 * the other finish the job, and DeviceLocationListener gives way to it. The picked location lives
 * in viewModel.location and follows the camera.
 */
package com.zoho.desk.conversation.map

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.zoho.desk.conversation.carousel.CarouselActionClickDispatcher
import com.zoho.desk.conversation.carousel.CarouselClickHandler
import com.zoho.desk.conversation.carousel.CarouselMenuClickDispatcher
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.view.ChatViewModelFactory
import com.zoho.desk.conversation.util.ZDResourceUtil

/**
 * The location picker of a location input: a map centred on the stored location (or the
 * device's); Done writes the map's centre as "latitude,longitude" into the message's INPUT layout.
 * Started with the extra "messageId".
 */
class ZDMapActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Lazy, so the provider is first touched in onCreate, after the activity is attached; the
     * model is scoped to this activity.
     */
    val viewModel: MapViewModel by lazy {
        ViewModelProvider(this, ChatViewModelFactory(NewChatDataStoreFactory.create(this)))[MapViewModel::class.java]
    }
    /**
     * Null until onMapReady; every camera move here goes through map?. and is dropped while it is
     * null.
     */
    var map: GoogleMap? = null
    var lastKnownLocation: Location? = null
    /**
     * The camera target used when the last-location lookup fails.
     */
    val defaultLocation = LatLng(0.0, 0.0)
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    var locationManager: LocationManager? = null
    var locationListener: LocationListener? = null
    private lateinit var mapView: MapView
    /**
     * Set only by moveCamera. If the message comes first, the map is still null, so onMapReady
     * reads this and centres there; if the map comes first, a late DeviceLocationListener answer
     * sees it and leaves the camera alone.
     */
    internal var storedLocation: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager?
        mapView = MapView(this)
        val actions = LinearLayout(this).apply {
            addView(Button(context).apply {
                text = "Map"
                setOnClickListener(CarouselMenuClickDispatcher(MAP_TYPE, this@ZDMapActivity))
            })
            addView(Button(context).apply {
                text = "My location"
                setOnClickListener(CarouselClickHandler(2, this@ZDMapActivity))
            })
            addView(Button(context).apply {
                text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.DONE)
                setOnClickListener(CarouselActionClickDispatcher(1, this@ZDMapActivity))
            })
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(actions)
            addView(mapView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // MapView needs the saved state passed on before getMapAsync; onMapReady is called later
        // on the main thread, not inside this call.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)
        viewModel.messages.observe(this, MapMessageObserver(this))
        // Without the extra no message is loaded, and the camera goes to the device location from
        // onMapReady.
        intent.getStringExtra("messageId")?.let { viewModel.getMessage(it) }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The picked location is the map's centre wherever the user leaves it.
        googleMap.setOnCameraIdleListener { viewModel.location = googleMap.cameraPosition.target }
        // The return skips the device lookup, so here a stored location is never replaced by it.
        storedLocation?.let { googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 15f)); return }
        fusedLocationProviderClient.lastLocation.addOnCompleteListener(this, DeviceLocationListener(this))
    }

    /** Picks the location given (longitude first) and centres the map on it. */
    fun loadMap(longitude: Double, latitude: Double) {
        // LatLng takes latitude first, so loadMap(77.3, 12.5) gives LatLng(12.5, 77.3).
        val latLng = LatLng(latitude, longitude)
        // storedLocation stays unchanged, so a pending DeviceLocationListener answer can still
        // move the camera.
        viewModel.location = latLng
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }

    /** Picks [latLng] (the stored location) and centres the map on it. */
    suspend fun moveCamera(latLng: LatLng) {
        storedLocation = latLng
        viewModel.location = latLng
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }

    /** Centres the map on the device's last location. */
    suspend fun moveToCurrentLocation() {
        fusedLocationProviderClient.lastLocation.addOnCompleteListener(this, CurrentLocationListener(this))
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        // Forwarded before super on the way down and after it on the way up, mirroring the
        // activity's own order.
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        locationListener?.let { locationManager?.removeUpdates(it) }
        mapView.onDestroy()
        super.onDestroy()
    }

    companion object {
        /** CarouselMenuClickDispatcher's map-type toggle. */
        const val MAP_TYPE = 6
    }
}
