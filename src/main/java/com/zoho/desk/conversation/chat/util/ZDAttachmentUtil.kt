package com.zoho.desk.conversation.chat.util

import android.webkit.MimeTypeMap
import com.google.gson.Gson
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.pojo.ZDAttachment

/**
 * Util methods for retrieving attachment object and mime type value for the given attachments
 */
internal class ZDAttachmentUtil {

    companion object {

        /**
         * Retrieves attachment object from the message chat's type object
         */
        fun getAttachment(message: Message): ZDAttachment {
            // Throws if typeObject cannot be read as a ZDAttachment, since no fallback is given.
            return Gson().fromJson(message.chat.typeObject, ZDAttachment::class.java)
        }

        /**
         * Retrieves mime-type values corresponding to the extension used in the file's url
         * @param fileUrl attachment's url
         */
        fun getMimeType(fileUrl: String?): String? {
            val extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl)
            // The let only guards a null extension. A URL with no known extension still gives null
            // from the platform map.
            return extension?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
        }
    }
}
