package com.zoho.desk.platform.binder.core.data

import android.net.Uri
import android.os.Bundle

/**
 * A binder's request to navigate, built fluently: ZPlatformNavigationData().setNavigationKey(k)
 * .passData(b).build(). navigationKey picks the ZPNavigation (or native action) of the last tapped
 * item's action; passOn() takes the screen's passOnAction instead.
 */
open class ZPlatformNavigationData {
    var navigationKey: String? = null
        private set
    var requestKey: String? = null
        private set
    var popUpTo: String? = null
        private set
    var isFinish: Boolean = false
        private set
    var isPassOn: Boolean = false
        private set
    /** Added on top of the current screen rather than replacing it. */
    var isAdd: Boolean = false
        private set
    var bundle: Bundle? = null
        private set
    /** Text and MIME type of a share action. */
    var shareIntentData: Pair<String, String>? = null
        private set
    /** File name and MIME type of a document-writer action. */
    var documentWriterData: Pair<String, String?>? = null
        private set
    /** Where a camera action writes the photo. */
    var cameraIntentData: Uri? = null
        private set
    /** File and MIME type of a document-viewer action. */
    var documentPreviewData: Pair<Uri, String?>? = null
        private set

    fun setNavigationKey(navigationKey: String?) = apply { this.navigationKey = navigationKey }
    fun setRequestKey(requestKey: String?) = apply { this.requestKey = requestKey }
    fun popUpTo(screenId: String?) = apply { popUpTo = screenId }
    fun finishCurrentScreen() = apply { isFinish = true }
    fun passOn() = apply { isPassOn = true }
    fun add() = apply { isAdd = true }
    fun passData(bundle: Bundle?) = apply { this.bundle = bundle }
    fun setShareIntentData(text: String, mimeType: String) = apply { shareIntentData = text to mimeType }
    fun setDocumentWriterData(fileName: String, mimeType: String?) = apply { documentWriterData = fileName to mimeType }
    fun setCameraIntentData(outputUri: Uri?) = apply { cameraIntentData = outputUri }
    fun setDocumentPreviewData(uri: Uri, mimeType: String?) = apply { documentPreviewData = uri to mimeType }
    fun build(): ZPlatformNavigationData = this

    class Builder : ZPlatformNavigationData()

    companion object {
        operator fun invoke() = ZPlatformNavigationData()
    }
}
