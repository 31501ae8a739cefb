/*
 * Holds a single themed MaterialButton for one chat layout option and paints it from the holder's
 * current state. The binding code must set chatLayout, and can set messageModel, before it calls
 * bindState. Selection is shown by the stroke, and the model's isClickable flag decides whether
 * the button takes input.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.Typeface
import android.view.View
import com.google.android.material.button.MaterialButton
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

internal class ButtonViewHolder(issueDetailView: View, actionListener: ZDChatActionsInterface) : BaseColumnViewHolder(issueDetailView) {
    var messageModel: NewChatModel? = null
    val actionListener: ZDChatActionsInterface
    var chatLayout: ChatLayout? = null
    var layout: Layout? = null
    val button: MaterialButton

    init {
        this.actionListener = actionListener
        button = issueDetailView.findViewById(R.id.button)
        button.rippleColor = ZDUIUtil.getTintColorList(ZDThemeUtil.getColorWithAlpha(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT, 0.1f))
        // The corner radius and background are set once here, and bindState changes only the
        // stroke, text and input state.
        button.cornerRadius = 15
        button.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
    }
    /**
     * Must be called after chatLayout is assigned, since a null chatLayout throws at the non-null
     * assertion.
     */
    fun bindState(){
        button.setTypeface(button.typeface , Typeface.BOLD)
        // A selected option gets a 3-unit accent stroke and an unselected one gets no stroke,
        // while the text stays accent-coloured in both cases.
        if(chatLayout!!.isSelected) {
            button.run {
                strokeColor = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                strokeWidth = 3
            }
            button.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        } else {
            button.run {
                strokeColor = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER))
                strokeWidth = 0
            }
            button.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        }
        button.isSelected = chatLayout!!.isSelected
        // A null messageModel or a null isClickable both count as false, so the button starts
        // disabled until a clickable model is bound.
        button.isEnabled = (messageModel?.isClickable == true)
        button.isClickable = (messageModel?.isClickable == true)
    }

}
