/*
 * Routes portal callbacks for category and users downloads to untyped handlers, casting each one
 * to the function type that its mode and event expect. The secondary constructor wires up a
 * user-existence check: the repository becomes context, onResult becomes the handler and the
 * UserExistsCheck becomes the callback. A users download then stores the list on the repository
 * and runs the check, while an error reports false.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUsersList
import com.zoho.desk.asap.api.response.CommunityCategory
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class CommunityCallbackHandler(private val context:Any?, private val handler:Any?, private val callback:Any?, private val mode: Int):ZDPortalCallback.CommunityCategoryCallback, ZDPortalCallback.UsersCallback {

    constructor(onResult: (Boolean) -> Unit, repository: CommunityRepository, userExistsCheck: UserExistsCheck) :
        this(repository, onResult, userExistsCheck, 1)

    @Suppress("UNCHECKED_CAST")
    override fun onException(exception: ZDPortalException?) {
        when(mode) {
            0 -> {
                (callback as (ZDPortalException?) -> Unit).invoke(exception)
            }
            1 -> {
                (handler as (Boolean) -> Unit).invoke(false)
            }
            else-> {
                (callback as (ZDPortalException?) -> Unit).invoke(exception)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCommunityCategoryDownloaded(category: CommunityCategory) {
        val repository = context as CommunityRepository
        // Writing the API model to JSON and parsing it back with the repository's Gson copies
        // matching fields into the database entity type.
        val entity: CommunityCategoryEntity = repository.gson.fromJson(repository.gson.toJson(category), CommunityCategoryEntity::class.java)
        (handler as (CommunityCategoryEntity) -> Unit).invoke(entity)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onUsersDownloaded(usersList: ASAPUsersList?) {
        (context as CommunityRepository).usersList = usersList
        (callback as () -> Unit).invoke()
    }
}
