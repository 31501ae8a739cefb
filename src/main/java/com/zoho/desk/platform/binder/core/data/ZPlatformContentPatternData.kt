package com.zoho.desk.platform.binder.core.data

/**
 * A row (or header) of a screen: the binder's own record in data, the pattern it is drawn with and
 * the section it is listed under.
 */
open class ZPlatformContentPatternData(
    uniqueId: String,
    var data: Any? = null,
    patternKey: String? = null,
    var section: String? = null
) : ZPlatformPatternData(uniqueId, patternKey)
