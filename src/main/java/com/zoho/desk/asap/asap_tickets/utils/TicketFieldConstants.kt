package com.zoho.desk.asap.asap_tickets.utils

import android.content.Context
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil

/**
 * Field constants of one portal (org 60006847101) whose ticket form fills some custom fields from
 * others (AddEditTicketBinder.checkAndPopulateExtraInfoForTNAppTickets).
 */
object TicketFieldConstants {

    /** Section and field labels shown under another label on that portal; none are known here. */
    @JvmField
    val translations: Map<String, String> = emptyMap()

    object HiddenFieldChecker {
        /** The fields the form fills itself; the property list does not show them. */
        private val derivedFields = setOf("cf_revenue_village_1", "cf_village_panchayat_2", "cf_department_code", "cf_district_code")

        @JvmStatic
        fun isHiddenField(context: Context, apiName: String?): Boolean =
            ZohoDeskPrefUtil.getInstance(context).orgId == 60006847101L && apiName in derivedFields
    }
}
