package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AddEditTopicBinder {

    /**
     * Callback for a drafts fetch: passes the total count on, and when the form holds a draft,
     * clears the form.
     */
    class DraftTopicCheck(val onCountUpdate: (Int) -> Unit,
                          val binder: AddEditTopicBinder,
                          val onReset: () -> Unit) : (DeskTopicsList, Boolean) -> Unit {
        override fun invoke(topicsList: DeskTopicsList, nextPageAvailable: Boolean) {
            onCountUpdate(topicsList.count)
            if (binder.isDraft) {
                topicsList.data.none { it.id == binder.topicData?.id }
                onReset()
            }
        }
    }

    /**
     * On a failed drafts fetch the count is reported as zero, which hides the drafts header, and a
     * draft form is cleared.
     */
    class TopicsLoadFailure(val onCountUpdate: (Int) -> Unit,
                            val binder: AddEditTopicBinder,
                            val onReset: () -> Unit) : (ZDPortalException) -> Unit {
        override fun invoke(error: ZDPortalException) {
            onCountUpdate(0)
            if (binder.isDraft) {
                onReset()
            }
        }
    }

    /**
     * Returns the form to a blank new-topic state, including attachments, then redraws it.
     */
    class ResetForm(val binder: AddEditTopicBinder) : () -> Unit {
        override fun invoke() {
            binder.apply {
                topicData = null
                currentCategId = null
                currentSubCategId = null
                currentTopicId = null
                currentCategName = null
                currentSubCategName = null
                currentTitle = null
                currentContent = null
                currentType = null
                currentNotify = false
                // Cleared so that later drafts callbacks no longer reset the form.
                isDraft = false
                tagList = ArrayList()
                clearAttachments()
                uiHandler?.refresh()
            }
        }

    }

    /**
     * Stores the count and hides both the drafts holder and its counter when it is zero.
     */
    class DraftsCountUpdate(val binder: AddEditTopicBinder) : (Int) -> Unit {
        override fun invoke(count: Int) {
            binder.draftsCount = count
            val updateList = arrayListOf<ZPlatformViewData>()

            binder.draftsHolder?.let { draftsHolder ->
                draftsHolder.hide = count == 0
                updateList.add(draftsHolder)
            }

            binder.draftsCountView?.let { draftsCount ->
                draftsCount.setData(count.toString())
                draftsCount.hide = count == 0
                updateList.add(draftsCount)
            }
            // Only views already bound are sent. If neither is bound, the update carries an empty
            // list.
            binder.uiHandler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, updateList
            )
        }
    }
}
