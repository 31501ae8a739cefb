/*
 * Turns a fetched message-history response into Message objects and gives them to the chat view
 * model in two ways. Each entry in the body's "data" list is parsed against the view model's
 * current session id and id. The list is then written to the data store on an IO coroutine and
 * posted to historyLiveData on the main dispatcher. The two launches are independent, so the UI
 * can show the history before every insert finishes. A null body does nothing.
 */
package com.zoho.gc.livechat.asService

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.network.ResultCallback
import app.chat2.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Hashtable

class FetchMessagesListener(private val viewModel: GCChatViewModel) : ResultCallback<Hashtable<String, Any>> {
    override fun onResult(response: Response<Hashtable<String, Any>>) {
        response.body()?.let { body ->
            val messages = ArrayList<Message>()
            // If "data" is missing or is not a list, this cast throws before anything is stored.
            val messageData = body["data"] as ArrayList<LinkedTreeMap<String, Any>>
            messageData.forEach {
                val gson = Gson()
                // The JSON round trip turns Gson's LinkedTreeMap into the Hashtable that
                // ChatUtils.parseMessage takes.
                val map = gson.fromJson(gson.toJson(it), Hashtable::class.java) as Hashtable<String, Any?>
                messages.add(ChatUtils.parseMessage(map, viewModel.currentSessionId,viewModel.id))
            }
            // Store the messages one by one, pausing before each insert
            CoroutineScope(Dispatchers.IO).launch {
                messages.forEach {
                    // The delay comes before each insert, so the inserts span at least N times the
                    // throttle delay; for example, a delay of 200 with five messages takes 1000 ms
                    // or more.
                    delay(viewModel.getThrottleDelay())
                    viewModel.newChatDataStore.insertMessage(it)
                }
            }

            CoroutineScope(Dispatchers.Main).launch {
                // LiveData's value setter must run on the main thread, which is why this write
                // goes to Dispatchers.Main.
                viewModel.historyLiveData.value = messages
            }
        }
    }

}
