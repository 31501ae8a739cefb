/*
 * Builds a fragment's toolbar from its top navigation segment and renders other segments (header,
 * search, bottom navigation, error screen, top navigation, any type) into a ViewGroup.
 * inflateToolbar binds the segment's view data through the view model, then sets up the left
 * navigation button, the title and a right-side container of item views. It finally stores a
 * UiLiveData in the toolbar's tag. updateToolbarData reads that tag to push new data into the left
 * button and title, so it only has an effect after inflateToolbar has run to the end. Non-toolbar
 * segments all go through renderSegment, which clears the target group and adds one styled
 * container.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.view.forEach
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.ClassicAnimationResolver
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.addItemView
import com.zoho.desk.platform.sdk.ui.classic.collectViewData
import com.zoho.desk.platform.sdk.ui.classic.findSegmentPatternItem
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.classic.getSegmentPatternItems
import com.zoho.desk.platform.sdk.ui.classic.resolve
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment
import com.zoho.desk.platform.sdk.ui.theme.resolveDynamicColor
import com.zoho.desk.platform.sdk.ui.util.nonZeroOrNull

fun ZPlatformBaseFragment.inflateToolbar(toolbar: Toolbar?, recordId: String, xml: ViewGroup?) {

    if (toolbar == null) {
        return
    }

    // Without a top navigation segment the toolbar is left exactly as it was.
    val toolbarConfigObj = topNavigationSegment ?: return
    (requireActivity() as? AppCompatActivity)?.let { appCompatActivity ->
        val supportActionBar = toolbarConfigObj.configuration.isNative
        //resetting existing default actionBar
        appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // AppCompatActivity.setSupportActionBar throws IllegalStateException when the window
        // already supplies an action bar; any exception here is swallowed so binding still goes
        // on.
        try {
            if (supportActionBar == true) {
                appCompatActivity.setSupportActionBar(toolbar)
                appCompatActivity.supportActionBar?.setDisplayShowTitleEnabled(true)
                appCompatActivity.supportActionBar?.show()
            } else {
                toolbar.visibility = View.GONE
            }
        } catch (e: Exception) {
            // ignored
        }
    }
    // The toolbar is made visible here whichever branch ran above, and also when the activity is
    // not an AppCompatActivity.
    toolbar.visibility = View.VISIBLE
    // With no view model the toolbar stays visible but nothing is bound to it.
    val viewModel = viewModel ?: return
    val uiData = zPlatformAppData.settings
    val items = arrayListOf<ZPlatformViewData>()
    // The view data of every pattern item in the segment goes into one list, and the view model
    // binds that whole list at once.
    toolbarConfigObj.getSegmentPatternItems(uiData)?.forEach {
        items.addAll(it.collectViewData(uiData))
    }
    // A null or empty bind result ends setup here, before styling, title, buttons and the live
    // data tag.
    val listOfUIData = viewModel.bindTopNavigation(items)?.takeIf { it.isNotEmpty() } ?: return
    SegmentStyleHelper.applyStyle(
        view = toolbar,
        componentListener = zPlatformComponentListener,
        itemStyle = toolbarConfigObj.style
    )
    
    
    // Only the first pattern of each item type is used; any later pattern of the same type is
    // ignored.
    val leftObj = toolbarConfigObj.patternsList.firstOrNull { it.itemType == ZPlatformUIProto.ZPItemType.leftBarButton }
    val labelObj = toolbarConfigObj.patternsList.firstOrNull { it.itemType == ZPlatformUIProto.ZPItemType.label }
    val rightObj = toolbarConfigObj.patternsList.firstOrNull { it.itemType == ZPlatformUIProto.ZPItemType.rightBarButton }
    // The left button only gets an icon, tag, style and listener when bound data with its key
    // exists.
    leftObj?.let { left ->
        listOfUIData.firstOrNull { it.key == left.key }?.let { data ->
            // Set the navigation icon
            data.imageValue?.placeHolderIcon?.let { drawable ->
                resolveDynamicColor(
                    staticColorId = left.style.tintColorId,
                    colorTheme = zPlatformAppData.sessionData,
                    dynamicColor = data.dataColor.nonZeroOrNull()
                )?.let { drawable.setTint(it.toInt()) }
                // The tint is applied before the drawable is assigned; if no color resolves, the
                // drawable keeps its own colors.
                toolbar.navigationIcon = drawable
            }
            // Set tag on the navigation button view
            toolbar.children.filterIsInstance<ImageButton>().firstOrNull()?.tag = left.key
            SegmentStyleHelper.applyStyle(
                item = left,
                viewData = data,
                componentListener = zPlatformComponentListener
            ) { itemStyle ->
                toolbar.children.filterIsInstance<ImageButton>().firstOrNull()
                    ?.let { imageButton ->
                        SegmentStyleHelper.applyStyle(
                            view = imageButton,
                            item = left,
                            viewData = data,
                            componentListener = zPlatformComponentListener,
                            itemStyle = itemStyle
                        )
                    }
                // Runs inside the style callback, so a hidden item loses its icon after styling.
                if (data.isHide) {
                    toolbar.navigationIcon = null
                }
            }
            // Set click listener 
            left.actionsList.forEach { action ->
                if (action.uiActionType == ZPlatformUIProto.ZPAction.ZPActionType.tap) {
                    // Each tap action replaces the previous listener, so the last tap action in
                    // the list is the one that fires.
                    toolbar.setNavigationOnClickListener(ToolbarActionClickListener(this, action))
                }
            }
        }
    }
    
    labelObj?.let { label ->
        listOfUIData.firstOrNull { it.key == label.key }?.let { data ->
            val title = data.dataValue?.data.orEmpty()
            toolbar.title = title
            SegmentStyleHelper.applyStyle(
                item = label,
                viewData = data,
                componentListener = zPlatformComponentListener
            ) { itemStyle ->
                toolbar.children.filterIsInstance<TextView>().firstOrNull()?.let { textView ->
                    SegmentStyleHelper.applyStyle(
                        view = textView,
                        item = label,
                        viewData = data,
                        componentListener = zPlatformComponentListener,
                        itemStyle = itemStyle
                    )
                    // The first TextView child of the toolbar is treated as the title view and
                    // tagged with the data key.
                    textView.tag = data.key
                }
            }
        }
    } ?: run {
        // Runs when there is no label pattern or no bound data with its key; the title is cleared
        // in both cases.
        toolbar.title = ""
    }
    
    rightObj?.let { right ->
        toolbar.findViewWithTag<View>(right.key)?.also {
            // A container left over from an earlier inflate has the same tag, so it is removed
            // first and containers do not stack up.
            toolbar.removeView(it)
        }
        LinearLayout(toolbar.context).apply {
            layoutParams = Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.END // <- this aligns it to the right
            }
            tag = right.key
            toolbar.addView(this)
        }.let { linearLayout ->
            right.itemsList.forEach { item ->
                item?.also {
                    // Only non-null items are added; each item view finds its data by key in the
                    // bound list.
                    it.addItemView(linearLayout, recordId, { key ->
                        listOfUIData.firstOrNull { it -> it.key == key }
                    }, zPlatformComponentListener)
                }
            }
            // Children whose params are LinearLayout.LayoutParams are centered in the full-height
            // container; any others keep their gravity.
            linearLayout.children.forEach { view ->
                (view.layoutParams as? LinearLayout.LayoutParams)?.gravity = Gravity.CENTER
            }
        }
    }

    // After animations are set up, the toolbar's tag is replaced by a UiLiveData whose postValue
    // repeats the left-button and title binding for data with those keys and ignores other keys.
    toolbar.setupSegmentAnimations(xml)

    //Live data updation
    toolbar.tag = UiLiveData(key = "ZPlatformToolbarLiveData", postValue = {
        if (it.key == leftObj?.key) {
            // Update navigation icon
            it.imageValue?.placeHolderIcon?.let { drawable ->
                resolveDynamicColor(
                    staticColorId = leftObj?.style?.tintColorId,
                    colorTheme = zPlatformAppData.sessionData,
                    dynamicColor = it.dataColor.nonZeroOrNull()
                )?.let { color -> drawable.setTint(color.toInt()) }
                // If resolveDynamicColor gives null, the drawable is assigned without a tint.
                toolbar.navigationIcon = drawable
            }
            
            // Styling of the navigation button is handed to ToolbarButtonStyler with the new data.
            leftObj?.let { item ->
                SegmentStyleHelper.applyStyle(
                    item = item,
                    viewData = it,
                    componentListener = zPlatformComponentListener,
                    callback = ToolbarButtonStyler(toolbar, item, this, it)
                )
            }
            // Checked after styling, so a hidden update clears the icon whatever the styling did.
            if (it.isHide) {
                toolbar.navigationIcon = null
            }

        }
        if (it.key == labelObj?.key) {
            // Update title
            toolbar.title = it.dataValue?.data

            // Unlike the first bind, a missing data value sets the title to null here; styling
            // then goes through ToolbarTextStyler.
            labelObj?.let { item ->
                SegmentStyleHelper.applyStyle(
                    item = item,
                    viewData = it,
                    componentListener = zPlatformComponentListener,
                    callback = ToolbarTextStyler(toolbar, item, this, it)
                )
            }
        }
    })
  
}

// Depth-first search for the first EditText in the view hierarchy
fun findEditText(view: View): EditText? {
    if (view is EditText) {
        return view
    }
    if (view is ViewGroup) {
        // Children are checked in index order and the first hit returns at once, so a pre-order
        // depth-first match wins; a view that is neither kind gives null.
        for (i in 0 until view.childCount) {
            findEditText(view.getChildAt(i))?.let { return it }
        }
    }
    return null
}

fun ViewGroup.applySegmentStyle(
    segmentData: ZPlatformUIProto.ZPSegment,
    componentListener: ZPlatformComponentListener
) {
    // Only the segment's own style is applied; no item views are created.
    SegmentStyleHelper.applyStyle(this, componentListener, segmentData.style)
}

fun ViewGroup.inflateBottomNavigation(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    // The record id is the fixed name, and no pattern key is given, so findSegmentPatternItem gets
    // null.
    renderSegment("bottomNavigation", segmentBodyData, getItems, componentListener, null)
}

fun ViewGroup.inflateErrorScreen(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener,
    patternKey: String?
) {
    // The pattern key chooses which pattern item of the error segment is rendered.
    renderSegment("errorScreen", segmentBodyData, getItems, componentListener, patternKey)
}

/**
 * recordId is passed on to addItemView; every caller in this file passes a fixed segment name or
 * the segment type's name.
 */
