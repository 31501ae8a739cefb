package com.zoho.desk.asap.common.utils

import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies every file of util.filesArray into the folder the user chose (a document tree uri), then
 * reports on the main thread.
 */
suspend fun DownloadAllCoroutine(util: ZDPAttachmentUtil, fileUri: Uri, onSuccess: () -> Unit) {
    val context = util.context
    val resolver = context.contentResolver
    val folder = DocumentsContract.buildDocumentUriUsingTree(fileUri, DocumentsContract.getTreeDocumentId(fileUri))
    util.filesArray.forEach { path ->
        val file = File(path)
        val name = file.name.substringAfter('_')
        DocumentsContract.createDocument(resolver, folder, DeskCommonUtil.getInstance().getAttachmentType(name) ?: "application/octet-stream", name)
            ?.let { DeskFileHandler(context).saveFile(it, file) }
    }
    withContext(Dispatchers.Main) { onSuccess() }
}
