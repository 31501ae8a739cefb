/*
 * Shows the sticky topics of a category as an article-style list of at most five rows.
 * getZPlatformListData fetches pageSize + 1 topics once, stores them in cachedTopics, and serves
 * later calls from that cache. appendTopics turns the topics into pattern data and marks the last
 * row when nothing is cut off. It reports through onHasMore whether an extra topic existed, then
 * hands the list to the caller.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class TopicArticlesListBinder(
        c: Context,
        val topicId: String?,
        val hideSideMenu: Boolean,
        val onHasMore: ((Boolean) -> Unit)?,
) : TopicSelectionBinder(c) {

    /**
     * Once set by a successful fetch it is never cleared, so refreshing reuses the same topics
     * rather than fetching again.
     */
    var cachedTopics: List<TopicEntity>? = null

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        val topic = data.data as? TopicEntity

        items.forEach {
            when (it.key.toString()) {
                "zparticledescription" -> {
                    it.setData(topic?.subject)
                }

                "zparticleicon" -> {
                    val fileIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_file)
                    it.setImageData(drawable = fileIcon)
                }
            }
        }

        return items
    }

    override fun initialize(
            binderData: Bundle?,
            onSuccess: () -> Unit,
            onFail: (ZPUIStateType) -> Unit,
            listUIHandler: ZPlatformOnListUIHandler,
            navigationHandler: ZPlatformOnNavigationHandler,
    ) {
        super.initialize(binderData, onSuccess, onFail, listUIHandler, navigationHandler)
        isHideSideMenu = hideSideMenu
        // Success is reported before the list segment is rendered, and this only happens after the
        // base class has set up its handlers.
        onSuccess()
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
    }


    override fun getZPlatformListData(
            onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
            onFail: (ZPUIStateType) -> Unit, loadMoreID: String?, isRefreshing: Boolean,
    ) {
        val items = ArrayList<ZPlatformContentPatternData>()


        if (cachedTopics == null) {
            // Asking for one more than pageSize tells appendTopics whether more exist: 6 returned
            // means more, 5 or fewer means none.
            communityRepository.fetchTopics(
                    userId = null,
                    categoryId = topicId,
                    isSticky = true,
                    type = null, label = null, from = fromIdx,
                    limit = pageSize + 1,
                    onSuccess = { topics, _, hasMore ->
                        cachedTopics = topics
                        if (!hasMore) fromIdx = fromIdx + getLoadMoreOffset()
                        appendTopics(topics, items, onListSuccess)
                    },
                    // load failures are ignored here
                    onFailure = {}
            )
        } else {
            // The cached topics are served without a network call.
            appendTopics(cachedTopics!!, items, onListSuccess)
        }
    }

    /**
     * Only the first pageSize topics become rows, and each row is keyed by its topic id.
     */
    fun appendTopics(topics: List<TopicEntity>, list: ArrayList<ZPlatformContentPatternData>, onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit) {
        topics.take(pageSize).forEach { list.add(ZPlatformContentPatternData(it.id, it)) }

        // For example, with 3 topics the third row gets the last-article pattern; with 6 topics
        // only five are shown, none is marked, and onHasMore receives true.
        if (topics.size <= pageSize) {
            list.last().patternKey = "lastArticlePattern"
        }

        onHasMore?.invoke(topics.size > pageSize)
        onSuccess(list)
    }

    /**
     * This limits the number of visible rows, and pageSize + 1 is the fetch limit.
     */
    val pageSize = 5

    override fun getLoadMoreOffset(): Int {
        // Gives 25, five pages of five.
        return 5 * 5
    }
}
