/*
 * Ignores a null message. For each layout of type INPUT, it reads the chat layout at the same
 * index. A non-empty value moves the camera to the coordinates it holds. An empty value moves to
 * the device's location, but only when the view model has a data store. Both moves are launched in
 * the activity's lifecycleScope.
 */
package com.zoho.desk.conversation.map

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.launch

/**
 * Centres the map on the message's stored location, or on the device's when none is stored yet.
 */
class MapMessageObserver(private val activity: ZDMapActivity) : Observer<Message?> {

    override fun onChanged(o: Message?) {
        val message = o
        if (message != null) {
            message.layouts?.forEachIndexed { index, layout ->
                if (layout.type == "INPUT") {
                    val inputLayout = message.chatLayouts[index]
                    val value: String = inputLayout.value
                    if (value.isNotEmpty()) {
                        // The input value holds "latitude,longitude".
                        val list = inputLayout.value.split(",")
                        // For example, "12.97,77.59" splits into latitude 12.97 and longitude
                        // 77.59.
                        val latLng = LatLng(list[0].toDouble(), list[1].toDouble())
                        activity.lifecycleScope.launch {
                            activity.moveCamera(latLng)
                        }
                    } else if (activity.viewModel.dataStore != null) {
                        activity.lifecycleScope.launch {
                            activity.moveToCurrentLocation()
                        }
                    }
                }
            }
        }
    }
}
