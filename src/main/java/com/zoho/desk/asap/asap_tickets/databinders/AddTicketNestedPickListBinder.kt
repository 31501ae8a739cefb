/*
 * Shows a multi-level pick list in a bottom sheet, built from "::"-separated option strings, and
 * returns the full original string of the chosen leaf. During initialize, splitTheValues fills
 * optionsTreeMap level by level, and checkAndChangeValues loads one level into allowedValues.
 * doPerform either goes down into a nested value or finishes with the result. The nested
 * BreadCrumbListBinder shows the path taken, and its clicks return through CrumbClickHandler to
 * cut the path back and reload an earlier level. nextIndex, currentSelectedArray and
 * hasSelectedValue are navigation state that all of these methods read and change.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AddTicketNestedPickListBinder(con: Context) :
	 ZDPBottomSheetPickListBinder(con) {
	/**
	 * Receives currentSelectedArray on every level change, and its crumb clicks come back through
	 * CrumbClickHandler.
	 */
	private val breadCrumbListDataBridge: BreadCrumbListBinder = BreadCrumbListBinder(context, CrumbClickHandler())
	/**
	 * The crumb path: the screen title at index 0, then one chosen value per level, so the value
	 * chosen at level n-1 sits at index n.
	 */
	private val currentSelectedArray = ArrayList<String>()
	private var breadCrumbListView: ZPlatformViewData? = null
	var con: Context ; 
	
	init{
		this.con=con ;
	}
	/**
	 * Stays true only while every level the user entered matches the preselected path, which lets
	 * isSelected show the initial tick.
	 */
	private var hasSelectedValue = true
	/**
	 * The level currently shown, counted from 1, so optionsTreeMap[nextIndex] is the level below
	 * it, as read by hasNested.
	 */
	private var nextIndex = 0
	/**
	 * Maps a level index to parent values and their children. For "A::B::C", level 0 holds A->[A],
	 * level 1 holds A->[B] and level 2 holds B->["C:"]. A one-part "X" gives "X:"->["X:"] at level
	 * 0. Children are keyed by the parent value alone.
	 */
	private var optionsTreeMap = LinkedHashMap<Int, LinkedHashMap<String, ArrayList<String>>>()
	private var selectedValuesArr = ArrayList<String>()
	/**
	 * Maps each original option string to its split parts, so the full string can be rebuilt when
	 * a leaf is chosen.
	 */
	private var valuesListMap = HashMap<String, ArrayList<String>>()
	private fun checkAndChangeValues(key: String? = null) {
		// Level 1 lists the keys of level 0, which are "A" and "X:" in the example above. Deeper
		// levels list the children of the key one level up. A missing key or map gives an empty
		// list.
		val tempMap = if (this.nextIndex == 1) {
			optionsTreeMap.takeIf { it.isNotEmpty() }?.let {
				optionsTreeMap[0]?.keys?.associateWith { it }
			} ?: hashMapOf()
		} else {
			key?.let {
				optionsTreeMap[this.nextIndex - 1]?.get(it)?.associateWith { it }
			} ?: hashMapOf()
		}
		breadCrumbListDataBridge.breadCrumbs = currentSelectedArray
		breadCrumbListDataBridge.getUiHandler()?.refresh()
		breadCrumbListView?.let {
			uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.listHeader, it)
		}
		allowedValues = LinkedHashMap(tempMap)
		// The search box appears only when the level has more than five options.
		needSearch = allowedValues.size > 5
	}

	override fun bindListItem(
		data: ZPlatformContentPatternData,
		items: ArrayList<ZPlatformViewData>,
	): ArrayList<ZPlatformViewData> {

		val itemKey = data.data as? String
		for (viewData in items) {
			when (viewData.key) {
				"zpNestedIcon" -> {
					viewData.setImageData(null,
						deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_right), null, null)
						.setHide(!hasNested(itemKey))
				}
				"zpItemLabel" -> {
					itemKey?.let {
						// Removes the trailing ':' leaf marker before the label is shown.
						val label = if (it.last() == ':') it.substring(0, it.length - 1) else it
						viewData.setData(label.trim(), null, null)
					}
				}
				"zpTickIcon" -> {
					viewData.setImageData(null,
						deskCommonUtil.getDrawable(context, com.zoho.desk.asap.common.R.drawable.zdp_ic_select), null, null)
						.setHide(false)
				}
			}
		}
		return items
	}

	/**
	 * Lists the crumbs with each item's index as its uniqueId, which doPerform turns back into an
	 * index for onCrumbClick. A missing id gives 0, which is the title crumb.
	 */
	class BreadCrumbListBinder(c: Context, val onCrumbClick: (breadCrumbIndex: Int) -> Unit) :
		ZDPortalListBinder(c) {

		var breadCrumbs = ArrayList<String>()

		override fun bindListItem(
			data: ZPlatformContentPatternData,
			items: ArrayList<ZPlatformViewData>,
		): ArrayList<ZPlatformViewData> {

			val itemKey = data.data as? String
			for (viewData in items) {
				when (viewData.key) {
					"breadCrumbLabel" -> {
						val label = (itemKey ?: "").let { if (it.last() == ':') it.substring(0, it.length - 1) else it }
						viewData.setData(label.trim(), null, null)
					}
					"breadCrumbIcon" -> {
						viewData.setImageData(null,
							deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_right), null, null)
					}
				}
			}
			return items

		}

		override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
			super.doPerform(actionKey, data)
			when (actionKey) {
				"breadCurmbClick" -> onCrumbClick.invoke(data?.uniqueId?.toInt() ?: 0)
			}
		}

		override fun getZPlatformListData(
			onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
			onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
			searchKey: String?,
			loadMore: Boolean,
		) {
			val list = ArrayList<ZPlatformContentPatternData>()
			breadCrumbs.forEachIndexed { index, it ->
				list.add(ZPlatformContentPatternData(index.toString(), it))
			}
			onListSuccess.invoke(list)
		}

		override fun initialize(
			bundle: Bundle?,
			onSuccess: () -> Unit,
			onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
			listUIHandler: ZPlatformOnListUIHandler,
			navigationHandler: ZPlatformOnNavigationHandler,
		) {
			onSuccess.invoke()
		}
	}

	private inner class CrumbClickHandler : (Int) -> Unit {
		override fun invoke(breadCrumbIndex: Int) {
			// The last crumb is the level already shown, so clicking it does nothing. Example:
			// with crumbs [Title, A, B], a click on 1 sets nextIndex to 2 and the key to A, leaves
			// [Title, A], and reloads the children of A.
			if (breadCrumbIndex < currentSelectedArray.size - 1) {
				// Crumb 0 is the title, so clicking it returns to the top level with no parent key
				// and an empty path.
				val key = if (breadCrumbIndex == 0) {
					nextIndex = 1
					currentSelectedArray.clear()
					null
				} else {
					nextIndex = breadCrumbIndex + 1
					val returnValue = currentSelectedArray[breadCrumbIndex]
					currentSelectedArray.subList(nextIndex, currentSelectedArray.size).clear()
					returnValue
				}
				hasSelectedValue = if (nextIndex == 1) {
					true
				} else {
					// The preselected tick stays only while the whole crumb path still matches the
					// preselected values down to the parent level.
					selectedValuesArr.size >= nextIndex - 1 && currentSelectedArray.subList(1, nextIndex) == selectedValuesArr.subList(0, nextIndex - 1)
				}
				checkAndChangeValues(key)

				uiHandler?.refresh()
			}
		}
	}

	private fun checkAndPopulateOptionsTreeMap(
		i: Int, currentValue: String, nextValue: String, isLastValue: Boolean,
	) {

		// Values on the last level are marked with ':'
		val curVal = if (isLastValue && currentValue == nextValue) {
			"$currentValue:"
		} else {
			currentValue
		}

		// Reuses the level map and child list when they already exist, so strings that share a
		// prefix add to them without duplicates.
		val map = optionsTreeMap[i] ?: LinkedHashMap()
		val list = map[curVal]?: arrayListOf<String>()
		
		if (!list.contains(if (isLastValue) "$nextValue:" else nextValue)) {
			list.add(if (isLastValue) "$nextValue:" else nextValue)
		}

		map[curVal] = map[curVal] ?: list

		optionsTreeMap[i] = optionsTreeMap[i] ?: map

	}

	/**
	 * A value is nested when it appears as a parent in the level below. Leaf values end in ':' and
	 * are never parents there, so this returns false for them.
	 */
	private fun hasNested(key: String?): Boolean {
		return optionsTreeMap[this.nextIndex]?.containsKey(key) ?: return false
	}

	private fun splitTheValues(value: String) {
		TicketBinderUtil.getInstance(context).removeEmptyStrings(value.split("::")).apply {
			valuesListMap[value] = this
			if (this.size >= 1) {
				var nextVal = this[0]
				var curVal = this[0]
				// The first part is passed as both parent and child, so it becomes its own entry
				// at level 0. Each later step links the previous part to the next part at that
				// depth.
				checkAndPopulateOptionsTreeMap(0, curVal, nextVal, this.size == 1)
				for (i in 1 until this.size) {
					curVal = nextVal
					nextVal = this[i]
					checkAndPopulateOptionsTreeMap(i, curVal, nextVal, this.size == i + 1)
				}
			}
		}
	}

	override fun bindItems(
		data: ZPlatformContentPatternData,
		items: ArrayList<ZPlatformViewData>,
	): ArrayList<ZPlatformViewData> {
		for (viewData in items) {
			// Kept so that checkAndChangeValues can redraw the list header after the crumbs
			// change.
			if (viewData.key == "breadCrumbsList") {
				breadCrumbListView = viewData
				viewData.setListDataBridge(breadCrumbListDataBridge)
			}
		}
		return items
	}

	override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
		when (actionKey) {
			"onItemClick", "selectLookupItem" -> {
				val value = (data as? ZPlatformContentPatternData)?.data as? String ?: return
				if (hasNested(value)) {
					// Compares the clicked value with the preselected value at this level, and the
					// size check keeps index nextIndex - 1 in range.
					hasSelectedValue = hasSelectedValue && if (selectedValuesArr.size >= nextIndex) {
						selectedValuesArr[nextIndex - 1] == value
					} else {
						false
					}
					// The title is added only on the first step down, and it becomes the crumb for
					// returning to the top.
					if (currentSelectedArray.isEmpty()) {
						currentSelectedArray.add(screenTitle)
					}
					currentSelectedArray.add(value)

					nextIndex++
					uiHandler?.setExpanded(true)
					checkAndChangeValues(value)

					uiHandler?.refresh()
				} else {
					val bundle = Bundle()
					// A leaf chosen at the top level is returned as its own text without ':'.
					// Otherwise the path without the title is matched against valuesListMap to
					// find the original string, so [A, B, C] gives back "A::B::C". With no match,
					// the bundle carries no value.
					if (currentSelectedArray.isEmpty()) {
						bundle.putString(
							ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL,
							if (value.last() == ':') value.substring(0, value.length - 1) else value)
					} else {
						currentSelectedArray.add(if (value.last() == ':') value.substring(0, value.length - 1) else value)
						val selectedListArr = currentSelectedArray.subList(1, currentSelectedArray.size)
						valuesListMap.keys.forEach {
							if (valuesListMap[it] == selectedListArr) {
								bundle.putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL, it)
							}
						}
					}
					navHandler?.setResultAndFinish(reqKey, bundle)
				}
			}
			else -> {
				super.doPerform(actionKey, data)
			}
		}
	}

	override fun initialize(
		bundle: Bundle?,
		onSuccess: () -> Unit,
		onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
		bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
		navigationHandler: ZPlatformOnNavigationHandler,
	) {
		// Saved state means the sheet is being restored, so the preselected path and the option
		// tree are not read from the bundle again.
		val isAlreadyOpened = bottomSheetUIHandler.getSavedInstanceState() != null
		if (!isAlreadyOpened) {
			selectedValuesArr = TicketBinderUtil.getInstance(context).removeEmptyStrings(
				(bundle?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID) ?: "").split("::"))
		}
		super.initialize(bundle, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
		uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listHeader)

		val key: String? = if (!isAlreadyOpened) {
			this.nextIndex = 1

			bundle?.getSerializable("pickListData")?.let { serializable ->
				val valuesMap = serializable as HashMap<String, String>
				valuesMap.keys.forEach {
					val value = valuesMap[it]
					value?.let { splitTheValues(it) }
				}
			}

			// A preselected path of one part opens at the top level. For [A, B, C] the sheet opens
			// at level 3 with crumbs [Title, A, B] and key B, so the children of B are listed and
			// "C:" can be ticked.
			if (selectedValuesArr.size <= 1) {
				null
			}else{
				currentSelectedArray.clear()
				currentSelectedArray.add(screenTitle)
				currentSelectedArray.addAll(selectedValuesArr.subList(0,selectedValuesArr.size - 1))
				nextIndex = selectedValuesArr.size
				selectedValuesArr[selectedValuesArr.size-2]
			}
		} else {
			// On restore, the level shown is the children of the last crumb, or the top level when
			// only the title or nothing is left.
			if (currentSelectedArray.size <= 1) {
				null
			} else {
				currentSelectedArray[currentSelectedArray.size - 1]
			}
		}

		checkAndChangeValues(key)
	}

	/**
	 * Ticks an option only on the level of the last preselected part, and only while the path
	 * still matches. The ':' marker is removed before comparing.
	 */
	override fun isSelected(key: String): Boolean {
		if (hasSelectedValue && nextIndex == selectedValuesArr.size) {
			return selectedValuesArr[nextIndex - 1] == (if (key.last() == ':') key.substring(0, key.length - 1) else key)
		}
		return false
	}

}
