/*
 * Error callback that ignores the exception and only leaves the given dispatcher group, balancing
 * an earlier enter.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup

class DepartmentErrorHandler(val group: ASAPDispatcherGroup) : (ZDPortalException) -> Unit {
    override fun invoke(exception: ZDPortalException) {
        group.leave()
    }

}
