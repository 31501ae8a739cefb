/*
 * Runs with a fetched category and copies its lock state and respond permission onto the topic
 * details binder. It then sets the binder's refresh flag and has the binder report the topic
 * entity through onSuccess.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class CategoryPermissionHandler(
    val binder: TopicDetailsBinder,
    val needRefresh: Boolean,
    val entity: TopicEntity,
    val onSuccess: (ZPlatformContentPatternData) -> Unit
) : Function1<CommunityCategoryEntity, kotlin.Unit> {
    override fun invoke(category: CommunityCategoryEntity) {
        binder.isLocked = category.isLocked
        // A null permission list counts as allowed; otherwise the list must contain RESPOND.
        binder.hasPermToRespond = category.permissions == null || category.permissions?.contains("RESPOND") == true
        binder.needRefresh = needRefresh
        binder.invokeSuccess(entity, onSuccess)
    }
}
