/*
 * Routes a click by kind. Kind 0 treats the payload as the video page and toggles its overlay
 * controls, and any other kind treats the payload as a file and passes it to a chooser for
 * opening.
 */
package com.zoho.desk.conversation.carousel

import android.view.View
import com.zoho.desk.filechooser.ZDFileChooserUtil
import java.io.File

class CarouselClickListener(val kind: Int, val payload: Any) : View.OnClickListener {

    override fun onClick(root: View) {
        when (kind) {
            0 -> {
                val fragment = this.payload as VideoCarouselFragment
                // Visible controls are hidden at once together with the play icon; otherwise
                // showControls shows both and schedules their hiding.
                if (fragment.controlsLayout!!.isShown) {
                    fragment.controlsLayout!!.visibility = View.GONE
                    fragment.playIconView!!.visibility = View.GONE
                } else {
                    fragment.showControls(root)
                }
            }
            else -> {
                val file = this.payload as File
                ZDFileChooserUtil.openIntentChooser(root.context, file)
            }
        }
    }
}
