/*
 * Runs a feedback form for a knowledge-base article. initialize reads the article id, locale and
 * title from the Bundle and renders the screen segments. getZPlatformEditListData builds the rows,
 * and bindListItem fills each row's views. onTextChange and onFocusChange track currentEmail and
 * currentDesc and switch inline errors on and off. sendAction checks the input with isValid, then
 * posts the email and feedback through KBAPIRepo and either finishes the form or shows a toast on
 * failure.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.util.ArticleFeedbackFormOnDislike
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.utils.ZDPContentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.repositorys.KBAPIRepo
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ArticleFeedbackBinder(var c: Context) : ZDPortalEditListBinder(c) {

    /**
     * Stays "-1" until initialize reads it from the Bundle; it is sent with both analytics events
     * and the feedback post.
     */
    private var articleId = "-1"
    /**
     * Taken from the preferences first, and replaced only when the Bundle carries "articleLocale".
     */
    private var articleLocale = KBPreferenceHelper.getInstance().resolveLanguage(context)
    private var articleTitle: String? = null
    /**
     * These three ids serve as the row uniqueId in getZPlatformEditListData and as the recordId in
     * the change handlers, so they must stay the same in both places.
     */
    private val headerField = "1"
    private val emailFieldId = "2"
    private val descFieldId = "3"
    /**
     * Both fields start empty and change only in onTextChange; if the email row is hidden,
     * sendAction sends an empty email.
     */
    private var currentEmail: String? = ""
    private var currentDesc: String? = ""
    private var kbRepository = KBAPIRepo.getInstance(c)
    /**
     * isValid and onTextChange reject any description of this length or more: 254 characters pass
     * and 255 fail.
     */
    private val DESC_LIMIT = 255
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        list: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // If the row data is not a ZDPContentData, this is null and the "zplabel" view gets null.
        val currentContentData = data.data as? ZDPContentData
        // Each view is matched by key, and views with any other key are left unchanged.
        list.forEach {
            when (it.key) {
                "zpTemplateTitle" -> {
                    it.setData(
                        deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_article_feedback_title)
                    )
                }
                "zpTemplateSubTitle" -> {

                    it.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_article_feedback_subtitle
                        )
                    )
                }
                "zpTemplateDescription" -> {

                    it.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_article_feedback_desc
                        )
                    )
                }
                "zpFeedbackTemplateImage" -> {

                    it.setImageData(
                        drawable = deskCommonUtil.getDrawable(
                            context,
                            if (deskCommonUtil.isDarkTheme()) R.drawable.zdp_ic_feedback_dark else R.drawable.zdp_ic_feedback
                        )
                    )
                }
                "zpSadEmojiImage" -> {

                    it.setImageData(
                        drawable = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_sad_emoji
                        )
                    )
                }
                "zplabel" -> {
                    it.setData(currentContentData?.displayLabel)
                }
                "zpeditfield" -> {

                    // The edit-field value depends on which row is being bound; the header row
                    // matches neither id, so its edit field gets no data.
                    when (data.uniqueId) {
                        emailFieldId -> {
                            it.setData(
                                currentEmail,
                                deskCommonUtil.getString(context, R.string.DeskPortal_Label_email)
                            )
                        }
                        descFieldId -> {
                            it.setData(
                                currentDesc,
                                deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Label_content_hint
                                ),
                                false
                            )

                        }
                    }
                }

                "zpmandatorylabel" -> {
                    it.setHide(false)
                    it.setData("*")
                }
                "zpwarning" -> {
                    // Stores the warning view and its holder under the row id, so later error
                    // toggling can find them by recordId.
                    errorViewMap[data.uniqueId] = it
                }
                "warningHolder" -> {
                    errorViewHolderMap[data.uniqueId] = it
                }
            }
        }
        return list
    }

    /**
     * The checks run in order and report only the first failure: email (only when the email row
     * exists), then an empty description, then length. The method returns true only when no check
     * fails.
     */
    private fun isValid(): Boolean {
        var field = ""
        var errorMessage = ""
        when {
            (prefUtil.showFeedbackFormOnDislike() == ArticleFeedbackFormOnDislike.SHOW.key
                    && !prefUtil.isUserSignedIn()
                    && !deskCommonUtil.isValidEmail(currentEmail)) -> {
                field = emailFieldId
                errorMessage =
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Errormsg_invalid_email
                    )
            }
            // Because the text is trimmed, a description of only spaces counts as empty here,
            // although onTextChange and onFocusChange treat it as filled.
            TextUtils.isEmpty(currentDesc?.trim()) -> {
                field = descFieldId
                errorMessage = deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Errormsg_feedback_empty
                )
            }
            // A null description already matched the empty check above, so the !! cannot fail.
            // Length counts the untrimmed text.
            currentDesc!!.length >= DESC_LIMIT -> {
                field = descFieldId
                errorMessage =
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Errormsg_content_length_exceeds
                    )
            }
            else -> {
                return true
            }
        }
        // Passes false as the last argument, the same value the change handlers pass when their
        // check fails.
        enableDisableError(field, errorMessage, false)
        return false
    }


    override fun getZPlatformEditListData(
        onSuccess: ((ArrayList<ZPlatformContentPatternData>) -> Unit),
        onFail: ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit)
    ) {

        // Rows are always built in the order header, then email if shown, then description.
        val dataList = arrayListOf<ZPlatformContentPatternData>()

        var contentData = ZDPContentData(
            id = headerField,
            displayLabel = "",
            type = "zpTemplateHolder"
        )
        dataList.add(
            ZPlatformContentPatternData(
                uniqueId = headerField,
                patternKey = "zpTemplateHolder",
                data = contentData
            )
        )

        // Uses the same condition as the email check in isValid, so the email is validated only
        // when this row exists.
        if (!prefUtil.isUserSignedIn() && prefUtil.showFeedbackFormOnDislike() == ArticleFeedbackFormOnDislike.SHOW.key) {
            contentData = ZDPContentData(
                id = emailFieldId,
                type = "Text",
                displayLabel = deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Label_email
                )
            )

            dataList.add(
                ZPlatformContentPatternData(
                    uniqueId = emailFieldId,
                    patternKey = "Text",
                    data = contentData
                )
            )
        }

        contentData = ZDPContentData(
            id = descFieldId,
            type = "Textarea",
            displayLabel = deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Label_Description
            )
        )

        dataList.add(
            ZPlatformContentPatternData(
                uniqueId = descFieldId,
                patternKey = "Textarea",
                data = contentData
            )
        )

        // The list is built and delivered synchronously, and onFail is never called.
        onSuccess(dataList)
    }

    override fun initialize(
        data: Bundle?,
        onSuccess: (() -> Unit),
        onFail: ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        editListUIHandler: ZPlatformOnEditListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(data, onSuccess, onFail, editListUIHandler, navigationHandler)
        // A missing key gives "-1", but a null Bundle throws here. After this line, data is known
        // to be non-null.
        articleId = data?.getString("articleIdFrmDetails", "-1")!!
        if (data.getString("articleLocale") != null) {
            articleLocale = data.getString("articleLocale") ?: articleLocale
        }
        if (data.getString("articleTitle") != null) {
            articleTitle = data.getString("articleTitle")
        }
        // onSuccess is called before the title is set and the segments are rendered.
        onSuccess()
        val screenTitle =
            deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_feedback_title)
        setScreenTitle(screenTitle)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    override fun onBackKeyPressed() {
        // Leaving with the back key logs a skip event for this article before the normal back
        // handling.
        triggerAnEvent(
            ZDeskEvents.ScreenName.KB_FEEDBACK,
            ZDeskEvents.Event.CLICK,
            null,
            ZDeskEvents.ActionName.KB_ARTICLE_FEEDBACK_SKIP,
            articleId,
            articleTitle
        )
        super.onBackKeyPressed()
    }

    override fun onFocusChange(recordId: String, fieldName: String, value: Boolean) {
        super.onFocusChange(recordId, fieldName, value)
        when (recordId) {
            emailFieldId -> {
                // While the field has focus (value true), the error is hidden. On losing focus, it
                // shows only if the email is invalid. For example, typing "abc" and then leaving
                // the field shows the invalid-email error.
                enableDisableError(
                    recordId,
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Errormsg_invalid_email
                    ),
                    value || deskCommonUtil.isValidEmail(currentEmail)
                )
            }
            descFieldId -> {
                // Emptiness here is checked without trimming, unlike in isValid.
                enableDisableError(
                    recordId,
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Errormsg_feedback_empty
                    ),
                    value || !TextUtils.isEmpty(currentDesc)
                )
            }
        }
    }

    override fun onTextChange(recordId: String, fieldName: String, textData: String?) {
        super.onTextChange(recordId, fieldName, textData)
        when (recordId) {
            emailFieldId -> {
                // The email is only stored while typing; it is validated on focus loss and on
                // submit.
                currentEmail = textData
            }

            descFieldId -> {
                // Two checks run on each change. Empty text shows the empty error and skips the
                // length check. A 300-character text clears the empty error and then shows the
                // length error.
                enableDisableError(
                    descFieldId,
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Errormsg_feedback_empty
                    ),
                    !TextUtils.isEmpty(textData)
                )
                if (!TextUtils.isEmpty(textData)) enableDisableError(
                    descFieldId,
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Errormsg_content_length_exceeds
                    ),
                    textData!!.length < DESC_LIMIT
                )
                // The value is stored only after the checks have run against the new text.
                currentDesc = textData
            }
        }
    }

    override fun sendAction() {
        super.sendAction()
        if (isValid()) {
            // Set before the top navigation bar is re-rendered, and reset only in the failure
            // callback.
            isdataloading = true
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            showLoader()
            val deskHashMap = hashMapOf<String, String>()
            // The !! throws only if onTextChange stored null; when the email row is hidden, the
            // value is "".
            deskHashMap["email"] = currentEmail!!
            deskHashMap["feedback"] = currentDesc!!
            // The first lambda handles success and the second handles failure. The article id,
            // locale and field map follow.
            kbRepository.postArticleFeedback(
                {
                    uiHandler?.showToast(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_feedback_thx_msg
                        )
                    )
                    // On success the form closes with an empty result Bundle, and the loading
                    // state is not reset.
                    setResultAndFinishForm(Bundle())
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.KB_FEEDBACK,
                        ZDeskEvents.Event.CLICK,
                        null,
                        ZDeskEvents.ActionName.KB_ARTICLE_FEEDBACK_SUBMIT,
                        articleId,
                        articleTitle
                    )
                },
                { error ->
                    val errorMessageId: Int = if (error.errorCode != 101) {
                        // Any error code other than 101 picks the generic feedback error; 101
                        // picks the no-network message.
                        R.string.DeskPortal_Errormsg_feedback_error
                    } else {
                        R.string.DeskPortal_errormsg_no_network_connection_toast
                    }
                    uiHandler?.showToast(deskCommonUtil.getString(context, errorMessageId))
                    // Clearing the loading state and hiding the loader leaves the form usable for
                    // another submit.
                    isdataloading = false
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    hideLoader()
                },
                articleId,
                articleLocale,
                deskHashMap
            )
        }
    }
}
