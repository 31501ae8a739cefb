package com.zoho.desk.conversation.util

import com.zoho.desk.conversation.database.ZDLabelEntity

/**
 * The chat's user-visible labels: the texts loaded from the server (keyed by the label name) with
 * English defaults, and the time zones offered by the date-time input.
 */
object ZDResourceUtil {

    /** Each label with its English text; "%s" stands for the value a caller passes in. */
    enum class ZDResourceName(val defaultText: String) {
        ACCEPTED_TYPE("Supported formats: .%s"),
        ASK_AGENT("Ask an agent"),
        CANCEL("Cancel"),
        CHAT_WITH_AGENT("Chat with agent"),
        CHAT_WITH_US("Chat with us"),
        DECIMAL_NUMBER_HINT("Enter a decimal number"),
        DELETE("Delete"),
        DONE("Done"),
        EMAIL_HINT("Enter your email"),
        EMAIL_LENGTH_VALIDATION("The email address is too long"),
        EMAIL_VALIDATION("Enter a valid email address"),
        FAILED_TO_LOAD("Failed to load"),
        MESSAGE_FAILED("Message failed"),
        MESSAGE_FAILED_INFO("The message could not be sent. Resend or delete it."),
        MULTI_SELECTION("You can select more than one"),
        NUMBER_HINT("Enter a number"),
        PREVIEW("Preview"),
        RESEND("Resend"),
        RESULT_NOT_FOUND("No results found"),
        SEARCH_ADDRESS("Search address"),
        SEARCH_RESULT("Search results"),
        SELECT("Select"),
        SELECTED("Selected"),
        SELECT_TIME_ZONE("Select time zone"),
        SESSION_EXPIRED("Your session has expired"),
        SHOW_LESS("Show less"),
        SHOW_MORE("Show more"),
        SIZE_VALIDATION("The file must be smaller than %s"),
        SOMETHING_WENT_WRONG("Something went wrong"),
        SUBMIT("Submit"),
        SUBMIT_AS_TICKET("Submit as ticket"),
        SUBMIT_TICKET("Submit ticket"),
        SUPPORTED_FORMAT("Supported formats"),
        SUPPORT_AGENT("You are now chatting with a support agent"),
        TAP_TO_RESEND("Tap to resend"),
        TEXT_HINT("Type your answer"),
        TEXT_LENGTH_VALIDATION("The text is too long"),
        TEXT_PLACEHOLDER("Type here"),
        THANKS_FOR_RATING("Thanks for rating"),
        TIME_ZONE_NO_MATCH("No time zone matches"),
        UPLOAD_AUDIO("Upload audio"),
        UPLOAD_FILE("Upload file"),
        UPLOAD_IMAGE("Upload image"),
        UPLOAD_VIDEO("Upload video"),
        URL_LENGTH_VALIDATION("The URL is too long"),
        URL_PLACEHOLDER("Enter a URL"),
        URL_VALIDATION("Enter a valid URL"),
        VIEW_ALL("View all"),
        YOU("You")
    }

    private var labels: Map<String, String> = emptyMap()

    /** The time zones the date-time input offers; the data store fills it from the server's list. */
    var timeZoneList: List<String> = emptyList()

    /** Replaces the loaded labels (called on the main thread as the store emits them). */
    fun setLablesList(list: List<ZDLabelEntity>) {
        labels = list.filter { it.key != null && !it.value.isNullOrEmpty() }
            .associate { it.key!! to it.value!! }
    }

    @JvmStatic
    fun renderLabel(name: ZDResourceName): String = labels[name.name] ?: name.defaultText

    /** The label with [value] in the place of its "%s". */
    @JvmStatic
    fun renderLabel(name: ZDResourceName, value: String): String =
        renderLabel(name).replace("%s", value)
}
