/*
 * Binds content pattern items into section holders, each item optionally preceded by a section
 * header rendered from sectionSegment. dataList holds the current item for each position, and
 * holders maps an item's uniqueId to its holder; bindData stores a new item and rebinds that
 * holder. bindHolder either rebuilds the holder through SectionHolder.bind or pushes fresh view
 * data into the existing views through their UiLiveData tags. Both paths take header data from
 * getSectionItems and item data from getItems.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.ViewGroup
import androidx.core.view.children
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.collectSegmentViewData
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.util.booleanOrFalse

internal class DetailSectionAdapter(
    internal val parent: ViewGroup,
    internal val headerSegment: ZPlatformUIProto.ZPSegment?,
    private val itemSegmentData: ZPlatformUIProto.ZPSegment,
    private val sectionSegment: ZPlatformUIProto.ZPSegment?,
    internal val adapterData: AdapterData,
) {

    internal var dataList = ArrayList<ZPlatformContentPatternData>()
    /**
     * Keyed by uniqueId; bindData skips any item whose id is null or has no entry here.
     */
    internal var holders = HashMap<String, SectionHolder>()

    fun bindData(data: ZPlatformContentPatternData, position: Int) {

        // The position must already exist in dataList or the set throws; bind reads the previous
        // entry when deciding on section headers.
        dataList[position] = data

        val viewHolder = data.uniqueId?.let { holders[it] } ?: return

        bindHolder(viewHolder, position, data)
    }

    fun bindHolder(holder: SectionHolder, position: Int, data: ZPlatformContentPatternData) {
        // A changed pattern key means the old views cannot be updated in place, so they are
        // cleared and the next check rebuilds them; an empty holder is also built from scratch.
        if (holder.patternKey != data.patternKey && holder.parent.childCount > 0) {
            holder.parent.removeAllViews()
        }

        if (holder.patternKey != data.patternKey || holder.parent.childCount <= 0) {
            holder.bind(position, data)

            return
        }

        val section = data.section
        if (section != null) {
            section.takeIf {
                sectionSegment?.patternsList?.isNotEmpty().booleanOrFalse() && it.isNotEmpty()
            }?.let {

                val viewData: ArrayList<ZPlatformViewData>? = sectionSegment?.collectSegmentViewData(adapterData.componentListener.zPlatformUIData)?.let { adapterData.getSectionItems.invoke(data, it) }
                // More than one child means the section header views are already rendered
                if(holder.parent.childCount > 1) {
                    viewData?.forEach {
                        holder.parent.children.firstOrNull()?.findViewByKey(it.key)?.let { view ->
                            (view.tag as? UiLiveData)?.postValue?.invoke(it)
                        }
                    }
                }else {
                    SegmentViews.renderSegment(holder.parent, sectionSegment, { viewData }, adapterData.componentListener)
                }
            }
        } else if (holder.parent.childCount > 1) {
            // The item no longer has a section but a header is still the first child, so only that
            // header is dropped.
            holder.parent.removeViewAt(0)
        }

        val itemViewData = itemSegmentData.collectSegmentViewData(adapterData.componentListener.zPlatformUIData, data.patternKey)

        // In the update path the item views are the last child, and each collected entry is posted
        // to the view with the same key once getItems returns non-null.
        adapterData.getItems.invoke(data, itemViewData)?.let {
            itemViewData.forEach {
                holder.parent.children.lastOrNull()?.findViewByKey(it.key)?.let { view ->
                    (view.tag as? UiLiveData)?.postValue?.invoke(it)
                }
            }
        }
    }

    inner class SectionHolder(val parent: ViewGroup){
        var patternKey: String? = null
        fun bind(position: Int, item: ZPlatformContentPatternData) {
            patternKey = item.patternKey

            var sectionViewsAdded: Boolean? = item.section?.takeIf {
                sectionSegment?.patternsList?.isNotEmpty().booleanOrFalse() && it.isNotEmpty()
            }?.let {
                // A header is drawn only where a section starts: for sections A, A, B at positions
                // 0 to 2, positions 0 and 2 get headers and position 1 does not.
                if (position == 0 || it != dataList[position - 1].section) {
                    SegmentViews.renderSegment(parent, sectionSegment, { sectionSegment?.collectSegmentViewData(adapterData.componentListener.zPlatformUIData)?.let { adapterData.getSectionItems.invoke(item, it) } }, adapterData.componentListener)
                    true
                } else null
            }

            // With a header, the items go into a new container placed after it, so the holder has
            // more than one child; without a header, the item views sit in parent itself.
            val itemParent = if (sectionViewsAdded != null) {
                val container = SegmentViews.createContainer(parent.context).also { parent.addView(it) }

                container
            } else parent
            SegmentViews.bindStaticItemSegment(itemParent, itemSegmentData, item, { key -> adapterData.getItems.invoke(item, itemSegmentData.collectSegmentViewData(adapterData.componentListener.zPlatformUIData, key)) }, adapterData.componentListener)
        }
    }

    data class AdapterData(
        val getItems: (ZPlatformContentPatternData, ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
        val getSectionItems: (ZPlatformContentPatternData, ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
        val onLayoutRendered: (ViewGroup) -> Unit,
        val componentListener: ZPlatformComponentListener,
    )
}
