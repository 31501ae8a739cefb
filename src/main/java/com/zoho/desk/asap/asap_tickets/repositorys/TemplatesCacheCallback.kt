/*
 * Passes a downloaded templates list to onSuccess and, for page 1, stores it in the repository's
 * two-level templates map under outerKey, then innerKey; an exception reaches onSuccess as null.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketTemplate

class TemplatesCacheCallback(
    val repository: TicketsAPIRepo,
    val outerKey: String,
    val page: Int,
    val innerKey: String,
    val onSuccess: (templates: ArrayList<TicketTemplate>?) -> Unit
) : ZDPortalCallback.TemplatesListCallback {
    override fun onException(exception: ZDPortalException) {
        onSuccess(null)
    }

    override fun onTemplatesListDownloaded(templatesList: ArrayList<TicketTemplate>) {
        var templatesOuterMap = repository.templates[outerKey]
        if (templatesOuterMap == null) {
            templatesOuterMap = HashMap()
        }
        // Later pages are passed on uncached, and a newly created inner map is stored only on this
        // branch.
        if (page == 1) {
            templatesOuterMap[innerKey] = templatesList
            repository.templates[outerKey] = templatesOuterMap
        }
        onSuccess(templatesList)
    }
}
