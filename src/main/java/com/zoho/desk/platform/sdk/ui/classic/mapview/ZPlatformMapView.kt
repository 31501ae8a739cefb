/*
 * Builds map items. ZPlatformMapView wraps a CustomMapView, creates it with the screen's saved
 * state and hands it to the screen through onMapCreate. addMapView takes whatever view the host's
 * addNestedChild returns, sizes it by the item and adds it. addMapAccessoryView lays out the
 * item's children in a vertical column meant to sit over a map.
 */
package com.zoho.desk.platform.sdk.ui.classic.mapview

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnMapUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.addItemViews
import com.zoho.desk.platform.sdk.ui.classic.toLayoutParams

/** A view that shows map data through a map UI handler. */
interface MapDataHost {
    /**
     * The handler that map data go through, or null when the view has none.
     */
    val adapter: ZPlatformOnMapUIHandler?
}

/**
 * A map item: a map whose lifecycle the screen forwards (it is handed to the screen through
 * onMapCreate).
 */
class ZPlatformMapView(
    context: Context,
    val item: ZPlatformUIProto.ZPItem,
    @Suppress("unused") private val navigationHandler: ZPlatformOnNavigationHandler,
    componentListener: ZPlatformComponentListener
) : FrameLayout(context), MapDataHost {

    val mapView = CustomMapView(context)

    /**
     * This view has no map handler of its own.
     */
    override val adapter: ZPlatformOnMapUIHandler? = null

    init {
        mapView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(mapView)
        // The map is created before it is handed on, so onMapCreate receives a created map; the
        // saved state may be null.
        mapView.onCreate(componentListener.getSavedInstanceState?.invoke())
        componentListener.onMapCreate?.invoke(mapView)
    }
}

internal fun ZPlatformUIProto.ZPItem.addMapView(
    parent: ViewGroup,
    @Suppress("UNUSED_PARAMETER") recordId: String,
    @Suppress("UNUSED_PARAMETER") uiData: (String) -> ZPlatformViewData?,
    componentListener: ZPlatformComponentListener?
) {
    val listener = componentListener ?: return
    // There is no type check here, unlike lists; recordId and uiData are not used.
    val mapView = listener.addNestedChild?.invoke(this, listener) ?: return
    mapView.layoutParams = mapView.toLayoutParams(itemSizeAttribute, parent)
    parent.addView(mapView)
}

/** The views shown over a map: the item's children, in a column. */
internal fun ZPlatformUIProto.ZPItem.addMapAccessoryView(
    parent: ViewGroup,
    recordId: String,
    uiData: (String) -> ZPlatformViewData?,
    componentListener: ZPlatformComponentListener?
) {
    val layout = LinearLayout(parent.context)
    layout.orientation = LinearLayout.VERTICAL
    layout.layoutParams = layout.toLayoutParams(itemSizeAttribute, parent)
    // The children get the same record id and data lookup as this item.
    addItemViews(layout, recordId, uiData, componentListener)
    parent.addView(layout)
}
