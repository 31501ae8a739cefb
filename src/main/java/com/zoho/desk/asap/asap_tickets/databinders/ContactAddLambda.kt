/*
 * Callback that casts its argument to ASAPContact and adds it to the binder as content data keyed
 * by the contact id. It then refreshes the binder's editable cell if one is set.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ContactAddLambda(private val binder: CCChipListBinder) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val contact = p1 as ASAPContact
        binder.addContact(ZPlatformContentPatternData(contact.id, contact))
        binder.editableCell?.let {
            binder.uiHandler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.listItem, it
            )
        }
    }
}
