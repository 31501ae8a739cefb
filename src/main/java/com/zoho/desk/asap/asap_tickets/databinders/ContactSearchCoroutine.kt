/*
 * Waits half a second, then searches with the trimmed query if it holds at least two characters;
 * otherwise it clears the in-progress flag and empties the list on the main thread.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun ContactSearchCoroutine(holder: CCChipListBinder.CCPickListBinder?) {
    // Debounce typing before searching
    delay(500L)
    if (holder?.searchString?.trim()?.toString()?.isBlank() == false && holder?.searchString?.trim()?.toString()?.length.let { it!! >= 2 }) {
        holder?.uiHandler?.search(holder.searchString?.trim()?.toString())
    } else {
        holder?.searchInProgress = false
        CoroutineScope(Dispatchers.Main).launch {
            ClearListCoroutine(holder)
        }
    }
}
