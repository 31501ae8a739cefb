package com.zoho.gc.livechat.asService

import android.widget.TextView
import androidx.lifecycle.Observer
import com.zoho.gc.livechat.R
import com.zoho.gc.livechat.pojo.ZDGCInfo

/** Watches the bot's or flow's configuration and titles the chat with its name. */
class ChatTitleObserver(private val fragment: GCChatFragment) : Observer<ZDGCInfo> {

    override fun onChanged(info: ZDGCInfo) {
        // An empty name leaves both titles untouched; a missing activity, view or action bar is
        // skipped.
        if (info.name.length > 0) {
            val titleView = fragment.activity?.findViewById<TextView>(R.id.helpcenter_title)
            titleView?.text = info.name
            val actionBar = fragment.activity?.actionBar
            actionBar?.title = info.name
        }
    }
}
