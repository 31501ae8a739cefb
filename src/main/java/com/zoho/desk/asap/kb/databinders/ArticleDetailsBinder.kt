/*
 * Shows a single help-center article on the detail screen and handles what the user does there.
 * initialize reads the launch bundle, checks whether the preferred language has changed and sets
 * up the text-to-speech callbacks. getZPlatformHeaderData then loads the article by id or
 * permalink, loads its attachments and caches the result in currentContentData. bindItems,
 * bindTopNavigation and bindBottomNavigation fill each view key from the loaded entity and from
 * preference flags. doPerform and onResultData take taps and dialog answers and route them to
 * voting, sharing, in-article search, speech playback or navigation; dialogs report back to
 * onResultData under the request key they were opened with.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.util.ArticleFeedbackFormOnDislike
import com.zoho.desk.asap.common.ZDPortalConfiguration
import com.zoho.desk.asap.common.databinders.ZDPortalAttachmentsBridge
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPTextToSpeechUtil
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.ZDPortalKB
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.repositorys.KBAPIRepo
import com.zoho.desk.asap.kb.utils.DelayedStopCoroutine
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper
import com.zoho.desk.asap.kb.utils.PlayPauseToggle
import com.zoho.desk.asap.kb.utils.TextToSpeechImpl
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList

/**
 * The private constructor takes the speech object so that one TextToSpeechImpl backs both the
 * PlayPauseToggle delegation and the DelayedStopCoroutine that initialize starts when speech
 * content is reset.
 */
