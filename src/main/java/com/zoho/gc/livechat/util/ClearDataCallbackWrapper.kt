/*
 * Decorates a clear-data callback. On success, it deletes the stored sessions for chatId on an IO
 * coroutine and then calls the wrapped onSuccess. Failures are forwarded unchanged.
 */
package com.zoho.gc.livechat.util

import android.content.Context
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.livechat.database.ZDGCDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClearDataCallbackWrapper(
  private val chatId: String,
  private val context: Context,
  private val callback: ZDChatCallback.ZDClearDataCallback
) : ZDChatCallback.ZDClearDataCallback {
  override fun onSuccess() {
    val db = ZDGCDatabase.getInstance(context)
    // The wrapped onSuccess runs on an IO thread and only after deleteByAppId finishes. This
    // method returns, and logs, before that happens.
    CoroutineScope(Dispatchers.IO).launch {
      db.sessionDao().deleteByAppId(chatId)
      callback.onSuccess()
    }
    Logger.checkAndLogMessage("DataBase Cleared")
  }

  override fun onFailed(exception: Exception) {
    callback.onFailed(exception)
  }
}
