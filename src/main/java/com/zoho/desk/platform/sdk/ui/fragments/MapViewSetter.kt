/*
 * Stores the given map view on the fragment and replaces any map view set earlier.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.sdk.ui.classic.mapview.CustomMapView

class MapViewSetter (private val fragment: ZPlatformBaseFragment): Function1<CustomMapView, Unit> {
    override fun invoke(mapView: CustomMapView) {
        fragment.mapView = mapView
    }

}
