/*
 * Binds one selectable image attachment card in a chat layout. init applies the card's theme once,
 * and bindContent restyles it for the current item. bindContent parses the layout's JSON content
 * and reads its action. It shows a radio button when the action equals
 * ButtonSelectionViewHolder.ACTION_REPLY and a checkbox otherwise, then mirrors the item's
 * selection and clickability onto that control and the card border. The image is loaded with Glide
 * from a file stored under the app's files directory, in a folder per app id, named by the layout
 * id.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop as CenterCropTransform
import com.bumptech.glide.load.resource.bitmap.RoundedCorners as RoundedCornersTransform
import com.google.android.material.checkbox.MaterialCheckBox as SelectionCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton as SelectionRadioButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BackgroundUtil
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject
import java.io.File

class AttachmentSelectionViewHolder(itemView: View, val actionListener: ZDChatActionsInterface): RecyclerView.ViewHolder(itemView) {

    val imageView = itemView.findViewById<ImageView>(R.id.image)
    val loader = itemView.findViewById<ProgressBar>(R.id.loader)
    val description = itemView.findViewById<TextView>(R.id.description)
    val radioButton = itemView.findViewById<SelectionRadioButton>(R.id.radio_button)
    val checkbox = itemView.findViewById<SelectionCheckBox>(R.id.checkbox)
    val selectionComponent = itemView.findViewById<ConstraintLayout>(R.id.selection_component)

    /**
     * The caller sets these three for each item before bindContent. Reading any of them before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var layout : Layout
    lateinit var chatModel : NewChatModel
    lateinit var chatLayout : ChatLayout
    /**
     * This is recomputed from the JSON action on every bindContent call, so the default true only
     * holds until the first bind.
     */
    var isReply = true

    init {
        // itemView must be a MaterialCardView, or this cast throws when the holder is built. Only
        // looks that do not vary per item are set here.
        val card = (itemView as MaterialCardView)
        card.radius = 16f
        card.setCardBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
        radioButton.buttonTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        checkbox.buttonTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

        BackgroundUtil.applyInputViewBackground(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND), ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER), imageView)
    }

    fun bindContent() {
        // JSONObject throws JSONException on content that is not valid JSON, and getString throws
        // if a key is missing, so content must carry both source and action.
        val json =
            JSONObject(layout.content)
        val source = json.getString("source")
        val card = (itemView as MaterialCardView)
        // The border shows selection as well: it is accent when selected and the form field border
        // colour otherwise. Stroke values are set on every bind because holders are recycled.
        card.strokeColor = ZDThemeUtil.getColor(if(chatLayout.isSelected) ZDThemeUtil.ZDColorEnum.COLOR_ACCENT else ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER)
        card.strokeWidth = 3
        isReply = ButtonSelectionViewHolder.ACTION_REPLY == json.getString("action")
        if(isReply) {
            // A selected item that was skipped shows as unchecked, yet the label and colour below
            // test only isSelected. Example: isSelected true and skipped true gives isChecked
            // false, with the SELECTED label in accent colour.
            radioButton.isChecked = chatLayout.isSelected && !ZDSkipUtil.isSkipped(chatModel)
            radioButton.isEnabled = chatModel.isClickable
            radioButton.isClickable = chatModel.isClickable
            radioButton.text = ZDResourceUtil.renderLabel(if(chatLayout.isSelected) ZDResourceUtil.ZDResourceName.SELECTED else ZDResourceUtil.ZDResourceName.SELECT)
            radioButton.setTextColor(ZDThemeUtil.getColor(if(chatLayout.isSelected) ZDThemeUtil.ZDColorEnum.COLOR_ACCENT else ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        } else {
            checkbox.isChecked = chatLayout.isSelected && !ZDSkipUtil.isSkipped(chatModel)
            checkbox.isEnabled = chatModel.isClickable
            checkbox.isClickable = chatModel.isClickable
            checkbox.text = ZDResourceUtil.renderLabel(if(chatLayout.isSelected) ZDResourceUtil.ZDResourceName.SELECTED else ZDResourceUtil.ZDResourceName.SELECT)
            checkbox.setTextColor(ZDThemeUtil.getColor(if(chatLayout.isSelected) ZDThemeUtil.ZDColorEnum.COLOR_ACCENT else ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        }

        // When the item is not clickable, the whole selection area is hidden, so the disabled
        // state set above is not seen. Otherwise only the control that matches isReply is shown.
        if(chatModel.isClickable) {
            selectionComponent.visibility = View.VISIBLE
            if(isReply) {
                radioButton.visibility = View.VISIBLE
                checkbox.visibility = View.GONE
            } else {
                checkbox.visibility = View.VISIBLE
                radioButton.visibility = View.GONE
            }
        } else {
            selectionComponent.visibility = View.GONE
        }
        // The image is looked up as <filesDir>/<appId>/<layout id>. For appId "a1" and id "42"
        // that is files/a1/42.
        val filesDir = File(itemView.context.filesDir.absolutePath, chatModel.message.chat.appId)
        var imageFile = File(filesDir.absolutePath, layout.id)
        if(imageFile.exists()) {
            val path = imageFile.absolutePath
            // RESOURCE caches the decoded and transformed image on disk, so rebinding the same
            // file skips the crop and rounding.
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            Glide.with(imageView)
                .load(path)
                .apply(options)
                .transform(CenterCropTransform(), RoundedCornersTransform(18))
                .listener(PreviewLoadListener(this))
                .into(imageView)
            // The loader is hidden as soon as the load starts, not when it finishes.
            loader.visibility = View.GONE
        } else {
            // Clearing cancels any request still running for this recycled view, so a previous
            // item's image cannot land here. The drawable is then blanked.
            Glide.with(imageView).clear(imageView)
            imageView.setImageDrawable(null)
        }
    }
}
