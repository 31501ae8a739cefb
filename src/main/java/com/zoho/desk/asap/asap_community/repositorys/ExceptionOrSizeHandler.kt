package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.kb.utils.TextToSpeechImpl

// Mode 0 forwards an exception to the handler; otherwise the absolute value is stored on the TextToSpeechImpl.
class ExceptionOrSizeHandler(private val mode: Int, private val handler:Any?) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        // In the other mode value must be a Number, or the cast throws. For example, -3 is stored
        // as position 3.
        when(mode) {
            0 -> {
                (handler as (ZDPortalException) -> Unit).invoke(value as ZDPortalException)
            }

            else -> {
                (handler as TextToSpeechImpl).position = Math.abs((value as Number).toInt())
            }
        }
    }
}
