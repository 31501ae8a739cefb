package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.localdata.DeskCommunityDatabase
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/** Called when a topic's related articles have loaded. */
typealias RelatedArticlesListener = () -> Unit

/**
 * Base of the community's category and topic lists: the category shown (categData, categoryId;
 * null at the top level), whether it is locked, and the community's repository and store.
 */
abstract class CommunityBaseBinder(c: Context) : ZDPortalListBinder(c, ZDPCommonConstants.COMMUNITY_ID) {

    var categData: CommunityCategoryEntity? = null
    var categoryId: String? = null

    @set:JvmName("lockedValue")
    var isLocked = false

    val communityRepository: CommunityRepository = CommunityRepository.getInstance(c)
    lateinit var communityDB: DeskCommunityDatabase

    val isDBInitialized: Boolean
        get() = ::communityDB.isInitialized

    fun setLocked(locked: Boolean) {
        isLocked = locked
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        communityDB = communityRepository.database
    }

    /**
     * Tells the side menu which category (and sub-category) is open, so that adding a topic from it
     * starts there; a page of the community home hands it to the home, which passes it on.
     */
    fun syncCategIdToSideMenu(categId: String?, subCategId: String?) {
        val bundle = Bundle().apply {
            putString("communityCategId", categId)
            putString("communitySubCategoryId", subCategId)
        }
        navHandler?.setParentResult("reqCommunityCategId", bundle)
        navHandler?.setResult("reqCommunityCategId", bundle)
    }
}
