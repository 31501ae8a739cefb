/*
 * Adapter whose rows each take their layout from a pattern chosen by the item's patternKey. Every
 * row is an empty vertical LinearLayout that is filled on bind. If the container already holds
 * views built for the same key, it is rebound in place by posting values from
 * dataBridge.bindListItem to each view's UiLiveData. Otherwise it is cleared and rebuilt with
 * addItemViews. Clicks from the built views go to a copy of config whose onClick is a
 * NestedItemClickHandler.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.ClassicAnimationResolver
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.addItemViews
import com.zoho.desk.platform.sdk.ui.classic.collectViewData
import com.zoho.desk.platform.sdk.ui.classic.findPatternItem
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.BaseListAdapter
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.BaseViewHolder
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment

internal class PatternListAdapter(
    val itemData: ZPlatformUIProto.ZPItem,
    val dataBridge: ZPlatformListDataBridge,
    val config: ZPlatformComponentListener?,
    listener: BaseListAdapter.LoadMoreListener?,
    loadMoreThreshold: Int
) : BaseListAdapter<Unit, ZPlatformContentPatternData, Unit>(listener, loadMoreThreshold) {

    override fun getItemViewType(position: Int): Int {
        // A header takes the first adapter position when hasHeader is true. For example, with a
        // header, position 3 reads items[2].
        val index = position - if (hasHeader) 1 else 0
        // Items with the same patternKey share a view type, so RecyclerView can hand a holder
        // built for one of them to another.
        return items[index].patternKey.hashCode()
    }

    /**
     * viewType is not used here, so every holder starts empty and gets its content in onBind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ZPlatformContentPatternData> {
        val container = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.NO_GRAVITY }
        }
        return PatternViewHolder(container)
    }

    inner class PatternViewHolder(private val container: ViewGroup) : BaseViewHolder<ZPlatformContentPatternData>(container) {
        override fun onBind(data: ZPlatformContentPatternData) {
            // container.tag holds the patternKey the views were last built for. Views are reused
            // only when some exist and that key matches.
            if (container.childCount > 0 && container.tag as? String == data.patternKey) {
                val nestedConfig = config?.copy(
                    onClick = NestedItemClickHandler(this@PatternListAdapter, data),
                    onNestedRecyclerViewItemClick = ItemActionForwarder(this@PatternListAdapter)
                )
                // If no pattern item matches the key, binding stops and the old views stay as they
                // are.
                val patternItem = itemData.findPatternItem(config?.zPlatformUIData, data.patternKey) ?: return
                val viewDatas = patternItem.collectViewData(config?.zPlatformUIData)
                // When result is null, no values are posted and only recordId and
                // componentListener change.
                val result = dataBridge.bindListItem(data, viewDatas)
                viewDatas.forEach { viewData ->
                    val view = container.findViewByKey(viewData.key)
                    (view?.tag as? UiLiveData)?.let { liveData ->
                        liveData.recordId = data.uniqueId
                        liveData.componentListener = nestedConfig
                        liveData.postValue?.let { post ->
                            result?.firstOrNull { it.key == viewData.key }?.let { post(it) }
                        }
                    }
                }
            } else {
                // The tag is set before the lookup. If the lookup fails, the container stays
                // empty, and the childCount check forces another rebuild on the next bind.
                container.tag = data.patternKey
                container.removeAllViews()
                itemData.findPatternItem(config?.zPlatformUIData, data.patternKey)?.let { patternItem ->
                    ClassicAnimationResolver.applySizeAttribute(container, patternItem.itemSizeAttribute)
                    val processedData = dataBridge.bindListItem(data, patternItem.collectViewData(config?.zPlatformUIData))

                    val checkedData = data
                    // Wraps the bound values so addItemViews can look each one up by view key.
                    val viewDataHolder = ZPlatformBaseFragment.FindViewDataByKey(processedData)

                    // Unlike the rebind branch, this config copy replaces only onClick and keeps
                    // the original onNestedRecyclerViewItemClick.
                    patternItem.addItemViews(
                        container,
                        checkedData.uniqueId,
                        viewDataHolder,
                        config
                            ?.copy(onClick = NestedItemClickHandler(this@PatternListAdapter, data))
                    )
                }
            }
        }
    }
}
