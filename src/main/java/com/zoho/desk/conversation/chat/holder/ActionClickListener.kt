/*
 * Routes a click to one of five actions picked by the integer code given at construction. Code 0
 * opens ZDViewAllActivity for a message. Code 1 opens a button's "source" URL in a custom tab.
 * Code 2 sends a "down" article rating and locks the reaction row. Code 3 opens a bottom sheet for
 * a message holder. Code 4 asks for a chat sync starting at the message's index. The constructor
 * only stores the three values, and onClick casts them when the view is clicked, so a listener
 * built with a code outside 0 to 4 does nothing.
 */
package com.zoho.desk.conversation.chat.holder

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.holder.columnholder.ButtonViewHolder2
import com.zoho.desk.conversation.chat.holder.columnholder.ReactionViewHolder
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.detail.ZDViewAllActivity
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import org.json.JSONObject

/**
 * What firstArg and secondArg hold depends on actionType. Each branch casts them with "as", so a
 * mismatched pair throws ClassCastException on click. (The platform's view-visibility action
 * lives in com.zoho.desk.platform.sdk.ui.classic.ViewVisibilityActionClickListener.)
 */
class ActionClickListener : View.OnClickListener {

    private val actionType: Int
    private val firstArg: Any
    private val secondArg: Any

    /**
     * The three values are vals set once here, so each listener instance always performs the same
     * action with the same arguments.
     */
    constructor(actionType: Int, firstArg: Any, secondArg: Any) {
        this.actionType = actionType;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    override fun onClick(v: View) {
        when (actionType) {
            0 -> {
                // View all
                firstArg as LayoutViewHolder
                secondArg as View
                with(firstArg) {
                    val bundle = model.message
                    val holder = secondArg.context
                    // The intent is started from secondArg's context and carries the message id
                    // plus the model's isClickable flag as the "messageId" and "isClickable"
                    // extras.
                    val intent = Intent(holder, ZDViewAllActivity::class.java)
                    intent.putExtra("messageId", bundle.chat.messageId)
                    intent.putExtra("isClickable", model.isClickable)
                    secondArg.context.startActivity(intent)
                }
            }

            1 -> {
                firstArg as JSONObject
                secondArg as ButtonViewHolder2
                // getString throws JSONException if the button JSON has no "source" key.
                val source = firstArg.getString("source")
                // Reaches the Activity through the item's parent RecyclerView, so this throws if
                // the item view is detached (parent null) or the list's context is not an
                // Activity.
                val activity = (secondArg.itemView.parent as RecyclerView).context as Activity
                ZDUtil.openCustomTab(activity, source)
                // Custom tab
            }

            2 -> {
                // KB
                firstArg as ReactionViewHolder
                secondArg as Chat
                val chat = secondArg
                with(firstArg) {
                    // Swaps the help text to the thanks label and disables the up button, and the
                    // next lines mark the clicked view selected and unclickable, so the row cannot
                    // be rated again after this click.
                    helpText.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.THANKS_FOR_RATING)
                    with(upButton){
                        isClickable = false
                        isEnabled = false
                    }

                    v.isClickable = false
                    v.isSelected = true
                    val rateArticle = "rateArticle"
                    // The rating sent is always "down", whichever view v is, and it goes out as a
                    // "rateArticle" action tagged with the chat's session and message ids.
                    val ratedParams = hashMapOf<String, Any>("rating" to "down")
                    actionListener.onAction(
                            chat.sessionId,
                            chat.messageId,
                            rateArticle,
                            ratedParams
                    )
                }
            }

           3 -> {
               firstArg as BaseMessageHolder
               secondArg as LayoutInflater
                // Passes the holder's own model, container and action listener, so the bottom
                // sheet reports its actions through the same listener as the message row.
                ZDUIUtil.openBottomSheet(firstArg.model, secondArg, firstArg.container, true, firstArg.actionListener)
            }

            4 -> {
                // Sync
                firstArg as NewChatModel.SyncMessage
                secondArg as SyncViewHolder
                val message = firstArg.message
                with(secondArg) {
                    val chat = message.chat
                    actionListener.onAction(
                            chat.sessionId,
                            chat.messageId,
                            "syncChat",
                            hashMapOf("fromIndex" to chat.index!!)
                    )
                }
            }

        }
    }
}
