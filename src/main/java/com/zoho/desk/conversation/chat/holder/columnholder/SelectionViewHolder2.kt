/*
 * Shows one selectable card in a chat message. bind reads the layout's JSON content, then colours
 * the card border and a radio button or checkbox from the chatLayout selection state. It shows or
 * hides the selection controls by whether the chat model is clickable. It also points the embedded
 * media player at a video stored under the app's files directory, once that file exists. The
 * caller fills in the chatLayout, layout and chatModel fields, and all three must be non-null
 * before bind is called.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.desk.filechooser.ZDMediaPlayer
import com.zoho.gc.gc_base.ZDThemeUtil
import com.google.android.material.radiobutton.MaterialRadioButton as SelectionRadioButton
import com.google.android.material.checkbox.MaterialCheckBox as SelectionCheckBox
import java.io.File
import org.json.JSONObject

internal class SelectionViewHolder2(
    view: View, val actionListener: ZDChatActionsInterface
) : RecyclerView.ViewHolder(view) {

    val contentText: TextView = itemView.findViewById(R.id.description)
    val radioButton: SelectionRadioButton = itemView.findViewById(R.id.radio_button)
    val checkBox: SelectionCheckBox = itemView.findViewById(R.id.checkbox)
    val selectionArea: ConstraintLayout = itemView.findViewById(R.id.selection_component)
    val mediaPlayer: ZDMediaPlayer = itemView.findViewById(R.id.media_player)

    var useRadioButton = false

    var chatLayout: ChatLayout? = null
    var layout: Layout? = null
    var chatModel: NewChatModel? = null

    /**
     * Fixed styling is set once per holder; bind later replaces useRadioButton and sets the stroke
     * from the data.
     */
    init {
        useRadioButton = true
        val cardView = itemView as MaterialCardView
        cardView.radius = 16f
        cardView.setCardBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
        radioButton.buttonTintList =
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        checkBox.buttonTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
    }

    fun bind() {
        // getString throws a JSONException if the content lacks source or action, so both keys are
        // required.
        val contentJSON = JSONObject(layout!!.content)
        val source = contentJSON.getString("source")
        val card = (itemView as MaterialCardView)
        card.strokeColor = if (chatLayout!!.isSelected) {
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        } else {
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER)
        }
        card.strokeWidth = 3
        // Action REPLY selects the radio button; any other action selects the checkbox.
        useRadioButton = contentJSON.getString("action") == "REPLY"
        if (useRadioButton) {
            // The control is checked only when the item is selected and the chat is not skipped,
            // so a skipped chat shows an unchecked control while its border and label still read
            // as selected.
            radioButton.isChecked = chatLayout!!.isSelected && !ZDSkipUtil.isSkipped(chatModel!!)
            radioButton.isEnabled = chatModel!!.isClickable
            radioButton.isClickable = chatModel!!.isClickable
            radioButton.text = ZDResourceUtil.renderLabel(
                if (chatLayout!!.isSelected) ZDResourceUtil.ZDResourceName.SELECTED else ZDResourceUtil.ZDResourceName.SELECT
            )
            radioButton.setTextColor(
                ZDThemeUtil.getColor(
                    if (chatLayout!!.isSelected) ZDThemeUtil.ZDColorEnum.COLOR_ACCENT else ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY
                )
            )
        } else {
            checkBox.isChecked = chatLayout!!.isSelected && !ZDSkipUtil.isSkipped(chatModel!!)
            checkBox.isEnabled = chatModel!!.isClickable
            checkBox.isClickable = chatModel!!.isClickable
            checkBox.text = ZDResourceUtil.renderLabel(
                if (chatLayout!!.isSelected) ZDResourceUtil.ZDResourceName.SELECTED else ZDResourceUtil.ZDResourceName.SELECT
            )
            checkBox.setTextColor(
                ZDThemeUtil.getColor(
                    if (chatLayout!!.isSelected) ZDThemeUtil.ZDColorEnum.COLOR_ACCENT else ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY
                )
            )
        }

        // A non-clickable card stops any playing media and hides the whole selection area.
        if (!chatModel!!.isClickable) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop()
            }

            selectionArea.visibility = View.GONE
        } else {
            selectionArea.visibility = View.VISIBLE
            if (useRadioButton) {
                radioButton.visibility = View.VISIBLE
                checkBox.visibility = View.GONE
            } else {
                checkBox.visibility = View.VISIBLE
                radioButton.visibility = View.GONE
            }
        }

        // Media lives at filesDir/appId/layoutId; for appId a1 and layout id L7 that is
        // filesDir/a1/L7.
        val parentFile = File(
            card.context.filesDir.absolutePath,
            chatModel!!.message.chat.appId
        )
        val contentFile = File(parentFile.absolutePath, layout!!.id)

        // An existing file is attached only while nothing plays, so rebinding does not reset
        // running playback; a missing file passes true to downloadLoader instead.
        if (!mediaPlayer.isPlaying() && contentFile.exists()) {
            mediaPlayer.downloadLoader(false)
            mediaPlayer.path = contentFile.path
            mediaPlayer.setMediaType("video")
        } else if (!contentFile.exists()) {
            mediaPlayer.downloadLoader(true)
        }
    }
}
