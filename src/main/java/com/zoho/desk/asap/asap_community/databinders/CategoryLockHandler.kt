/*
 * Merges a fetched category's lock flag into the held entity, so it stays locked if either is
 * locked, then passes the held entity to onComplete.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class CategoryLockHandler(val onComplete: (CommunityCategoryEntity) -> Unit, val entity: CommunityCategoryEntity) :
    Function1<CommunityCategoryEntity, kotlin.Unit> {
    override fun invoke(category: CommunityCategoryEntity) {
        entity.isLocked = category.isLocked || entity.isLocked
        onComplete(entity)
    }
}
