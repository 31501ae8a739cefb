package com.zoho.desk.asap.asap_tickets.utils

/**
 * A value the host gives a field of the ticket form (by its api name) before it opens; fieldValue is
 * a String, a Boolean, or a List of Strings for a multi-select field. A field that is not editable
 * shows the value read-only.
 */
class PreFillTicketField @JvmOverloads constructor(
    val fieldApiName: String,
    val fieldValue: Any,
    val isEditable: Boolean = true
)
