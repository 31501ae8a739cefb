/*
 * Validates comma-ended topic tags typed into an editable cell and shows each accepted one as a
 * chip. Text changes and submits from the cell go through addTag. It either reports an error via
 * messageCallback and sets isErrorShowing, or appends a CommunityTopicTag to the inherited tags
 * list and inserts its row through uiHandler.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.regex.Pattern

class CommunityTagsBinder(c: Context, list: ArrayList<CommunityTopicTag>, val messageCallback :((message: String, isClear: Boolean) -> Unit)?) : TopicTagListBinder(c, list) {

    /**
     * Last text seen from the cell. onTextChange skips repeats, and addTag resets this to "" after
     * adding a tag, so a later empty text change is treated as a repeat.
     */
    var lastText: String? = ""

    /**
     * Uses the key "editableCell", the same record id that onFocusChange checks.
     */
    val cellPattern = ZPlatformContentPatternData("editableCell", null, "editableCell")

    /**
     * Returns false only after reporting an error; empty, accepted or still-being-typed text
     * returns true. A tag is committed only when the text ends with a comma or isSubmit is set.
     * For example, "java," matches the regex, is under 50 characters and is added with the name
     * "java".
     */
    fun addTag(text: String?, isSubmit: Boolean): Boolean {
        // Tag text without its trailing comma separator
        val tagText = text?.removeSurrounding("", ",")?.trim()
        if (text.isNullOrEmpty()) {
            clearError()
            return true
        }
        val matches = Pattern.compile("[a-zA-Z0-9 ]*,?").matcher(text)
            .matches()
        if (!matches) {
            messageCallback?.invoke(
                deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_spl_characters),
                false
            )
        } else if (tags?.size == 5) {
            messageCallback?.invoke(
                deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_reach_maximum),
                false
            )
        } else if (text.length > 50) {
            messageCallback?.invoke(
                deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_length_exceeds),
                false
            )
        } else {
            // Without a comma and without a submit the user is still typing, so nothing is
            // committed.
            if (!text.endsWith(",") && !isSubmit) {
                clearError()
                return true
            }
            val tagName = if (tagText?.endsWith(",") == true) tagText.removeSurrounding("", ",") else tagText
            // Rejects a name that exactly matches an existing tag; the match is case-sensitive.
            if (tags?.find { tag -> tag.name == tagName } != null) {
                messageCallback?.invoke(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Community_Errormsg_tags_duplicate
                    ),
                    false
                )
            } else if (tagText!!.length > 1) {
                val tag = CommunityTopicTag()
                tag.name = tagText
                lastText = ""
                tags?.add(tag)
                editableCellView?.setData("")?.run {
                    uiHandler?.updateData(cellPattern, this)
                }
                // The new tag is last in tags, so its row goes at index size - 1 and is keyed by
                // the new count.
                val position = if (tags?.size!! > 0) tags?.size!! - 1 else 0
                uiHandler?.insertData(ZPlatformContentPatternData(tags?.size.toString(), tag), position)
                clearError()
                return true
            } else {
                messageCallback?.invoke(
                    deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_length_short),
                    false
                )
            }
        }
        // Every error branch ends here, which lets clearError know a message is on screen.
        isErrorShowing = true
        return false
    }

    /**
     * Sends ("", true) only once after an error, so valid keystrokes don't keep clearing.
     */
    fun clearError(){
        if(isErrorShowing) {
            isErrorShowing = false
            messageCallback?.invoke("", true)
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // A chip's remove action deletes its tag from both the list and the displayed rows.
        if(actionKey == "clearCcChip"){
            (data as ZPlatformContentPatternData?)?.let {
                val tag = it.data as CommunityTopicTag?
                tags?.remove(tag)
                uiHandler?.removeData(it)
            }
        }
    }

    override fun getZPlatformListData(
        onListSuccess: (list: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (type: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        query: String?,
        isLoadMore: Boolean
    ) {
        buildTagItems(onListSuccess, cellPattern)
    }

    override fun onFocusChange(recordId: String, fieldName: String, hasFocus: Boolean) {
        super.onFocusChange(recordId, fieldName, hasFocus)
        // Reports to the navigation result listener that the tag input gained focus.
        if(recordId == "editableCell" && hasFocus) {
            navHandler?.setResult("tagsViewHasFocus", Bundle().apply {
                putBoolean("tagsViewHasFocus",true)
            })
        }
    }

    override fun onTextChange(recordId: String, fieldName: String, text: String?) {
        if (text != lastText) {
            super.onTextChange(recordId, fieldName, text)
            lastText = text
            addTag(text?.trim(), false)
        }
    }

    override fun onTextSubmit(recordId: String, fieldName: String, text: String?) {
        // A submit forces a commit, so text without a trailing comma is still added.
        super.onTextSubmit(recordId, fieldName, text)
        addTag(text?.trim(), true)
    }
}
