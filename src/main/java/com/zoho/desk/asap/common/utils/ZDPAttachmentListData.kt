package com.zoho.desk.asap.common.utils

/** Where an attachment row's file stands: the download icon, progress or tick it shows. */
enum class DownloadStatus { DOWNLOAD_NOT_STARTED, DOWNLOADING, DOWNLOADED }

/** The name the tickets part uses for [DownloadStatus]. */
typealias ZDPAttachmentStatus = DownloadStatus

/** A row of an attachment strip: the attachment and its download status. */
class ZDPAttachmentListData(val attachmentData: ZDPortalAttachmentData) {
    var attachmentStatus: DownloadStatus = DownloadStatus.DOWNLOAD_NOT_STARTED
}

/** A source of the attachment picker's action row (Photo, Camera, Files): its icon and title. */
class AssetActionData(val type: String, val icon: Int, val title: Int)

/** A row of the recent-images strip. */
class RecentImage(val attachment: Attachment, var selected: Boolean)

/** An entry of an action sheet: sent as JSON under "menuData", so its fields are its JSON names. */
class ZDPActionField(actionKey: String?, imgId: Int?, labelKey: String?) {
    val id: String? = actionKey
    val icon: Int? = imgId
    val label: String? = labelKey
    var iconMessage: String? = null

    /** A value and its display name (a choice of a pick list). */
    constructor(displayValue: String?, displayName: String?) : this(displayValue, null, displayName)
}

/** A form row built by a binder: its id, its label and its field type. */
data class ZDPContentData(val id: String, val displayLabel: String?, val type: String)

/** The rates the article reader offers. */
enum class SpeechRate(val rate: Float) { Low(0.5f), Normal(1.0f), Medium(1.5f), Fast(2.0f) }
