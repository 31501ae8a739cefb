/*
 * Binds the list screen's RecyclerView: it stores the view on the fragment, attaches a scroll
 * listener that shows or hides buttons, and applies the segment's tint. The segment's animations
 * are sorted by the type they resolve to into ids to show and ids to hide. The scroll listener
 * then acts on the fragment's top container.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.FabScrollListener
import com.zoho.desk.platform.sdk.ui.classic.ClassicAnimationResolver
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper

class ListItemRecyclerBinder (private val listFragment: ListScreenFragment): Function1<RecyclerView, Unit> {
    override fun invoke(view: RecyclerView) {
        listFragment.recyclerView = view
        val appData = listFragment.zPlatformAppData.settings

        // A missing animation list becomes empty, so both id lists end up empty.
        val parsedAnimation = listFragment.listItemSegment.segmentAnimationList.orEmpty()
        val fabScrollListener = FabScrollListener(
            showButtonIds = ArrayList(parsedAnimation.filter {
                ClassicAnimationResolver.resolve(
                    it,
                    appData,
                    ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeIn
                ).isNotEmpty()
            }.map { it.key }),
            hideButtonIds = ArrayList(parsedAnimation.filter {
                ClassicAnimationResolver.resolve(
                    it,
                    appData,
                    ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeOut
                ).isNotEmpty()
            }.map { it.key }),
            container = listFragment.topContainer
        )
        view.addOnScrollListener(fabScrollListener)

        SegmentStyleHelper.applyTintColor(
            view = view,
            tintColorId = listFragment.listItemSegment.style?.tintColorId,
            themeData = listFragment.zPlatformComponentListener.zPlatformThemeData
        )
    }

}
