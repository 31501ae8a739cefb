/*
 * A failure callback that ignores the exception, even when null, and only calls leave on the
 * dispatcher group.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup

internal class LeaveGroupOnFailure(private val group: ASAPDispatcherGroup): (ZDPortalException?) -> Unit {

    override fun invoke(exception: ZDPortalException?) {
        group.leave()
    }
}
