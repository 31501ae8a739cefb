package com.zoho.desk.asap.asap_tickets.entities

/**
 * A ticket of a stored list (table DeskTickets), tagged with the list's status and type filters
 * (filterStatus, filterType); _id orders the rows as they came.
 */
class TicketEntity {
    var _id: Long = 0
    var id: String? = null
    var ticketNumber: String? = null
    var subject: String? = null
    var status: String? = null
    var priority: String? = null
    var channel: String? = null
    var departmentId: String? = null
    var accountId: String? = null
    var createdTime: String? = null
    var dueDate: String? = null
    var threadCount: String? = null
    var creatorName: String? = null
    var assigneePhotoURL: String? = null
    var filterStatus: String? = null
    var filterType: String? = null
}
