/*
 * Gives each chip in a chip list a close icon and handles clicks on it. A click removes the chip
 * from the UI and, if the chip's unique id is all digits, removes its data from tags. It then
 * reports the field id and the remaining tags through onChange.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.text.TextUtils
import com.zoho.desk.asap.common.databinders.ZDPChipListBaseBinder
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

class ChipListBinder(
    c: Context, private val fieldId: String, tags: ArrayList<String>?, private val onChange: ((s: String, tags: List<String>) -> Unit)?
) : ZDPChipListBaseBinder(c, tags) {
    override fun bindListItem(
        contentData: ZPlatformContentPatternData, viewDataList: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The base binder fills the view data first; this override only swaps the clear icon's
        // image afterwards.
        super.bindListItem(contentData, viewDataList)
        viewDataList.firstOrNull {
            it.key == "ccChipClearIcon"
        }?.apply {
            setImageData(
                drawable = deskCommonUtil.getDrawable(
                    context, R.drawable.zdp_ic_close
                )
            )
        }
        return viewDataList
    }

    override fun doPerform(clickViewKey: String, contentData: ZPlatformPatternData?) {
        super.doPerform(clickViewKey, contentData)
        if (clickViewKey == "clearCcChip") {
            (contentData as? ZPlatformContentPatternData)?.let { clearContentData ->
                uiHandler?.removeData(clearContentData)

                if (TextUtils.isDigitsOnly(clearContentData.uniqueId)) {
                    (tags as? ArrayList<String>)?.remove(clearContentData.data as? String)
                }
                (tags as? ArrayList<String>)?.let {
                    onChange?.invoke(fieldId, it)
                }

            }
        }
    }
}
