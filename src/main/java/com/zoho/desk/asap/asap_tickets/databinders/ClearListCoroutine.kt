/*
 * Clears the holder's UI handler data; returns quietly when either is null.
 */
package com.zoho.desk.asap.asap_tickets.databinders

internal fun ClearListCoroutine(holder: CCChipListBinder.CCPickListBinder?) {
    val uiHandler = holder?.uiHandler?: return
    uiHandler.clearData()
}
