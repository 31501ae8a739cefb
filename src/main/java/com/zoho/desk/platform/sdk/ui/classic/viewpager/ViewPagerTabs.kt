package com.zoho.desk.platform.sdk.ui.classic.viewpager

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemType
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.PageSelectedListener
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.addItemView
import com.zoho.desk.platform.sdk.ui.classic.applySizeAttribute
import com.zoho.desk.platform.sdk.ui.classic.applyTextStyle
import com.zoho.desk.platform.sdk.ui.classic.collectViewData
import com.zoho.desk.platform.sdk.ui.classic.findPatternItem
import com.zoho.desk.platform.sdk.ui.classic.views.bindViewGroup
import com.zoho.desk.platform.sdk.ui.theme.resolveDynamicColor
import com.zoho.desk.platform.sdk.ui.util.nonZeroOrNull
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.util.toPixels
import com.zoho.desk.platform.sdk.ui.util.toPixelsInt
import java.util.WeakHashMap

/**
 * Binds tab titles to a [TabLayout] and wires it with a [ViewPager2].
 *
 * Applies tab indicator styling from the tab layout's [ZPItem] (`selectedPatternId`,
 * `tabViewIndicator` item, `cornerRadius`, colors) and notifies the input action
 * bridge's `onPageSelected` when the user switches tabs.
 */
object ViewPagerTabs {

    private val pageSelectedListeners = WeakHashMap<TabLayout, PageSelectedListener>()

    /**
     * Attaches a [TabLayoutMediator] between the [TabLayout] and [ViewPager2] found in
     * [parent] (unless given), selects the tab at [selectedIndex] (first tab by default)
     * and applies the indicator style.
     *
     * The indicator is styled from the `tabViewIndicator` child item; when that item is
     * missing or has no resolvable background color, the selected pattern's text color
     * is used for the indicator instead.
     */
    fun bindTabs(
        parent: ViewGroup,
        listener: ZPlatformComponentListener?,
        selectedIndex: Int? = null,
        layout: TabLayout? = null,
        pager: ViewPager2? = null,
        titleProvider: ((Int) -> String?)? = null
    ) {
        // Returns silently, with no mediator and no styling, when no pager or tab layout is given
        // or found.
        val viewPager = pager ?: ViewPagerFinder.findViewPager(parent) ?: return
        val tabLayout = layout ?: findTabLayout(parent) ?: return
        val item = (tabLayout.tag as? UiLiveData)?.value as? ZPItem
        // The mediator is attached before the null check on [item], so tab titles still render
        // when the tag carries no item; only selection and indicator styling are skipped.
        TabLayoutMediator(tabLayout, viewPager, TabConfigurator(item, parent, titleProvider, listener)).attach()
        item ?: return
        val firstTabItem = item.itemsList.firstOrNull()
        val selectedTabItem = item.itemsList.firstOrNull {
            it.key == item.style.tabViewStyle.selectedPatternId
        }
        // A tab that is not yet selected is selected, which reports it. Adding a listener does not
        // report the tab that is already selected, so it is called once by hand. An out-of-range
        // index passes null from getTabAt.
        val selectionListener = TabSelectionListener(selectedTabItem, listener, firstTabItem)
        tabLayout.addOnTabSelectedListener(selectionListener)
        val selectedTab = tabLayout.getTabAt(selectedIndex ?: 0)
        if (selectedTab?.isSelected == false) selectedTab.select() else selectionListener.onTabSelected(selectedTab)
        val tabViewIndicator = item.itemsList.firstOrNull {
            it.itemType == ZPItemType.tabViewIndicator
        }
        if (tabViewIndicator != null) {
            val indicator = GradientDrawable()
            val ctx = tabLayout.context
            // A zero or missing size falls back to 48 by 2, converted to pixels with the layout's
            // context.
            indicator.setSize(
                (tabViewIndicator.itemSizeAttribute.width.value.nonZeroOrNull() ?: 48f)
                    .toPixelsInt(ctx),
                (tabViewIndicator.itemSizeAttribute.height.value.nonZeroOrNull() ?: 2f)
                    .toPixelsInt(ctx)
            )
            // The fill is set only when the background color resolves; otherwise the drawable
            // keeps its default color.
            resolveDynamicColor(tabViewIndicator.style?.bgColorId, listener?.zPlatformThemeData, null)
                ?.let {
                    indicator.setColor(it)
                }
            // The corner radius is applied only when it is non-zero.
            tabViewIndicator.style?.cornerRadius?.all?.value?.nonZeroOrNull()?.let {
                indicator.cornerRadius = it.toPixels(ctx)
            }
            tabLayout.setSelectedTabIndicator(indicator)
            // A resolved indicator background wins and returns early, which skips the text-color
            // fallback below.
            resolveDynamicColor(
                tabViewIndicator.style.bgColorId,
                listener?.zPlatformThemeData,
                null
            )?.let {
                tabLayout.setSelectedTabIndicatorColor(it)
                return
            }
        }
        // Fallback: the selected pattern's text color. When nothing resolves, the indicator color
        // is left unchanged.
        val itemTextColorId = selectedTabItem?.style?.textStyle?.textColorId
        resolveDynamicColor(itemTextColorId, listener?.zPlatformThemeData, null)?.let {
            tabLayout.setSelectedTabIndicatorColor(it)
        }
    }

