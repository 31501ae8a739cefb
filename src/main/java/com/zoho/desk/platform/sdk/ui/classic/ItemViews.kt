/*
 * Turns ZPItem proto descriptions into Android view trees and collects the view data that later
 * drives them. addItemView switches on the item type, builds the matching widget, gives it layout
 * params from the item's size attribute, binds actions, data from uiData(item.key) and an event
 * listener, and then adds it to the parent. Container types build their children first through
 * addItemViews, which resolves children through getPatternItems (an include pattern from
 * UIDataCache, or the item's own itemsList), so a whole subtree is built before it is attached.
 * collectViewData walks the same item tree to produce ZPlatformViewData entries. bindViewData
 * later finds views by their tag through findViewByKey and posts that data into each tag's
 * UiLiveData.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zoho.desk.image.RadialImageContainer
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.data.UIDataCache
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.autocomplete.SuggestionEditText
import com.zoho.desk.platform.sdk.ui.classic.customviews.HuggingLinearLayout
import com.zoho.desk.platform.sdk.ui.classic.customviews.RestorableScrollView
import com.zoho.desk.platform.sdk.ui.classic.listview.ZPlatformGridView
import com.zoho.desk.platform.sdk.ui.classic.listview.ZPlatformListView
import com.zoho.desk.platform.sdk.ui.classic.listview.addListView
import com.zoho.desk.platform.sdk.ui.classic.mapview.ZPlatformMapView
import com.zoho.desk.platform.sdk.ui.classic.mapview.addMapAccessoryView
import com.zoho.desk.platform.sdk.ui.classic.mapview.addMapView
import com.zoho.desk.platform.sdk.ui.classic.screens.restoreSavedScrollPosition
import com.zoho.desk.platform.sdk.ui.classic.viewpager.PageSelectedHandler
import com.zoho.desk.platform.sdk.ui.classic.viewpager.PageTitleProvider
import com.zoho.desk.platform.sdk.ui.classic.viewpager.SaveStateAction
import com.zoho.desk.platform.sdk.ui.classic.viewpager.TabConfigurationAction
import com.zoho.desk.platform.sdk.ui.classic.viewpager.ViewPagerTabs
import com.zoho.desk.platform.sdk.ui.classic.viewpager.adapter.FragmentPagerAdapter
import com.zoho.desk.platform.sdk.ui.classic.views.AutocompleteBinder
import com.zoho.desk.platform.sdk.ui.classic.views.CheckBoxEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.EditTextBinder
import com.zoho.desk.platform.sdk.ui.classic.views.FabEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.ImageViewBinder
import com.zoho.desk.platform.sdk.ui.classic.views.InputPickerEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.LabelEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.LabelLayoutListener
import com.zoho.desk.platform.sdk.ui.classic.views.LoaderEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.ProgressEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.RemoteImageEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.ScrollDataListener
import com.zoho.desk.platform.sdk.ui.classic.views.ScrollEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.SeparatorDataListener
import com.zoho.desk.platform.sdk.ui.classic.views.SeparatorEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.LinearLayoutBinder
import com.zoho.desk.platform.sdk.ui.classic.views.TextInputEventListener
import com.zoho.desk.platform.sdk.ui.classic.views.ZStackItemAddedListener
import com.zoho.desk.platform.sdk.ui.classic.views.addWebView
import com.zoho.desk.platform.sdk.ui.classic.views.bindButton
import com.zoho.desk.platform.sdk.ui.classic.views.bindComponentListener
import com.zoho.desk.platform.sdk.ui.classic.views.bindDateInput
import com.zoho.desk.platform.sdk.ui.classic.views.bindEditText
import com.zoho.desk.platform.sdk.ui.classic.views.bindImageView
import com.zoho.desk.platform.sdk.ui.classic.views.bindLabel
import com.zoho.desk.platform.sdk.ui.classic.views.bindMaterialInput
import com.zoho.desk.platform.sdk.ui.classic.views.bindProgress
import com.zoho.desk.platform.sdk.ui.classic.views.bindRemoteImage
import com.zoho.desk.platform.sdk.ui.classic.views.bindSwitch
import com.zoho.desk.platform.sdk.ui.classic.views.bindTextListeners
import com.zoho.desk.platform.sdk.ui.classic.views.bindViewGroup
import com.zoho.desk.platform.sdk.ui.classic.views.preparePickerInput
import com.zoho.desk.platform.sdk.ui.classic.views.toAndroidInputType
import com.zoho.desk.platform.sdk.ui.classic.views.toCustomLayoutParams
import com.zoho.desk.platform.sdk.ui.util.getSavedViewState
import com.zoho.desk.platform.sdk.ui.util.nonEmptyOrNull
import com.zoho.desk.platform.sdk.ui.util.toPixels
import com.zoho.desk.platform.sdk.util.SdkLogger

/**
 * Every branch creates its view from parent.context and ends by adding it to parent, or hands the
 * whole job to a helper (web, list, map, map accessory). Event listeners are registered under
 * item.key together with recordId, so the same item shape can be built once per record. Item types
 * with no branch fall through to a placeholder TextView.
 */
