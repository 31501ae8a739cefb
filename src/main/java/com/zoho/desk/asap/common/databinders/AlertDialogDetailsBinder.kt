/*
 * Backs a simple alert dialog screen. initialize reads the title, message and optional
 * positive-button label from the incoming Bundle, keeps that Bundle, renders the container segment
 * and reports success. bindItems then copies these values into the dialog's view items. doPerform
 * returns the kept arguments plus an "alertRes" outcome through navHandler, so initialize must run
 * before a button click is handled.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.binder.core.uiConstants.ZPlatformAlertDialog
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

internal class AlertDialogDetailsBinder(context: Context) : ZDPortalDetailsBinder(context) {

    /**
     * Title and message start as null and are only filled from the Bundle in initialize.
     */
    var alertTitle : String? = null
    var alertMessage : String? = null
    /**
     * Defaults to the localized "ok" string and is replaced only when the Bundle carries
     * "alertPositiveButton"; the negative label always stays the localized "cancel".
     */
    var positiveButtonLabel : String = deskCommonUtil.getString(context, R.string.DeskPortal_Options_ok)
    val negativeButtonLabel : String = deskCommonUtil.getString(context, R.string.DeskPortal_Options_cancel)

    var arguments: Bundle? = null

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // Always succeeds with one fixed placeholder item; the header carries none of the alert
        // text.
        onHeaderSuccess(ZPlatformContentPatternData("1", "data"))
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        items.forEach {
            // Each branch accepts either the platform constant key or a literal alias, so layouts
            // using either name get bound.
            when (it.key) {
                ZPlatformAlertDialog.TITLE.key,
                "dialogTitle" -> {
                    // The title item is un-hidden only for a non-null, non-empty title; null or ""
                    // leaves it in whatever hide state it arrived with.
                    if (alertTitle?.isNotEmpty() == true) {
                        it.setHide(false)
                        it.setData(alertTitle)
                    }
                }
                ZPlatformAlertDialog.MESSAGE.key,
                "dialogMessage" -> it.setData(alertMessage)
                ZPlatformAlertDialog.NEGATIVE_BUTTON.key,
                "zpCancel" -> it.setData(negativeButtonLabel)
                ZPlatformAlertDialog.POSITIVE_BUTTON.key,
                "zpOk" -> it.setData(positiveButtonLabel)
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)

        // The result starts as a copy of the original arguments, so the caller gets its own extras
        // back together with "alertRes"; for example, a "zpOkClick" returns them plus
        // alertRes="zdp_alert_ok". Any other action key still finishes, but without "alertRes".
        val resultArgs = Bundle()
        resultArgs.putAll(arguments)

        if (actionKey == ZPlatformAlertDialog.NEGATIVE_BUTTON.key ||
            actionKey == "zpCancelClick") {
            resultArgs.putString("alertRes", "zdp_alert_cancel")
        } else if (actionKey == ZPlatformAlertDialog.POSITIVE_BUTTON.key ||
            actionKey == "zpOkClick") {
            resultArgs.putString("alertRes", "zdp_alert_ok")
        }
        navHandler?.setResultAndFinish(reqKey, resultArgs)
    }

    override fun initialize(
        f: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(f, onSuccess, onFail, detailUIHandler, navigationHandler)

        // Kept so doPerform can echo these arguments back in the result.
        arguments = f
        f?.let {
            alertTitle = it.getString("alertTitle")
            alertMessage = it.getString("alertMsg")
            // When the key is absent, the default "ok" label is kept.
            it.getString("alertPositiveButton")?.let { positiveLabel ->
                positiveButtonLabel = positiveLabel
            }
        }
        detailUIHandler.renderSegmentUI(ZPSegmentType.container)
        onSuccess()
    }
}
