package com.zoho.desk.conversation.database

/**
 * One time zone entry from the server, as it is shown in the time-zone list.
 */
class ZDTimeZoneEntity {
    var timeZones: String = ""
}