private fun ViewGroup.renderSegment(
    recordId: String,
    segmentData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener,
    patternKey: String?
) {
    // Existing children go first, so a second render replaces the earlier content.
    removeAllViews()
    // The segment fills its wrapper's width unless its data gives a size, so its items of width -1
    // fill the screen's width.
    val linearLayout = SegmentViews.createContainer(context)
    ClassicAnimationResolver.applySegmentSize(linearLayout, segmentData.segmentSizeAttribute)
    // With no matching item the empty container is still styled and added, but a null or empty
    // data list returns from the whole function and the group is left empty.
    segmentData.findSegmentPatternItem(componentListener.zPlatformUIData, patternKey)?.let { item ->
        val listOfUIData = getItems(item.collectViewData(componentListener.zPlatformUIData))
            ?.takeIf { it.isNotEmpty() } ?: return
        item.addItemView(linearLayout, recordId, { key ->
            listOfUIData.firstOrNull { it.key == key }
        }, componentListener)
    }
    // Styled after the item views are added, then attached as this group's only child.
    SegmentStyleHelper.applyStyle(linearLayout, componentListener, segmentData.style)
    addView(linearLayout)
}

fun ZPlatformBaseFragment.updateToolbarData(toolbar: Toolbar?, viewDataList: List<ZPlatformViewData>) {
    if (toolbar == null) {
        return
    }
    
    // Updates only run for segments configured as native; other toolbars are left alone.
    val toolbarConfigObj = topNavigationSegment?.takeIf { it.configuration.isNative } ?: return
    
    // Null when inflateToolbar stopped early or never ran, and then the label and left-button
    // posts below do nothing.
    val liveData = toolbar.tag as? UiLiveData
    
    toolbarConfigObj.findSegmentPatternItem(zPlatformAppData.settings, null)?.let { item ->
        item.resolve(ZPlatformUIProto.ZPItemType.label)?.let {
            // Without an entry for the label's key, a placeholder ZPlatformViewData is posted in
            // its place.
            liveData?.postValue?.invoke(viewDataList.firstOrNull { viewData -> viewData.key == it.key } ?: ZPlatformViewData(""))
        }
        
        item.resolve(ZPlatformUIProto.ZPItemType.leftBarButton)?.let {
            liveData?.postValue?.invoke(viewDataList.firstOrNull { viewData -> viewData.key == it.key } ?: ZPlatformViewData(""))
        }
        
        // Each data entry is offered to every direct child of the toolbar; a matching view by key
        // gets it only if its own tag is a UiLiveData.
        viewDataList.forEach { viewData ->
            toolbar.run {
                forEach { view ->
                    view.findViewByKey(viewData.key)?.let {
                        (it.tag as? UiLiveData)?.postValue?.invoke(viewData)
                    }
                }
            }
        }
        
    }
}

fun ViewGroup.inflateHeader(
    segmentData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    // Same path as the other segments, with "header" as the record id.
    renderSegment("header", segmentData, getItems, componentListener, null)
}

fun ViewGroup.inflateSearch(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    renderSegment("search", segmentBodyData, getItems, componentListener, null)
}

fun ViewGroup.inflateSegment(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    // The segment type's enum name becomes the record id, so the same rendering serves any segment
    // type.
    renderSegment(segmentBodyData.segmentType.name, segmentBodyData, getItems, componentListener, null)
}

fun ViewGroup.inflateTopNavigation(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    // Renders the segment as ordinary item views in a container, separate from the Toolbar setup
    // in inflateToolbar.
    renderSegment("topNavigation", segmentBodyData, getItems, componentListener, null)
}

/** A tap on a toolbar button performs its action for the screen's top navigation. */
fun onToolbarActionClick(fragment: ZPlatformBaseFragment, action: ZPlatformUIProto.ZPAction, @Suppress("UNUSED_PARAMETER") view: View) {
    // The pattern data always names "topNavigation"; when onClick is null the tap does nothing.
    fragment.zPlatformComponentListener.onClick?.invoke(action, ZPlatformPatternData("topNavigation"))
}
