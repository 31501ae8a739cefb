/*
 * Shows a list of community topic tags, one row per tag, keyed by the tag's position, with an
 * optional placeholder row at the end. Binding fills each row's label, clear icon or editable-cell
 * hint, and it keeps a reference to the editable cell view. Rows come from the current tags list
 * each time data is requested, so changing tags and asking again rebuilds the list. Tapping a tag
 * starts navigation, passing the tag name and the side-menu flag.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

open class TopicTagListBinder(c: Context, var tags: ArrayList<CommunityTopicTag>?) : ZDPortalListBinder(c) {

        /**
         * Holds the editable cell most recently bound, and stays null until a row with that key is
         * bound.
         */
        var editableCellView: ZPlatformViewData? = null

        /**
         * Rows whose data is not a CommunityTopicTag get null for the label text.
         */
        final override fun bindListItem(
                data: ZPlatformContentPatternData,
                items: ArrayList<ZPlatformViewData>
        ): ArrayList<ZPlatformViewData> {
                val tag = data.data as? CommunityTopicTag
                for (view in items) {
                        when (view.key.toString()) {
                                "zpTag", "zpTagLabel" -> view.setData(tag?.name)
                                "zpTagClearIcon" -> view.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_close))

                                "editableCell" -> {
                                        // Kept so other code can reach the input cell after
                                        // binding.
                                        editableCellView = view
                                        val hint = deskCommonUtil.getString(context, R.string.DeskPortal_Community_AddTopic_tag_placeholder)
                                        view.setData(placeHolderData = hint)
                                }
                        }
                }
                return items
        }

        final override fun initialize(
                binderData: Bundle?,
                onSuccess: () -> Unit,
                onFail: (ZPUIStateType) -> Unit,
                listUIHandler: ZPlatformOnListUIHandler,
                navigationHandler: ZPlatformOnNavigationHandler
        ) {
                // The base setup runs first, then the list segment is rendered, and only then is
                // success reported.
                super.initialize(binderData, onSuccess, onFail, listUIHandler, navigationHandler)
                listUIHandler.renderSegmentUI(ZPSegmentType.listItem)
                onSuccess.invoke()
        }

        override fun getZPlatformListData(
                onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
                onFail: (ZPUIStateType) -> Unit,
                loadMoreID: String?,
                isRefreshing: Boolean
        ) {
                // No placeholder is passed here, so the list holds only the tags.
                buildTagItems(onListSuccess, null)
        }

        /**
         * Builds rows from tags in order, then appends addTagPlaceholder when given. For example,
         * tags [a, b] plus a placeholder give rows keyed "0", "1", then the placeholder.
         */
        fun buildTagItems(
                onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
                addTagPlaceholder: ZPlatformContentPatternData?
        ) {
                val items = ArrayList<ZPlatformContentPatternData>()
                // A null tags list gives an empty list, plus the placeholder if one is passed.
                tags?.forEachIndexed { index, tm ->
                        items.add(ZPlatformContentPatternData(index.toString(), tm))
                }
                if (addTagPlaceholder != null) {
                        items.add(addTagPlaceholder)
                }
                onListSuccess(items)
        }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // The base handling runs for every action before tag clicks are checked.
        super.doPerform(actionKey, data)
        if (actionKey == "zpTagClicked") {
                // Nothing happens if navHandler is null; selectedTag is null when the tapped data
                // is not a tag.
                navHandler?.startNavigation(
                        ZPlatformNavigationData.Builder()
                                .add()
                                .passData(bundleOf("isHideSideMenu" to isHideSideMenu, "selectedTag" to ((data as? ZPlatformContentPatternData)?.data as? CommunityTopicTag)?.name))
                                .build())
        }
    }
}
