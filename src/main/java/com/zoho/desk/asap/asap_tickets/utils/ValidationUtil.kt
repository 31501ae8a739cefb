package com.zoho.desk.asap.asap_tickets.utils

import android.content.Context
import com.zoho.desk.asap.api.response.LayoutRule
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The conditions of layout and validation rules, checked against the form's values, and the form's
 * dates and times put in the server's formats.
 */
class ValidationUtil(private val context: Context) {

    /** A form date ("dd-MM-yyyy") as the server takes it ("yyyy-MM-dd"). */
    fun formatDate(value: String): String {
        val date = parse(value, TicketUtil.FORM_DATE) ?: return value
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
    }

    /** A form date and time as the server takes it (ISO 8601 in UTC). */
    fun formatDateTime(value: String): String {
        val date = parse(value, "${TicketUtil.FORM_DATE} hh:mm a") ?: parse(value, "${TicketUtil.FORM_DATE} HH:mm") ?: return value
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }

    /** The results of each field condition of the rules (in order), by its running index. */
    fun buildRuleIndexMap(rules: List<LayoutRule>, properties: Map<String, FieldProperty?>): HashMap<Int, ArrayList<Int>> {
        val map = HashMap<Int, ArrayList<Int>>()
        validateFieldConditions(rules, properties).forEachIndexed { index, results -> map[index] = results }
        return map
    }

    /** The results (1 holds, 0 not) of the conditions of each field condition of the rules, in order. */
    fun validateFieldConditions(rules: List<LayoutRule>, properties: Map<String, FieldProperty?>): ArrayList<ArrayList<Int>> {
        val all = ArrayList<ArrayList<Int>>()
        rules.forEach { rule ->
            rule.fieldConditions?.forEach { fieldCondition ->
                all.add(ArrayList(fieldCondition.conditions.orEmpty().map {
                    checkConditions(it.value, it.fieldName, it.condition, properties)
                }))
            }
        }
        return all
    }

    /** 1 when the field's value meets the condition against validationVal, else 0. */
    fun checkConditions(validationVal: String?, fieldName: String?, condition: String?, formPropertyMap: Map<String, FieldProperty?>): Int {
        val value = formPropertyMap[fieldName]?.value?.takeUnless { it == "-None-" }.orEmpty().trim()
        val expected = validationVal.orEmpty().trim()
        val holds = when (condition?.trim()?.lowercase()) {
            "is", "equals" -> value.equals(expected, true)
            "isn't", "is not", "not equals" -> !value.equals(expected, true)
            "is empty" -> value.isEmpty()
            "is not empty" -> value.isNotEmpty()
            "contains" -> value.contains(expected, true)
            "doesn't contain", "not contains" -> !value.contains(expected, true)
            "starts with" -> value.startsWith(expected, true)
            "ends with" -> value.endsWith(expected, true)
            "greater than", ">" -> compare(value, expected)?.let { it > 0 } ?: false
            "less than", "<" -> compare(value, expected)?.let { it < 0 } ?: false
            else -> false
        }
        return if (holds) 1 else 0
    }

    /** Text with the HTML special characters as entities. */
    fun escapeHtml(value: String): String =
        value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")

    /** Text trimmed, its runs of white space made single spaces. */
    fun normalizeValue(value: String): String = value.trim().replace(Regex("\\s+"), " ")

    private fun compare(value: String, expected: String): Int? {
        val a = value.toDoubleOrNull() ?: return null
        val b = expected.toDoubleOrNull() ?: return null
        return a.compareTo(b)
    }

    private fun parse(value: String, pattern: String): Date? {
        if (value.isBlank()) return null
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).apply { isLenient = false }.parse(value)
        } catch (e: ParseException) {
            null
        }
    }
}
