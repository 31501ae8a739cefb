/*
 * Downloads a chat file into app-private storage and records its local path on the stored message.
 * doWork reads the job's inputs and hands a DownloadTokenHook to the app's token hook, and the
 * hook's callbacks call downloadFile with or without an Authorization header. downloadFile builds
 * a Retrofit client for the URL's own scheme and host and enqueues the request. The response
 * callback writes the body to filesDir/appId/fileName. Once the file is written, a background
 * coroutine updates either a chat layout's value or an attachment's url in the chat data store,
 * depending on downloadFor.
 */
package com.zoho.gc.livechat.network

import android.content.Context

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.pojo.ZDAttachment
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.asap.network.ZDASAPGCNetworkInterface

import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ZDDownloadWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    /**
     * Passed as the response handler's error callback. Its onError does nothing, so request
     * failures reported through it produce no log, file or data store change.
     */
    class IgnoringErrorHandler : ErrorCallback {
        override fun onError(exception: Exception) {

        }
    }

    /**
     * Returns success without waiting for the download. Its result is never seen by WorkManager.
     */
    override fun doWork(): Result {
        val input_data: Data = inputData
        val urlString = input_data.getString("url")
        // A missing value becomes "", except for url, which must be present and non-empty or no
        // download starts.
        val fileName = input_data.getString("fileName") ?: ""
        val messageId = input_data.getString("messageId") ?: ""
        val layoutId = input_data.getString("layoutId") ?: ""
        val downloadFor = input_data.getString("downloadFor") ?: ""
        val appId = input_data.getString("appId") ?: ""
        val domain = input_data.getString("domain") ?: ""
        if (urlString != null && urlString.isNotEmpty()) {


            val downloadTokenHook = DownloadTokenHook(
                this, urlString, domain, fileName,
                messageId, appId, layoutId, downloadFor
            )


            // The token hook receives downloadTokenHook. Whichever callback it then calls leads
            // back to downloadFile.
            ZohoGCUtil.getTokenHook()
                .invoke(downloadTokenHook)
        }
        return Result.success()
    }

    /**
     * Does its work asynchronously: it builds the response callback, derives a base URL from url,
     * and enqueues the request. It returns before any bytes arrive.
     */
    fun downloadFile(
        url: String,
        domain: String,
        fileName: String,
        messageId: String,
        appId: String,
        layoutId: String,
        downloadFor: String
        , headerParams: HashMap<String, Any>) {

        Logger.checkAndLogMessage("$url media url to be downloaded ")
        LiveChatNetworkProvider()
        val clientBuilder = ZohoNetworkProvider.clientBuilder

        clientBuilder.addInterceptor(DomainInterceptor(domain))
        val client: OkHttpClient = clientBuilder.build()
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(domain)
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        retrofitBuilder.client(client)
        // built against the given domain but not used for the download itself
        val networkInterface: ZDASAPGCNetworkInterface = retrofitBuilder.build().create(ZDASAPGCNetworkInterface::class.java)
        // onResult runs on ZohoNetworkProvider's callback executor, which is set at the enqueue
        // below.
        val response_handler = ResponseHandler<ResponseBody>(IgnoringErrorHandler(),object : ResultCallback<ResponseBody>{
            override fun onResult(response: Response<ResponseBody>) {
                // Throws NullPointerException if the response has no body.
                val response_body: ResponseBody = response.body()!!
                val base_dir = applicationContext.filesDir
                val download_dir = File(base_dir.absolutePath,appId)
                val download_file = File(download_dir,fileName)
                // Ensures an appId or fileName containing ".." cannot resolve outside filesDir.
                // For example, a fileName of "../../x" fails the check, and nothing is written.
                if (!isWithin(base_dir, download_dir) || !isWithin(base_dir, download_file)) {
                    return
                }
                if (!download_dir.exists()){
                    // mkdir creates only one level, which is enough because filesDir is its
                    // parent.
                    download_dir.mkdir()
                }
                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null
                try {
                    download_file.createNewFile()
                    val fileReader = ByteArray(4096)
                    inputStream = response_body.byteStream()

                    // FileOutputStream truncates any existing file of the same name, so a repeated
                    // download overwrites it.
                    outputStream = FileOutputStream(download_file)
                    while (true) {
                        val read: Int = inputStream.read(fileReader)
                        if (read == -1) {
                            break
                        }
                        outputStream.write(fileReader, 0, read)
                    }
                    outputStream.flush()
                } catch (exp:Exception){
                    Logger.checkAndLogMessage("$url media download failed")
                    // A partial file would pass for a finished download (HistoryObserver).
                    download_file.delete()
                    return
                }finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close()
                        } catch (e: IOException) {
                            // ignore
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close()
                        } catch (e: IOException) {
                            // ignore
                        }
                    }
                }
                // This point is reached only after the whole body has been written and flushed.
                val absolutePath = download_file.absolutePath
                if (downloadFor == "LAYOUT") {
                    // The coroutine is launched without being awaited, so the data store update
                    // finishes after onResult returns.
                    CoroutineScope(Dispatchers.IO).launch {
                        val dataStore = NewChatDataStoreFactory.create(applicationContext)

                        val msg = dataStore.findMessage(messageId)
                        if (msg != null ){
                            val chatLayouts  =  msg.chatLayouts
                            // Only the first layout whose id equals layoutId gets the local path.
                            for (layout in chatLayouts ) {
                                if (layout.id == layoutId){
                                    layout.value = absolutePath
                                    dataStore.updateChatLayout(arrayListOf(layout))
                                    break
                                }
                            }
                        }
                    }

                } else if (downloadFor == "ATTACHMENT") {
                    CoroutineScope(Dispatchers.IO).launch {
                        val dataStore = NewChatDataStoreFactory.create(applicationContext)
                        val msg = dataStore.findMessage(messageId)
                        if (msg != null ){
                            val chat  = msg.chat

                            val gson = Gson()
                            // The chat's typeObject is parsed as ZDAttachment JSON, its url is
                            // swapped for the local path, and the JSON is written back.
                            val attachment = gson.fromJson(chat.typeObject, ZDAttachment::class.java) as ZDAttachment

                            attachment.url = absolutePath
                            val jsonString = gson.toJson(attachment)
                            chat.typeObject = jsonString
                            dataStore.updateChat(chat)
                        }

                    }
                }

            }
        })

        var baseUrl: String? = null
        try {
            val parsedUrl  = URL(url)
            baseUrl = parsedUrl.protocol + "://" + parsedUrl.host
        } catch (e:Exception) {
        }
        if (baseUrl != null){

            LiveChatNetworkProvider()
            val clientBuilder = ZohoNetworkProvider.clientBuilder
            clientBuilder.addInterceptor(DomainInterceptor(baseUrl))
            val client: OkHttpClient = clientBuilder.build()
            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(baseUrl)
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
            retrofitBuilder.client(client)
            retrofitBuilder.callbackExecutor(ZohoNetworkProvider.callbackExecutor)
            // The full url is sent with an empty map and headerParams. headerParams holds the
            // Authorization header only when a token was received.
            retrofitBuilder.build().create(ZDASAPGCNetworkInterface::class.java).downloadAttachment(url, HashMap(), headerParams).enqueue(response_handler)

        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * stops a sibling such as "/files2" from matching a base of "/files". If resolution fails, the
     * result is false, which skips the download.
     */
    private fun isWithin(base: File, file: File): Boolean {
        return try {
            val basePath = base.canonicalPath
            val filePath = file.canonicalPath
            filePath == basePath || filePath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

}
