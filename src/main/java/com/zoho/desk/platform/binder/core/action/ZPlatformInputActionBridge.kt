package com.zoho.desk.platform.binder.core.action

/** Input events of the screen's items, by the row (recordId) and the item key (fieldName). */
interface ZPlatformInputActionBridge {
    fun onTextSubmit(recordId: String, fieldName: String, text: String?) {}
    fun onTextChange(recordId: String, fieldName: String, text: String?) {}
    fun onPageSelected(recordId: String, fieldName: String, position: Int) {}
    fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {}
    fun onFocusChange(recordId: String, fieldName: String, hasFocus: Boolean) {}
    fun onWebContentLoaded(recordId: String, fieldName: String) {}
}
