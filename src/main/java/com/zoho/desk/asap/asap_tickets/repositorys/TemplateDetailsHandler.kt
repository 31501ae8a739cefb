package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

/**
 * The template-details role of the community's CommunityCallbackHandler (its mode 2), moved beside
 * its owner: context is the TicketsAPIRepo, handler takes the details, callback the exception.
 */
class TemplateDetailsHandler(private val context: Any?, private val handler: Any?, private val callback: Any?, private val mode: Int) :
    ZDPortalCallback.TemplatesDetailsCallback {

    @Suppress("UNCHECKED_CAST")
    override fun onException(exception: ZDPortalException?) {
        (callback as (ZDPortalException?) -> Unit).invoke(exception)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onTemplateDetailsDownloaded(details: HashMap<*, *>?) {
        val repository = context as TicketsAPIRepo
        // The response map is re-serialised so the handler gets a Gson JsonObject.
        val responseStr = repository.gson.toJson(details)
        val jsonObject: JsonObject = repository.gson.fromJson(responseStr, JsonObject::class.java)
        (handler as (JsonObject) -> Unit).invoke(jsonObject)
    }
}
