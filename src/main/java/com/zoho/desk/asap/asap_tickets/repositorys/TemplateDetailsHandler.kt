package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

/**
 * A ticket template's details, handed on as a JsonObject. (The tickets' role of the community's
 * CommunityCallbackHandler, mode 2.)
 */
class TemplateDetailsHandler(
    private val repository: TicketsAPIRepo,
    private val onLoaded: (JsonObject) -> Unit,
    private val onError: (ZDPortalException?) -> Unit
) : ZDPortalCallback.TemplatesDetailsCallback {

    override fun onTemplateDetailsDownloaded(details: HashMap<*, *>?) {
        // The response map is re-serialised so the handler gets a Gson JsonObject.
        onLoaded(repository.gson.fromJson(repository.gson.toJson(details), JsonObject::class.java))
    }

    override fun onException(exception: ZDPortalException?) {
        onError(exception)
    }
}
