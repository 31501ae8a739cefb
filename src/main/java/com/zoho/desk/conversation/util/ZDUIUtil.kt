/*
 * Shared view helpers for the chat screen: colour state lists, keyboard hiding, compound-drawable
 * tinting, dp conversion and the sheet shown for a failed message. openBottomSheet inflates that
 * sheet, labels it through ZDResourceUtil and colours it from ZDThemeUtil. It wires the delete and
 * resend rows to ZDChatActionsInterface.onAction with the chat's session and message ids, and
 * onChatActionClick routes a tap the same way. Each tap reports the action and then closes the
 * sheet.
 */
package com.zoho.desk.conversation.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.gc.gc_base.ZDThemeUtil

import java.util.HashMap

internal object ZDUIUtil {

    @JvmStatic
    fun getTintColorList(color: Int): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled)
        )

        val colors = intArrayOf(color)

        val colorStateList = ColorStateList(states, colors)
        return colorStateList
    }

    @JvmStatic
    fun getTintColorList1(color: Int): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colors = intArrayOf(
            color,
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT)
        )

        val colorStateList = ColorStateList(states, colors)
        return colorStateList
    }

    /**
     * This function clears the focus from the given [view] and hides the keyboard.
     */
    fun closeKeyBoard(view: View) {
        view.clearFocus()
        val imm =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 hides the keyboard even if it was shown explicitly; the view's window token
        // tells the input method which window to close input for.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setTextViewDrawableColor(textView: TextView, color: Int) {
        // compoundDrawables is ordered left, top, right, bottom, so only the left icon is tinted
        // and a TextView without one is left untouched. mutate() gives this view its own drawable
        // state so the filter doesn't reach other users of the same resource, and SRC_IN keeps the
        // icon's shape while replacing its colour.
        val drawable = textView.compoundDrawables[0]
        if (drawable != null) {
            drawable.mutate().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Both status branches show createdTime as "hh:mm a" in the device time zone; a createdTime
     * that fails to parse leaves the text empty.
     */
    fun setDate(date: TextView, chat: Chat) {
        if (chat.status == "IN_PROGRESS") {
            date.text =
                ZDDateUtil.convertMillisToString(chat.createdTime, "hh:mm a")
        } else {
            date.text =
                ZDDateUtil.convertMillisToString(chat.createdTime, "hh:mm a")
        }

    }

    /**
     * Truncates toward zero: 1.5dp at density 2.75 is 4.125px and returns 4.
     */
    fun convertDpToPxInt(dp: Float, context: Context): Int {
        return ((dp * context.resources.displayMetrics.density).toInt())
    }

    /**
     * A tap in a failed message's sheet: the delete row sends "deleteMessage", the resend row
     * "resend"; the sheet then closes.
     */
    @JvmStatic
    fun onChatActionClick(actionListener: ZDChatActionsInterface, messageModel: NewChatModel, dialog: BottomSheetDialog, view: View) {
        // Any view whose id isn't R.id.delete counts as resend, and the action is sent with an
        // empty map as its parameters.
        actionListener.onAction(
            messageModel.message.chat.sessionId,
            messageModel.message.chat.messageId,
            if (view.id == R.id.delete) "deleteMessage" else "resend",
            HashMap()
        )
        dialog.dismiss()
    }

    fun openBottomSheet(
        messageModel: NewChatModel,
        layoutInflater: LayoutInflater,
        container: ViewGroup,
        isDeleteVisible: Boolean,
        actionListener: ZDChatActionsInterface
    ) {

        // attachToRoot is false, so container only supplies layout parameters and its context, and
        // the sheet goes into the dialog below rather than into container.
        val sheetView: LinearLayout = layoutInflater.inflate(R.layout.zd_chat_more_action, container, false) as LinearLayout
        val backgroundColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.CONTAINER_COLOR)
        sheetView.setBackgroundColor(backgroundColor)
        val mBottomSheetDialog = BottomSheetDialog(container.context)
        val resendLayout: TextView = sheetView.findViewById(R.id.resend)
        val iconTint = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ICON_TINT)
        sheetView.findViewById<View>(R.id.line).setBackgroundColor(iconTint)
        val headerText: TextView = sheetView.findViewById(R.id.message_failed)
        headerText.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.MESSAGE_FAILED)
        val subText: TextView = sheetView.findViewById(R.id.message_failed_info)
        subText.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.MESSAGE_FAILED_INFO)
        val deleteLayout: TextView = sheetView.findViewById(R.id.delete)
        deleteLayout.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.DELETE)
        val errorColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR)
        deleteLayout.setTextColor(errorColor)
        deleteLayout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_delete, 0, 0, 0)
        setTextViewDrawableColor(deleteLayout, errorColor)
        // GONE also removes the row's space from the sheet; its click listener below is still
        // attached, but the row can't be tapped while it is gone.
        if (!isDeleteVisible) {
            deleteLayout.visibility = View.GONE
        }
        // The action is reported before dismissing, so the listener runs while the sheet is still
        // showing.
        deleteLayout.setOnClickListener {
            actionListener.onAction(
                messageModel.message.chat.sessionId,
                messageModel.message.chat.messageId,
                "deleteMessage",
                HashMap()
            )
            mBottomSheetDialog.dismiss()
        }

        resendLayout.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.RESEND)
        resendLayout.setOnClickListener {
            actionListener.onAction(
                messageModel.message.chat.sessionId,
                messageModel.message.chat.messageId,
                "resend",
                HashMap()
            )
            mBottomSheetDialog.dismiss()
        }
        resendLayout.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        resendLayout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_resend, 0, 0, 0)
        setTextViewDrawableColor(
            resendLayout,
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY)
        )
        headerText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        subText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        // The content is set before show() so the dialog opens with the fully styled sheet.
        mBottomSheetDialog.setContentView(sheetView)
        mBottomSheetDialog.show()
    }
}
