/*
 * Shows a paged chat conversation in a RecyclerView, giving each NewChatModel subclass its own
 * view type, holder and bind call. getItemViewType maps an item's class to an int, and
 * onCreateViewHolder turns that int into a holder after first asking
 * actionListeners.getCustomHolder. The two onBindViewHolder overloads then cast the holder and the
 * item back to the pair that belongs together. Paging diffs items with
 * NewChatModelDiffer.comparator, and in-place changes arrive as payloads that go to each holder's
 * bindPayloads. The three methods must change together, or a message kind ends in a fallback
 * holder or a failing cast.
 */
package com.zoho.desk.conversation.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.NewChatModelDiffer
import com.zoho.desk.conversation.chat.holder.AttachmentPreviewHolder2
import com.zoho.desk.conversation.chat.holder.AttachmentViewHolder
import com.zoho.desk.conversation.chat.holder.ArticleViewHolder
import com.zoho.desk.conversation.chat.holder.BasicViewHolder
import com.zoho.desk.conversation.chat.holder.CardPagerHolder
import com.zoho.desk.conversation.chat.holder.ColumnListHolder
import com.zoho.desk.conversation.chat.holder.FileAttachmentHolder
import com.zoho.desk.conversation.chat.holder.ImagePreviewHolder
import com.zoho.desk.conversation.chat.holder.InfoTextViewHolder
import com.zoho.desk.conversation.chat.holder.InfoViewHolder
import com.zoho.desk.conversation.chat.holder.LayoutViewHolder
import com.zoho.desk.conversation.chat.holder.RichTextHolder
import com.zoho.desk.conversation.chat.holder.SubmitTicketViewHolder
import com.zoho.desk.conversation.chat.holder.SyncViewHolder
import com.zoho.desk.conversation.chat.holder.TextChatViewHolder
import com.zoho.desk.conversation.chat.holder.TextMessageViewHolder
import com.zoho.desk.conversation.chat.holder.VideoAttachmentHolder
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDThemeUtil

import org.json.JSONObject

/**
 * Every holder except the two info holders, BasicViewHolder and FallbackViewHolder is built with
 * actionListeners, the same interface that may supply custom holders.
 */