    /**
     * Adds a tab for each entry of [data]'s list data, inflating the entry's pattern item
     * into the tab's custom view, and installs a [PageSelectedListener] that forwards
     * `onPageSelected` events with [itemKey] to the input action bridge.
     */
    fun bindTabPages(
        layout: TabLayout,
        data: ZPlatformViewData?,
        itemKey: String,
        item: ZPItem?,
        listener: ZPlatformComponentListener?
    ) {
        item?.let { layout.bindViewGroup(data, it, listener) }
        // With no list data, no tabs are added, but the page listener below is still installed.
        // New list data replaces the tabs an earlier call added for it.
        data?.listDataValue?.data?.let { layout.removeAllTabs() }
        data?.listDataValue?.data?.forEach { contentData ->
            val tab = layout.newTab()
            val linearLayout =
                LinearLayout(layout.context)
            // Tab text is set only when the entry's data is a String.
            tab.text = contentData.data as? String
            linearLayout.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val item2 = item?.findPatternItem(
                listener?.zPlatformUIData,
                contentData.patternKey
            )
            item2?.let {
                // nestedBox is null without a listener or utility bridge, so every key lookup in
                // addItemView then yields null.
                val nestedBox = listener?.zPlatformUtilityBridge.let { bridge ->
                    if (listener != null && bridge != null) {
                        bridge.bindNestedListItem(
                            contentData,
                            it.collectViewData(listener.zPlatformUIData)
                        )
                    } else { null }
                }
                item2.addItemView(
                    linearLayout,
                    contentData.uniqueId,
                    { key ->
                        nestedBox?.find { it.key == key }
                    },
                    listener?.copy(
                        onClick = { action, _ ->
                            listener.onClick?.invoke(
                                action,
                                contentData
                            )
                        })
                )
            }
            tab.customView = linearLayout
            // The tag holds the entry's uniqueId.
            tab.tag = contentData.uniqueId
            // Only the first tab, added to an empty layout, is selected.
            layout.addTab(tab, layout.tabCount == 0)
        }
        val onPageSelected =
            { pageKey: String, page: Int ->
                listener
                    ?.zPlatformInputActionBridge
                    ?.onPageSelected(pageKey, itemKey, page)
            }
        // A listener added by an earlier call for the same layout is replaced.
        pageSelectedListeners.remove(layout)?.let { layout.removeOnTabSelectedListener(it) }
        val pageListener = PageSelectedListener(onPageSelected)
        pageSelectedListeners[layout] = pageListener
        layout.addOnTabSelectedListener(pageListener)
    }

    /**
     * Renders a single tab's title.
     *
     * When [item] has child items, the first one supplies the size attribute and style
     * of a [TextView] set as the tab's custom view; otherwise the title is set as plain
     * tab text. The title comes from [titleProvider], falling back to `"Page- <position>"`.
     */
    @JvmStatic
    fun bindTabTitle(
        item: ZPItem?,
        parent: ViewGroup,
        listener: ZPlatformComponentListener?,
        titleProvider: ((Int) -> String?)?,
        tab: TabLayout.Tab,
        position: Int
    ) {
        item?.itemsList?.firstOrNull()?.let { defaultItem ->
            val textVw =
                TextView(parent.context)
            // Example: position 2 with no provided title gives "Page- 2".
            val s = titleProvider?.invoke(position) ?: ("Page- " + position)
            textVw.text = s
            val itemSizeAttribute = defaultItem.itemSizeAttribute
            textVw.applySizeAttribute(itemSizeAttribute)
            tab.customView = textVw
            // This must come after the custom view is set, because bindTabTextStyle reads
            // tab.customView.
            bindTabTextStyle(defaultItem, tab, listener)
        } ?: run {
            val s = titleProvider?.invoke(position) ?: ("Page- " + position)
            tab.text = s
        }
    }

    /** Applies [item]'s style and text style to the custom tab view set
     *  by [bindTabTitle]. */
    @JvmStatic
    fun bindTabTextStyle(
        item: ZPItem,
        tab: TabLayout.Tab?,
        listener: ZPlatformComponentListener?
    ) {
        // Plain-text tabs have no TextView custom view, so they are left unstyled.
        val textVw =
            tab?.customView as? TextView ?: return
        // The item style is applied first and the text style second, so the text style wins where
        // the two overlap.
        applyTextStyle(textVw, listener, item.style)
        applyTextStyle(
            textVw, listener, item.style.textStyle
        )
    }

    /**
     * Recursively searches [view]'s hierarchy for a [TabLayout] instance.
     */
    fun findTabLayout(view: View): TabLayout? {
        // The search is depth-first and returns the first match in child order, checking the view
        // itself before its children.
        if (view is TabLayout) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val layout = findTabLayout(view.getChildAt(i))
                if (layout != null) return layout
            }
        }
        return null
    }
}
