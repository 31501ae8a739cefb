/*
 * Wraps an optional host UI data bridge, read from the app data cache, and turns its UI response
 * into a parsed ZPApp. loadUIResponse tries a stream array, then a byte array, then a single
 * stream, and stops at the first source that claims support. Each payload is parsed and handed to
 * dispatchApp. Font and palette lookups forward to the delegate and give null when there is none.
 */
package com.zoho.desk.platform.sdk

import android.graphics.Typeface
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformThemeColorPalette
import com.zoho.desk.platform.proto.ZPlatformProtoUtil
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPApp
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPFontWeightType
import com.zoho.desk.platform.sdk.data.LazyDataHolder
import java.io.InputStream

internal class DelegatingUIDataBridge(
    appData: LazyDataHolder
) : ZPlatformUIDataBridge {

    /**
     * Read once at construction, so a later change to the cache's bridge is not seen unless this
     * field is reassigned.
     */
    var delegate: ZPlatformUIDataBridge? = appData.cache?.getUIDataBridge()

    fun dispatchApp(
        app: ZPApp?,
        onSuccess: (ZPApp, Boolean) -> Unit,
        onFail: () -> Unit
    ) {
        // A null parse result goes to onFail. With no delegate, text copy counts as disabled.
        if (app != null) onSuccess(app, delegate?.enableTextCopyAction() ?: false)
        else onFail()
    }

    // Tries the stream-array source first, then the byte-array source, then the single stream.
    fun loadUIResponse(
        onSuccess: (ZPApp, Boolean) -> Unit,
        onFail: () -> Unit
    ) {
        // A true return means this source handles the request, so the later sources are skipped.
        // False, or no delegate, falls through to the next source.
        delegate?.getUIResponseStreamArray(
            onSuccess = { stream ->
                val app = ZPlatformProtoUtil.parseProtoBufInputStream(stream)
                dispatchApp(app, onSuccess, onFail)
            },
            onFail = onFail
        )?.takeIf { supports -> supports }?.let { return }

        delegate?.getUIResponseByteArray(
            onSuccess = { bytes ->
                val app = ZPlatformProtoUtil.parseProtoBufInputStream(bytes)
                dispatchApp(app, onSuccess, onFail)
            },
            onFail = onFail
        )?.takeIf { supports -> supports }?.let { return }

        // Last resort. With no delegate this ends in onFail.
        getUIResponseStream(onSuccess = { stream ->
            val app = ZPlatformProtoUtil.parseProtoBufInputStream(stream)
            dispatchApp(app, onSuccess, onFail)
        }, onFail = onFail)
    }

    override fun getUIResponseStream(onSuccess: (InputStream) -> Unit, onFail: () -> Unit) {
        // When a delegate exists, the call returns Unit, so the elvis branch runs only when the
        // delegate is null.
        delegate?.getUIResponseStream(onSuccess, onFail)
            ?: onFail()
    }

    override fun getFont(fontWeight: ZPFontWeightType): Typeface? = delegate?.getFont(fontWeight)

    override fun getThemeColorPalette(forDarkTheme: Boolean): ZPlatformThemeColorPalette? = delegate?.getThemeColorPalette(forDarkTheme)
}
