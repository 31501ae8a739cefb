package com.zoho.desk.platform.sdk.ui.classic.screens

/**
 * Adds one container per content item of [DetailSectionAdapter.dataList] to the given view group,
 * registers a [DetailSectionAdapter.SectionHolder] for it by unique id and binds it.
 */
internal class ContentChildBinder(
    private val owner: DetailSectionAdapter
) : kotlin.jvm.functions.Function1<android.view.ViewGroup, kotlin.Unit> {
    override fun invoke(contentChild: android.view.ViewGroup) {
        owner.dataList.forEachIndexed { index, data ->
            val container = com.zoho.desk.platform.sdk.ui.classic.screens.SegmentViews.createContainer(owner.parent.context)
            contentChild.addView(container)
            val holder = owner.SectionHolder(container)
            // Keyed by uniqueId, so a duplicate id replaces the earlier holder in the map while
            // both containers stay in contentChild.
            owner.holders[data.uniqueId] = holder
            owner.bindHolder(holder, index, data)
        }
    }
}
