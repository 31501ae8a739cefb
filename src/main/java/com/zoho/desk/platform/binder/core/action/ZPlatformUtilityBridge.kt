package com.zoho.desk.platform.binder.core.action

import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** What a screen's views ask its binder besides the segment data. */
interface ZPlatformUtilityBridge {
    /** The view data of a row of a list nested in an item. */
    fun bindNestedListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = items

    /** Where an image item loads from: a GlideUrl (with the binder's headers), else the url itself. */
    fun downloadImage(photoUrl: String, onCompletion: (GlideUrl?, String?) -> Unit) {
        onCompletion(null, photoUrl)
    }

    fun getZPlatformSuggestionData(text: CharSequence?): ArrayList<ZPlatformContentPatternData>? = null

    /** The pages of a tab-and-pager item: each names the screen shown in it. */
    fun getZPlatformViewPagerData(recordId: String, fieldName: String): ArrayList<ZPlatformPageContentPatternData>? = null

    fun isItemCacheNeeded(): Boolean = false
}
