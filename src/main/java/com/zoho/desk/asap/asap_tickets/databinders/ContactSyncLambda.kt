package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.gc.livechat.asService.GCChatViewModel
import com.zoho.gc.livechat.asService.SessionResponseCallback
import com.zoho.gc.livechat.network.ResponseHandler
import com.zoho.gc.livechat.util.SessionVariableHolder

/**
 * One callable serving two jobs chosen by mode: 0 syncs a contact into a CCChipListBinder, and any
 * other value starts a chat session. The target and argument must match the mode, or the casts
 * throw ClassCastException.
 */
class ContactSyncLambda(
    private val mode: Int,
    private val target: Any,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val contact = p1 as ASAPContact
                val binder = target as CCChipListBinder
                val editCell = binder.editableCell
                if (editCell != null) {
                    // The edit cell is refreshed even when the contact turns out to be a
                    // duplicate.
                    binder.uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem, editCell)
                }
                // The contact is added only if no existing contact has the same id, so repeat
                // deliveries leave the list unchanged.
                if (binder.contacts.find { existing ->
                        existing.id == contact.id
                    } == null) {
                    binder.addContact(ZPlatformContentPatternData(contact.id, contact))
                }
            }
            else -> {
                val map = p1 as HashMap<*, *>
                val viewModel = target as GCChatViewModel

                val sessionValues = HashMap<String, Any?>()
                sessionValues["sessionVariableValues"] = SessionVariableHolder.sessionVariables
                // Without a network on the view model nothing is sent and no callback runs.
                viewModel.network?.let { network ->
                    val callback = SessionResponseCallback(viewModel)
                    network.initiate(
                        ResponseHandler(kotlinx.coroutines.flow.g_2(viewModel), callback),
                        hashMapOf<String, Any?>(
                            (if (viewModel.botMode) "botId" else "flowId") to viewModel.chatId,
                            "orgId" to viewModel.orgId
                        ),
                        sessionValues,
                        map,
                    )
                }
            }
        }
    }

}
