/*
 * Keeps one lazily created SDK object plus shared flags for logging, auto-download and view
 * removal, and wipes a bot's stored chat data. clearData deletes the bot's records on an IO
 * coroutine and then calls the callback there, while clearLocalData empties the image cache on
 * disk in the background and in memory on the calling thread.
 */
package com.zoho.desk.conversation

import android.content.Context
import com.bumptech.glide.Glide
import com.zoho.desk.conversation.chat.database.ZDChatDb
import com.zoho.gc.gc_base.ZDChatCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ZDChatSDK {
     fun init(
        enable: Boolean
     ) {
         enableLog = enable
    }

    companion object {
        private var instance: ZDChatSDK? = null
        var enableLog = false
        var autoDownload = true
        var removeView: Boolean = false
        @JvmStatic
        fun getInstance(): ZDChatSDK {
            if (instance == null) {
                instance = ZDChatSDK()
            }
            return instance!!
        }

        private fun clearLocalData(context: Context) {
           CoroutineScope(Dispatchers.IO).launch {
                // Glide's disk cache clearing has to run off the main thread, hence the IO
                // coroutine.
                Glide.get(context).clearDiskCache()
            }
            try {
                // Memory cache is cleared on the calling thread, and any exception from it is
                // ignored.
                Glide.get(context).clearMemory()
            } catch (e: Exception) {
            }
        }
        fun clearData(botId : String,context : Context, clearDataInterface: ZDChatCallback.ZDClearDataCallback){
            val db = ZDChatDb.getInstance(context)
            CoroutineScope(Dispatchers.IO).launch{
                db?.newChatDao()?.deleteApp(botId)
                // Runs on the IO thread after the delete, including when the database or its dao
                // is null.
                clearDataInterface.onSuccess()
            }
            // Starts without waiting for the delete above, so the two clean-ups overlap.
            clearLocalData(context)
        }
    }

}