internal fun ZPlatformUIProto.ZPItem.addItemView(
    parent: ViewGroup,
    recordId: String,
    uiData: (String) -> ZPlatformViewData?,
    componentListener: ZPlatformComponentListener?
) {
    val item = this
    when (item.itemType) {
        // rightBarButton is built exactly like an hStack, as a horizontal LinearLayout of its
        // child items.
        ZPlatformUIProto.ZPItemType.hStack, ZPlatformUIProto.ZPItemType.rightBarButton -> {
            val context = parent.context
            // A dedicated layout is only needed when a child declares a hugging priority
            val hasConstraints = item.itemsList.any {
                // Only these three exact strings count as a declared priority. A child whose
                // priority is "low", empty or any other value leaves hasConstraints false and
                // gives the row a plain LinearLayout.
                it.itemSizeAttribute.huggingPriority in listOf("Low", "Medium", "High")
            }
            val layout: LinearLayout = if (hasConstraints) {
                // The hugging priorities are applied as soon as the layout is created, before any
                // child views are added to it.
                HuggingLinearLayout(context).also { it.applyHuggingPriority(item) }
            } else {
                LinearLayout(context)
            }
            layout.orientation = LinearLayout.HORIZONTAL
            // Layout params are computed against the parent, which the new layout has not yet
            // joined, so they depend on the parent's type and not on its children.
            layout.layoutParams = layout.toLayoutParams(item.itemSizeAttribute, parent)
            // Children are built into the detached layout first, so every binding below, and the
            // final addView, sees the fully populated row.
            item.addItemViews(layout, recordId, uiData, componentListener)
            layout.bindActions(item.actionsList)
            layout.applyAccessibilityTraits(item)
            // The stack's own key looks up its view data in uiData, separately from the keys its
            // children read.
            layout.bindViewGroup(uiData(item.key), item, componentListener)
            layout.bindEventListener(
                item.key, componentListener, recordId,
                LinearLayoutBinder(layout, item, componentListener)
            )
            parent.addView(layout)
        }

        ZPlatformUIProto.ZPItemType.vStack -> {
            // Same sequence as the horizontal stack, without the hugging check, so a vStack always
            // gets a plain LinearLayout.
            val layout = LinearLayout(parent.context)
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = layout.toLayoutParams(item.itemSizeAttribute, parent)
            item.addItemViews(layout, recordId, uiData, componentListener)
            layout.bindActions(item.actionsList)
            layout.applyAccessibilityTraits(item)
            layout.bindViewGroup(uiData(item.key), item, componentListener)
            layout.bindEventListener(
                item.key, componentListener, recordId, LinearLayoutBinder(layout, item, componentListener)
            )
            parent.addView(layout)
        }

        ZPlatformUIProto.ZPItemType.zStack -> {
            // A zStack overlays its children in a ConstraintLayout rather than arranging them in a
            // line.
            val layout = ConstraintLayout(parent.context)
            layout.layoutParams = layout.toLayoutParams(item.itemSizeAttribute, parent)
            // ZStackItemAddedListener is passed as the onItemAddedToView callback, so addItemViews
            // calls it once per child, after that child's view has been added to the layout.
            item.addItemViews(layout, recordId, uiData, componentListener, ZStackItemAddedListener(layout))
            layout.bindActions(item.actionsList)
            layout.applyAccessibilityTraits(item)
            layout.bindViewGroup(uiData(item.key), item, componentListener)
            // The same LinearLayoutBinder type is used for all three stack kinds, including this
            // ConstraintLayout.
            layout.bindEventListener(
                item.key, componentListener, recordId, LinearLayoutBinder(layout, item, componentListener)
            )
            parent.addView(layout)
        }

        ZPlatformUIProto.ZPItemType.label -> {
            val label = TextView(parent.context)
            label.layoutParams = label.toLayoutParams(item.itemSizeAttribute, parent)
            label.tag = item.key
            // Text that does not fit is cut off at the end with an ellipsis.
            label.ellipsize = TextUtils.TruncateAt.END
            // toCustomLayoutParams receives a LabelLayoutListener wrapping this label, so size
            // handling that goes beyond plain layout params is reported back through the label.
            label.toCustomLayoutParams(item.itemSizeAttribute, LabelLayoutListener(label))
            label.bindActions(item.actionsList)
            // Label text and style come from the item and from the view data stored under
            // item.key.
            label.bindLabel(uiData(item.key), item, componentListener)
            label.bindEventListener(
                item.key, componentListener, recordId, LabelEventListener(label, item, componentListener)
            )
            parent.addView(label)
        }

        ZPlatformUIProto.ZPItemType.button -> {
            // The safe calls mean a missing style or button style simply skips the FAB path and
            // builds an ordinary Button.
            if (item.style?.buttonStyle?.buttonType == ZPlatformUIProto.ZPButtonStyle.ZPButtonType.fab) {
                val button = FloatingActionButton(parent.context, null)
                val sizeAttribute = item.itemSizeAttribute
                // The FAB size is applied before measuring, and the padding from the size
                // attribute is converted against the button's context for measureSize.
                button.applyFabSize(sizeAttribute)
                val padding = sizeAttribute.padding?.toPadding(button.context)
                val size = measureSize(button.context, sizeAttribute, padding)
                // The type of the layout params follows the parent. CoordinatorLayout and
                // FrameLayout take a gravity, so the item's position is mapped to gravity there.
                // Any other parent gets margin params built from the size attribute and the
                // measured size pair (width first, height second).
                val layoutParams: ViewGroup.MarginLayoutParams = if (parent is CoordinatorLayout) {
                    CoordinatorLayout.LayoutParams(size.first, size.second).also {
                        it.gravity = sizeAttribute.position.toGravityParams()
                    }
                } else if (parent is FrameLayout) {
                    FrameLayout.LayoutParams(size.first, size.second).also {
                        it.gravity = sizeAttribute.position.toGravityParams()
                    }
                } else {
                    sizeAttribute.toMarginLayoutParams(parent, size)
                }
                button.layoutParams = layoutParams

                // The button data is bound before applySizeAttribute runs, so the size attribute
                // is applied last and its values take effect over anything the binding changed.
                button.bindButton(uiData(item.key), item, componentListener)

                button.applySizeAttribute(item.itemSizeAttribute)
                button.bindEventListener(
                    item.key, componentListener, recordId, FabEventListener(button, item, componentListener)
                )
                button.bindActions(item.actionsList)
                parent.addView(button)

                // Inside a ConstraintLayout the FAB is positioned by constraints. The key's
                // hashCode serves as the identifier, the same key-hash scheme this file uses for
                // the pager and tab layout ids.
                if (parent is ConstraintLayout) {
                    parent.setConstraint(item.key.hashCode(), item.itemSizeAttribute.position)
                }
                // Returning here keeps the regular Button code below from also running for a FAB.
                return
            }
            // A non-FAB button is built and bound the same way as a label, including
            // LabelLayoutListener and LabelEventListener.
            val button = Button(parent.context)
            button.layoutParams = button.toLayoutParams(item.itemSizeAttribute, parent)
            // NO_GRAVITY replaces Button's default centered text gravity.
            button.gravity = Gravity.NO_GRAVITY
            button.tag = item.key

            button.ellipsize = TextUtils.TruncateAt.END

            button.toCustomLayoutParams(item.itemSizeAttribute, LabelLayoutListener(button))

            button.bindActions(item.actionsList)
            button.bindLabel(uiData(item.key), item, componentListener)
            button.bindEventListener(
                item.key, componentListener, recordId, LabelEventListener(button, item, componentListener)
            )
            parent.addView(button)
        }

        // The separator line is a plain View inside a vertical wrapper. The wrapper takes the
        // item's size and goes into the parent, while the line gets its own separator-specific
        // params.
        ZPlatformUIProto.ZPItemType.separatorView -> {
            val context = parent.context
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = layout.toLayoutParams(item.itemSizeAttribute, parent)
            val separator = View(context)
            separator.layoutParams = separator.toSeparatorLayoutParams(item.itemSizeAttribute)
            layout.addView(separator)
            // The view data is read once and shared by the style helper and by the listener it is
            // given, so both work from the same snapshot.
            val data = uiData(item.key)
            SegmentStyleHelper.applyStyle(
                item,
                componentListener,
                data,
                SeparatorDataListener(separator, layout, item, componentListener, data)
            )
            layout.bindEventListener(
                item.key, componentListener, recordId,
                SeparatorEventListener(layout, item, componentListener, separator)
            )
            parent.addView(layout)
        }

        // Left bar buttons and icon views are both plain ImageViews bound through bindImageView.
        ZPlatformUIProto.ZPItemType.leftBarButton, ZPlatformUIProto.ZPItemType.iconView -> {
            val image = ImageView(parent.context)
            image.layoutParams = image.toLayoutParams(item.itemSizeAttribute, parent)
            image.bindActions(item.actionsList)
            image.bindImageView(uiData(item.key), item, componentListener)
            image.bindEventListener(
                item.key, componentListener, recordId, ImageViewBinder(image, item, componentListener)
            )
            parent.addView(image)
        }

        ZPlatformUIProto.ZPItemType.imageView -> {
            // imageView uses RadialImageContainer with remote-image binding, and its listener
            // receives recordId as well.
            val image = RadialImageContainer(parent.context)
            image.layoutParams = image.toLayoutParams(item.itemSizeAttribute, parent)
            image.bindActions(item.actionsList)
            image.bindRemoteImage(uiData(item.key), item, componentListener)
            image.bindEventListener(
                item.key, componentListener, recordId,
                RemoteImageEventListener(image, item, recordId, componentListener)
            )
            parent.addView(image)
        }

        ZPlatformUIProto.ZPItemType.webView -> {
            // Web view construction, including adding it to the parent, is done entirely by
            // addWebView.
            item.addWebView(parent, recordId, uiData, componentListener)
            return
        }

        // textInput has three outcomes: date, duration and time become a picker-style TextView;
        // enableSuggestions yields a SuggestionEditText provided by the component listener;
        // anything else becomes a plain EditText.
        ZPlatformUIProto.ZPItemType.textInput -> {
            val context = parent.context
            val input = uiData(item.key)
            val inputType = item.input.inputType
            if (inputType == ZPlatformUIProto.ZPInputType.date ||
                inputType == ZPlatformUIProto.ZPInputType.duration ||
                inputType == ZPlatformUIProto.ZPInputType.time
            ) {
                // The text cannot be typed into; its value is set through bindDateInput and shown
                // through bindLabel.
                val textView = TextView(context)
                textView.layoutParams = textView.toLayoutParams(item.itemSizeAttribute, parent)
                textView.tag = item.key
                // This view is added to the parent before any binding runs, unlike the label
                // branch, which adds its view last.
                parent.addView(textView)
                textView.bindDateInput(item, recordId, item.key, componentListener, input)
                textView.bindTextListeners(recordId, item.key, item, componentListener)
                textView.bindLabel(input, item, componentListener)
                textView.bindEventListener(
                    item.key,
                    componentListener,
                    recordId,
                    InputPickerEventListener(textView, item, recordId, componentListener)
                )
                return
            }
            if (item.style.textStyle.enableSuggestions) {
                // The suggestion view comes from componentListener.addNestedChild. If the listener
                // is null, addNestedChild is null, or the result is not a SuggestionEditText,
                // nothing is added and the function returns.
                val suggestionView = componentListener?.let {
                    it.addNestedChild?.invoke(item, it)
                } as? SuggestionEditText ?: return

                // recordId is attached to the suggestion view here and handed again to
                // AutocompleteBinder and bindSuggestionData.
                suggestionView.setTextInputAction(recordId)
                suggestionView.bindComponentListener(componentListener)
                suggestionView.bindEventListener(
                    item.key, componentListener, recordId, AutocompleteBinder(suggestionView, recordId, item)
                )
                suggestionView.bindSuggestionData(uiData(item.key), recordId, item)
                parent.addView(suggestionView)
                // When the input's container sits directly inside a ChipGroup, the suggestion
                // dropdown is anchored to that ChipGroup instead of the input. setDropDownAnchor
                // takes a view id, so this only happens when the ChipGroup has one.
                if (parent.parent is ChipGroup) {
                    if ((parent.parent as View).id != View.NO_ID) {
                        suggestionView.setDropDownAnchor((parent.parent as View).id)
                    }
                }
                return
            }
            val editText = EditText(context)
            editText.layoutParams = editText.toLayoutParams(item.itemSizeAttribute, parent)
            editText.tag = item.key
            // The transparent background removes the default EditText background, including its
            // underline.
            editText.setBackgroundResource(android.R.color.transparent)
            // The proto input type is converted to Android InputType flags, for example to choose
            // the keyboard.
            editText.inputType = item.input.inputType.toAndroidInputType()
            editText.bindComponentListener(componentListener)
            // The EditText is attached before its text listeners and data are bound.
            parent.addView(editText)
            editText.bindTextListeners(recordId, item.key, item, componentListener)
            // The textView branch passes true for this last argument. That flag is the only
            // difference between the two bindEditText calls.
            editText.bindEditText(input, item, componentListener, false)
            editText.bindEventListener(
                item.key, componentListener, recordId, EditTextBinder(editText, item, componentListener)
            )
        }

        ZPlatformUIProto.ZPItemType.textView -> {
            // textView is an EditText like textInput, but with a vertical scrollbar and no date,
            // duration, time or suggestion paths.
            val editText = EditText(parent.context)
            editText.layoutParams = editText.toLayoutParams(item.itemSizeAttribute, parent)
            editText.tag = item.key
            editText.setBackgroundResource(android.R.color.transparent)
            editText.isVerticalScrollBarEnabled = true
            editText.inputType = item.input.inputType.toAndroidInputType()
            parent.addView(editText)
            val input = uiData(item.key)
            editText.bindTextListeners(recordId, item.key, item, componentListener)
            editText.bindComponentListener(componentListener)
            editText.bindEditText(input, item, componentListener, true)
            // The statement after this call reads the tag back as UiLiveData and seeds its value
            // with the pair (input, null). If the tag is not a UiLiveData, the safe cast skips
            // that seeding.
            editText.bindEventListener(
                item.key, componentListener, recordId, EditTextBinder(editText, item, componentListener)
            )
            (editText.tag as? UiLiveData)?.value = input to null
        }

        ZPlatformUIProto.ZPItemType.checkBoxView -> {
            val context = parent.context
            // radioButton gives a RadioButton and switchButton gives a SwitchCompat. Every other
            // value, including an unset type, gives a CheckBox.
            val compoundButton: CompoundButton = when (item.style.checkBoxStyle.checkBoxType) {
                ZPlatformUIProto.ZPCheckBoxStyle.ZPCheckBoxType.radioButton -> {
                    RadioButton(context)
                }

                ZPlatformUIProto.ZPCheckBoxStyle.ZPCheckBoxType.switchButton -> {
                    SwitchCompat(context)
                }

                else -> {
                    CheckBox(context)
                }
            }
            compoundButton.layoutParams = compoundButton.toLayoutParams(item.itemSizeAttribute, parent)
            compoundButton.gravity = Gravity.NO_GRAVITY
            compoundButton.tag = item.key
            // Here the event listener is registered before bindSwitch binds the checked state, the
            // reverse of most other branches.
            compoundButton.bindEventListener(
                item.key, componentListener, recordId,
                CheckBoxEventListener(compoundButton, recordId, item, componentListener)
            )
            compoundButton.bindSwitch(uiData(item.key), recordId, item.key, componentListener, item)
            parent.addView(compoundButton)
        }

        // Builds a full-size vertical container. Its own child items (for example a tab bar) go
        // first, and a ViewPager2 follows only when the item's onCreate action resolves to
        // navigations in the UI cache.
        ZPlatformUIProto.ZPItemType.tabLayoutViewPager -> {
            val context = parent.context
            val layout = LinearLayout(context)
            layout.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).also {
                it.gravity = Gravity.NO_GRAVITY
            }
            layout.orientation = LinearLayout.VERTICAL
            layout.gravity = Gravity.NO_GRAVITY
            // 48 is converted to pixels through toPixels, so the container never measures shorter
            // than that.
            layout.minimumHeight = 48f.toPixels(context).toInt()
            // Children come straight from itemsList, not through addItemViews, so an include
            // pattern is not resolved for this item type.
            item.itemsList?.forEach { component ->
                component.addItemView(layout, recordId, uiData, componentListener)
            }
            // Nested scrolling on the pager is turned on only when the component listener reports
            // the imagePreview screen type.
            val isTabImagePreview =
                componentListener?.getScreenType?.invoke() == ZPlatformUIProtoConstants.ZPScreenType.imagePreview
            val activity = layout.context
            val cache = componentListener?.zPlatformUIData
            // Only the first onCreate action is used. Its navigation ids are resolved through the
            // UI cache.
            val createAction = item.actionsList.firstOrNull {
                it.uiActionType == ZPlatformUIProto.ZPAction.ZPActionType.onCreate
            }
            // With no onCreate action or no cache, navigationList is null. No pager is created and
            // the container holds only its child items.
            val navigationList = if (createAction != null && cache != null) {
                cache.getNavigations(createAction.navigationIDsList)
            } else {
                null
            }
            if (navigationList != null) {
                val masterViewPager = ViewPager2(activity)
                val activityData = uiData(item.key)
                // The pager id is derived from the item key, so the same key gives the same id on
                // every build.
                masterViewPager.id = item.key.hashCode()
                masterViewPager.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // -1 is ViewPager2's default offscreen page limit, which leaves offscreen page
                // retention to the internal RecyclerView.
                masterViewPager.offscreenPageLimit = -1
                masterViewPager.isNestedScrollingEnabled = isTabImagePreview
                // User swiping is overridden only when the item has a scroll style. Otherwise
                // ViewPager2's default stays in effect.
                if (item.style.hasScrollStyle()) {
                    masterViewPager.isUserInputEnabled = item.style.scrollStyle.isScrollEnabled
                }
                val listener = componentListener
                // An empty list from getZPlatformViewPagerData counts the same as no data. The
                // pager is then still added, but with no adapter, callbacks or tabs.
                val recordsData = listener?.zPlatformUtilityBridge
                    ?.getZPlatformViewPagerData(recordId, item.key)
                    ?.takeIf { it.isNotEmpty() }
                if (listener != null && recordsData != null) {
                    val fragmentManager = listener.fragmentManager
                    val lifecycle = listener.lifeCycle
                    // The fragment adapter needs both the fragment manager and the lifecycle.
                    // Without either one the adapter is null: the page callback is still
                    // registered, but no state is restored and no tabs are bound.
                    val adapter = if (fragmentManager != null && lifecycle != null) {
                        FragmentPagerAdapter(
                            fragmentManager,
                            lifecycle,
                            navigationList,
                            recordsData,
                            uiData,
                            listener.zPlatformUtilityBridge?.isItemCacheNeeded() ?: false,
                            listener.onNestedRecyclerViewItemClick,
                            listener
                        )
                    } else {
                        null
                    }
                    // The save-state action and the page-selected handler are combined into one
                    // page-change callback, so both see every page change.
                    val saveStateAdapter = SaveStateAction(listener, adapter)
                    val pageSelectionListener = PageSelectedHandler(listener, recordId, item, adapter)
                    masterViewPager.registerOnPageChangeCallback(
                        PageChangeListener(pageSelectionListener, saveStateAdapter)
                    )
                    // Saved adapter state is read from the "VIEW_PAGER_STATE" entry of the saved
                    // view state, only when that entry exists and an adapter was created.
                    listener.getSavedViewState()?.let { savedBundle ->
                        val parcelable = savedBundle.getParcelable<Parcelable>("VIEW_PAGER_STATE")
                        if (parcelable != null && adapter != null) {
                            // Copying into a new Bundle means the key removals below leave the
                            // saved bundle untouched.
                            val savedState = Bundle().apply { putAll(parcelable as Bundle) }
                            // Keys whose fragments can no longer be restored are dropped before restoring
                            val incompatible = ArrayList<String>()
                            // FragmentManager.getFragment throws when a key refers to a fragment
                            // the manager no longer holds. Any exception marks the key as
                            // incompatible.
                            for (key in savedState.keySet()) {
                                try {
                                    adapter.fragmentManager.getFragment(savedState, key)
                                } catch (e: Exception) {
                                    incompatible.add(key)
                                }
                            }
                            incompatible.forEach { savedState.remove(it) }
                            // The filtered state is given to the adapter before the adapter is
                            // attached to the pager in the next step.
                            adapter.restoreState(savedState)
                        }
                    }
                    masterViewPager.adapter = adapter
                    // A page taken from the view data is used only if it is an Int below the page
                    // count. With 3 pages, rawData 2 selects page 2, while rawData 5 yields null.
                    val dataPage = (activityData?.dataValue?.rawData as? Int)?.takeIf {
                        adapter != null && adapter.pages.size > it
                    }
                    // A segmentToSelect of 0 or less is ignored, so page 0 is never forced through
                    // this value.
                    val segmentPage = item.style.tabViewStyle.segmentToSelect.takeIf { it > 0 }
                    // Priority: a saved page of 0 or more, then the data page, then the segment
                    // page. A saved -1, no data page and segmentToSelect 2 give 2. If all three
                    // are absent, initialPage is null and setCurrentItem is skipped.
                    val initialPage = listener.getSavedViewState()?.getInt("VIEW_PAGER_PAGE", -1)
                        ?.takeIf { it >= 0 }
                        ?: dataPage
                        ?: segmentPage
                    if (adapter != null) {
                        if (initialPage != null) {
                            masterViewPager.setCurrentItem(initialPage, false)
                            // Setting the page the pager already shows does not dispatch a
                            // page-change callback, so a selection of page 0 is reported to
                            // onPageSelected directly.
                            if (masterViewPager.currentItem == 0) {
                                listener.zPlatformInputActionBridge?.onPageSelected(
                                    recordId, item.key, masterViewPager.currentItem
                                )
                            }
                        }
                        // Tabs are bound to the pager only when an adapter exists. Titles come
                        // from the records and uiData through PageTitleProvider, and the initial
                        // page may be null.
                        ViewPagerTabs.bindTabs(
                            layout,
                            listener,
                            initialPage,
                            pager = masterViewPager,
                            titleProvider = PageTitleProvider(recordsData, uiData)
                        )
                    }
                    // ViewPager2's first child is its internal RecyclerView, which receives the
                    // tint color from the item style and theme data.
                    val mChild = masterViewPager.getChildAt(0) as? RecyclerView
                    mChild?.let { SegmentStyleHelper.applyTintColor(it, item.style.tintColorId, listener.zPlatformThemeData) }
                }
                // The pager is added whenever navigations were resolved, even when it ended up
                // without an adapter.
                layout.addView(masterViewPager)
            }
            parent.addView(layout)
        }

        ZPlatformUIProto.ZPItemType.tabView -> {
            // A standalone TabLayout. The expandableTab type switches it to auto mode with start
            // gravity, and other types keep TabLayout's defaults.
            val tabLayout = TabLayout(parent.context, null)
            tabLayout.layoutParams = tabLayout.toLayoutParams(item.itemSizeAttribute, parent)
            if (item.style.tabViewStyle.tabViewType
                == ZPlatformUIProto.ZPTabViewStyle.ZPTabViewType.expandableTab
            ) {
                tabLayout.tabMode = TabLayout.MODE_AUTO
                tabLayout.tabGravity = TabLayout.GRAVITY_START
            }
            // The id comes from the key hash, the same scheme the pager uses.
            tabLayout.id = item.key.hashCode()
            // The tab layout is attached before styling and page binding, so those steps run on a
            // view that is already in the parent.
            parent.addView(tabLayout)
            SegmentStyleHelper.applyStyle(tabLayout, item, componentListener, item.style, null)
            ViewPagerTabs.bindTabPages(tabLayout, uiData(item.key), item.key, item, componentListener)
            // No recordId is passed here. The statement after this call seeds the tag's UiLiveData
            // with the item itself, when the tag is one.
            tabLayout.bindEventListener(
                item.key,
                onEventListener = TabConfigurationAction(tabLayout, recordId, item, componentListener)
            )
            (tabLayout.tag as? UiLiveData)?.value = item
            // bindTabs is called here with the parent and the tab layout, and without a pager.
            ViewPagerTabs.bindTabs(parent, componentListener, layout = tabLayout)
        }

        ZPlatformUIProto.ZPItemType.progressView -> {
            // A horizontal bar for progress, bound with true; the loader branch below uses the
            // default spinner style and passes false.
            val progress = ProgressBar(parent.context, null, android.R.attr.progressBarStyleHorizontal)
            progress.layoutParams = progress.toLayoutParams(item.itemSizeAttribute, parent)
            progress.tag = item.key
            progress.bindProgress(
                uiData(item.key),
                item,
                componentListener,
                true
            )
            progress.bindEventListener(
                item.key, componentListener, recordId, ProgressEventListener(progress, item, componentListener)
            )
            parent.addView(progress)
        }

        ZPlatformUIProto.ZPItemType.loader -> {
            // A spinner for the loader; otherwise built exactly like the progress bar above.
            val progress = ProgressBar(parent.context, null, android.R.attr.progressBarStyle)
            progress.layoutParams = progress.toLayoutParams(item.itemSizeAttribute, parent)
            progress.tag = item.key
            progress.bindProgress(
                uiData(item.key),
                item,
                componentListener,
                false
            )
            progress.bindEventListener(
                item.key, componentListener, recordId, LoaderEventListener(progress, item, componentListener)
            )
            parent.addView(progress)
        }

        ZPlatformUIProto.ZPItemType.materialTextInput -> {
            val context = parent.context
            // The wrapping TextInputLayout always fills the width and wraps its height. Only the
            // inner field uses the item's size attribute, computed against the outer parent.
            val textInputLayout = TextInputLayout(context, null)
            textInputLayout.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val edt = TextInputEditText(context, null)
            edt.layoutParams = edt.toLayoutParams(item.itemSizeAttribute, parent)
            // Removing the field's own background leaves the TextInputLayout to draw the input's
            // box or underline.
            edt.background = null
            edt.inputType = item.input.inputType.toAndroidInputType()
            textInputLayout.addView(edt)
            parent.addView(textInputLayout)

            val input = uiData(item.key)
            // A date input becomes a picker: preparePickerInput plus the item's actions replace
            // the typing listeners. bindDateInput below still runs for every input type.
            if (item.input.inputType == ZPlatformUIProto.ZPInputType.date) {
                edt.preparePickerInput()
                edt.bindActions(item.actionsList)
            } else {
                edt.bindTextListeners(recordId, item.key, item, componentListener)
            }
            edt.bindDateInput(item, recordId, item.key, componentListener, input)
            // The floating hint and other wrapper styling are bound on the TextInputLayout, which
            // receives the inner field as well.
            textInputLayout.bindMaterialInput(input, edt, item, componentListener)

            edt.bindEventListener(
                item.key, componentListener, recordId,
                TextInputEventListener(edt, item, recordId, componentListener, textInputLayout)
            )
        }

        ZPlatformUIProto.ZPItemType.scrollView -> {
            val context = parent.context
            val state = componentListener?.getSavedViewState()
            // The saved-state key is the item key plus "_SCROLL_STATE", so an item keyed "body"
            // stores its position under "body_SCROLL_STATE".
            val scrollView = RestorableScrollView(context, state, item.key + "_SCROLL_STATE")
            scrollView.layoutParams = scrollView.toLayoutParams(item.itemSizeAttribute)
            // fillViewport stretches the content to at least the viewport height when it is
            // shorter than the screen.
            scrollView.isFillViewport = true
            val mainView = LinearLayout(context)
            mainView.orientation = LinearLayout.VERTICAL
            mainView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Child items go into a vertical LinearLayout, since the scroll view holds a single
            // direct child.
            item.addItemViews(mainView, recordId, uiData, componentListener)
            scrollView.addView(mainView)
            scrollView.bindEventListener(
                item.key, onEventListener = ScrollEventListener(scrollView, item, componentListener)
            )
            val activityData = uiData(item.key)
            SegmentStyleHelper.applyStyle(
                item,
                componentListener,
                activityData,
                ScrollDataListener(scrollView, item, componentListener, activityData)
            )
            parent.addView(scrollView)
            // The saved scroll position is restored only after the scroll view and its content are
            // in the hierarchy.
            scrollView.restoreSavedScrollPosition()
        }

        ZPlatformUIProto.ZPItemType.listView -> {
            // List views are built and added entirely by addListView.
            item.addListView(parent, recordId, uiData, componentListener)
            return
        }

        ZPlatformUIProto.ZPItemType.mapView -> {
            item.addMapView(parent, recordId, uiData, componentListener)
            return
        }

        ZPlatformUIProto.ZPItemType.mapAccessoryView -> {
            item.addMapAccessoryView(parent, recordId, uiData, componentListener)
            return
        }

        else -> {
            // Unhandled item types become a TextView showing "type-key", so the unsupported item
            // is visible on screen.
            val textView = TextView(parent.context)
            textView.text = "${item.itemType}-${item.key}"
            parent.addView(textView)
        }
    }
}

