/*
 * Turns a resources response into label entities, first from the GC bot labels and then from the
 * Zia bot labels. It hands the list to SaveResourceSuspendLambda on an IO coroutine. Failures and
 * null bodies are ignored.
 */
package com.zoho.gc.livechat.asZia

import androidx.lifecycle.viewModelScope
import com.zoho.desk.conversation.database.ZDLabelEntity
import com.zoho.desk.conversation.pojo.resources.ZDResources
import callback.ApiCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.ArrayList

class ResourcesCallback(private val viewModel: ZiaChatViewModel) :
    ApiCallback<ZDResources>() {
    override fun onFailure(exception: Exception) {
    }

    override fun onResponse(response: Response<ZDResources>?) {
        response?.body()?.let {
            val list = ArrayList<ZDLabelEntity>()
            it.deskGcBot.labels.forEach { entry ->
                val labelEntity = ZDLabelEntity().apply {
                    key = entry.key
                    value = entry.value
                }
                list.add(labelEntity)
            }
            it.deskZiaBot.labels.forEach { entry ->
                val labelEntity = ZDLabelEntity().apply {
                    key = entry.key
                    value = entry.value
                }
                list.add(labelEntity)
            }
            // A key that appears under both bots is kept twice in the list. Because the coroutine
            // runs in viewModelScope, the save is cancelled if the view model is cleared.
            viewModel.viewModelScope.launch(Dispatchers.IO, block = SaveResourceSuspendLambda(viewModel, list, null) as suspend CoroutineScope.() -> Unit)
        }
    }


}
