/*
 * Binds one selectable card in a chat message: a preview, a radio button or checkbox, and an audio
 * player for the layout's file. The init block finds the views and applies the theme colours once.
 * bindLayout reads the layout's JSON content and uses its action to choose single choice (radio)
 * or multiple choice (checkbox). It then shows or hides the selection controls by the model's
 * clickability and points the media player at a file stored on disk for the layout. layout,
 * chatLayout and messageModel must all be assigned before bindLayout runs.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import android.widget.ImageView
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
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.desk.filechooser.ZDMediaPlayer
import com.zoho.gc.gc_base.ZDThemeUtil
import com.google.android.material.radiobutton.MaterialRadioButton as SelectionRadioButton
import com.google.android.material.checkbox.MaterialCheckBox as SelectionCheckBox
import org.json.JSONObject
import java.io.File

internal class SelectionViewHolder(issueDetailView: View, actionListener: ZDChatActionsInterface) : RecyclerView.ViewHolder(issueDetailView) {
    var messageModel: NewChatModel? = null
    val actionListener: ZDChatActionsInterface
    var chatLayout: ChatLayout? = null
    var layout: Layout? = null
    val previewImage: ImageView
    val description: TextView
    val radioButton: SelectionRadioButton
    val checkBox: SelectionCheckBox
    val selectionComponent: ConstraintLayout
    val mediaPlayer: ZDMediaPlayer
    /**
     * Starts as true and is overwritten on every bind from the content's action value.
     */
    var replyAction: Boolean = false

    init {
        this.actionListener = actionListener
        previewImage = issueDetailView.findViewById(R.id.preview)
        description = issueDetailView.findViewById(R.id.description)
        radioButton = issueDetailView.findViewById(R.id.radio_button)
        checkBox = issueDetailView.findViewById(R.id.checkbox)
        selectionComponent = issueDetailView.findViewById(R.id.selection_component)
        val boxView = issueDetailView.findViewById<ConstraintLayout>(R.id.box_view)
        mediaPlayer = issueDetailView.findViewById(R.id.media_player)
        replyAction = true
        (itemView as MaterialCardView).run {
            // The card radius and background are set once, and bindLayout changes only the stroke.
            radius = 16f
            setCardBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
        }
        radioButton.buttonTintList =
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        checkBox.buttonTintList =
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        previewImage.imageTintList =
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        // The box view gets a rounded background in the container colour, with a corner radius of
        // 15.
        ZDColorUtil.createBG(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.CONTAINER_COLOR),
            boxView,
            15f
        )

    }

    /**
     * Every call repaints the card stroke, the controls and the player from the current fields, so
     * a recycled holder takes on the new item's state.
     */
    fun bindLayout() {
        // The content must be a JSON object holding an action string, or getString throws
        // JSONException.
        val json = JSONObject(layout!!.content)
        json.getString("source")
        (itemView as MaterialCardView).run {
            setStrokeColor(
                when (chatLayout!!.isSelected) {
                    true -> ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
                    else -> ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER)
                })
            strokeWidth = 3
        }

        // Only the exact value REPLY selects the radio button, and any other action value uses the
        // checkbox.
        replyAction = json.getString("action") == "REPLY"
        if (replyAction) {
            radioButton.run {
                // A skipped message shows unchecked even when the layout is selected, but the
                // label and colour below still follow isSelected.
                isChecked = chatLayout!!.isSelected && !ZDSkipUtil.isSkipped(messageModel!!)
                isEnabled = messageModel!!.isClickable
                isClickable = messageModel!!.isClickable
                text = ZDResourceUtil.renderLabel(
                    when (chatLayout!!.isSelected) {
                        true -> ZDResourceUtil.ZDResourceName.SELECTED
                        else -> ZDResourceUtil.ZDResourceName.SELECT
                    }
                )
                setTextColor(
                    when (chatLayout!!.isSelected) {
                        true -> ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
                        else -> ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY)
                    }
                )
            }
        } else {
            checkBox.run {
                isChecked = chatLayout!!.isSelected && !ZDSkipUtil.isSkipped(messageModel!!)
                isEnabled = messageModel!!.isClickable
                isClickable = messageModel!!.isClickable
                text = ZDResourceUtil.renderLabel(
                    when (chatLayout!!.isSelected) {
                        true -> ZDResourceUtil.ZDResourceName.SELECTED
                        else -> ZDResourceUtil.ZDResourceName.SELECT
                    }
                )
                setTextColor(
                    when (chatLayout!!.isSelected) {
                        true -> ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
                        else -> ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY)
                    }
                )
            }
        }
        // For a message that can no longer be clicked, playback is stopped and the whole selection
        // area is hidden.
        if (!messageModel!!.isClickable) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop()
            }
            selectionComponent.visibility = View.GONE
        } else {
            val registedAction = replyAction
            selectionComponent.visibility = View.VISIBLE

            // Only one of the two controls is shown, and it matches the control that was filled in
            // above.
            if (registedAction) {
                radioButton.visibility = View.VISIBLE
                checkBox.visibility = View.GONE
            } else {
                checkBox.visibility = View.VISIBLE
                radioButton.visibility = View.GONE
            }
        }

        // The audio file lives at filesDir/appId/layoutId: for example appId a1 and layout id x
        // give filesDir/a1/x.
        val sdkDir: File = File(previewImage.context.filesDir.absolutePath, messageModel!!.message.chat.appId)
        val inputFile: File =
            File(sdkDir.absolutePath, layout!!.id)
        // While audio is playing, the path is left as it is, so a rebind does not reset playback.
        // If the file is missing, the loader is shown instead, and if it is playing and the file
        // exists nothing changes.
        if(!mediaPlayer.isPlaying() && inputFile.exists()) {
            mediaPlayer.downloadLoader(false)
            mediaPlayer.path = inputFile.path
            mediaPlayer.setMediaType("audio")
        } else if(!inputFile.exists()) {
            mediaPlayer.downloadLoader(true)
        }
    }

}
