package com.zoho.gc.livechat.util

import android.content.Context
import callback.ApiCallback
import com.zoho.gc.gc_base.Logger
import retrofit2.Response

/** The result of pushing the session variables to the chat server; either way it is only logged. */
class SessionVariablesCallback(private val context: Context) : ApiCallback<Void>() {
    override fun onResponse(response: Response<Void>?) {
        Logger.checkAndLogMessage("Session Variables Updated")
    }

    override fun onFailure(exception: Exception) {
        Logger.checkAndLogMessage("Session Variables not updated: " + exception.message)
    }
}