class ArticleDetailsBinder private constructor(private val c: Context, private val speech: TextToSpeechImpl) :
    ZDPortalDetailsBinder(c, ZDPCommonConstants.KB_ID), PlayPauseToggle by speech {

    /**
     * Public entry point: creates a new TextToSpeechImpl for the given context and passes it to
     * the private constructor.
     */
    constructor(c: Context) : this(c, TextToSpeechImpl(c))

    /**
     * Field set by getZPlatformHeaderData when a load succeeds. initialize clears it on a language
     * change. The vote logic, share actions and bottom bar read it, and they treat null as "not
     * loaded yet".
     */
    private var articleData: KBArticleEntity? = null
    /**
     * Holds "-1" until initialize reads the launch bundle. A successful load overwrites it with
     * the entity's id, so a screen opened by permalink ends up with a real id for votes,
     * attachments and events.
     */
    var articleId = "-1"
    /**
     * When non-empty, getZPlatformHeaderData looks the article up by this value instead of by
     * articleId.
     */
    private var articlePermaLink: String? = null
    private var kbRepository = KBAPIRepo.getInstance(c)
    private var kbUtil = KBPreferenceHelper.getInstance()
    /**
     * Read when the attachments bridge is first built and to decide whether the attachment section
     * is hidden; a null or empty list hides it.
     */
    var attachmentsList: List<ASAPAttachment>? = null
    /**
     * Starts as the resolved preferred language, then becomes the locale of the loaded article.
     * initialize compares it with the current preference to detect a language switch.
     */
    var articleLocale = KBPreferenceHelper.getInstance().resolveLanguage(context)
    private var categoryTitle = ""

    /**
     * These four bottom-bar views are captured in bindBottomNavigation so that updateVoteCountInUI
     * can change an icon and a count after a vote without rebinding the bar. If a key was never
     * bound, its field stays null and only articleData changes.
     */
    private var dislikeIconView: ZPlatformViewData? = null
    private var likeIconView: ZPlatformViewData? = null
    private var dislikeCountView: ZPlatformViewData? = null
    private var likeCountView: ZPlatformViewData? = null
    /**
     * Comes from the launch bundle. It is used in analytics events, in navigation bundles and as
     * the speech title; it is not the fetched entity's title.
     */
    private var articleTitle: String? = null

    /**
     * Walks every container view and fills it by key; keys that are not listed pass through
     * unchanged. Several branches store the view object in inherited fields (page counter, scroll
     * target, web view, speech controls, search input), so later speech or search updates can
     * change those views in place and push them back through uiHandler.
     */
    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // This local hides the field with the same name. Branches written with this.articleData
        // read the field set by getZPlatformHeaderData; all other branches read the entity carried
        // in the pattern data.
        val articleData: KBArticleEntity? = data.data as? KBArticleEntity
        val labelList = articleData?.tags

        bindSubmitTicketLiveChatHolder(items)

        items.forEach {
            when (it.key) {
                "zpArticleTagsView" -> {
                    // Tags show only when the article has at least one tag and the preference
                    // allows tags. An empty tag list keeps the view hidden even when tags are
                    // enabled.
                    val isTagListVisible =
                        !labelList.isNullOrEmpty() && prefUtil.isTagsVisible()
                    it.setHide(!isTagListVisible)
                }
                "zpMultiChannelView" -> {
                    // Starts hidden. The onArticlesLoaded callback of the "zpMultiChannelListView"
                    // binder un-hides it and pushes a container update once previous/next articles
                    // arrive.
                    it.setHide(true)
                }
                "moreIconHolder" -> {
                    it.setHide(true)
                }
                "zpCreatedTime" -> {
                    it.setHide(!kbUtil.isArticleTimeVisible)
                    kbUtil.resolveLanguage(context)
                    // Uses the modified time when present and falls back to the created time; the
                    // formatted date is placed into the localized "last updated" string.
                    val updatedTime = deskCommonUtil.getFullDisplayDate(
                        context, deskCommonUtil.getDisplayTime(
                            context,
                            articleData?.modifiedTime ?: articleData?.createdTime
                        )
                    )
                    it.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_last_updated_time,
                            updatedTime
                        )
                    )
                }
                "zpArticleCreatorName" -> {
                    it.setHide(!kbUtil.isArticleAuthorInfoVisible)
                    it.setData(articleData?.author?.name)
                }
                "zpUserImage" -> {
                    val photoURL = articleData?.author?.photoURL
                    // The placeholder is derived from the author's name and is shown when the
                    // photo URL is missing or cannot be loaded.
                    it.setImageData(placeHolderData = deskCommonUtil.getPlaceHolderText(articleData?.author?.name), imageUrl = photoURL)
                }
                "zpArticleInfoView" -> {
                    // The info row is hidden only when both the author line and the time line are
                    // turned off.
                    val showInfoView = kbUtil.isArticleAuthorInfoVisible || kbUtil.isArticleTimeVisible
                    it.setHide(!showInfoView)
                }
                "zpMultiChannelTitle" -> {
                    it.setData(this.articleData?.categoryName)
                }
                "zpInArticleWordCount" -> {
                    // Kept so in-article search can rewrite the match counter. It reads "0/0"
                    // until a search runs.
                    pageIndicatorData = it
                    it.setData("0/0")
                }
                "zpCloseItemIcon" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_in_article_close))
                }
                "zpDownItemIcon" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_in_article_down))
                }
                "zpUpItemIcon" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_in_article_up))
                }
                "zparticletitle" -> {
                    it.setData(articleData?.title)
                }
                "scrollViewHolder" -> {
                    // Kept so the speech resetContent callback in initialize can scroll this view
                    // back to the top.
                    scrollTargetData = it
                }
                "zpfaqcontent" -> {
                    webView = it
                    // A new web-view binder is built each time this key is bound, holding the
                    // article's answer markup. When loading finishes it calls the inherited
                    // onContentLoaded.
                    webViewBinder = ZDPortalWebViewBinder(
                        context = context,
                        content = articleData?.answer,
                        onContentLoadedCallback = onContentLoaded
                    )
                    it.setWebViewDataBridge(webViewBinder)
                }
                "zpRelatedArticleTitle" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_article_detail_relatedtitle))
                }
                "zpListenButtonHolder" -> {
                    // The listen holder and the play holder take opposite hide values from the
                    // same flag, so only one of the two is visible at a time.
                    it.setHide(!listenButtonDisplayed)
                    ttsInactiveData = it
                }
                "zpPlayButtonHolder" -> {
                    it.setHide(listenButtonDisplayed)
                    ttsActiveData = it
                }
                "zpTtsPlayIcon" -> {
                    playButtonData = it
                    // The icon reflects the current playback state: the play arrow when idle, the
                    // other icon while playing.
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, if (!isPlaying)
                        R.drawable.ic_baseline_play_arrow_24
                    else
                        R.drawable.ic_play_one))
                }
                "zpTtsResetIcon" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.ic_tts_retry))
                }
                "zpTtsListenIcon" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.ic_tts_volume))
                }
                "zpTtsListenLabel" -> {
                    it.setData(deskCommonUtil.getString(c, com.zoho.desk.asap.common.R.string.DeskPortal_Helpcenter_article_listen))
                }
                "zpTtsCancelIcon" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.ic_tts_close))
                }
                "zpTtsPlayIconBackground" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.ic_play_two))
                }
                "zpOtherInfoHolder" -> {
                    setOtherItemsHolder(it)
                }
                "zpTtsSpeechRateLabel" -> {
                    speechRateButtonView = it
                    // speedLabel is the inherited text for the current speech rate; the view is
                    // kept so the label can be changed later.
                    it.setData(speedLabel)
                }
                "zpTextToSpeechContainer" -> {
                    buttonContentWrapperView = it
                    // The whole speech control area is hidden while isTextToSpeechAvailable is
                    // false; the in-article search container below follows the same pattern with
                    // its own flag.
                    it.setHide(!isTextToSpeechAvailable)
                }
                "zpInArticleSearchContainer" -> {
                    inArticleView = it
                    it.setHide(!isInArticleSearchAvailable)
                }
                "zpInArticleSearchInput" -> {
                    cachedViewData = it
                    val hint = deskCommonUtil.getString(c, com.zoho.desk.asap.common.R.string.DeskPortal_Options_search)
                    // Re-applies the inherited contentText, so a query already typed survives a
                    // rebind; the localized search word is the hint.
                    it.setData(contentText, hint)
                }
                "zpRelatedArticleView" -> {
                    // Starts hidden. The segmentUpdate callback of the related-articles binder
                    // un-hides it once related items exist.
                    it.setHide(true)
                }
                "zpRelatedArticleGridView" -> {
                    // Opening a related article first calls togglePlayAndPause, so speech playback
                    // state changes before leaving. segmentUpdate finds the related-article
                    // container among the same items and pushes it as a container update.
                    val relatedArticlesBinder = RelatedArticlesBinder(
                        context,
                        articleId,
                        articleLocale,
                        isHideSideMenu,
                        openDetailAction = {
                            togglePlayAndPause(handler = uiHandler)
                        },
                        segmentUpdate = {
                            val data = items.find { view -> view.key == "zpRelatedArticleView" }
                            data?.let { view ->
                                view.setHide(false)
                                uiHandler?.updateSegmentItemUI(
                                    ZPlatformUIProtoConstants.ZPSegmentType.container,
                                    view
                                )
                            }
                        }
                    )
                    it.setListDataBridge(relatedArticlesBinder)
                }
                "zpTagsChipView" -> {
                    // The category id comes from the field and the tag labels from the pattern
                    // data; the side-menu flag is copied so tag screens open the same way.
                    val tagChipListBinder =
                        TagChipListBinder(context, this.articleData?.categoryId, labelList).apply {
                            this.isHideSideMenu = this@ArticleDetailsBinder.isHideSideMenu
                        }
                    it.setListDataBridge(tagChipListBinder)
                }
                "zpMultiChannelListView" -> {
                    // Lists previous and next articles around the current one. A click goes
                    // through togglePlayAndPause first; loaded results reveal the hidden
                    // multi-channel container.
                    it.setListDataBridge(ArticlesListBinder(
                        c,
                        "prevNextArticles",
                        this.articleData,
                        articleLocale,
                        isHideSideMenu,
                        onArticleClicked = {
                            togglePlayAndPause(handler = uiHandler)
                        },
                        onArticlesLoaded = {
                            val data = items.find { view -> view.key == "zpMultiChannelView" }
                            data?.let { view ->
                                view.setHide(false)
                                uiHandler?.updateSegmentItemUI(
                                    ZPlatformUIProtoConstants.ZPSegmentType.container,
                                    view
                                )
                            }
                        }
                    ))
                }
                "zpArticleCreatorImageHolder" -> {
                    it.setHide(!kbUtil.isArticleAuthorInfoVisible)
                }
                "zpAttachmentCollectionView" -> {
                    // The bridge is built once and then reused on every rebind, so the
                    // attachmentsList and locale it receives are the ones current at the first
                    // bind.
                    if (attachmentsBridge == null) {
                        attachmentsBridge = ZDPortalAttachmentsBridge(context, attachmentsList, articleId, articleLocale, 1) {}
                    }
                    it.setListDataBridge(attachmentsBridge)
                }
                "zpAttachmentView" -> {
                    // Attachments are hidden when the list is null or empty.
                    it.setHide(attachmentsList.isNullOrEmpty())
                }
            }
        }
        return items
    }

    /**
     * Stops and releases the speech engine before the inherited back handling decides whether the
     * screen closes.
     */
    override fun onBackPressed(): kotlin.Pair<Boolean,
            Pair<String, Bundle>?> {
        speechUtil?.stopAndRelease()
        return super.onBackPressed()
    }

    /**
     * Pauses playback only when something is playing. The false argument marks this as a pause,
     * not a resume.
     */
    override fun onPause() {
        if (isPlaying) {
            resumePause(uiHandler, false)
        }
    }


    /**
     * Resumes only when the inherited onPauseCalled flag is set and nothing is playing, so a
     * screen that was idle before going to the background stays idle.
     */
    override fun onResume() {
        if (onPauseCalled && !isPlaying) {
            resumePause(uiHandler, true)
        }
    }

    /**
     * Handles answers from menus and dialogs that were opened with a request key; the superclass
     * sees each result first.
     */
    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        when(requestKey) {
            "zpArticleMoreClicked" -> {
                val selected = bundle?.getString("selectedMenu")
                // "share" hands the article web URL to a plain-text share intent. Before the
                // article loads, the URL is an empty string.
                if(selected == "share") {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.Builder()
                            .passOn()
                            .setShareIntentData(articleData?.webUrl ?: "", "text/plain")
                            .setNavigationKey("startShareAction")
                            .build()
                    )
                } else if(selected == "findText") {
                    // "findText" does nothing unless in-article search is enabled. If a speech or
                    // search panel is already in play, it enters the speech flow (when speech is
                    // enabled) or plain search. Otherwise it asks with an alert whose answer
                    // returns under "findText".
                    if (DeskCommonUtil.getInstance().isInArticleSearchEnabled) {
                        if (listenButtonDisplayed || isInArticleSearchAvailable) {
                            if (DeskCommonUtil.getInstance().isTextToSpeechEnabled) {
                                textToSpeechInitialStage(uiHandler)
                            } else {
                                inArticleState(uiHandler)
                            }
                        } else {
                            navHandler?.startNavigation(
                                ZPlatformNavigationData.invoke()
                                    .passOn()
                                    .setRequestKey("findText")
                                    .add()
                                    .setNavigationKey("asapAlertDialogScreen")
                                    .passData(getBundle("findText"))
                                    .build()
                            )
                        }
                    }
                }
            }
            "findText" -> {
                // An OK answer to the find-text alert starts the speech flow when speech is
                // enabled. Cancel calls togglePlayAndPause with true so playback continues.
                if (bundle?.getString("alertRes") == "zdp_alert_ok") {
                    if (DeskCommonUtil.getInstance().isTextToSpeechEnabled) {
                        textToSpeechInitialStage(uiHandler)
                    }
                } else if (bundle?.getString("alertRes") == "zdp_alert_cancel") {
                    togglePlayAndPause(true, handler = uiHandler)
                }
            }
            "reqKeyLocaleChange" -> {
                // Speech is reset whatever the answer. OK makes the article's locale the portal
                // language, redraws the top bar and refreshes so the header reloads. Cancel leaves
                // the screen.
                speechUtil?.reset()
                if (bundle?.getString("alertRes") == "zdp_alert_ok") {
                    ZDPortalConfiguration.setLanguage(articleLocale)
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    uiHandler?.refresh()
                } else if (bundle?.getString("alertRes") == "zdp_alert_cancel") {
                    navHandler?.onBackPressed()
                }
            }
        }
    }

    override fun onTextChange(recordId: String, fieldName: String, text: String?) {
        super.onTextChange(recordId, fieldName, text)
        // Passes the typed text to the inherited in-article search handler together with the
        // current UI handler.
        onTextChange(uiHandler, text)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // The superclass and the inherited onAction see every action key before the branches below
        // run.
        super.doPerform(actionKey, data)
        onAction(actionKey, uiHandler)
        when(actionKey) {
            "zpThumpsUp" -> {
                // An up-vote goes straight to checkAndVote. The down-vote branch calls
                // togglePlayAndPause first, because the feedback form may open after it.
                checkAndVote(1)
            }
            "zpThumpsDown" -> {
                togglePlayAndPause(handler = uiHandler)
                checkAndVote(0)
            }
            "onMenuClick" -> {
                togglePlayAndPause(handler = uiHandler)
                // Each navigation below carries the bundle that getBundle builds for the same
                // action key.
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build()
                )
            }
            "onLangChoserClick" -> {
                togglePlayAndPause(handler = uiHandler)
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build()
                )
            }
            "zpArticleComment" -> {
                togglePlayAndPause(handler = uiHandler)
                // The comment tap is logged with the article id and launch title before the
                // comments screen opens.
                triggerAnEvent(ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS, ZDeskEvents.Event.CLICK, null, ZDeskEvents.ActionName.KB_ARTICLE_COMMENTS_CLICK, articleId, articleTitle)
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build()
                )
            }
            "zpSubmitRequestButtonClicked" -> {
                triggerAnEvent(ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS, ZDeskEvents.Event.CLICK, null, ZDeskEvents.ActionName.SUBMIT_TICKET_CLICK, articleId, articleTitle)
            }
            "zpArticleMoreClicked" -> {
                togglePlayAndPause(handler = uiHandler)
                // The More button adapts to the enabled features. With share and search both on,
                // it opens a menu whose choice returns to onResultData under
                // "zpArticleMoreClicked". With speech and search on, it enters search or asks
                // first. With only search on, it enters search unless playing. Otherwise it shares
                // the URL directly.
                if (DeskCommonUtil.getInstance().isShareEnabled && DeskCommonUtil.getInstance().isInArticleSearchEnabled) {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke()
                            .setRequestKey(actionKey)
                            .add()
                            .passData(getBundle(actionKey))
                            .build()
                    )
                } else if (DeskCommonUtil.getInstance().isTextToSpeechEnabled && DeskCommonUtil.getInstance().isInArticleSearchEnabled) {
                    if (this.listenButtonDisplayed || isInArticleSearchAvailable) {
                        inArticleState(uiHandler)
                    } else {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .passOn()
                                .setRequestKey("findText")
                                .add()
                                .setNavigationKey("asapAlertDialogScreen")
                                .passData(getBundle("findText"))
                                .build()
                        )
                    }
                } else if (DeskCommonUtil.getInstance().isInArticleSearchEnabled) {
                    // While speech is playing and only search is enabled, the tap is ignored.
                    if (isPlaying) {
                        return
                    } else {
                        inArticleState(uiHandler)
                    }
                } else {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.Builder()
                            .passOn()
                            .setShareIntentData(articleData?.webUrl ?: "", "text/plain")
                            .setNavigationKey("startShareAction")
                            .build()
                    )
                }
            }
            "zpsearch" -> {
                togglePlayAndPause(handler = uiHandler)
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build()
                )
            }
            "zpChatWithAIBotButtonClicked" -> {
                triggerAnEvent(ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS, ZDeskEvents.Event.CLICK, null, ZDeskEvents.ActionName.LIVE_CHAT_CLICK, articleId, articleTitle)
            }
        }
    }

    /**
     * Adds action-specific extras to the superclass bundle. The else branch covers all remaining
     * keys, such as comments, menu, down-vote and find text, and attaches the article identity.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when(actionKey) {
            "onLangChoserClick" -> {
                bundle.putString("reqKey", actionKey)
                // Passes the locale list as JSON plus the current resolved language, so the
                // chooser can mark the selection.
                bundle.putString("menuData", KBPreferenceHelper.getInstance().getLocalesJson(context))
                bundle.putString("selectedValues", KBPreferenceHelper.getInstance().resolveLanguage(context))
            }
            "zpArticleMoreClicked" -> {
                // Builds the two-entry More menu, share first and find-text second; their action
                // keys are the values onResultData compares against "selectedMenu".
                val menuData = arrayListOf(
                    ZDPActionField(
                        actionKey = "share",
                        imgId = R.drawable.zdp_ic_article_share,
                        labelKey = deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Options_share
                        )
                    ),
                    ZDPActionField(
                        actionKey = "findText",
                        imgId = R.drawable.zdp_ic_article_search,
                        labelKey = deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_article_findText
                        )
                    )
                )
                bundle.putString("menuData", gson.toJson(menuData))
            }
            "zpsearch" -> {
            }
            "reqKeyLocaleChange" -> {
                // The alert text is formatted with the loaded article's locale, which differs from
                // the current portal language at this point.
                bundle.putString("alertMsg", deskCommonUtil.getString(
                    c,
                    R.string.DeskPortal_Helpcenter_artcle_diff_lang_popup_msg,
                    articleLocale
                ))
            }
            else -> {
                bundle.putString("articleIdFrmDetails", articleId)
                bundle.putString("articleTitle", articleTitle)
                bundle.putString("articleLocale", articleLocale)
            }
        }
        return bundle
    }

    /**
     * Returns the cached content at once when present, so re-renders do not refetch. Clearing
     * currentContentData, as initialize does on a language change, forces a fresh load.
     */
    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        currentContentData?.let {
            onHeaderSuccess.invoke(it)
            return
        }
        // Loads by permalink when one was given, otherwise by id; the boolean tells the repository
        // which of the two the first argument is.
        val id = if (articlePermaLink.isNullOrEmpty().not()) articlePermaLink!! else articleId
        kbRepository.getArticleFromDBorAPI(
            id,
            !TextUtils.isEmpty(articlePermaLink),
            {
                // On success, the id and locale are taken from the entity, so later calls use the
                // server's values rather than the launch values.
                articleId = it.id
                val previousLocale = articleLocale
                articleLocale = it.locale
                articleData = it
                // Limits later searches to the article's root category or its own category,
                // depending on the configured scope; any other scope leaves the search category
                // unchanged.
                when (kbUtil.getSearchScope2(context)) {
                    ZDPortalKB.SearchScope.CATEGORY -> {
                        setCurrentKBSearchCategory(it.rootCategoryId)
                    }
                    ZDPortalKB.SearchScope.SECTION -> {
                        setCurrentKBSearchCategory(it.categoryId)
                    }
                    else -> {
                    }
                }
                // If the article came back in another locale, for example the app is set to "en"
                // and the entity says "fr", a confirmation dialog opens instead. onHeaderSuccess
                // is not called here, and the header appears only after the user accepts and the
                // screen refreshes.
                if (previousLocale != it.locale) {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke()
                            .passOn()
                            .setRequestKey("reqKeyLocaleChange")
                            .add()
                            .setNavigationKey("asapAlertDialogScreen")
                            .passData(getBundle("reqKeyLocaleChange"))
                            .build()
                    )
                } else {
                    // The content is cached before attachments load. If the attachment request
                    // fails, the failure callback still shows the article, just without
                    // attachments.
                    currentContentData = ZPlatformContentPatternData(articleId, it)
                    //here we fetch the attachments as well
                    kbRepository.getAttachments(
                        articleId,
                        articleLocale,
                        AttachmentListHandler(this, onHeaderSuccess),
                        {
                            currentContentData?.let(onHeaderSuccess)
                        }
                    )
                }
            },
            {
                // Load failures are turned into a UI state through the inherited invokeOnFail.
                invokeOnFail(onFail, it)
            }
        )
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Runs the superclass setup first. The rest of the method uses the handlers through
        // uiHandler and navHandler.
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        (KBPreferenceHelper.getInstance().resolveLanguage(context).let {
            if (it != articleLocale) {
                it
            } else {
                null
            }
        })?.let {
            isLocaleChanged = true
            currentContentData = null
            articleData = null
            articleLocale = it
        }
        // After a language switch, fetch errors show language-specific artwork and a message
        // naming the requested language; otherwise the generic "article fetch failed" header is
        // used.
        if (isLocaleChanged) {
            localeChanged(uiHandler)
            serverErrorImg = R.drawable.zdp_ic_lang_error
            serverErrorImgDark = R.drawable.zdp_ic_lang_error_night
            serverErrorHeaderRes = R.string.DeskPortal_Helpcenter_article_not_available
            serverErrorDescRes = deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Helpcenter_article_not_available_for_lang,
                zdpCommonUtil.getLanguageFromLocale(articleLocale)
            )
        } else {
            serverErrorHeaderRes = R.string.DeskPortal_Errormsg_article_fetch_failed
        }
        // "-1" is the default when the bundle has no "articleId".
        articleId = bundle?.getString("articleId", "-1")!!
        articlePermaLink = bundle?.getString("kbPermaLink")
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_helpcenter_title)
        articleTitle = bundle?.getString("articleTitle")
        bundle?.getString("categoryName")?.let {
            // A blank category name keeps the default help-center title; any other value replaces
            // it.
            screenTitle = if (it.trim() == "") screenTitle else it
        }
        // Launch analytics: permalink launches report the permalink-launch source, no id and the
        // permalink. List launches report the article id and title.
        triggerAnEvent(
            ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS,
            ZDeskEvents.Event.LAUNCH,
            if (articlePermaLink != null) ZDeskEvents.SourceOfTheEvent.KB_LAUNCH_WITH_PERMA_LINK else ZDeskEvents.SourceOfTheEvent.ARTICLES_LIST,
            null,
            if (articlePermaLink != null) null else articleId,
            if (articlePermaLink != null) articlePermaLink else articleTitle
        )
        // Reports success before the three segments are drawn, so the platform is ready when
        // rendering asks for header and bar data.
        onSuccess.invoke()
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        // The speech helper is created only on a fresh start with speech enabled. After a restored
        // state, speechUtil keeps whatever the superclass holds.
        if ((uiHandler?.getSavedInstanceState() == null &&
                    DeskCommonUtil.getInstance().isTextToSpeechEnabled)
        ) {
            val util = ZDPTextToSpeechUtil()
            util.initialiseTTS(context, articleId)
            speechUtil = util
            speechUtil?.title = articleTitle
        }
        if (isLocaleChanged && DeskCommonUtil.getInstance().isTextToSpeechEnabled) {
            // After a language switch, the speech rate goes back to the first entry of
            // speechRates.
            speechUtil?.changeSpeechRate(speechRates[0].rate, isPlaying)
        }
        viewHeight = context.resources.displayMetrics.heightPixels
        // Every highlighted sentence launches a main-thread coroutine that applies the highlight
        // through the detail UI handler.
        speechUtil?.setHighLightListener { sentence, isReset ->
            CoroutineScope(Dispatchers.Main).launch {
                HighlightTextCoroutine(this@ArticleDetailsBinder, sentence, isReset, detailUIHandler).execute()
            }
        }
        // When speech content is reset, the view scrolls to the top (only if the scroll target was
        // bound), the helper is reset, and a delayed stop runs on the main thread using the
        // delegated speech object.
        speechUtil?.resetContent {
            scrollTargetData?.key?.let { key ->
                uiHandler?.scrollTo(0, 0, true, key)
            }
            speechUtil?.reset()
            CoroutineScope(Dispatchers.Main).launch {
                DelayedStopCoroutine(speech, uiHandler).run()
            }
        }
    }

    override fun onWebContentLoaded() {
        super.onWebContentLoaded()
        // The bottom bar is drawn again once the article body finishes loading, then inherited
        // post-load handling runs.
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        onWebContentLoaded(uiHandler)
    }

    /**
     * Extras for screens opened by the platform: the share URL, the article id under
     * "audioToShare", and the title, message and positive-button text of the speech alert.
     */
    override fun passData(): Bundle {
        val bundle = Bundle()
        bundle.putString("urlToShare", articleData?.webUrl)
        bundle.putString("audioToShare", articleId)
        bundle.putString(
            "alertMsg",
            deskCommonUtil.getString(context, com.zoho.desk.asap.common.R.string.DeskPortal_Helpcenter_article_speechAlert_message)
        )
        bundle.putString(
            "alertTitle",
            deskCommonUtil.getString(context, com.zoho.desk.asap.common.R.string.DeskPortal_Helpcenter_article_speechAlert_title)
        )
        bundle.putString(
            "alertPositiveButton",
            deskCommonUtil.getString(context, com.zoho.desk.asap.common.R.string.DeskPortal_Options_search)
        )
        return bundle
    }

    /**
     * Fills the vote, comment and share controls. likeOrDislike is read as 1 for up-voted and 2
     * for down-voted; any other value shows outline icons.
     */
    override fun bindBottomNavigation(actionHolder: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindBottomNavigation(actionHolder)
        actionHolder.forEach {
            when (it.key) {
                "zpThumpsDownIcon" -> {
                    dislikeIconView = it
                    val thumpsDown = articleData?.likeOrDislike == 2
                    it.setImageData(
                        drawable = deskCommonUtil
                            .getDrawable(
                                context, if (thumpsDown)
                                    R.drawable.zdp_ic_thumbs_down_fill
                                else R.drawable.zdp_ic_thumbs_down
                            )
                    )
                }
                "zpThumpsUpIcon" -> {
                    likeIconView = it
                    val thumpsUp = articleData?.likeOrDislike == 1
                    it.setImageData(
                        drawable = deskCommonUtil
                            .getDrawable(
                                context, if (thumpsUp)
                                    R.drawable.zdp_ic_thumbs_up_fill
                                else R.drawable.zdp_ic_thumbs_up
                            )
                    )
                }
                "zpThumpsDownCount" -> {
                    dislikeCountView = it
                    it.setData(articleData?.dislikeCount?.toString())
                }
                "zpThumpsUpCount" -> {
                    likeCountView = it
                    it.setData(articleData?.likeCount?.toString())
                }
                "zpCommentsIcon" -> {
                    it.setImageData(
                        drawable = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_action_comment
                        )
                    )
                }
                "zpShareHolder" -> {
                    // The share holder is hidden only when share and in-article search are both
                    // disabled.
                    it.setHide(!(DeskCommonUtil.getInstance().isShareEnabled || DeskCommonUtil.getInstance().isInArticleSearchEnabled))
                }
                "zpShareIcon" -> {
                    // Matches the doPerform branches: both features on shows the "more" icon,
                    // search alone shows the search icon, and otherwise the share icon.
                    val icon = if (DeskCommonUtil.getInstance().isShareEnabled && DeskCommonUtil.getInstance().isInArticleSearchEnabled)
                        com.zoho.desk.asap.common.R.drawable.zdp_action_more_hori
                    else if (DeskCommonUtil.getInstance().isInArticleSearchEnabled)
                        com.zoho.desk.asap.common.R.drawable.zdp_ic_action_search
                    else
                        com.zoho.desk.asap.common.R.drawable.zdp_ic_article_share
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, icon))
                }
                "zpHelpFullLabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_article_detail_vote_description))
                }
            }
        }

        return actionHolder
    }

    override fun bindTopNavigation(actionHolder: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(actionHolder)
        // Lets the preference helper apply the language control to the top-bar views.
        KBPreferenceHelper.applyLanguageViewData(context, actionHolder)
        return actionHolder
    }

    /**
     * Votes only when the article is loaded and likeOrDislike is 0, so a second tap after any vote
     * does nothing. like is 1 for up and 0 for down. On success it updates the UI, logs the
     * matching event and, for a down-vote, opens the feedback form unless the preference equals
     * the HIDE key. On error it shows a toast when a message can be resolved.
     */
    private fun checkAndVote(like: Int) {
        articleData?.also {
            if (it.likeOrDislike == 0) {
                kbRepository.voteArticle(articleId, like == 1, articleLocale, {
                    updateVoteCountInUI(like)

                    triggerAnEvent(
                        ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS,
                        ZDeskEvents.Event.CLICK,
                        null,
                        if (like == 1) ZDeskEvents.ActionName.KB_ARTICLE_UP_VOTE else ZDeskEvents.ActionName.KB_ARTICLE_DOWN_VOTE,
                        articleId,
                        articleTitle
                    )

                    if (like == 0) {
                        if(prefUtil.showFeedbackFormOnDislike() != ArticleFeedbackFormOnDislike.HIDE.key) {
                            navHandler?.startNavigation(
                                ZPlatformNavigationData.invoke()
                                    .add()
                                    .passData(getBundle("zpThumpsDown"))
                                    .build()
                            )
                        }
                    }
                }, { error ->
                    zdpCommonUtil.checkAndGetErrorMsg(error, -1)?.also { msg ->
                        uiHandler?.showToast(msg)
                    }
                })
            }
        }
    }

    /**
     * Records the vote locally and refreshes only the changed bottom-bar views. Example: a
     * down-vote with dislikeCount 4 sets likeOrDislike to 2, dislikeCount to 5 and fills the
     * thumbs-down icon; a null count becomes 1. Any like value other than 0 or 1 returns without
     * changes.
     */
    private fun updateVoteCountInUI(like: Int) {
        val updatedData = arrayListOf<ZPlatformViewData>()
        if (like == 0) {
            articleData?.likeOrDislike = 2
            articleData?.dislikeCount = articleData?.dislikeCount?.plus(1) ?: 1
            dislikeCountView?.also {
                it.setData(articleData?.dislikeCount?.toString())
                updatedData.add(it)
            }
            dislikeIconView?.also {
                it.setImageData(
                    drawable = deskCommonUtil.getDrawable(
                        c,
                        R.drawable.zdp_ic_thumbs_down_fill
                    )
                )
                updatedData.add(it)
            }
        } else if (like == 1) {
            articleData?.likeOrDislike = 1
            articleData?.likeCount = articleData?.likeCount?.plus(1) ?: 1
            likeCountView?.also {
                it.setData(articleData?.likeCount?.toString())
                updatedData.add(it)
            }
            likeIconView?.also {
                it.setImageData(
                    drawable = deskCommonUtil.getDrawable(
                        c,
                        R.drawable.zdp_ic_thumbs_up_fill
                    )
                )
                updatedData.add(it)
            }
        } else return

        // Sends only the views gathered above. If none of them were bound, the list is empty.
        uiHandler?.updateSegmentItemUI(
            ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar,
            updatedData
        )
    }

    override fun retryAction() {
        // After the inherited retry handling, a refresh asks for header data again; the cached
        // content, if any, is reused.
        super.retryAction()
        uiHandler?.refresh()
    }
}
