/*
 * Adapter that shows the columns of one chat card. The columns are a JSONArray whose entries each
 * carry a "type" and a matching object such as "text", "image", "button" or "url_button".
 * getItemViewType maps the type to a layout resource id, onCreateViewHolder inflates the holder
 * for that id, and onBindViewHolder fills it from the JSON entry. The caller sets columns,
 * chatModel, layout and chatLayout before binding. Button holders receive the last three, and a
 * payload bind refreshes only their state without resetting the text.
 */
package com.zoho.desk.conversation.chat.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.holder.ActionClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.ButtonSelectionViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.ButtonViewHolder2
import com.zoho.desk.conversation.chat.holder.columnholder.ImagePreviewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.LabelViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.MediaPlayerClickListener
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

import org.json.JSONArray

/**
 * actionListener is handed only to ButtonSelectionViewHolder instances.
 */
internal class ChatCardAdapter(private val actionListener: ZDChatActionsInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Card entries, one per row. getItemCount reads the array's length, so replacing it needs a
     * notify call on the adapter to take effect.
     */
    var columns = JSONArray()
    /**
     * Must be non-null whenever a "BUTTON" entry is bound, since both bind paths use chatModel!!
     * and throw otherwise.
     */
    var chatModel: NewChatModel? = null
    var layout= Layout()
    var chatLayout=ChatLayout()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = columns.getJSONObject(position)
        when (holder) {
            is LabelViewHolder -> {
                val textData=data.getJSONObject("text")
                val label=holder.label
                // Styled text resets the top margin and the typeface, then picks colour and size
                // from the style. Any style other than TITLE or SUB_TITLE uses the plain card text
                // size.
                if(textData.has("style")){
                    label.setTypeface(null, Typeface.NORMAL)
                    (label.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.topMargin = 0; label.layoutParams = it }
                    when(textData.getString("style")){
                        "TITLE"->{
                            label.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.context.resources.getDimension(R.dimen.cards_title))
                            label.setTypeface(null, Typeface.BOLD)
                        }
                        "SUB_TITLE"->{
                            label.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.context.resources.getDimension(R.dimen.cards_sub_titles))
                        }
                        else->{
                            label.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.context.resources.getDimension(R.dimen.cards_text))
                        }
                    }
                    label.isAllCaps=false

                }else {
                    // Unstyled text becomes a secondary-coloured, all-caps caption.
                    label.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
                    label.isAllCaps=true
                    label.setTypeface(null, Typeface.NORMAL)
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.context.resources.getDimension(R.dimen.card_text_size))
                    val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    // Example: position 0 gets a top margin of 0, while position 3 gets 12 dp
                    // converted to pixels, spacing out the captions after the first.
                    val paddingTop= if(position==0){
                        0
                    }else{
                        ZDUIUtil.convertDpToPxInt(12f, label.context)
                    }
                    params.setMargins(0, paddingTop,0,0)
                    label.layoutParams = params
                }
                // Both branches set every text attribute they touch, so a recycled label keeps no
                // style from its previous row.
                label.text=textData.getString("text")

            }
            is ImagePreviewHolder -> {
                val imageData=data.getJSONObject("image")
                holder.loadImage(imageData)
            }
            is ButtonSelectionViewHolder-> {
                val buttonData=data.getJSONObject("button")
                // The shared message and layout objects are placed on the holder before bindState,
                // which is called last.
                holder.chatModel=chatModel!!
                holder.layout=layout
                holder.chatLayout=chatLayout
                val text=buttonData.getString("text")
                val button=holder.button
                button.text = text
                button.setOnClickListener(MediaPlayerClickListener(0,holder))
                holder.bindState()

            }
             is ButtonViewHolder2 ->{
                val urlButtonData=data.getJSONObject("url_button")
                val text=urlButtonData.getString("text")
                val button=holder.button
                button.text = text
                button.setOnClickListener(ActionClickListener(1,urlButtonData,holder))
            }
        }
    }
    /**
     * Partial rebind. With any payload, only ButtonSelectionViewHolder rows are refreshed, and
     * only their state, not their text or click listener. Other holder types ignore the call.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (!payloads.isNullOrEmpty()) {
               val data = columns.getJSONObject(position)
               when (holder) {
                 is ButtonSelectionViewHolder-> {
                     val buttonData=data.getJSONObject("button")
                     holder.chatModel=chatModel!!
                     holder.layout=layout
                     holder.chatLayout=chatLayout
                     holder.bindState()

                    }
                }
        }else{
            // With no payloads, the base class falls through to the two-argument onBindViewHolder
            // for a full bind.
            super.onBindViewHolder(holder, position, payloads)
        }


    }

    override fun getItemCount(): Int = columns.length()

    /**
     * The view type is the layout resource id to inflate. An unknown type gives -1, which
     * onCreateViewHolder turns into a ChatDummyViewHolder. A missing "type" key throws
     * JSONException.
     */
    override fun getItemViewType(position: Int): Int {
        val card=columns.getJSONObject(position)

        return when(card.getString("type")){
            "TEXT"-> {
                R.layout.zd_card_labels
            }
            "IMAGE"-> {
                R.layout.zd_card_img
            }
            "URL_BUTTON"->{
                R.layout.zd_card_url_button
            }
            "BUTTON"->{
                R.layout.zd_card_button
            }
            else->{
                -1
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.zd_card_labels -> {
                LabelViewHolder(inflater.inflate(R.layout.zd_card_labels, parent, false))
            }
            R.layout.zd_card_img -> {
                ImagePreviewHolder(inflater.inflate(R.layout.zd_card_img, parent, false))
            }
            R.layout.zd_card_button -> {
                ButtonSelectionViewHolder(inflater.inflate(R.layout.zd_card_button, parent, false),actionListener)
            }
            R.layout.zd_card_url_button -> {
                ButtonViewHolder2(inflater.inflate(R.layout.zd_card_url_button, parent, false))
            }
            else -> ChatDummyViewHolder(inflater.inflate(R.layout.chat_dummy, parent, false))
        }
    }

    /**
     * Placeholder for unknown entry types. onBindViewHolder has no branch for it, so it shows
     * chat_dummy unchanged.
     */
    class ChatDummyViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
