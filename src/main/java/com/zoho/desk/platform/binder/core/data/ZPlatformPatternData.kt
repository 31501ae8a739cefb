package com.zoho.desk.platform.binder.core.data

/**
 * A record drawn by a pattern: its id, and the key of the pattern item it is drawn with (null: the
 * segment's first pattern).
 */
open class ZPlatformPatternData(
    val uniqueId: String,
    patternKey: String? = null
) {
    @set:JvmName("updatePatternKey")
    var patternKey: String? = patternKey

    fun setPatternKey(patternKey: String?) {
        this.patternKey = patternKey
    }
}
