package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONArray

internal class ReactionViewHolder(
    var messageModel: NewChatModel, view: View, val actionListener: ZDChatActionsInterface
) : RecyclerView.ViewHolder(view) {

    val actionButton = itemView.findViewById<MaterialButton>(R.id.button)
    val helpText: TextView = itemView.findViewById(R.id.help)

    val upButton: ImageView = itemView.findViewById(R.id.up)

    val downButton: ImageView = itemView.findViewById(R.id.down)

    // -1 until a reaction value is read from the chat meta
    private var rating: Int = -1

    // Help text as first inflated, shown again when a bind has no rating
    private val defaultHelpText: CharSequence = helpText.text

    init {
        with(actionButton) {
            rippleColor = ZDUIUtil.getTintColorList(
                ZDThemeUtil.getColorWithAlpha(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT, 0.1f)
            )
            // The radius is in pixels, so this is 15px at every density.
            cornerRadius = 30 / 2
            setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
            iconTint = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        }
    }

    /**
     * Reads the first REACTION entry from the chat meta JSON array. Each bind starts from -1 and
     * unlocked buttons, so a meta with no REACTION entry shows no rating.
     */
    fun bindRating() {
        val chat = messageModel.message.chat
        rating = -1
        helpText.text = defaultHelpText
        upButton.isClickable = true
        upButton.isEnabled = true
        upButton.isSelected = false
        downButton.isClickable = true
        downButton.isEnabled = true
        downButton.isSelected = false

        if (chat.meta.isNotEmpty()) {
            // A parse failure (bad JSON, a missing "value", a non-integer value) is swallowed and
            // leaves rating unchanged.
            try {
                val jsonArray = JSONArray(chat.meta)
                val len = jsonArray.length()
                if (len > 0) {
                    for (i in 0 until len) {
                        val meta = jsonArray.getJSONObject(i)
                        if (meta["name"].toString() == "REACTION") {
                            // toInt() throws NumberFormatException on non-numeric text, which the
                            // catch below absorbs; break makes the first matching entry win.
                            rating = meta.getString("value").toInt()
                            break;
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        // 0 marks the down button selected and 1 the up button; both lock the buttons. Any other
        // value, including -1, leaves the views in their unrated state.
        if (rating == 0) {
            helpText.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.THANKS_FOR_RATING)
            upButton.isClickable = false
            upButton.isEnabled = false
            downButton.isClickable = false
            downButton.isSelected = true
        } else if (rating == 1) {
            helpText.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.THANKS_FOR_RATING)
            downButton.isClickable = false
            downButton.isEnabled = false
            upButton.isClickable = false
            upButton.isSelected = true
        }
    }
}
