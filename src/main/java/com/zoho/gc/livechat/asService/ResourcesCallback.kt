/*
 * Turns the bot's resource labels from a response into label entities and saves them through the
 * view model's local data source on the IO dispatcher. Failures and null bodies are ignored.
 */
package com.zoho.gc.livechat.asService

import androidx.lifecycle.viewModelScope
import com.zoho.desk.conversation.database.ZDLabelEntity
import com.zoho.desk.conversation.pojo.resources.ZDGCBOT
import kotlinx.coroutines.launch
import callback.ApiCallback
import kotlinx.coroutines.Dispatchers
import retrofit2.Response

class ResourcesCallback(
        private val viewModel: GCChatViewModel
) : ApiCallback<ZDGCBOT>() {
    override fun onFailure(exception: Exception) {

    }

    override fun onResponse(response: Response<ZDGCBOT>?) {
                response?.body()?.let {
                    val tempList = ArrayList<ZDLabelEntity>()
                    val labels = it.labels
                    viewModel.run {
                        // Walks a copy of the key set, making one entity per key; for example,
                        // labels {"a" to "x"} give one entity with key "a" and value "x".
                        ArrayList(labels.keys).forEach { key ->
                            val tag = ZDLabelEntity()

                            val value = labels[key]

                            tag.key = key
                            tag.value = value

                            tempList.add(tag)
                        }
                    }
                    // The list is complete before the coroutine starts, so the coroutine only
                    // reads it.
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.chatLocalDataSource.updateResource(
                                tempList
                        )
                    }
                }
            }
}