/**
 * findViewWithTag checks this view and its descendants, comparing tags with equals, so a match
 * depends on how UiLiveData defines equality for a key.
 */
internal fun View.findViewByKey(fieldName: String): View? {
    return findViewWithTag(UiLiveData(key = fieldName))
}

/**
 * Returns null when no navigation handler is given. textInput builds a SuggestionEditText that is
 * disabled when not editable; mapView builds a map view; every other type becomes a grid or list
 * view, depending on the list layout type.
 */
internal fun ZPlatformUIProto.ZPItem.createItemView(
    context: Context,
    handler: ZPlatformOnNavigationHandler?,
    componentListener: ZPlatformComponentListener
): View? {
    return handler?.let { nonNullNavHandler ->
        val view = when (itemType) {
            ZPlatformUIProto.ZPItemType.textInput -> {
                val suggestionView = SuggestionEditText(context, this, nonNullNavHandler, componentListener)
                // Layout params are computed with a null parent because this view is not created
                // inside a parent here.
                suggestionView.layoutParams = suggestionView.toLayoutParams(itemSizeAttribute, null)
                suggestionView.tag = key
                suggestionView.setBackgroundResource(android.R.color.transparent)
                if (!style.textStyle.isEditable) {
                    suggestionView.isEnabled = false
                }
                suggestionView.inputType = input.inputType.toAndroidInputType()
                suggestionView.bindComponentListener(componentListener)
                suggestionView
            }

            ZPlatformUIProto.ZPItemType.mapView -> {
                ZPlatformMapView(context, this, nonNullNavHandler, componentListener)
            }

            else -> {
                when (style.listStyle.layoutType) {
                    ZPlatformUIProto.ZPListStyle.ZPListLayoutType.grid -> {
                        ZPlatformGridView(context, this, nonNullNavHandler, componentListener)
                    }

                    else -> {
                        ZPlatformListView(context, this, nonNullNavHandler, componentListener)
                    }
                }
            }
        }

        view
    }
}

