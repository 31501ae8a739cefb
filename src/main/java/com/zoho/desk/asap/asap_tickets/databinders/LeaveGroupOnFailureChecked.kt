/*
 * A failure callback that takes a non-null exception, ignores it, and only calls leave on the
 * dispatcher group.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup

internal class LeaveGroupOnFailureChecked(private val group: ASAPDispatcherGroup): (ZDPortalException) -> Unit {

    override fun invoke(exception: ZDPortalException) {
        group.leave()
    }
}
