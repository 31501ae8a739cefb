/*
 * Handles menu and secondary clicks by action code, casting the target to the type each code
 * expects: code 0 closes the carousel, 1 toggles a video fragment's controls, 2 opens the full
 * message view, 3 reloads a preview image, 4 shows the date picker, 5 requests more assistance
 * through the submit-ticket holder's action listener, and any other code flips the map between
 * normal and satellite. A target of the wrong type for its code throws ClassCastException.
 */
package com.zoho.desk.conversation.carousel

import android.content.Intent
import android.view.View
import com.google.android.gms.maps.GoogleMap
import app.datepicker.DatePickerDialog2
import com.zoho.desk.conversation.chat.holder.SubmitTicketViewHolder
import com.zoho.desk.conversation.chat.holder.TextChatViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.ImagePreviewHolder
import com.zoho.desk.conversation.detail.ZDViewAllActivity
import com.zoho.desk.conversation.map.ZDMapActivity

class CarouselMenuClickDispatcher(val action: Int, val target:Any) :View.OnClickListener{

    override fun onClick(view:View){
        when(action){
            0->(target as ZDCarouselActivity).apply {
                finish()
            }


            1->(target as VideoCarouselFragment).apply {
                // Visible controls are hidden together with the play icon; hidden ones are brought
                // back through showControls.
                if (controlsLayout!!.isShown) {
                    controlsLayout!!.visibility = View.GONE
                    playIconView!!.visibility = View.GONE
                } else {
                    showControls(view)
                }
            }
           2-> (target as TextChatViewHolder).apply {
                val message = model.message
                val intent = Intent(view.context, ZDViewAllActivity::class.java)
                // The detail screen receives only the message id and the clickable flag, not the
                // message itself.
                intent.putExtra("messageId", message.chat.messageId)
                intent.putExtra("isClickable", model.isClickable)
                view.context.startActivity(intent)
            }

            3-> (target as ImagePreviewHolder).apply {
                // Nothing is reloaded while payload is null.
                payload?.let {
                    loadImage(it)
                }
            }
            4-> (target as DatePickerDialog2).apply {
                // The check keeps a repeated tap from showing an already visible dialog.
                if(!isShowing){
                    show()
                }
            }
            5->(target as SubmitTicketViewHolder).apply {
                val extraParams = HashMap<String,Any>()
                extraParams.put("subject","")
                // The session id, message id and the moreAssistance action name go to the listener
                // with a map holding a single subject entry.
                actionListener.onAction(model.message.chat.sessionId,model.message.chat.messageId,"moreAssistance",extraParams)
            }
            else -> {
               (target as ZDMapActivity).apply {
                   // Toggle between the normal and the satellite map type
                   var isNormal = false
                   // With no map, isNormal stays false and the null checks below leave everything
                   // unchanged; any type other than normal, such as hybrid, is switched to normal.
                   if (map != null) {
                       isNormal = map!!.mapType == GoogleMap.MAP_TYPE_NORMAL
                   }

                   if (isNormal) {
                       if (map != null) {
                           map!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
                       }
                   } else {
                       if (map != null) {
                           map!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                       }
                   }

               }
            }
        }
    }
}
