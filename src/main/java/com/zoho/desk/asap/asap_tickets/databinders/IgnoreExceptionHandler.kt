/*
 * No-op failure callback that accepts a ZDPortalException and ignores it.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException

val IgnoreExceptionHandler: (ZDPortalException) -> Unit = {}
