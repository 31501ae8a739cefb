/*
 * Draws the rows of a list screen. Each row is a vertical LinearLayout that is emptied and rebuilt
 * on every bind from the list-item segment's pattern for the record's patternKey, with values from
 * bindListItem; a section header goes above a row whose section differs from the row before it.
 * The optional list header sits at adapter position 0 and is built from listHeaderSegment with
 * bindItems. Taps inside any built row are handed on with that row's record. With a diffUtil set
 * and rows present, setItems sends fine-grained changes, shifted by one when a header exists.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.addItemView
import com.zoho.desk.platform.sdk.ui.classic.collectViewData
import com.zoho.desk.platform.sdk.ui.classic.findSegmentPatternItem

/**
 * The rows of a list screen: each record is drawn with the pattern of its patternKey from the
 * list-item segment, under a section header when its section starts; the list header is drawn
 * from the list-header segment.
 */
class ListRecyclerAdapter(
    private val listHeaderSegment: ZPlatformUIProto.ZPSegment?,
    private val listItemSegment: ZPlatformUIProto.ZPSegment,
    private val sectionHeaderSegment: ZPlatformUIProto.ZPSegment?,
    val adapterData: AdapterData
) : BaseListAdapter<ZPlatformContentPatternData, ZPlatformContentPatternData, Unit>(adapterData.loadMoreListener, adapterData.loadMoreOffset) {

    /**
     * Each bind function gets the record and its pattern's collected view data and returns filled
     * view data, or null, in which case the keys find no values.
     */
    class AdapterData(
        val bindListItem: (ZPlatformContentPatternData, ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
        val bindSectionItem: (ZPlatformContentPatternData, ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
        val bindItems: (ZPlatformContentPatternData, ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
        val componentListener: ZPlatformComponentListener,
        val loadMoreListener: LoadMoreListener?,
        val loadMoreOffset: Int,
        val listStyle: ZPlatformUIProto.ZPListStyle?
    )

    /** Tells which rows stayed when all rows are replaced. */
    var diffUtil: ZPlatformDiffUtil? = null

    /** The view of the list header, while it is shown. */
    var headerContainer: ViewGroup? = null
        private set

    private val uiData get() = adapterData.componentListener.zPlatformUIData

    fun setHeaderData(data: ZPlatformContentPatternData) {
        val hadHeader = hasHeader
        headerData = data
        // An existing header is only redrawn; a new one is inserted at 0, which moves every row
        // down by one position.
        if (hadHeader) notifyItemChanged(0) else notifyItemInserted(0)
    }

    override fun getItemViewType(position: Int) = if (hasHeader && position == 0) HEADER else ROW

    /**
     * Every holder starts as an empty column; content is built in bind, so a recycled holder is
     * always rebuilt.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ZPlatformContentPatternData> {
        val container = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return if (viewType == HEADER) emptyHolder(container) else RowHolder(container)
    }

    override fun onBindHeader(holder: BaseViewHolder<ZPlatformContentPatternData>) {
        val container = holder.itemView as ViewGroup
        headerContainer = container
        // Cleared before the checks below, so a header without data or pattern shows up empty.
        container.removeAllViews()
        val data = headerData ?: return
        val item = listHeaderSegment?.findSegmentPatternItem(uiData, data.patternKey) ?: return
        val viewData = adapterData.bindItems(data, item.collectViewData(uiData))
        // The lookup finds view data by key; a key with no match gives null.
        item.addItemView(container, data.uniqueId, { key -> viewData?.find { it.key == key } }, rowListener(data))
    }

    /**
     * Matches by uniqueId, so an updated copy of a record finds its old row for updates and
     * removals.
     */
    override fun indexOfItem(item: ZPlatformContentPatternData) = items.indexOfFirst { it.uniqueId == item.uniqueId }

    /** Taps in a row come with the row's record. */
    private fun rowListener(data: ZPlatformContentPatternData) = adapterData.componentListener.copy(
        onClick = { action, _ -> adapterData.componentListener.onClick?.invoke(action, data) }
    )

    override fun setItems(newItems: List<ZPlatformContentPatternData>) {
        val diff = diffUtil
        // Without a diffUtil, or from an empty list, all rows are reset at once, which also resets
        // the page count.
        if (diff == null || items.isEmpty()) {
            super.setItems(newItems)
            return
        }
        val offset = if (hasHeader) 1 else 0
        // Taken before items is replaced, since the diff needs the old size.
        val oldSize = items.size
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldSize
            override fun getNewListSize() = newItems.size
            // Only positions reach diffUtil, never the records themselves.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = diff.isItemSame(oldItemPosition, newItemPosition)
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = diff.isContentSame(oldItemPosition, newItemPosition)
        })
        // Replaced after the diff is computed and before it is dispatched, so the notifications
        // below already see the new rows.
        items = ArrayList(newItems)
        setLoading(false)
        result.dispatchUpdatesTo(object : androidx.recyclerview.widget.ListUpdateCallback {
            // With a header, a row inserted at list position 2 is notified at adapter position 3.
            override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position + offset, count)
            override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position + offset, count)
            override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition + offset, toPosition + offset)
            override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position + offset, count, payload)
        })
    }

    inner class RowHolder(private val container: ViewGroup) : BaseViewHolder<ZPlatformContentPatternData>(container) {
        override fun onBind(data: ZPlatformContentPatternData) {
            container.removeAllViews()
            // A copy of the screen's listener whose onClick drops the tapped item's data and
            // passes this row's record instead.
            val listener = rowListener(data)
            val section = data.section
            // indexOf uses equals, not uniqueId; -1 when not found falls under index <= 0 below,
            // so the section header is drawn.
            val index = items.indexOf(data)
            // Example: rows A(s1), B(s1), C(s2) give headers above A and C but not B; a null or
            // empty section never gets one.
            if (!section.isNullOrEmpty() && sectionHeaderSegment != null &&
                (index <= 0 || items[index - 1].section != section)
            ) {
                // The section header pattern is looked up with a null key, so every section uses
                // the same one.
                sectionHeaderSegment.findSegmentPatternItem(uiData, null)?.let { item ->
                    val viewData = adapterData.bindSectionItem(data, item.collectViewData(uiData))
                    item.addItemView(container, data.uniqueId, { key -> viewData?.find { it.key == key } }, listener)
                }
            }
            // Without a pattern the row keeps only its section header, if it has one.
            val item = listItemSegment.findSegmentPatternItem(uiData, data.patternKey) ?: return
            val viewData = adapterData.bindListItem(data, item.collectViewData(uiData))
            item.addItemView(container, data.uniqueId, { key -> viewData?.find { it.key == key } }, listener)
        }
    }

    private companion object {
        const val HEADER = 1
        const val ROW = 2
    }
}
