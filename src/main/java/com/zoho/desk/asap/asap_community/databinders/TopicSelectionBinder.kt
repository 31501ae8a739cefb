/*
 * Base binder for screens that list community topics and open a topic's detail screen when one is
 * picked. doPerform records the TopicEntity carried by the action's data in selectedTopic. It then
 * logs a click event and starts navigation whose payload comes from getBundle, which reads that
 * same field. So selectedTopic must be set before getBundle runs.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

abstract class TopicSelectionBinder(c: Context) : CommunityBaseBinder(c) {

    var selectedTopic: TopicEntity? = null

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // This is overwritten on every action. When the data carries no TopicEntity it becomes
        // null, the run block below is skipped, and no event or navigation happens.
        selectedTopic = ((data as? ZPlatformContentPatternData)?.data as? TopicEntity)
        when (actionKey) {
            "zpStickyPostClicked", "zpListAction", "openArticleDetail", "openTopicDetail" -> {
                selectedTopic?.run{
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.COMMUNITY_TOPICS_LIST,
                        ZDeskEvents.Event.CLICK,
                        ZDeskEvents.SourceOfTheEvent.TOPICS_LIST,
                        ZDeskEvents.ActionName.COMMUNITY_TOPIC_LIST_CLICK,
                        id,
                        subject
                    )
                    // The action key is also the request key, which lets getBundle add the
                    // matching extras.
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke()
                            .setRequestKey(actionKey)
                            .add()
                            .setNavigationKey("communityTopicDetailScreen")
                            .passData(getBundle(actionKey))
                            .build()
                    )
                }
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val b = super.getBundle(actionKey)
        when (actionKey) {
            "zpStickyPostClicked", "zpListAction", "openArticleDetail", "openTopicDetail" -> {
                // With no topic selected, nothing topic-specific is added and the parent bundle is
                // returned as it is.
                selectedTopic?.let {
                    b.apply {
                        putBoolean("isHideSideMenu", isHideSideMenu)
                        putString("reqKey", actionKey)
                        putString("communityTopicId", it.id)
                        putString("reqKey", actionKey)
                        putString("topicSubject", it.subject)
                        // The whole topic is serialized with Gson, so the detail screen receives
                        // every field, not just the id and subject.
                        putString("topicData", gson.toJson(it))
                    }
                }
            }
        }
        return b
    }
}
