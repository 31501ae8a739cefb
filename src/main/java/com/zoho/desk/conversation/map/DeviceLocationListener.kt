package com.zoho.desk.conversation.map

import android.location.Location
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Answer to the last-location lookup made when the map is ready.
 */
class DeviceLocationListener(private val activity: ZDMapActivity) : OnCompleteListener<Location> {

    override fun onComplete(task: Task<Location>) {
        // A stored location that arrived before this answer keeps the camera on it.
        if (activity.storedLocation != null) return
        // On success, the location is kept on the activity. The camera moves only when
        // both a location and a map are present.
        if (task.isSuccessful) {
            activity.lastKnownLocation = task.result
            val location: Location? = activity.lastKnownLocation
            if (location != null && activity.map != null) {
                activity.map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        LatLng(location.latitude, activity.lastKnownLocation!!.longitude), 15f))
            }
        } else {
            // On failure, the camera falls back to activity.defaultLocation at the same zoom
            // level of 15.
            if (activity.map != null) {
                activity.map!!.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(activity.defaultLocation, 15f))
            }

            val controls = activity.map?.uiSettings
            if (controls != null) {
                controls.isMyLocationButtonEnabled = false
            }
        }
    }
}