class ChatAdapter(val actionListeners: ZDChatActionsInterface) :
    PagingDataAdapter<NewChatModel, RecyclerView.ViewHolder>(NewChatModelDiffer.comparator) {
    var isEnabled:Boolean = false

    /**
     * Each as? yields null for a holder of another class, so the elvis chain moves down until one
     * holder matches and binds. The item is then cast with as to the message class that
     * getItemViewType paired with that holder, so a mismatched pair throws ClassCastException.
     * Holders not named here, such as BasicViewHolder and FallbackViewHolder, pass through every
     * line unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ColumnListHolder)?.bind(getItem(position) as NewChatModel.OutMessage) ?:
        (holder as? RichTextHolder)?.bind(getItem(position) as NewChatModel.LayoutOutMessage) ?:
        (holder as? LayoutViewHolder)?.bind(getItem(position) as NewChatModel.OutCarouselMessage) ?:
        (holder as? TextChatViewHolder)?.bind(getItem(position) as NewChatModel.InMessage) ?:
        (holder as? CardPagerHolder)?.bind(getItem(position) as NewChatModel.InCardMessage) ?:
        (holder as? VideoAttachmentHolder)?.bind(getItem(position) as NewChatModel.InAudioAttachmentMessage) ?:
        (holder as? FileAttachmentHolder)?.bind(getItem(position) as NewChatModel.InFileAttachmentMessage) ?:

        (holder as? InfoViewHolder)?.apply {
            // typeObject is parsed as JSON on each bind, so text that is not JSON throws
            // JSONException here. When type or subType is missing, nothing on info is set.
            getItem(position).apply {
                (this as NewChatModel.ActionMessage).message.chat.let { chat ->
                    val infoObj = JSONObject(chat.typeObject)
                    if (infoObj.has("type") && infoObj.has("subType")) {
                        // The hint color is read from ZDThemeUtil at bind time, not stored in the
                        // holder.
                        val textColor: Int = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT)
                        info.setTextColor(textColor)
                        // Only an AGENT/TRANSFER action has a text; other types show none, also
                        // in a holder that showed a transfer before.
                        info.text = if ("AGENT" == infoObj.getString("subType") && "TRANSFER" == infoObj.getString("type")) {
                            // For example {"type":"TRANSFER","subType":"AGENT"} shows the
                            // SUPPORT_AGENT label, while {"type":"TRANSFER","subType":"BOT"}
                            // clears the text.
                            ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUPPORT_AGENT)
                        } else ""
                    }
                }
            }
        } ?:
        (holder as? InfoTextViewHolder)?.apply {
            // The chat message is shown only when an agent is the actor. Visibility is set in both
            // branches so a recycled holder does not keep the state of the row it showed before.
            getItem(position).apply {
                (this as NewChatModel.InfoMessage).message.let { infoMessage ->
                    val infoObj = JSONObject(infoMessage.chat.typeObject)
                    val textColor: Int = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT)
                    infoText.setTextColor(textColor)
                    // get("type") throws JSONException when actor has no type key, and only a
                    // string value equal to AGENT matches. For example {"actor":{"type":"AGENT"}}
                    // shows the message, while {"actor":{"type":"BOT"}} or a missing actor hides
                    // it.
                    if (infoObj.has("actor") && infoObj.getJSONObject("actor").get("type").equals("AGENT")) {
                        infoText.visibility = View.VISIBLE
                        infoText.text = infoMessage.chat.message
                    } else {
                        infoText.visibility = View.GONE
                    }
                }
            }
        } ?:
        (holder as? TextMessageViewHolder)?.bind(getItem(position) as NewChatModel.TextOutMessage) ?:
        (holder as? ImagePreviewHolder)?.bind(getItem(position) as NewChatModel.OutAttachmentMessage) ?:
        (holder as? AttachmentViewHolder)?.bind(getItem(position) as NewChatModel.OutOtherAttachmentMessage) ?:
        (holder as? ArticleViewHolder)?.bind(getItem(position) as NewChatModel.TextSingleArticleOutMessage) ?:
        (holder as? SyncViewHolder)?.bindSyncMessage(getItem(position) as NewChatModel.SyncMessage) ?:
        (holder as? SubmitTicketViewHolder)?.bind(getItem(position) as NewChatModel.SubmitTicketOutMessage)
    }
    /**
     * getItem returns null for a position whose page is not loaded yet when placeholders are on.
     * Null matches no is check, so it gets zd_chat_adapter_item and therefore a
     * FallbackViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val msg = getItem(position)
        if (msg == null) Logger.checkAndLogMessage("getItemViewType/getItem returns null")
        // The first five message kinds use fixed ids; all others use their layout id as view type.
        return when {
            // The first matching branch wins. The fixed ids 1 to 5 sit far below generated
            // resource ids, which keeps them apart from the layout ids used below.
            msg is NewChatModel.OutMessage -> 1
            msg is NewChatModel.LayoutOutMessage -> 5
            msg is NewChatModel.OutCarouselMessage -> 3
            msg is NewChatModel.InMessage -> 2
            msg is NewChatModel.InCardMessage -> 4
            msg is NewChatModel.InAudioAttachmentMessage -> R.layout.zd_chat_attachment_audio
            msg is NewChatModel.InFileAttachmentMessage -> R.layout.zd_chat_attachment_files
            msg is NewChatModel.ActionMessage -> R.layout.chat_action_message
            msg is NewChatModel.InfoMessage -> R.layout.zd_chat_item_info
            msg is NewChatModel.TextOutMessage -> R.layout.chat_text_out_message
            msg is NewChatModel.OutAttachmentMessage -> R.layout.chat_attachment_out_message
            msg is NewChatModel.OutOtherAttachmentMessage -> R.layout.zd_chat_out_attachment_files
            msg is NewChatModel.TextSingleArticleOutMessage -> R.layout.zd_chat_out_single_article
            msg is NewChatModel.SyncMessage -> R.layout.zd_sync_view
            msg is NewChatModel.SubmitTicketOutMessage -> R.layout.chat_submit_ticket_view
            // Space rows get a BasicViewHolder, which no bind chain names, so the space layout is
            // shown as inflated.
            msg is NewChatModel.Space -> R.layout.zd_chat_item_bottom_space
            else -> R.layout.zd_chat_adapter_item
        }
    }
    /**
     * Non-empty payloads go to each holder's bindPayloads with the same holder-to-item casts as a
     * full bind. InfoViewHolder and InfoTextViewHolder match and end the chain without changing
     * anything, and SyncViewHolder rebinds fully from the item.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            // With no payloads, the base implementation forwards to the two-argument
            // onBindViewHolder for a full bind.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            (holder as? ColumnListHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.OutMessage) ?:
            (holder as? RichTextHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.LayoutOutMessage) ?:
            (holder as? LayoutViewHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.OutCarouselMessage) ?:
            (holder as? TextChatViewHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.InMessage) ?:
            (holder as? CardPagerHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.InCardMessage) ?:
            (holder as? VideoAttachmentHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.InAudioAttachmentMessage) ?:
            (holder as? FileAttachmentHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.InFileAttachmentMessage) ?:
            (holder as? InfoViewHolder) ?: (holder as? InfoTextViewHolder) ?:
            (holder as? TextMessageViewHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.TextOutMessage) ?:
            (holder as? ImagePreviewHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.OutAttachmentMessage) ?:
            (holder as? AttachmentViewHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.OutOtherAttachmentMessage) ?:
            (holder as? ArticleViewHolder)?.bindPayloads(payloads, getItem(position) as NewChatModel.TextSingleArticleOutMessage) ?:
            (holder as? SyncViewHolder)?.bindSyncMessage(getItem(position) as NewChatModel.SyncMessage)
        }
    }

    /**
     * A non-null holder from getCustomHolder replaces the built-in one for any viewType, including
     * 1 to 5. Such a holder is bound only if it is one of the holder classes named in the bind
     * chains. Layouts are inflated with attachToRoot false because RecyclerView attaches each item
     * view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return actionListeners.getCustomHolder(parent, viewType, actionListeners) ?:  when (viewType) {
            1 -> ColumnListHolder(inflater.inflate(R.layout.chat_out_message, parent, false), actionListeners)
            5 -> RichTextHolder(inflater.inflate(R.layout.chat_layout_text_out_message, parent, false), actionListeners)
            3 -> LayoutViewHolder(inflater.inflate(R.layout.chat_carousel_out_message, parent, false), actionListeners)
            2 -> TextChatViewHolder(inflater.inflate(R.layout.chat_in_message, parent, false), actionListeners)
            4 -> CardPagerHolder(inflater.inflate(R.layout.in_card_message, parent, false), actionListeners)
            R.layout.zd_chat_attachment -> AttachmentPreviewHolder2(inflater.inflate(R.layout.zd_chat_attachment, parent, false), actionListeners)
            R.layout.zd_chat_attachment_audio -> VideoAttachmentHolder(inflater.inflate(R.layout.zd_chat_attachment_audio, parent, false), actionListeners)
            R.layout.zd_chat_attachment_files -> FileAttachmentHolder(inflater.inflate(R.layout.zd_chat_attachment_files, parent, false), actionListeners)
            R.layout.chat_action_message -> InfoViewHolder(inflater.inflate(R.layout.chat_action_message, parent, false))
            R.layout.zd_chat_item_info -> InfoTextViewHolder(inflater.inflate(R.layout.zd_chat_item_info, parent, false))
            R.layout.chat_text_out_message -> TextMessageViewHolder(inflater.inflate(R.layout.chat_text_out_message, parent, false), actionListeners)
            R.layout.chat_attachment_out_message -> ImagePreviewHolder(inflater.inflate(R.layout.chat_attachment_out_message, parent, false), actionListeners)
            R.layout.zd_chat_out_attachment_files -> AttachmentViewHolder(inflater.inflate(R.layout.zd_chat_out_attachment_files, parent, false), actionListeners)
            R.layout.zd_chat_out_single_article -> ArticleViewHolder(inflater.inflate(R.layout.zd_chat_out_single_article, parent, false), actionListeners)
            R.layout.zd_sync_view -> SyncViewHolder(inflater.inflate(R.layout.zd_sync_view, parent, false), actionListeners)
            R.layout.chat_submit_ticket_view -> SubmitTicketViewHolder(inflater.inflate(R.layout.chat_submit_ticket_view, parent, false), actionListeners)
            R.layout.zd_chat_item_bottom_space -> BasicViewHolder(inflater.inflate(R.layout.zd_chat_item_bottom_space, parent, false))
            else -> FallbackViewHolder(inflater.inflate(R.layout.zd_chat_adapter_item, parent, false))
        }
    }
    /**
     * Plain holder for null items and unmatched message classes. Nothing binds it, so it shows
     * zd_chat_adapter_item as inflated.
     */
    class FallbackViewHolder(view: View): RecyclerView.ViewHolder(view)
}
