package com.zoho.desk.platform.sdk.ui.classic.mapview

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

/** Passes each content item to the map host's adapter. */
internal class MapDataForwarder(
    private val mapView: MapDataHost
) : Function1<List<ZPlatformContentPatternData>, Unit> {

    /**
     * Items are skipped while the host has no adapter. The adapter is read again for each item.
     */
    override fun invoke(input: List<ZPlatformContentPatternData>) {
        input.forEach { mapView.adapter?.addData(it) }
    }
}
