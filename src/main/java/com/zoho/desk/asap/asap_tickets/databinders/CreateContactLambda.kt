/*
 * Ignores its argument and asks the portal API to create a contact with this email; success goes
 * to ContactAddLambda.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalContactsAPI
import com.zoho.desk.asap.asap_tickets.repositorys.ContactDownloadCallback

class CreateContactLambda(private val binder: CCChipListBinder, private val email: String) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        ZDPortalContactsAPI.createContact(ContactDownloadCallback(ContactAddLambda(binder), NoOpFailureLambda), hashMapOf<String, Any>("email" to email), null)
    }

}
