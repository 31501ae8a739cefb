/*
 * Decides whether a community category may be shown and whether it is locked, then hands it to
 * onResolved or reports a data error through onError. The configured community category passes
 * straight through. Otherwise the parent category is read from the local database, or fetched
 * remotely when fetchRemote is set or no local copy exists.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class CategoryLockResolver(
    private val binder: TopicDetailsBinder,
    private val onResolved: (CommunityCategoryEntity) -> Unit,
    private val fetchRemote: Boolean,
    private val onError: (ZPUIStateType) -> Unit
) : (CommunityCategoryEntity) -> Unit {

    override fun invoke(categoryEntity: CommunityCategoryEntity) {
        if (categoryEntity.id == binder.prefUtil.communityCategoryId) {
            onResolved(categoryEntity)
            return
        }

        // Only categories under a department, or with a parent, need checking. A top-level
        // category with no department configured is resolved as is.
        if (!binder.prefUtil.departmentId.isNullOrBlank() || categoryEntity.parentCategoryId != null) {
            // Within a department only subcategories of the configured community category are allowed
            if (categoryEntity.parentCategoryId != binder.prefUtil.communityCategoryId
                && !binder.prefUtil.departmentId.isNullOrBlank()
            ) {
                onError(ZPUIStateType.dataError)
                return
            }

            // The parent's lock state comes from this local copy unless the remote path below is
            // taken.
            val localEntity =
                binder.communityRepository.database.deskCommunityCategoryDAO().getCategory(categoryEntity.parentCategoryId)

            // On the remote path, the fetched parent and this category go to CategoryLockHandler,
            // and failures go to ErrorStateHandler, each wrapping the given callbacks.
            if (fetchRemote || localEntity == null) {
                binder.communityRepository.fetchCommunityCategory(
                    parentCategoryId = categoryEntity.parentCategoryId,
                    onEntity = CategoryLockHandler(onResolved, categoryEntity),
                    onFail = ErrorStateHandler(onError)
                )

            } else {
                // A category is locked when either it or its parent is locked
                categoryEntity.isLocked = localEntity.isLocked || categoryEntity.isLocked
                onResolved(categoryEntity)
            }

        } else {
            onResolved(categoryEntity)
        }
    }
}
