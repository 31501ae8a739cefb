/*
 * Caches downloaded validation rules in the repository's validationRules map under entityId, then
 * passes them to onSuccess; an exception yields onSuccess with null.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.api.response.ValidationRulesList

class ValidationRulesHandler(
    val repository: TicketsAPIRepo,
    val key: String,
    val entityId: String,
    val onSuccess: (validationRules: ArrayList<ValidationRule>?) -> Unit
) : ZDPortalCallback.ValidationRulesCallback {
    override fun onException(exception: ZDPortalException) {
        onSuccess(null)
    }

    override fun onValidationRulesDownloaded(validationRulesList: ValidationRulesList) {
        // A fresh inner map holding only key replaces any rules cached earlier for this entityId.
        val map = HashMap<String, java.util.ArrayList<ValidationRule>>()
        map[key] = validationRulesList.data
        repository.validationRules[entityId] = map
        onSuccess(validationRulesList.data)
    }

}
