package com.zoho.desk.asap.common

import com.zoho.desk.asap.common.utils.DeskCommonUtil

/** The host's settings of the portal screens. */
object ZDPortalConfiguration {

    /** The language the portal's screens and content are shown in (a portal locale such as "en"). */
    @JvmStatic
    fun setLanguage(language: String?) {
        DeskCommonUtil.getInstance().setLanguage(language)
    }
}
