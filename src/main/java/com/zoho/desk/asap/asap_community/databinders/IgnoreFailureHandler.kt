/*
 * Failure callback that discards the exception and does nothing.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException

object IgnoreFailureHandler : (ZDPortalException) -> Unit {
    override fun invoke(exception: ZDPortalException) {

    }
}
