/*
 * Shows a preview for a single attachment and tracks its download state. On initialize it reads
 * the attachment from the launch bundle as JSON and subscribes for results keyed by that
 * attachment's id. Each result's status string is turned into either an error state or
 * progress-view visibility. Header data comes from the parsed attachment, from the stored download
 * error while an error is showing, or is reported as noData. setProgressView must run before any
 * status arrives, because progressView is lateinit.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

abstract class AttachmentPreviewBaseBinder(c: Context) : ZDPortalDetailsBinder(c) {

    /**
     * The JvmName keeps the generated setter from clashing with the explicit setProgressView
     * method, which has the same JVM signature.
     */
    @set:JvmName("progressViewValue")
    lateinit var progressView: ZPlatformViewData

    var attachmentData: ZDPortalAttachmentData? = null

    protected var downloading = false

    private var downloadError: ZDPortalException? = null

    fun isDownloading() = downloading

    fun setProgressView(view: ZPlatformViewData) {
        progressView = view
    }

    /**
     * The progress view is visible only while updating is true, and the change is pushed to the
     * container segment immediately.
     */
    open fun updateProgress(updating: Boolean) {
        downloading = updating
        progressView.setHide(!downloading)
        getUiHandler()?.updateSegmentItemUI(ZPSegmentType.container, progressView)
    }

    final override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
    ) {
        // The error check comes first, so a failed download keeps reporting its stored exception
        // until retryAction clears the flag.
        if (isErrorShowing) {
            invokeOnFail(onFail, downloadError)
        } else if (attachmentData != null) {
            attachmentData!!.let {
                onHeaderSuccess(
                    ZPlatformContentPatternData(it.attachment.id!!, it)
                )
            }
        } else
            onFail(ZPUIStateType.noData)
    }

    open fun onDownloadStatus(status: String?) {
    }

    final override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        getUiHandler()?.renderSegmentUI(ZPSegmentType.container)
        // If the key is absent, Gson returns null, so attachmentData stays null and the header
        // falls back to noData.
        attachmentData =
            Gson().fromJson(
                bundle?.getString("previewAttachment"),
                object : TypeToken<ZDPortalAttachmentData>() {}.type
            )
        // Listen for download status updates of this attachment
        attachmentData?.attachment?.id?.let {
            getNavHandler()?.subscribeForResult(it)
        }
        onSuccess()
    }

    /**
     * Only results whose key equals this attachment's id are handled; keys for other attachments
     * are ignored here.
     */
    final override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)

        if (requestKey == attachmentData?.attachment?.id) {
            bundle?.getString("attachmentStatus").apply {
                if (this == "downloadFailed") {
                    downloadError = getGson().fromJson(
                        bundle?.getString("errorData"),
                        ZDPortalException::class.java
                    )
                    getUiHandler()?.renderUIState(getZdpCommonUtil().getErrorState(downloadError))
                } else {
                    // Every status other than "downloadFailed", including null, ends up here.
                    // "downloading" shows progress, while for example "downloaded" hides it.
                    updateProgress(this == "downloading")
                    onDownloadStatus(this)
                }
            }
        }
    }

    /**
     * The error flag is cleared before the refresh, so the next header request no longer answers
     * with the stored exception.
     */
    override fun retryAction() {
        super.retryAction()
        isErrorShowing = false
        getUiHandler()?.refresh()
    }
}
