package com.zoho.desk.platform.binder.core.data

import android.graphics.drawable.Drawable
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformWebViewDataBridge

/**
 * The data of one item of a pattern, found by the item's key. The platform collects one per item,
 * the binder fills them, and the views show them (and take later updates of the same key).
 */
class ZPlatformViewData(val key: String) {

    /** Text of a label or input; rawData is a value such as a Calendar, a Boolean or a page index. */
    class DataValue(var data: String?, var placeHolderData: String?, var rawData: Any?)

    /** An image: a placeholder text or icon, and a remote url or a local file, uri or bitmap. */
    class ImageValue(var placeHolderData: String?, var placeHolderIcon: Drawable?, var imageUrl: String?, var file: Any?)

    /** A point on a map. */
    class Coordinate(val latitude: Double, val longitude: Double) {
        class CoordinateBuilder {
            val coordinates = ArrayList<Coordinate>()

            fun add(latitude: Double, longitude: Double) = apply { coordinates.add(Coordinate(latitude, longitude)) }
        }
    }

    /** The rows of a list item. */
    class ListDataValue(var data: List<ZPlatformContentPatternData>?)

    var dataValue: DataValue? = null
    var imageValue: ImageValue? = null
    var listDataValue: ListDataValue? = null

    @set:JvmName("updateHide")
    var isHide: Boolean = false

    @get:JvmName("hideFlag")
    @set:JvmName("updateHideFlag")
    var hide: Boolean
        get() = isHide
        set(value) {
            isHide = value
        }

    /** A colour for the items whose colour id is "{$dynamic}". */
    @set:JvmName("updateDataColor")
    var dataColor: Int? = null

    @set:JvmName("updateMaxCharacter")
    var maxCharacter: Int? = null

    /** Selects a named style (a ZPConditionalStyle) for the item. */
    @set:JvmName("updateConditionalValue")
    var conditionalValue: String? = null

    @set:JvmName("updateListDataBridge")
    var listDataBridge: ZPlatformListDataBridge? = null

    @set:JvmName("updateWebViewDataBridge")
    var webViewDataBridge: ZPlatformWebViewDataBridge? = null

    fun setData(data: String? = null, placeHolderData: String? = null, rawData: Any? = null): ZPlatformViewData {
        dataValue = DataValue(data, placeHolderData, rawData)
        return this
    }

    fun setImageData(
        placeHolderData: String? = null,
        drawable: Drawable? = null,
        imageUrl: String? = null,
        file: Any? = null
    ): ZPlatformViewData {
        imageValue = ImageValue(placeHolderData, drawable, imageUrl, file)
        return this
    }

    fun setListData(data: List<ZPlatformContentPatternData>?): ZPlatformViewData {
        listDataValue = ListDataValue(data)
        return this
    }

    fun setHide(hide: Boolean) {
        isHide = hide
    }

    fun setDataColor(color: Int?): ZPlatformViewData {
        dataColor = color
        return this
    }

    fun setMaxCharacter(maxCharacter: Int?): ZPlatformViewData {
        this.maxCharacter = maxCharacter
        return this
    }

    fun setConditionalValue(conditionalValue: String?): ZPlatformViewData {
        this.conditionalValue = conditionalValue
        return this
    }

    fun setListDataBridge(listDataBridge: ZPlatformListDataBridge?): ZPlatformViewData {
        this.listDataBridge = listDataBridge
        return this
    }

    fun setWebViewDataBridge(webViewDataBridge: ZPlatformWebViewDataBridge?): ZPlatformViewData {
        this.webViewDataBridge = webViewDataBridge
        return this
    }
}
