package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * A callable chosen by mode: 0 syncs a contact into a CCChipListBinder. The target and argument
 * must match the mode, or the casts throw ClassCastException. (The guided chat's session start is
 * com.zoho.gc.livechat.asService.ContactSyncLambda.)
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
        }
    }

}