/**
 * Parents are searched in argument order and the first match wins. Null parents are skipped, and
 * null is returned when nothing matches.
 */
internal fun findViewInParents(key: String, vararg loopingParents: ViewGroup?): View? {
    for (parent in loopingParents) {
        parent?.findViewByKey(key)?.let { return it }
    }
    return null
}

/**
 * Only the key and the hide flag from the style are carried into the view data.
 */
private fun ZPlatformUIProto.ZPItem.toViewData(): ZPlatformViewData {
    val item = this
    return ZPlatformViewData(item.key).apply {
        setHide(item.style.isHide)
    }
}

/**
 * With a key, only an exact match is returned; a missing key is logged and gives null, with no
 * fallback. Without a key, the first pattern item is returned, or null when there are none.
 */
internal fun ZPlatformUIProto.ZPItem.findPatternItem(
    uiCache: UIDataCache?,
    key: String?
): ZPlatformUIProto.ZPItem? {
    val items = getPatternItems(uiCache)
    if (key != null) {
        items?.find { it.key == key }?.let { return it }
        SdkLogger.log("There is no pattern with key $key found in patternsList")
        return null
    }
    return items?.firstOrNull()
}

/**
 * Segment counterpart of findPatternItem, with the same rules, except that the key defaults to
 * null and so selects the first pattern.
 */
