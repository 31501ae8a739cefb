/*
 * Binds a selectable card in a chat list: a nested list of columns, plus a radio button or
 * checkbox showing whether this layout is selected. bindColumns and bindActionVisibility read
 * chatModel, layout and chatLayout through non-null assertions, so all three must be set before
 * either method is called. bindColumns styles the card and its controls, then feeds the flattened
 * columns from the layout JSON into the nested adapter through a diff. bindActionVisibility
 * decides which selection control, if any, stays visible.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.ChatJsonDiffCallback
import com.zoho.desk.conversation.chat.adapter.ChatCardAdapter
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.google.android.material.radiobutton.MaterialRadioButton as SelectionRadioButton
import com.google.android.material.checkbox.MaterialCheckBox as SelectionCheckBox
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class SelectionCardHolder(
    itemView: View,
    val actionListener: ZDChatActionsInterface,
    enableCardListScroll: Boolean = true
) : RecyclerView.ViewHolder(itemView) {

    val columnList = itemView.findViewById<RecyclerView>(R.id.card_column_list)
    internal val columnAdapter = ChatCardAdapter(actionListener)
    val radioButton: SelectionRadioButton = itemView.findViewById(R.id.radio_button)
    val checkBox: SelectionCheckBox = itemView.findViewById(R.id.checkbox)
    val selectionContainer: ConstraintLayout = itemView.findViewById(R.id.selection_component)
    /**
     * True only when the layout's action is REPLY; the radio button is then used, and any other
     * action uses the checkbox.
     */
    var replyAction: Boolean = true

    var chatModel: NewChatModel? = null
    var layout: Layout? = null
    var chatLayout: ChatLayout? = null

    init {
        (itemView as MaterialCardView).apply {
            radius = 16f
            setCardBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
        }

        radioButton.buttonTintList =
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

        checkBox.buttonTintList =
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

        // The same two mutable float holders go to the touch listener, which can keep values in
        // them between touch events.
        val startX = Ref.FloatRef()
        val startY = Ref.FloatRef()

        if (enableCardListScroll) {
            columnList.setOnTouchListener(TouchInterceptListener(startX, startY, this))
        }
    }

    fun bindColumns() {
        (itemView as MaterialCardView).apply {
            // The border uses the accent color when this layout is selected and the form field
            // border color otherwise.
            strokeColor = ZDThemeUtil.getColor(
                if (chatLayout!!.isSelected) ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
                else ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER
            )
            strokeWidth = 3
        }

        // Both controls get the same state here; when bindActionVisibility runs afterwards, it
        // decides which one shows and recomputes the checked flag with skips taken into account.
        radioButton.apply {
            isEnabled = chatModel!!.isClickable
            isClickable = chatModel!!.isClickable
            isChecked = chatLayout!!.isSelected
            text = ZDResourceUtil.renderLabel(if (chatLayout!!.isSelected) ZDResourceUtil.ZDResourceName.SELECTED else ZDResourceUtil.ZDResourceName.SELECT)
            setTextColor(
                ZDThemeUtil.getColor(
                    if (chatLayout!!.isSelected) ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
                    else ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY
                )
            )
        }

        checkBox.apply {
            isEnabled = chatModel!!.isClickable
            isClickable = chatModel!!.isClickable
            isChecked = chatLayout!!.isSelected
            text = ZDResourceUtil.renderLabel(if (chatLayout!!.isSelected) ZDResourceUtil.ZDResourceName.SELECTED else ZDResourceUtil.ZDResourceName.SELECT)
            setTextColor(
                ZDThemeUtil.getColor(
                    if (chatLayout!!.isSelected) ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
                    else ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY
                )
            )
        }

        // Expects content shaped as source.rows, where each row has an arrangement string and a
        // columns array; any missing key makes the JSON getter throw JSONException.
        val columnsJSONArray = JSONObject(layout!!.content).getJSONObject("source").getJSONArray("rows")
        // flatten the columns of every row into a single list
        val columnsList = JSONArray()
        for (rowIndex in 0 until columnsJSONArray.length()) {
            val row = columnsJSONArray.getJSONObject(rowIndex)
            // every row is required to declare an arrangement
            row.getString("arrangement")
            val columns = row.getJSONArray("columns")
            // Columns keep their row order, so rows [[a, b], [c]] become [a, b, c].
            for (index in 0 until columns.length())
                columnsList.put(columns.getJSONObject(index))
        }

        // The diff is computed while the adapter still holds its previous columns and chatLayout,
        // which serve as the old side; assigning the new values first would compare the new data
        // with itself.
        DiffUtil.calculateDiff(
            ChatJsonDiffCallback(
                columnAdapter.columns,
                columnsList,
                columnAdapter.chatLayout,
                chatLayout!!
            )
        ).dispatchUpdatesTo(columnAdapter)

        columnAdapter.columns = columnsList
        columnAdapter.chatModel = chatModel!!
        columnAdapter.layout = layout!!
        columnAdapter.chatLayout = chatLayout!!
    }

    fun bindActionVisibility() {
        val selectionChatModel = chatModel!!
        val selectionMessage = selectionChatModel.message
        val selectionChat = selectionMessage.chat
        val selectionLayout = JSONObject(layout!!.content)

        replyAction = (selectionLayout.has("action") && (selectionLayout.getString("action") == "REPLY"))

        if (!selectionLayout.has("action")) {
            selectionContainer.isGone = true
        } else {
            selectionContainer.isVisible = true
            if (selectionLayout.getString("action") == "REPLY") {
                // A selection shows as checked only when the model is not also marked skipped.
                radioButton.isChecked = (chatLayout!!.isSelected && !ZDSkipUtil.isSkipped(selectionChatModel))
                radioButton.isEnabled = selectionChatModel.isClickable
                radioButton.isClickable = selectionChatModel.isClickable
            } else {
                checkBox.isChecked = (chatLayout!!.isSelected && !ZDSkipUtil.isSkipped(selectionChatModel))
                checkBox.isEnabled = selectionChatModel.isClickable
                checkBox.isClickable = selectionChatModel.isClickable
            }
        }

        // This block can override the one above: a clickable card with no action gets its
        // container made visible again here, and the last step then hides both controls.
        if (!selectionChatModel.isClickable) {
            selectionContainer.isGone = true
        } else {
            if (replyAction) {
                // true.also runs the block for its side effects and still assigns true to
                // isVisible.
                selectionContainer.isVisible = true.also {
                    radioButton.isVisible = true
                    checkBox.isGone = true
                }
            } else {
                selectionContainer.isVisible = true.also {
                    checkBox.isVisible = true
                    radioButton.isGone = true
                }
            }
        }

        // Controls stay only when the layout has an action, the chat direction is not "in" and the
        // model is clickable. For example, a REPLY card going "out" keeps its radio button, while
        // the same card going "in" falls through and has both controls hidden inside a container
        // that stays visible.
        if (selectionLayout.has("action") && selectionChat.direction != "in" && selectionChatModel.isClickable) {
            return
        }
        checkBox.isGone = true
        radioButton.isGone = true
    }
}
