/*
 * Shows a bottom-sheet menu whose entries arrive as a JSON list in the "menuData" bundle string,
 * and returns the chosen entry's id to the caller. initialize parses that JSON into actionFields,
 * reports success and renders list-item segments. getZPlatformListData then wraps each entry, and
 * bindListItem fills in its icon, badge count and label. When "zpSelection" fires, doPerform
 * finishes the sheet with the entry id under "selectedMenu", using the request key. If no
 * "menuData" is given, actionFields keeps its previous contents, which are empty on the first
 * initialize.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ZDPBottomSheetActionBinder(private val context: Context) : SuccessCallback() {

    private val actionFields = ArrayList<ZDPActionField>()
    private val gson = Gson()

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
        // The menu entries arrive as a JSON list
        (bundle?.getString("menuData"))?.let { json ->
            actionFields.clear()
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ZDPActionField objects instead of generic maps.
            val listType = object : TypeToken<ArrayList<ZDPActionField>>() {}.type
            actionFields.addAll(gson.fromJson(json, listType))
        }
        onSuccess()
        bottomSheetUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        // doPerform finishes through navHandler, so the handler is stored here.
        navHandler = navigationHandler
    }

    override fun getZPlatformListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isFreshRequest: Boolean
    ) {
        val result = ArrayList<ZPlatformContentPatternData>()
        actionFields.mapTo(result) {
            // Entries without an id share the empty-string key.
            ZPlatformContentPatternData(it.id ?: "", it)
        }
        onSuccess(result)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        items.forEach { prop ->
            when (prop.key) {
                "zpitemicon" -> {
                    // When the entry has no icon, or the data is not a ZDPActionField, the let
                    // block is skipped and the comparison with null hides the icon view.
                    if ((data.data as? ZDPActionField)?.icon?.let {
                            prop.setImageData(
                                drawable = getDeskCommonUtil().getDrawable(context, it)
                            )
                        } == null) {
                        prop.setHide(true)
                    }
                }

                "zpItemIconCount" -> {
                    // The badge is hidden when there is no iconMessage; the text is still set and
                    // is null in that case.
                    prop.setHide((data.data as? ZDPActionField)?.iconMessage == null)
                    prop.setData((data.data as? ZDPActionField)?.iconMessage)
                }

                "zpitemlabel" -> {
                    prop.setData((data.data as? ZDPActionField)?.label)
                }

            }
        }
        return items
    }

    override fun doPerform(
        actionKey: String,
        targetBinderInfo: ZPlatformPatternData?
    ) {
        super.doPerform(actionKey, targetBinderInfo)
        // Safe casts: a missing or foreign target yields a null actionField, and then a null
        // "selectedMenu".
        val data = targetBinderInfo as? ZPlatformContentPatternData
        val actionField = data?.data as? ZDPActionField
        when (actionKey) {
            "zpSelection" -> {
                val bundle = Bundle().apply {
                    putString("selectedMenu", actionField?.id)
                }
                navHandler?.setResultAndFinish(getReqKey(), bundle)
            }

        }
    }
}