internal fun ZPlatformUIProto.ZPSegment.findSegmentPatternItem(
    uiCache: UIDataCache?,
    key: String? = null
): ZPlatformUIProto.ZPItem? {
    val items = getSegmentPatternItems(uiCache)
    if (key != null) {
        items?.find { it.key == key }?.let { return it }
        SdkLogger.log("There is no pattern with key $key found in patternsList")
        return null
    }
    return items?.firstOrNull()
}

/**
 * An include pattern id is honored only for the three stack types, and only when the cache has a
 * non-empty patternsList for it. Example: a vStack whose id maps to 2 cached patterns returns
 * those 2; an unknown id or an empty cached list falls back to itemsList.
 */
internal fun ZPlatformUIProto.ZPItem.getPatternItems(
    uiCache: UIDataCache?
): List<ZPlatformUIProto.ZPItem>? {
    val patternId = includePatternId.nonEmptyOrNull()
    if (patternId != null) {
        val patterns = when (itemType) {
            ZPlatformUIProto.ZPItemType.hStack,
            ZPlatformUIProto.ZPItemType.vStack,
            ZPlatformUIProto.ZPItemType.zStack -> {
                uiCache?.patternsByUid?.get(patternId)?.let { include ->
                    include.patternsList?.takeIf { it.isNotEmpty() } ?: itemsList
                } ?: itemsList
            }

            else -> {
                itemsList
            }
        }
        if (patterns != null) {
            return patterns
        }
    }
    return itemsList
}

