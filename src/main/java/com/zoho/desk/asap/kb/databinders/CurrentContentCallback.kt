/*
 * Sends the details binder's current content data to callback; that data must be set before
 * invoke, or !! throws.
 */
package com.zoho.desk.asap.kb.databinders

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class CurrentContentCallback(val detailsBinder: ArticleDetailsBinder, val callback: ((ZPlatformContentPatternData) -> Unit)): Function0<Unit> {
    override fun invoke() {
        callback(detailsBinder.currentContentData!!)
    }
}
