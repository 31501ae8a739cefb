/*
 * Failure callback that only casts its argument to ZDPortalException.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException

object NoOpFailureLambda : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val exception = p1 as ZDPortalException
    }
}
