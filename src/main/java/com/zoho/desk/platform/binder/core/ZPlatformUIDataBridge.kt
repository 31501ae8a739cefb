package com.zoho.desk.platform.binder.core

import android.graphics.Typeface
import com.zoho.desk.platform.binder.core.data.ZPlatformThemeColorPalette
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPFontWeightType
import java.io.InputStream

/**
 * The host's UI definition: ZPApp data in protobuf wire format, and the colours and fonts that
 * override it. The platform asks the stream list first, then the byte array, then the single
 * stream; a source returns false when the host does not give it.
 */
interface ZPlatformUIDataBridge {
    fun getUIResponseStreamArray(onSuccess: (List<InputStream>) -> Unit, onFail: () -> Unit): Boolean = false
    fun getUIResponseByteArray(onSuccess: (ByteArray) -> Unit, onFail: () -> Unit): Boolean = false
    fun getUIResponseStream(onSuccess: (InputStream) -> Unit, onFail: () -> Unit)
    fun getFont(fontWeight: ZPFontWeightType): Typeface? = null
    fun getThemeColorPalette(forDarkTheme: Boolean): ZPlatformThemeColorPalette? = null
    fun enableTextCopyAction(): Boolean = false
}
