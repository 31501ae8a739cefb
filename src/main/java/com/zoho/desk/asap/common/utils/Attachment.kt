/*
 * Carries one picked file and its upload state as a Parcelable. writeToParcel and CREATOR must
 * handle the same eleven values in the same order: the first eight go through the constructor and
 * the last three are set as properties afterwards. A new instance gets a random UUID as its id,
 * which the form uses as its map key.
 */
package com.zoho.desk.asap.common.utils

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * A file picked for a form (a local path in url, a content uri or a bitmap), with its upload state.
 * It travels between the form and the attachment screen in bundles.
 */
class Attachment(
    var url: String = "",
    var size: Long = 0,
    title: String = "",
    var uri: Uri? = null,
    var bitmap: Bitmap? = null,
    var id: String = UUID.randomUUID().toString(),
    var isFileSizeExceeded: Boolean = false,
    var isUploadFailed: Boolean = false
) : Parcelable {
    /**
     * Starts as the title argument; the parcel stores name and passes it back in as title.
     */
    var name: String = title
    var progress: Float = 0f
    /**
     * These are not constructor parameters, so CREATOR restores them after building the object.
     */
    var isUploaded: Boolean = false

    /** The id the server gave the upload. */
    @get:JvmName("responseIdValue")
    var responseId: String = ""

    /**
     * Java callers get the server id through this method, since the property getter is named
     * responseIdValue.
     */
    fun getResponseId(): String = responseId

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeLong(size)
        dest.writeString(name)
        dest.writeParcelable(uri, flags)
        dest.writeParcelable(bitmap, flags)
        dest.writeString(id)
        dest.writeInt(if (isFileSizeExceeded) 1 else 0)
        dest.writeInt(if (isUploadFailed) 1 else 0)
        dest.writeInt(if (isUploaded) 1 else 0)
        dest.writeFloat(progress)
        dest.writeString(responseId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Attachment> {
            @Suppress("DEPRECATION")
            override fun createFromParcel(source: Parcel) = Attachment(
                source.readString() ?: "", source.readLong(), source.readString() ?: "",
                source.readParcelable(Uri::class.java.classLoader), source.readParcelable(Bitmap::class.java.classLoader),
                source.readString() ?: "", source.readInt() == 1, source.readInt() == 1
            ).apply {
                isUploaded = source.readInt() == 1
                progress = source.readFloat()
                responseId = source.readString() ?: ""
            }

            override fun newArray(size: Int) = arrayOfNulls<Attachment>(size)
        }
    }
}
