/*
 * Runs when a location task finishes, on the ZDMapActivity it was built with. It reads that
 * activity's LocationManager and its map field. It never reads the activity's stored location.
 */
package com.zoho.desk.conversation.map

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Centres the map close on the device's location; with both location providers off it opens the
 * location settings instead.
 */
class CurrentLocationListener(private val map: ZDMapActivity) : OnCompleteListener<Location> {

    override fun onComplete(task: Task<Location>) {
        val cm = map.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false
        var network_enabled = false
        // Each provider check has its own try, so a check that throws counts as disabled and does
        // not skip the other check.
        try {
            gps_enabled = cm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (_: Exception) {
        }
        try {
            network_enabled = cm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (_: Exception) {
        }
        // The settings screen opens only when both providers are off. With either one on, the
        // task's result is used; a failed task or missing result throws inside the try below and
        // leaves the camera where it was.
        if (!gps_enabled && !network_enabled) {
            val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            map.startActivity(myIntent)
        } else
            try {
                val location = task.result as Location
                val lat = location.latitude
                val long = location.longitude
                // Zoom 18 is closer than the 15 that DeviceLocationListener uses.
                val cu: CameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(lat, long), 18f)
                map.map?.moveCamera(cu)
            } catch (ex: Exception) {
            }
    }
}
