package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalException

// Mode 0 forwards an exception to the handler (the other mode, a TTS position, is kb's TtsPositionHandler).
class ExceptionOrSizeHandler(private val mode: Int, private val handler:Any?) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when(mode) {
            0 -> {
                (handler as (ZDPortalException) -> Unit).invoke(value as ZDPortalException)
            }
        }
    }
}