/**
 * Same resolution as getPatternItems without the item-type check, falling back to the segment's
 * own patternsList.
 */
internal fun ZPlatformUIProto.ZPSegment.getSegmentPatternItems(
    uiCache: UIDataCache?
): List<ZPlatformUIProto.ZPItem>? {
    val patternId = includePatternId.nonEmptyOrNull()
    if (patternId != null) {
        val patterns = uiCache?.patternsByUid?.get(patternId)?.let { include ->
            include.patternsList?.takeIf { it.isNotEmpty() } ?: patternsList
        } ?: patternsList
        if (patterns != null) {
            return patterns
        }
    }
    return patternsList
}

/**
 * Builds the item with an empty recordId.
 */
internal fun ZPlatformUIProto.ZPItem.addItemViewWithoutRecordId(
    parent: ViewGroup,
    uiData: (String) -> ZPlatformViewData?,
    componentListener: ZPlatformComponentListener?
) {
    this.addItemView(parent, "", uiData, componentListener)
}

/**
 * Children are added in list order, and the callback, when given, runs after each child's view has
 * been added.
 */
internal fun ZPlatformUIProto.ZPItem.addItemViews(
    parent: ViewGroup,
    recordId: String,
    uiData: (String) -> ZPlatformViewData?,
    componentListener: ZPlatformComponentListener?,
    onItemAddedToView: ((ZPlatformUIProto.ZPItem) -> Unit)? = null
) {
    val items = getPatternItems(componentListener?.zPlatformUIData)
    items?.forEach { component ->
        component.addItemView(
            parent,
            recordId,
            uiData,
            componentListener
        )
        onItemAddedToView?.invoke(component)
    }
}

