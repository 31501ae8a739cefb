package com.zoho.desk.asap.asap_tickets.utils

import android.content.Context
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.ZDPTicketConfiguration
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the ticket screens share: the one API repository, what the host set (configuration,
 * callback, pre-filled values and the fields each form shows), layout and validation rule patterns,
 * and the date formats of the form ("dd-MM-yyyy", "dd-MM-yyyy hh:mm a" or "HH:mm") and the server.
 */
class TicketUtil private constructor() {

    private var apiRepo: TicketsAPIRepo? = null
    private var apiRepoContext: Context? = null

    /** What the host allows on the ticket screens; null allows all. */
    @get:JvmName("configurationValue")
    @set:JvmName("configurationValue")
    var configuration: ZDPTicketConfiguration? = null

    fun getConfiguration(): ZDPTicketConfiguration? = configuration

    val ticketConfiguration: ZDPTicketConfiguration? get() = configuration

    val platFormInfo: ZDPTicketConfiguration? get() = configuration

    /** Told of each ticket the form creates, and of a failed send. */
    var callback: ZDPortalCallback.CreateTicketCallback? = null

    /** The host's values for the ticket form, by department id and then layout id. */
    val preFillTicketFields = HashMap<String?, HashMap<String?, ArrayList<PreFillTicketField>>>()
    val preFillFieldsMap get() = preFillTicketFields

    /** The fields the host wants shown on a form, by department id and then layout id. */
    val layoutFieldsByDept = HashMap<String?, HashMap<String?, List<String>>>()

    /** The repository of the application's context (made again for another one). */
    @Synchronized
    fun getAPIRepoInstance(context: Context): TicketsAPIRepo {
        val app = context.applicationContext
        if (apiRepo == null || apiRepoContext != app) {
            apiRepo = TicketsAPIRepo(app)
            apiRepoContext = app
        }
        return apiRepo!!
    }

    /**
     * Whether a rule pattern such as "1 and (2 or 3)" holds: each number names a condition (from 1),
     * holding when its entry in results is 1.
     */
    fun matchesPattern(pattern: String?, results: List<Int>?): Boolean {
        if (pattern.isNullOrBlank()) return results.orEmpty().all { it == 1 }
        val tokens = Regex("\\d+|\\(|\\)|and|or", RegexOption.IGNORE_CASE).findAll(pattern).map { it.value.lowercase() }.toList()
        var pos = 0
        fun expression(): Boolean {
            fun operand(): Boolean {
                val token = tokens.getOrNull(pos++) ?: return false
                if (token == "(") return expression().also { pos++ }
                return results?.getOrNull((token.toIntOrNull() ?: 0) - 1) == 1
            }
            fun conjunction(): Boolean {
                var value = operand()
                while (tokens.getOrNull(pos) == "and") {
                    pos++
                    value = operand() && value
                }
                return value
            }
            var value = conjunction()
            while (tokens.getOrNull(pos) == "or") {
                pos++
                value = conjunction() || value
            }
            return value
        }
        return expression()
    }

    fun evaluateRulePattern(pattern: String?, results: List<Int>?): Boolean = matchesPattern(pattern, results)

    /** Whether a layout rule's fields are hidden: its pattern does not hold. */
    fun checkCondition(pattern: String?, results: List<Int>?): Boolean = !matchesPattern(pattern, results)

    /** A server time shown in the form. */
    fun parseServerDateTime(context: Context, value: String?): String {
        val date = serverDate(value) ?: return value ?: ""
        return SimpleDateFormat(formDateTimePattern(context), Locale.getDefault()).format(date)
    }

    fun formatDateTime(context: Context, value: String?): String = parseServerDateTime(context, value)

    /** A server date ("yyyy-MM-dd") shown in the form. */
    fun formatDate(value: String?): String = reformat(value, "yyyy-MM-dd", FORM_DATE)

    /** A server date shown on the ticket's property list. */
    fun formatDate(context: Context, value: String?): String {
        val date = parse(value, "yyyy-MM-dd") ?: return value ?: ""
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault()).format(date)
    }

    /** The host's date ("dd-MM-yyyy") as the form shows it. */
    fun convertDate(value: String?): String = reformat(value, FORM_DATE, FORM_DATE)

    /** The host's date and time ("dd-MM-yyyy hh:mm a" or "dd-MM-yyyy HH:mm") as the form shows it. */
    fun convertDateTime(context: Context, value: String?): String {
        val date = parse(value, "$FORM_DATE hh:mm a") ?: parse(value, "$FORM_DATE HH:mm") ?: return value ?: ""
        return SimpleDateFormat(formDateTimePattern(context), Locale.getDefault()).format(date)
    }

    fun parseDueDate(dueDate: String): Date = serverDate(dueDate) ?: Date()

    fun getDateFromString(value: String): Date = parseDueDate(value)

    /** How long a due date has passed, such as "Late by 2d 3h"; empty while it has not. */
    fun getDueDateLateBy(context: Context, dueDate: String?): String {
        val late = System.currentTimeMillis() - (serverDate(dueDate)?.time ?: return "")
        if (late <= 0) return ""
        val minutes = late / 60000
        val text = when {
            minutes >= 1440 -> "${minutes / 1440}d ${minutes % 1440 / 60}h"
            minutes >= 60 -> "${minutes / 60}h ${minutes % 60}m"
            else -> "${minutes}m"
        }
        return DeskCommonUtil.getInstance().getString(context, R.string.DeskPortal_Tickets_Label_late_by, text)
    }

    fun getChannelIcon(channel: String?): Int = TicketUtil.getChannelIcon(channel)

    private fun formDateTimePattern(context: Context) =
        if (android.text.format.DateFormat.is24HourFormat(context)) "$FORM_DATE HH:mm" else "$FORM_DATE hh:mm a"

    private fun reformat(value: String?, from: String, to: String): String {
        val date = parse(value, from) ?: return value ?: ""
        return SimpleDateFormat(to, Locale.getDefault()).format(date)
    }

    private fun parse(value: String?, pattern: String): Date? {
        if (value.isNullOrBlank()) return null
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(value)
        } catch (e: ParseException) {
            null
        }
    }

    private fun serverDate(value: String?): Date? {
        if (value.isNullOrBlank()) return null
        return DeskCommonUtil.convertTimeToLong(value).takeIf { it != 0L }?.let { Date(it) }
    }

    companion object {
        const val FORM_DATE = "dd-MM-yyyy"

        private val instance = TicketUtil()

        @JvmStatic
        fun getInstance(): TicketUtil = instance

        /** The icon of a ticket's or thread's channel. */
        fun getChannelIcon(channel: String?): Int = when (channel?.uppercase()) {
            "EMAIL" -> R.drawable.zdp_ic_channel_email
            "PHONE" -> R.drawable.zdp_ic_channel_phone
            "CHAT" -> R.drawable.zdp_ic_channel_chat
            "FORUMS" -> R.drawable.zdp_ic_channel_forums
            else -> R.drawable.zdp_ic_channel_web
        }

        /** A host's value fits the field: no longer than its maximum length, when it has one. */
        @JvmStatic
        fun isValidFieldValue(field: TicketField, value: String): Boolean =
            field.maxLength <= 0 || value.length <= field.maxLength
    }
}
