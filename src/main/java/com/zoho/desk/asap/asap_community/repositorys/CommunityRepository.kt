/*
 * Gives the community screens one place to fetch data. It wraps the portal community and users
 * APIs, writes downloaded categories and topics into the local database, and keeps in-memory
 * copies of the preference, drafts and allowed root categories. Each fetch method builds a
 * parameter map and passes a callback object to the portal API; that callback updates the database
 * or these fields before calling the caller's functions. The drafts state is shared with
 * CommunityTopicsCallback, which fills drafts and sets topicsLoaded. fetchDrafts therefore serves
 * its first page from memory only after a network download has happened.
 */
package com.zoho.desk.asap.asap_community.repositorys

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPBadges
import com.zoho.desk.asap.api.response.ASAPScoreBoards
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.ASAPUsersList
import com.zoho.desk.asap.api.response.CommunityCategoriesList
import com.zoho.desk.asap.api.response.CommunityPreference
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.localdata.DeskCommunityDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CommunityRepository(private val context: Context) {

    val database = DeskCommunityDatabase.getInstance(context)
    val prefUtil = ZohoDeskPrefUtil.getInstance(context)
    val gson = Gson()
    /**
     * Set by fetchTopicTypes on its first successful download; once set it is returned without
     * another request.
     */
    var preference : CommunityPreference? = null
    /**
     * Replaced or extended by CommunityTopicsCallback and edited by updateDrafts; count is the
     * server's total, not the size of data.
     */
    var drafts : DeskTopicsList = DeskTopicsList()
    /**
     * Becomes true after any drafts download, even an empty one. From then on fetchDrafts with
     * fromIndex 1 reads drafts instead of the network.
     */
    var topicsLoaded = false
    /**
     * Filled only for signed-in users after a category download; holds the root categories a user
     * may post in.
     */
    var rootCategories : ArrayList<CommunityCategoryEntity>?  = null
    val gsonObj = Gson()
    var usersList : ASAPUsersList? = null
    /**
     * Holds the database flowable subscription that fetchCommunityCategories opens.
     */
    private val disposables = CompositeDisposable()

    /**
     * Can report categories twice: whenever the stored root categories flowable emits, and once
     * more after the portal reply is merged into the database. The Boolean given to onSuccess is
     * false on both paths.
     */
    fun fetchCommunityCategories(
        onSuccess: (List<CommunityCategoryEntity>, Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        val res = database.deskCommunityCategoryDAO()

        // Clearing first disposes the subscription from an earlier call, so repeated calls do not
        // stack observers on the same flowable.
        disposables.clear()
        disposables.add(res.viewableCommunityRootCategoriesFlowable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    onSuccess(data, false)
                },
                { e ->

                }
            )
        )

        // The request starts right after the subscription, without waiting for the cached data to
        // arrive.
        ZDPortalCommunityAPI.getCommunityCategories(object : ZDPortalCallback.CommunityCategoriesCallback {
            override fun onCommunityCategoriesDownloaded(communityCategoriesList: CommunityCategoriesList) {
                if (communityCategoriesList.data?.isNotEmpty() == true) {
                    val entities = ArrayList<CommunityCategoryEntity>()

                    var categories = communityCategoriesList.data
                    val preCategoryId: String? = prefUtil.communityCategoryId
                    val deptId = prefUtil.departmentId
                    // A department without a configured category leaves the cached categories untouched
                    if (TextUtils.isEmpty(deptId) || deptId.toLong() <= 0 || !TextUtils.isEmpty(preCategoryId)) {
                        // With no stored category id every downloaded category is kept. With one,
                        // data is kept only if that id is among the downloaded categories.
                        var categoryFound = TextUtils.isEmpty(preCategoryId)
                        if (!TextUtils.isEmpty(preCategoryId)) {
                            for (item in categories) {
                                // Ids are compared as strings. For example, a stored "5" matches
                                // the item with id 5, and the list shrinks to that single
                                // category.
                                if (preCategoryId == item.id.toString()) {
                                    categories = arrayListOf(item)
                                    entities.clear()
                                    categoryFound = true
                                    break
                                }
                            }

                        }
                        if (categoryFound) {
                            // The entity list goes through updateCategories and is then inserted,
                            // so whatever that call adds to it is what gets stored.
                            database.updateCategories(categories, entities)
                            database.deskCommunityCategoryDAO().insertAll(entities)
                        } else {
                            // The stored category id was not among the downloaded categories, so
                            // every stored category is removed; the empty check below then reports
                            // 104.
                            database.deskCommunityCategoryDAO().deleteAll()
                        }
                    }
                } else {
                    // A null or empty category list from the portal also clears the stored
                    // categories.
                    database.deskCommunityCategoryDAO().deleteAll()
                }
                val cat =
                    database.deskCommunityCategoryDAO().viewableCommunityRootCategories
                // Read synchronously after the writes above. With no viewable root category left,
                // onFailure receives code 104 and onSuccess is not called.
                if (cat!!.isEmpty()) {
                    onFailure(ZDPortalException(104, "No data") )
                    return
                }
                // For signed-out users rootCategories keeps whatever value it had before.
                if (prefUtil.isUserSignedIn) {
                    val rootCategories1 = database.deskCommunityCategoryDAO().viewableCommunityRootCategories
                    val allowedCategories = ArrayList<CommunityCategoryEntity>()
                    for (e in rootCategories1) {
                        val countSubCat =
                            database.deskCommunityCategoryDAO().countSubCategories(e.id)
                        val countTopics =
                            database.deskCommunityCategoryDAO().countTopics(e.id)
                        // By operator precedence this is (no topics and has subcategories) or
                        // locked. For example, 0 topics and 3 subcategories is skipped, while 0
                        // topics and 0 subcategories is kept unless locked.
                        if (countTopics <= 0 && countSubCat > 0 || e.isLocked) {
                            continue
                        }
                        val permissions = e.permissions
                        // Null permissions count as allowed; a non-null list must contain POST.
                        if (permissions != null && !permissions.contains("POST")) {
                            continue
                        }
                        allowedCategories.add(e)
                    }
                    rootCategories = allowedCategories;
                }
                // The caller gets every viewable root category, not the filtered allowed list.
                onSuccess(cat, false)
            }

            override fun onException(exception: ZDPortalException) {
                // Error code 101 leaves the stored categories in place; any other error clears
                // them before the exception is passed on.
                if (101 != exception.errorCode) {
                    database.deskCommunityCategoryDAO().deleteAll()
                }
                onFailure(exception)
            }
        }, null)
    }

    /**
     * A first-page call after drafts were loaded is answered from memory. Any other call downloads
     * 25 drafts starting at fromIndex, and CommunityTopicsCallback stores the result.
     */
    fun fetchDrafts(fromIndex: Int, onFailure: (ZDPortalException) -> Unit, onSuccess: (DeskTopicsList, Boolean) -> Unit) {

        if(fromIndex == 1 && topicsLoaded) {
            // A count of 0 means no drafts and is reported as code 104.
            val cachedTopics = drafts.takeIf { it.count != 0 }
            if(cachedTopics != null) {
                // More pages exist while fewer drafts are held than the server total, e.g. 25 held
                // of 40 gives true.
                onSuccess(cachedTopics, cachedTopics.data.size < cachedTopics.count)
            } else {
                onFailure(ZDPortalException(104, "No data") )
            }
        } else {
            val param: HashMap<String, String> = HashMap()
            param["from"] = fromIndex.toString()
            param["limit"] = 25.toString()
            ZDPortalCommunityAPI.getTopicDraftsList(CommunityTopicsCallback(this, fromIndex, onSuccess, onFailure), param)
        }
    }

    /**
     * Keeps the cached drafts in step after a topic is saved, using whether it was a draft before
     * and is one now. A new draft goes to the front and raises count. A draft saved again moves to
     * the front. A draft that is no longer a draft is removed and lowers count. A topic that was
     * never a draft changes nothing.
     */
    fun updateDrafts(data: CommunityTopic, prevDraft : Boolean, currDraft:Boolean) {

        if(!prevDraft && currDraft) {
            drafts.data?.add(0, data)
            drafts.count = drafts.count+1
        } else if(prevDraft && currDraft){
            // The topic's id must already be in drafts.data, since a missing id gives index -1 to
            // removeAt.
            drafts.data.indexOfFirst { it.id == data.id }.let { index ->
                drafts.data.removeAt(index)
                drafts.data.add(0, data)
            }
        } else if (prevDraft && !currDraft) {
            drafts.data.indexOfFirst { it.id == data.id }.let {
                drafts.data.removeAt(it)
                drafts.count = drafts.count-1
            }
        }
    }

    /**
     * Returns the topic types of the cached community preference,
     * fetching the preference first if it is not loaded yet.
     * **/
    fun fetchTopicTypes(onSuccess: (ArrayList<String>) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        preference?.let {
            onSuccess(it.topicTypes)
        } ?: kotlin.run {
            ZDPortalCommunityAPI.getCommunityPreference(object : ZDPortalCallback.CommunityPreferenceCallback {
                override fun onCommunityPreferenceDownloaded(communityPreference: CommunityPreference) {
                    preference = communityPreference
                    onSuccess(preference!!.topicTypes)
                }

                override fun onException(exception: ZDPortalException) {
                    onFailure(exception)
                }
            }, null)
        }
    }

    /**
     * May report stored topics first and then always requests a page from the portal.
     * CommunityAPIRepoGetTopicsCallback receives the same filter values and delivers the second
     * result.
     */
    fun fetchTopics(userId:String? = null, categoryId:String? = "-1", isSticky: Boolean = false, type:String?, label: String? = null, sortBy: String? = "createdTime", isDescending: Boolean? = true,
                    from: Int, refresh: Boolean? = false, limit: Int = 25, tagName: String? = null, onSuccess: (List<TopicEntity>, Boolean, Boolean) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        var fetchUnreplied = false
        val param: HashMap<String, String> = HashMap()
        // Only a refreshed first page shows stored topics for the same category, type and label,
        // with the third flag true. An empty cache reports nothing here.
        if (from == 1 && refresh == true) {
            val topicEntities = database.communityTopicDao().getTopicsByFilter(categoryId, type, label);
            if(topicEntities.isNotEmpty())
                onSuccess(topicEntities, false, true)
        }

        param["from"] = from.toString()
        param["limit"] = limit.toString()
        sortBy?.let {
            param["sortBy"] = it
        }
        // UNREPLIEDPOSTS is never sent as a type; it switches the request to getUnrepliedTopics.
        type?.let {
            when (it) {
                "UNREPLIEDPOSTS" -> fetchUnreplied = true
                else -> param["type"] = it
            }
        }
        isDescending?.let {
            param["isDescending"] = it.toString()
        }
        label?.let{
            param["label"] = it
        }
        tagName?.let {
            param["tagName"] = it
        }

        val callback = CommunityAPIRepoGetTopicsCallback(this, refresh, from,
            categoryId, type, label, onSuccess, limit, onFailure)

        // A user id takes precedence: that request leaves before categoryId and isSticky are
        // added, and ignores the unreplied switch.
        if (!TextUtils.isEmpty(userId)) {
            ZDPortalCommunityAPI.getTopicsByUser(callback, userId, param);
            return
        }



        when {
            // "-1" means no chosen category, so the stored category id is used instead. If that is
            // empty too, no categoryId is sent.
            categoryId != null && categoryId != "-1" -> param["categoryId"] = categoryId
            !TextUtils.isEmpty(prefUtil.communityCategoryId) -> param["categoryId"] = prefUtil.communityCategoryId

        }
        // isSticky is sent only when true.
        if (isSticky) {
            param["isSticky"] = isSticky.toString()
        }

        when {
            fetchUnreplied -> ZDPortalCommunityAPI.getUnrepliedTopics(callback, param)
            else -> ZDPortalCommunityAPI.getTopics(callback, param)
        }
    }

    /**
     * After the portal confirms, the stored topic row is removed and, unless skipCategory, the
     * category's has-topics flag is set false. onSuccess runs after both writes.
     */
    fun deleteTopic(topicId:String, categoryId: String?, skipCategory: Boolean, onSuccess:() -> Unit, onFailure: (ZDPortalException) -> Unit) {

        ZDPortalCommunityAPI.deleteTopic(object : ZDPortalCallback.CommunityDeleteTopicCallback {

            override fun onTopicDeleted() {
                database.communityTopicDao().deleteTopic(topicId)
                if(!skipCategory) {
                    database.deskCommunityCategoryDAO().updateHasTopics(categoryId, false)
                }
                onSuccess()
            }

            override fun onException(e: ZDPortalException) {
                onFailure(e)
            }
        }, topicId, null)
    }


    /**
     * With byPermaLink, topicId is sent as a permalink; otherwise the topic is fetched by id with
     * attachments included. Both requests share one callback.
     */
    fun fetchTopicDetails(topicId: String, byPermaLink: Boolean = false, onSuccess:( TopicEntity, Boolean) -> Unit, onFailure: (ZDPortalException) -> Unit) {

        val callback = object : ZDPortalCallback.CommunityTopicDetailsCallback {

            override fun onCommunityTopicDetailsDownloaded(topic: CommunityTopic?) {
                if(topic != null) {
                    val entityJson = gson.toJson(topic)
                    val topicEntity = gson.fromJson(entityJson, TopicEntity ::class.java)
                    // Stored under the topicId argument, which is the permalink when byPermaLink
                    // is true.
                    database.communityTopicDao().saveTopic(topicId, topicEntity)
                    onSuccess(topicEntity, true)
                } else {
                    onFailure(ZDPortalException(104, "No data") )
                }
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }

        if(byPermaLink) {
            val param: HashMap<String, String> = HashMap()
            param["permalink"] = topicId
            ZDPortalCommunityAPI.getTopicByPermaLink(callback, param)
        } else {
            val param: HashMap<String, String> = HashMap()
            param["include"] = "attachments"
            ZDPortalCommunityAPI.getTopicDetails(callback, topicId, param)
        }
    }

    /** Searches topics for query; the results go to onSuccess with the query that found them. */
    fun searchTopics(query: String, from: Int, type: String?, categoryId: String?, sortOption: String?,
                     onSuccess: (List<TopicEntity>, Boolean, Boolean, String) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        // Pages hold 25 results. The category sent is the given one unless it is null or "-1", in
        // which case the stored category id is used; an empty id sends no category.
        val param = hashMapOf("searchStr" to query, "from" to from.toString(), "limit" to "25")
        type?.let { param["type"] = it }
        (categoryId?.takeIf { it != "-1" } ?: prefUtil.communityCategoryId)?.takeIf { it.isNotEmpty() }?.let { param["categoryId"] = it }
        // The sort options of the list's sort sheet: newest or oldest first; relevance sends none.
        when (sortOption) {
            "122334" -> param.putAll(mapOf("sortBy" to "createdTime", "isDescending" to "true"))
            "122335" -> param.putAll(mapOf("sortBy" to "createdTime", "isDescending" to "false"))
        }
        ZDPortalCommunityAPI.searchTopics(CommunityAPIRepoSearchTopicsCallback(onSuccess, this, query, onFailure), param)
    }

    /** A page of the topic's participants. */
    fun fetchUsers(topicId: String, from: Int, limit: Int, onSuccess: (List<ASAPUser>, Boolean) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        // The same limit goes into the request and into UsersDownloadCallback.
        ZDPortalCommunityAPI.getTopicParticipants(UsersDownloadCallback(limit, onFailure, onSuccess), topicId,
            hashMapOf("from" to from.toString(), "limit" to limit.toString()))
    }

    fun getScoreBoards(onSuccess: (ASAPScoreBoards?) -> Unit, onFailure: (ZDPortalException) -> Unit, userId: String?) {
        // Kind 0 hands exceptions to its first function and the score boards to its second.
        ZDPortalUsersAPI.getScoreBoard(ContactsScoreBoardCallback(onFailure, onSuccess, 0), userId, hashMapOf())
    }

    fun fetchUserBadges(userId: String?, onSuccess: (ASAPBadges?) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        // Badges are passed straight through, with nothing cached or stored.
        ZDPortalUsersAPI.getUserBadges(object : ZDPortalCallback.BadgesCallback {
            override fun onBadgesDownloaded(badges: ASAPBadges?) = onSuccess(badges)
            override fun onException(exception: ZDPortalException) = onFailure(exception)
        }, userId, hashMapOf())
    }

    /** A category from the portal (not the stored one), e.g. to check a parent's lock. */
    fun fetchCommunityCategory(parentCategoryId: String?, onEntity: (CommunityCategoryEntity) -> Unit, onFail: (ZDPortalException) -> Unit) {
        ZDPortalCommunityAPI.getCommunityCategory(CommunityCallbackHandler(this, onEntity, onFail, 0), parentCategoryId, null)
    }

    companion object {
        /**
         * getInstance keeps the first repository built, together with the Context it was given;
         * later calls ignore their own context.
         */
        var instance: CommunityRepository? = null;

        /** The repository the community's screens share, made by the first that asks. */
        @JvmStatic
        fun getInstance(context: Context): CommunityRepository =
            instance ?: CommunityRepository(context).also { instance = it }
    }


}
