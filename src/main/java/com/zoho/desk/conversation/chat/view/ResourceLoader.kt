/*
 * Collects label resources from the chat DAO and passes each emitted list to ZDResourceUtil,
 * suspending load while the flow emits.
 */
package com.zoho.desk.conversation.chat.view

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import com.zoho.desk.conversation.database.ZDLabelEntity
import com.zoho.desk.conversation.util.ZDResourceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResourceLoader(private val viewModel: ZDChatViewModel) {

    suspend fun load() {

        viewModel.chatDao.getResources().collect(ResourceCollector(viewModel))

    }


    class ResourceCollector(private val viewModel: ZDChatViewModel) : FlowCollector<List<ZDLabelEntity>> {

        override suspend fun emit(value: List<ZDLabelEntity>) {
            // The list is applied in a new viewModelScope coroutine on the main dispatcher, so
            // emit returns without waiting for it.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                ZDResourceUtil.setLablesList(value)
            }
        }

    }
}
