package com.zoho.desk.asap.common.utils

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * The portal's downloaded attachments: filesDir/zoho_desk_asap_attachments/<id>_<name>, and copies of
 * them to a place the user chose.
 */
class DeskFileHandler(val context: Context) {

    fun directoryPath(): String = File(context.filesDir, "zoho_desk_asap_attachments").path

    fun fileName(id: String, name: String?) = "${id}_$name"

    fun filePath(id: String, name: String?): String = File(directoryPath(), fileName(id, name)).path

    fun getFilePath(id: String, name: String?) = filePath(id, name)

    fun createFile(id: String, name: String?) = File(filePath(id, name))

    fun fileExists(id: String, name: String?) = createFile(id, name).exists()

    fun isDownloaded(id: String, name: String?) = fileExists(id, name)

    /** Copies the file at path to the document at uri. */
    fun copyToFile(uri: Uri, path: String) = saveFile(uri, File(path))

    fun saveFile(uri: Uri, file: File) {
        try {
            context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        } catch (e: Exception) {
        }
    }
}
