package com.zoho.desk.platform.binder.core.uiConstants

/** The item keys of an alert screen's parts. */
enum class ZPlatformAlertDialog(val key: String) {
    TITLE("zpAlertTitle"),
    MESSAGE("zpAlertMessage"),
    NEGATIVE_BUTTON("zpAlertNegativeButton"),
    POSITIVE_BUTTON("zpAlertPositiveButton")
}
