/*
 * Uploads a file as an OkHttp request body while reporting the percentage sent to a
 * FileUploadProgressListener. contentType derives a MIME type from the file name's extension,
 * contentLength reports the file's size, and writeTo streams the file into the sink in 2 KB
 * chunks. Progress is only reported on multiples of 4 that are higher than the last value
 * reported.
 */
package com.zoho.gc.livechat.network

import android.text.TextUtils
import android.webkit.MimeTypeMap

import com.zoho.gc.livechat.GCBaseViewModel.FileUploadProgressListener

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

import java.io.File
import java.io.FileInputStream
import java.util.ArrayList

class ProgressFileRequestBody(val mFile:File, val listener:FileUploadProgressListener):RequestBody(){

    override fun contentType(): MediaType? {
        var extension: String? = null

        var fileName: String? = mFile.name
        if (fileName != null) {
            try {
                fileName = java.net.URLEncoder.encode(fileName, "UTF-8")
                fileName = fileName.replace("+", "%20")
            } catch (e: java.io.UnsupportedEncodingException) {

            }

            val extMime: String? = MimeTypeMap.getFileExtensionFromUrl(fileName)
            if (!TextUtils.isEmpty(extMime)) {
                extension = extMime!!.lowercase()
            }
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        extension = null

        // The name is URL-encoded, and "+" is turned into "%20", so characters such as spaces are
        // escaped before getFileExtensionFromUrl parses it.
        var fileName1: String? = mFile.name
        if(fileName1 != null){
        try {
            fileName1 = java.net.URLEncoder.encode(fileName1, "UTF-8")
            fileName1 = fileName1.replace("+", "%20")
        } catch (e: java.io.UnsupportedEncodingException) {

        }

        val ext: String? = MimeTypeMap.getFileExtensionFromUrl(fileName1)
        if (!TextUtils.isEmpty(ext)) {
            // Lowercased so an upper-case extension still matches, for example "PDF" becomes
            // "pdf".
            extension = ext!!.lowercase()
        }

        extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (extension == null){
                // An unknown extension ends as "", and "".toMediaTypeOrNull() is null, so the body
                // then has no content type.
                extension = ""
            }
        }else{
            extension = ""
        }
        return extension.toMediaTypeOrNull()
    }

    override fun contentLength(): Long {
        // This is the file's length on disk at the time of the call.
        return mFile.length()
    }

    override fun writeTo(sink: BufferedSink) {
        val timeList: MutableList<Int> = ArrayList()

        val fileChannel: File = mFile
        val fileSize: Long = fileChannel.length()
        val readBuffer = ByteArray(2 * 1024)
        val inputStream = FileInputStream(fileChannel)
        try {
            var length: Int
            var totalRead = 0L
            // Starts at -1, so a first chunk giving 0% is still reported.
            var percentComplete = -1
            while (inputStream.read(readBuffer).also { length = it } != -1) {
                totalRead += length
                sink.write(readBuffer, 0, length)

                // For example, with a 10 KB file each 2 KB chunk adds 20%, giving 20, 40, 60, 80
                // and 100. Each is a multiple of 4 and is reported. A chunk that lands on 5% or 7%
                // is not reported.
                val progress: Int = (totalRead.toFloat() / fileSize * 100).toInt()
                val time: Long = java.util.Date().time
                // This test also means no value is reported twice, because a repeated value fails
                // the check against percentComplete.
                if (progress % 4 == 0 && progress > percentComplete) {
                    timeList.add(progress)
                    listener.onProgress(progress)
                    percentComplete = progress
                }
            }
        } finally {
            // The stream is closed even when writing to the sink throws.
            inputStream.close()
        }
    }
}
