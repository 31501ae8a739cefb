/*
 * Runs a community topic form whose state lives in the current* fields: initialize fills them from
 * a "topicData" bundle through loadTopic, bindListItem reads them into the rows, and the change
 * callbacks and onResultData write user edits back. Pickers go from openPickList to the lookup
 * screen, and each choice returns to onResultData under the row's own key. The send, preview and
 * save-draft actions all pass through isValid before save builds formData and adds a topic, or
 * updates one. When a draft is posted, save also moves it into its category. saved either empties
 * the form for the next topic after a draft, or returns the topic and ends the form. The nested
 * callable classes hold the drafts-count and form-reset steps that initialize, onResultData and
 * saved share.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.repositorys.CategoryListHandler
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.CommunityUpdateTopicCallback
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File

/**
 * The new-topic and edit-topic form (communityTopicEditorScreen): category and sub-category, type,
 * title, content, tags, notify-me and attachments. A new topic is posted or saved as a draft; a
 * draft opened from the drafts list is saved again or posted; a topic opened from its detail
 * ("topicData") is updated and handed back to it.
 */
class AddEditTopicBinder(c: Context) : ZDPortalEditListBinder(c) {

    /**
     * Repository instance that supplies the local category database, cached root categories,
     * drafts and topic types.
     */
    private val repository = CommunityRepository.getInstance(c)

    /**
     * Topic the form was filled from; null for a blank form. DraftTopicCheck compares its id
     * against the fetched drafts.
     */
    var topicData: CommunityTopic? = null
    /**
     * True when the loaded topic is a draft; it decides whether save-as-draft shows, whether
     * posting needs a move, and which toast appears.
     */
    var isDraft = false
    /**
     * Set once in initialize, true only when the screen opened with "topicData"; loading a draft
     * later from the drafts list and ResetForm leave it unchanged.
     */
    private var isEdit = false
    /**
     * Root category id; when a sub-category is also chosen, that id is sent as categoryId instead.
     */
    var currentCategId: String? = null
    var currentSubCategId: String? = null
    /**
     * Null makes save add a new topic; otherwise save updates the topic with this id.
     */
    var currentTopicId: String? = null
    var currentCategName: String? = null
    var currentSubCategName: String? = null
    var currentTitle: String? = null
    var currentContent: String? = null
    /**
     * Takes the first fetched topic type if still null; formData falls back to "DISCUSSION" when
     * it is null.
     */
    var currentType: String? = null
    var currentNotify = false
    /**
     * Given to a new CommunityTagsBinder on each bind of the tags row; loadTopic and ResetForm
     * swap in a new list, which the next bind picks up.
     */
    var tagList = ArrayList<CommunityTopicTag>()