/**
 * Every view-data entry is looked up in every non-null wrapper. A key found in two wrappers is
 * posted to both, and keys whose view has no UiLiveData tag are skipped.
 */
internal fun bindViewData(wrapper: Array<ViewGroup?>, viewDataList: List<ZPlatformViewData>) {
    for (viewData in viewDataList) {
        for (wrapperView in wrapper) {
            if (wrapperView != null) {
                val view = wrapperView.findViewByKey(viewData.key)
                val liveData = view?.tag as? UiLiveData
                liveData?.postValue?.invoke(viewData)
            }
        }
    }
}

/**
 * Pre-order walk: the item's own entry comes first, then its pattern children, recursively. List
 * views, map views and suggestion text inputs stop the walk. Example: a vStack holding a label and
 * a listView with 2 patterns yields [vStack, label, listView].
 */
internal fun ZPlatformUIProto.ZPItem.collectViewData(
    uiCache: UIDataCache?,
): ArrayList<ZPlatformViewData> {
    val arrayList = ArrayList<ZPlatformViewData>()
    arrayList.add(toViewData())
    if (itemType != ZPlatformUIProto.ZPItemType.listView && itemType != ZPlatformUIProto.ZPItemType.mapView) {
        if (itemType != ZPlatformUIProto.ZPItemType.textInput || !style.textStyle.enableSuggestions) {
            getPatternItems(uiCache)?.takeIf { it.isNotEmpty() }?.forEach { item ->
                arrayList.addAll(item.collectViewData(uiCache))
            }
        }
    }
    return arrayList
}

/**
 * A key that matches no pattern falls back to the first pattern, unlike findPatternItem. No
 * patterns gives an empty list.
 */
internal fun ZPlatformUIProto.ZPItem.collectPatternViewData(
    uiCache: UIDataCache?,
    key: String?
): ArrayList<ZPlatformViewData> {
    return getPatternItems(uiCache)?.let { items ->
        key?.let { nonNullKey ->
            items.find { it.key == nonNullKey }?.collectViewData(uiCache = uiCache)
        } ?: items.firstOrNull()?.collectViewData(uiCache = uiCache)
    } ?: arrayListOf()
}

/**
 * Segment counterpart of collectPatternViewData. A null key, the default, collects from the first
 * pattern.
 */
internal fun ZPlatformUIProto.ZPSegment.collectSegmentViewData(
    uiCache: UIDataCache?,
    key: String? = null
): ArrayList<ZPlatformViewData> {
    return getSegmentPatternItems(uiCache)?.let { items ->
        key?.let { nonNullKey ->
            items.find { it.key == nonNullKey }?.collectViewData(uiCache = uiCache)
        } ?: items.firstOrNull()?.collectViewData(uiCache = uiCache)
    } ?: arrayListOf()
}