    var draftsCount = 0
    /**
     * The top-bar drafts views are kept so DraftsCountUpdate can change them without rebinding the
     * bar.
     */
    var draftsHolder: ZPlatformViewData? = null
    var draftsCountView: ZPlatformViewData? = null
    /**
     * Picker choices for the category row; empty until the repository cache or fetch in
     * getZPlatformEditListData fills it.
     */
    private var categories: List<CommunityCategoryEntity> = emptyList()
    private var topicTypes: List<String> = emptyList()
    private var tagsBinder: CommunityTagsBinder? = null

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, editListUIHandler, navigationHandler)
        // A topic opened for editing arrives as JSON, and loadTopic fills every field from it,
        // including category and attachments.
        bundle?.getString("topicData")?.let { loadTopic(gson.fromJson(it, CommunityTopic::class.java)) }
        isEdit = topicData != null
        // Only a new topic takes its category and sub-category from the bundle; their names stay
        // null until a pick sets them.
        if (!isEdit) {
            currentCategId = bundle?.getString("communityCategId")
            currentSubCategId = bundle?.getString("communitySubCategoryId")
        }
        screenTitle = if (isEdit) deskCommonUtil.getString(context, R.string.DeskPortal_Community_editTopic_title)
        else deskCommonUtil.getString(context, R.string.DeskPortal_Community_addTopic_title)
        renderSegments()
        onSuccess()
        // Only a new form shows the drafts button, so only then are drafts fetched. Success
        // updates the count and resets a loaded draft that no longer exists; failure sets the
        // count to zero and resets a loaded draft.
        if (!isEdit) {
            repository.fetchDrafts(1, TopicsLoadFailure(DraftsCountUpdate(this), this, ResetForm(this)),
                DraftTopicCheck(DraftsCountUpdate(this), this, ResetForm(this)))
        }
    }

    private fun renderSegments() {
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    /** Fills the form from a topic (one being edited, or a draft picked from the drafts list). */
    private fun loadTopic(topic: CommunityTopic) {
        topicData = topic
        isDraft = topic.isDraft
        currentTopicId = topic.id
        currentTitle = topic.subject
        currentContent = topic.content
        currentType = topic.type
        currentNotify = topic.isNotifyMe
        // Copied into a new list so changes in the form don't touch the topic's own list.
        tagList = ArrayList(topic.tag ?: emptyList())
        // The topic's category is looked up locally; if that category has a parent, the topic sits
        // in a sub-category. Example: a topic in S under root R gives currentCategId = R and
        // currentSubCategId = S.
        val category = repository.database.deskCommunityCategoryDAO().getCategory(topic.categoryId)
        val parent = category?.parentCategoryId?.let { repository.database.deskCommunityCategoryDAO().getCategory(it) }
        if (parent != null) {
            currentCategId = parent.id
            currentCategName = parent.name
            currentSubCategId = category.id
            currentSubCategName = category.name
        } else {
            // With no parent found, the topic's own category id becomes the root; its name stays
            // null if the category isn't in the local database.
            currentCategId = topic.categoryId
            currentCategName = category?.name
            currentSubCategId = null
            currentSubCategName = null
        }
        // Previous attachment state is dropped first, so loading another draft doesn't mix its
        // files with the last one's.
        clearAttachments()
        topic.attachments?.takeIf { it.isNotEmpty() }?.let { setAttachments(it, topic.id, null, 2) }
    }

    /**
     * Forgets the uploaded and pending-delete attachments locally; no server call is made.
     */
    fun clearAttachments() {
        uploadedAttachment.clear()
        toDelete.clear()
    }

    /**
     * Viewable children of the chosen root, read from the local database; empty when no root is
     * chosen.
     */
    private fun subCategories() = currentCategId?.let { repository.database.deskCommunityCategoryDAO().getViewableCommunityCategories(it) }
        ?: emptyList()

    override fun getZPlatformEditListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        val rows = arrayListOf(ZPlatformContentPatternData(CATEGORY, null, "zpPickerField"))
        // The sub-category row is added only when the chosen root has viewable children, checked
        // each time the rows are built.
        if (subCategories().isNotEmpty()) rows.add(ZPlatformContentPatternData(SUB_CATEGORY, null, "zpPickerField"))
        rows.add(ZPlatformContentPatternData(TYPE, null, "zpPickerField"))
        rows.add(ZPlatformContentPatternData(SUBJECT, null, "zpTextField"))
        rows.add(ZPlatformContentPatternData(CONTENT, null, "zpContentField"))
        rows.add(ZPlatformContentPatternData(TAGS, null, "zpTagsField"))
        rows.add(ZPlatformContentPatternData(NOTIFY, null, "zpSwitchField"))
        onSuccess(rows)
        // The postable categories (root, unlocked, with "POST") and the topic types.
        repository.rootCategories?.let { categories = it } ?: repository.fetchCommunityCategories(
            CategoryListHandler(repository, { categories = it ?: emptyList() }, {}), {})
        // Types load after the rows are delivered; a form with no type gets the first one, but
        // nothing here triggers a refresh to show it.
        repository.fetchTopicTypes({ types ->
            topicTypes = types
            if (currentType == null) currentType = types.firstOrNull()
        }, {})
    }

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // The row key is the content's uniqueId, one of the companion constants; each view is
        // filled by matching its key.
        val row = data.uniqueId
        items.forEach {
            when (it.key) {
                "zplabel" -> it.setData(deskCommonUtil.getString(context, LABELS.getValue(row)))
                "zpmandatorylabel" -> it.setData("*").setHide(row == TAGS || row == NOTIFY || row == SUB_CATEGORY)
                "zpeditfield" -> when (row) {
                    // The second argument is the hint shown while the value is null.
                    CATEGORY -> it.setData(currentCategName, deskCommonUtil.getString(context, R.string.DeskPortal_Community_AddTopic_choose))
                    SUB_CATEGORY -> it.setData(currentSubCategName, deskCommonUtil.getString(context, R.string.DeskPortal_Community_AddTopic_choose))
                    TYPE -> it.setData(typeLabel(currentType), deskCommonUtil.getString(context, R.string.DeskPortal_Community_AddTopic_choose))
                    SUBJECT -> it.setData(currentTitle, deskCommonUtil.getString(context, R.string.DeskPortal_Community_AddTopic_title_hint))
                }
                "zpwebcontentview" -> it.setWebViewDataBridge(ZDPortalWebViewBinder(context, currentContent, isEditable = true,
                    hint = R.string.DeskPortal_Label_content_hint, onContentChange = { text -> currentContent = text }))
                "zpTagsView" -> it.setListDataBridge(CommunityTagsBinder(context, tagList) { message, isClear ->
                    enableDisableError(TAGS, message, isClear)
                }.also { binder -> tagsBinder = binder })
                "zpswitch" -> it.setData(rawData = currentNotify)
                "warningHolder" -> {
                    // Stored per row in the base maps and hidden until a warning is raised for
                    // that row.
                    errorViewHolderMap[row] = it
                    it.setHide(true)
                }
                "zpwarning" -> errorViewMap[row] = it
            }
        }
        return items
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        items.forEach {
            when (it.key) {
                "zpDraftsHolder" -> {
                    draftsHolder = it
                    // Hidden while editing or when there are no drafts; DraftsCountUpdate later
                    // changes it through the stored view.
                    it.setHide(isEdit || draftsCount == 0)
                }
                "zpDraftsCount" -> {
                    draftsCountView = it
                    it.setData(draftsCount.toString()).setHide(isEdit || draftsCount == 0)
                }
                "zpDraftsIcon" -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_draft))
                "zpattachment" -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_attach))
                "zpPreview" -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_view))
                "zpsend" -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_send))
            }
        }
        return items
    }

    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.find { it.key == "zpSaveDraft" }?.let {
            // A published topic stays published.
            it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_save_as_draft)).setHide(isEdit && !isDraft)
        }
        return items
    }

    private fun typeLabel(type: String?): String? {
        // Looks for a string resource named from the lowercased type, e.g. "DISCUSSION" gives
        // DeskPortal.Community.topic_type_discussion; getIdentifier returns 0 when none exists,
        // and then the raw type is shown.
        type ?: return null
        val id = context.resources.getIdentifier("DeskPortal.Community.topic_type_" + type.lowercase(), "string", context.packageName)
        return if (id == 0) type else deskCommonUtil.getString(context, id)
    }

    override fun onTextChange(recordId: String, fieldName: String, text: String?) {
        // Only the title is tracked here; content comes from the web view's onContentChange
        // callback.
        if (recordId == SUBJECT) currentTitle = text
    }

    override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
        if (recordId == NOTIFY) currentNotify = isChecked
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "openPickList" -> openPickList(data?.uniqueId ?: return)
            "zpDrafts" -> navHandler?.startNavigation(ZPlatformNavigationData().setRequestKey(actionKey).add()
                .setNavigationKey("communityTopicDraftListScreen").passData(getBundle(actionKey)).build())
            "zpattachment" -> navHandler?.startNavigation(ZPlatformNavigationData().add().setNavigationKey("asapAttachmentUploadScreen")
                .passData(getBundle(actionKey).apply {
                    // Current uploads are handed over so the upload screen starts from them.
                    putParcelableArrayList("existingAttachments", ArrayList(uploadedAttachment.values))
                    putString("currentModule", ZDPCommonConstants.COMMUNITY_ID)
                }).build())
            "zpPreview" -> if (isValid()) navHandler?.startNavigation(ZPlatformNavigationData().setRequestKey(actionKey).add()
                .setNavigationKey("communityTopicDetailPreviewScreen").passData(getBundle(actionKey).apply {
                    // The preview treats the topic as unlocked and postable; the topic goes as
                    // JSON built by previewTopic.
                    putBoolean("isPreview", true)
                    putBoolean("isLocked", false)
                    putBoolean("communityPermission", true)
                    putString("topicData", gson.toJson(previewTopic()))
                }).build())
            "zpSaveDraft" -> if (isValid()) save(true)
        }
    }

    private fun openPickList(row: String) {
        // LinkedHashMap keeps the picker in source order; a null name falls back to the id.
        val map = LinkedHashMap<String, String>()
        when (row) {
            CATEGORY -> categories.forEach { map[it.id] = it.name ?: it.id }
            SUB_CATEGORY -> subCategories().forEach { map[it.id] = it.name ?: it.id }
            TYPE -> topicTypes.forEach { map[it] = typeLabel(it) ?: it }
            else -> return
        }
        // The current choice is passed so the lookup can mark it; the else branch is the type row,
        // since any other row has already returned.
        val selected = when (row) {
            CATEGORY -> currentCategId
            SUB_CATEGORY -> currentSubCategId
            else -> currentType
        }
        // The row id is the request key, so onResultData knows which field the pick belongs to.
        navHandler?.startNavigation(ZPlatformNavigationData().setRequestKey(row).add().setNavigationKey("asapLookupScreen")
            .passData(getBundle(row).apply {
                putAll(zdpCommonUtil.getBundleForPickList(map, deskCommonUtil.getString(context, LABELS.getValue(row)), selected))
            }).build())
    }

    override fun onResultData(requestKey: String, result: Bundle?) {
        super.onResultData(requestKey, result)
        result ?: return
        when (requestKey) {
            CATEGORY, SUB_CATEGORY, TYPE -> {
                // A result without a selected id changes nothing.
                val id = result.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID) ?: return
                val name = result.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL)
                when (requestKey) {
                    // Picking the same category again keeps the sub-category; a different one
                    // clears it, since it belonged to the old root.
                    CATEGORY -> if (id != currentCategId) {
                        currentCategId = id
                        currentCategName = name
                        currentSubCategId = null
                        currentSubCategName = null
                    }
                    SUB_CATEGORY -> {
                        currentSubCategId = id
                        currentSubCategName = name
                    }
                    else -> currentType = id
                }
                // Clears that row's warning, then refreshes so the sub-category row is checked
                // again.
                enableDisableError(requestKey, null, true)
                uiHandler?.refresh()
            }
            "zpDrafts" -> {
                // A draft picked from the list replaces the whole form.
                result.getString("topicData")?.let {
                    loadTopic(gson.fromJson(it, CommunityTopic::class.java))
                    uiHandler?.refresh()
                }
                // On request the drafts are fetched again, with the same callbacks as in
                // initialize, so a loaded draft that has gone also resets the form.
                if (result.getBoolean("isNeedRefreshDraftsCount")) {
                    repository.fetchDrafts(1, TopicsLoadFailure(DraftsCountUpdate(this), this, ResetForm(this)),
                        DraftTopicCheck(DraftsCountUpdate(this), this, ResetForm(this)))
                }
            }
            "zpPreview" -> if (result.getString("preivewRes") == "zdp_alert_ok") sendAction()
        }
    }

    /** Shows each missing required field's warning; true when none is missing. */
    private fun isValid(): Boolean {
        // Category, trimmed title and content are required, so a title of only spaces counts as
        // empty; sub-category, type, tags and notify are optional.
        val checks = listOf(
            Triple(CATEGORY, currentCategId, R.string.DeskPortal_Community_Errormsg_category_empty),
            Triple(SUBJECT, currentTitle?.trim(), R.string.DeskPortal_Community_Errormsg_title_empty),
            Triple(CONTENT, currentContent, R.string.DeskPortal_Community_Errormsg_content_empty)
        )
        // Every check runs, so all missing fields are flagged at once, and a filled field has its
        // warning cleared.
        checks.forEach { (row, value, message) -> enableDisableError(row, deskCommonUtil.getString(context, message), !value.isNullOrEmpty()) }
        return checks.all { !it.second.isNullOrEmpty() }
    }

    override fun sendAction() {
        // Ignored while a save is running, so repeated taps don't send the topic twice.
        if (!getIsdataloading() && isValid()) save(false)
    }

    override fun needToShowAlert(): Boolean =
        !getIsdataloading() && (!currentTitle.isNullOrBlank() || !currentContent.isNullOrEmpty()) && !isEdit && !isDraft

    /**
     * Used only after isValid passes, which is what keeps the !! on title, content and category
     * from failing. Example: root R with sub-category S sends categoryId S, and R alone sends R.
     * Attachments with an empty responseId are left out.
     */
    private fun formData(draft: Boolean) = hashMapOf<String, Any>(
        "subject" to currentTitle!!.trim(),
        "content" to currentContent!!,
        "categoryId" to (currentSubCategId ?: currentCategId)!!,
        "type" to (currentType ?: "DISCUSSION"),
        "notifyMe" to currentNotify,
        "isDraft" to draft,
        "tag" to tagList.mapNotNull { it.name },
        "attachmentIds" to uploadedAttachment.values.map { it.responseId }.filter { it.isNotEmpty() }
    )

    /**
     * Local entity built only for the preview screen; an unsaved topic gets an empty id.
     */
    private fun previewTopic() = TopicEntity().apply {
        id = currentTopicId ?: ""
        subject = currentTitle?.trim()
        content = currentContent
        type = currentType
        categoryId = currentSubCategId ?: currentCategId
        tag = ArrayList(tagList)
    }

    /** Posts or saves the form: as a new topic, as the draft it came from, or as the topic edited. */
    private fun save(asDraft: Boolean) {
        // Loading stays set until saved or onFailure clears it, which holds off sendAction and the
        // leave prompt.
        setIsdataloading(true)
        showLoader()
        // Attachments removed in the form are deleted on the server before the topic goes out; the
        // queue is emptied so a later retry doesn't delete them again.
        toDelete.forEach { deleteAttachments(it) }
        toDelete.clear()
        val body = formData(asDraft)
        // Read now, so the async callbacks act on the draft state at send time.
        val wasDraft = isDraft
        // Shared by the add, update and move calls: clears loading, hides the loader, then shows
        // the network message if there is one, else a generic failure toast.
        val onFailure: (ZDPortalException) -> Unit = {
            setIsdataloading(false)
            hideLoader()
            uiHandler?.showToast(zdpCommonUtil.checkForNetworkErrorMessage(it)
                ?: deskCommonUtil.getString(context, R.string.DeskPortal_Community_Toastmsg_topic_save_failure))
        }
        val topicId = currentTopicId
        if (topicId == null) {
            ZDPortalCommunityAPI.addTopic(object : ZDPortalCallback.CommunityAddTopicCallback {
                override fun onTopicAdded(topic: CommunityTopic) {
                    // A new draft is recorded with the repository's drafts; a posted topic marks
                    // its category as having topics.
                    if (asDraft) repository.updateDrafts(topic, false, true) else repository.database.deskCommunityCategoryDAO().updateHasTopics(topic.categoryId, true)
                    saved(topic, asDraft)
                }

                override fun onException(exception: ZDPortalException) = onFailure(exception)
            }, body, null)
        } else {
            // Runs once the update succeeds and decides whether a move must follow.
            val onUpdated: (CommunityTopic) -> Unit = { topic ->
                if (wasDraft && !asDraft) {
                    // A draft is posted by moving it into its category.
                    ZDPortalCommunityAPI.moveTopic(object : ZDPortalCallback.CommunityMoveTopicCallback {
                        override fun onTopicMoved() {
                            repository.updateDrafts(topic, true, false)
                            saved(topic, false)
                        }

                        override fun onException(exception: ZDPortalException) = onFailure(exception)
                    }, topicId, body["categoryId"] as String, null)
                } else {
                    // Saving a draft again records the change with the repository's drafts; an
                    // edited published topic needs nothing local here.
                    if (wasDraft) repository.updateDrafts(topic, true, true)
                    saved(topic, asDraft)
                }
            }
            // The callback also gets the draft state, the repository and the topic id, along with
            // both handlers.
            ZDPortalCommunityAPI.updateTopic(CommunityUpdateTopicCallback(wasDraft, false, repository, topicId, onUpdated, onFailure),
                topicId, body, null)
        }
    }

    private fun saved(topic: CommunityTopic, asDraft: Boolean) {
        setIsdataloading(false)
        // A draft save wins; otherwise an edit of a published topic says updated, and a new topic
        // or a posted draft says added.
        uiHandler?.showToast(deskCommonUtil.getString(context, when {
            asDraft -> R.string.DeskPortal_Community_Toastmsg_draft_saved
            isEdit && !isDraft -> R.string.DeskPortal_Community_Toastmsg_topic_updated
            else -> R.string.DeskPortal_Community_Toastmsg_topic_added
        }))
        if (asDraft) {
            // The form is emptied for the next topic; the draft waits in the drafts list.
            draftsCount = repository.drafts.count
            DraftsCountUpdate(this).invoke(draftsCount)
            ResetForm(this).invoke()
            return
        }
        val result = Bundle().apply {
            // Converted through JSON into a TopicEntity, the same type previewTopic sends, before
            // being returned.
            putString("topicData", gson.toJson(gson.fromJson(gson.toJson(topic), TopicEntity::class.java)))
        }
        // Given both as the "addTopicRes" navigation result and to setResultAndFinishForm.
        navHandler?.setResult("addTopicRes", result)
        setResultAndFinishForm(result)
    }

    override fun uploadToServer(callback: ZDPortalCallback.UploadAttachmentCallback, file: File?, params: HashMap<String, String>?) {
        // Attachment uploads and deletes from the base class go to the community API.
        ZDPortalCommunityAPI.uploadAttachment(callback, file, params)
    }

    override fun deleteFromServer(callback: ZDPortalCallback.AttachmentDeleteCallback, id: String?, params: HashMap<String, String>?) {
        ZDPortalCommunityAPI.deleteAttachment(callback, id, params)
    }

    /**
     * Row ids serve as content uniqueIds, picker request keys and warning-map keys; LABELS maps
     * each one to its label string.
     */
    private companion object {
        const val CATEGORY = "category"
        const val SUB_CATEGORY = "subCategory"
        const val TYPE = "type"
        const val SUBJECT = "subject"
        const val CONTENT = "content"
        const val TAGS = "tags"
        const val NOTIFY = "notify"
        val LABELS = mapOf(
            CATEGORY to R.string.DeskPortal_Community_AddTopic_category, SUB_CATEGORY to R.string.DeskPortal_Community_AddTopic_subcategory,
            TYPE to R.string.DeskPortal_Community_AddTopic_type, SUBJECT to R.string.DeskPortal_Community_AddTopic_title,
            CONTENT to R.string.DeskPortal_Label_Description, TAGS to R.string.DeskPortal_Community_AddTopic_tags,
            NOTIFY to R.string.DeskPortal_Community_AddTopic_notify
        )
    }

    /**
     * Success handler for the drafts fetch: it always passes on the list's count, and it resets
     * the form when the loaded draft's id is not in the returned list.
     */
    class DraftTopicCheck(val onCountUpdate: (Int) -> Unit,
                          val binder: AddEditTopicBinder,
                          val onReset: () -> Unit) : (DeskTopicsList, Boolean) -> Unit {
        override fun invoke(topicsList: DeskTopicsList, nextPageAvailable: Boolean) {
            onCountUpdate(topicsList.count)
            if (binder.isDraft) {
                if (topicsList.data.none { it.id == binder.topicData?.id }) {
                    onReset()
                }
            }
        }
    }

    /**
     * On a failed drafts fetch the count drops to zero and a loaded draft is cleared from the
     * form.
     */
    class TopicsLoadFailure(val onCountUpdate: (Int) -> Unit,
                            val binder: AddEditTopicBinder,
                            val onReset: () -> Unit) : (ZDPortalException) -> Unit {
        override fun invoke(error: ZDPortalException) {
            onCountUpdate(0)
            if (binder.isDraft) {
                onReset()
            }
        }
    }

    /**
     * Returns every field to a blank new-topic form and refreshes; isEdit is left unchanged.
     */
    class ResetForm(val binder: AddEditTopicBinder) : () -> Unit {
        override fun invoke() {
            binder.apply {
                topicData = null
                currentCategId = null
                currentSubCategId = null
                currentTopicId = null
                currentCategName = null
                currentSubCategName = null
                currentTitle = null
                currentContent = null
                currentType = null
                currentNotify = false
                isDraft = false
                tagList = ArrayList()
                clearAttachments()
                uiHandler?.refresh()
            }
        }

    }

    /**
     * Stores the count and pushes only the stored top-bar views; if the bar hasn't bound yet the
     * update list is empty, and bindTopNavigation later reads draftsCount.
     */
    class DraftsCountUpdate(val binder: AddEditTopicBinder) : (Int) -> Unit {
        override fun invoke(count: Int) {
            binder.draftsCount = count
            val updateList = arrayListOf<ZPlatformViewData>()

            binder.draftsHolder?.let { draftsHolder ->
                draftsHolder.hide = count == 0
                updateList.add(draftsHolder)
            }

            binder.draftsCountView?.let { draftsCount ->
                draftsCount.setData(count.toString())
                draftsCount.hide = count == 0
                updateList.add(draftsCount)
            }
            binder.uiHandler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, updateList
            )
        }
    }
}
