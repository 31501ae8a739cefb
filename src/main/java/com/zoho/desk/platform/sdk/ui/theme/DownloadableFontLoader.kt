/*
 * Fetches a font from the Google Play services font provider by building a query from a font name
 * and weight. It turns the result into a Typeface and copies the first returned font file to a
 * given file. The loader also holds a list of font styles and a per-weight typeface map. The map
 * is read only as a fallback here, so callers must fill its regular entry for that fallback to
 * work.
 */
package com.zoho.desk.platform.sdk.ui.theme

import android.content.Context
import android.graphics.Typeface
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.view.R
import java.io.File
import java.util.EnumMap

class DownloadableFontLoader {

    /**
     * Font style definitions kept alongside the typefaces; nothing in this class adds to the list.
     */
    val fontStyles = ArrayList<ZPlatformUIProto.ZPFontStyle>()
    /**
     * At most one typeface per weight, keyed by enum; its regular entry is the fallback used in
     * downloadTypeface.
     */
    val typefaces = EnumMap<ZPlatformUIProtoConstants.ZPFontWeightType, Typeface>(
        ZPlatformUIProtoConstants.ZPFontWeightType::class.java)

    fun downloadTypeface(
        context: Context,
        fontName: String?, fontWeightType: ZPlatformUIProtoConstants.ZPFontWeightType,
        androidContext: Context, targetFile: File
    ): Typeface? {

        // A null or unrecognised fontName falls back to Roboto; for example, "lato" with bold
        // gives "name=Lato&weight=700".
        val queryStringBuilder = StringBuilder()
        queryStringBuilder.append(
            "name=${when (fontName) {
                "robotoslab" -> "Roboto Slab"
                "lato" -> "Lato"
                else -> "Roboto"
            }}"
        )

        queryStringBuilder.append(
            when (fontWeightType) {
                // Thin adds a width parameter rather than a weight, so thin Roboto queries
                // "name=Roboto&width=0.7".
                ZPlatformUIProtoConstants.ZPFontWeightType.thin -> "&width=0.7"
                ZPlatformUIProtoConstants.ZPFontWeightType.light -> "&weight=300"
                ZPlatformUIProtoConstants.ZPFontWeightType.medium -> "&weight=500"
                ZPlatformUIProtoConstants.ZPFontWeightType.bold -> "&weight=700"
                else -> "&weight=400"
            }
        )

        // The provider authority and package, plus a certificate array from resources that the
        // provider's signature is checked against.
        val request = FontRequest("com.google.android.gms.fonts", "com.google.android.gms", queryStringBuilder.toString(), R.array.com_google_android_gms_fonts_certs)
        val result = FontsContractCompat.fetchFonts(androidContext, null, request)
        var typeface: Typeface? = null

        // Work proceeds only when the status code is 0; any other value returns null.
        if (result.statusCode == FontsContractCompat.FontFamilyResult.STATUS_OK) {
            // May yield null even with an OK status, which leads to the regular-weight fallback
            // below.
            typeface = FontsContractCompat.buildTypeface(androidContext, null, result.fonts)
            if(typeface != null) {
                // Creates missing parent directories first; createNewFile does nothing if the file
                // exists, and the output stream then overwrites it.
                targetFile.parentFile?.mkdirs()
                targetFile.createNewFile()
                // Only the first font in the result is copied, read through the first context's
                // content resolver.
                val inputStream = context.contentResolver.openInputStream(result.fonts[0].uri)
                if(inputStream != null) {
                    inputStream.use {
                        targetFile.outputStream().use { outputStream ->
                            val buffer = ByteArray(8 * 1024)
                            var bytesRead: Int
                            // Copies in 8 KB chunks until read returns -1; both streams are closed
                            // by use even if a read or write throws.
                            while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                        }
                    }
                }
            }

            // Sits inside the OK-status branch, so a failed fetch returns null without trying the
            // cached regular typeface.
            if (ZPlatformUIProtoConstants.ZPFontWeightType.regular != fontWeightType
                && typeface == null
                && typefaces[ZPlatformUIProtoConstants.ZPFontWeightType.regular] != null
                ) {
                typeface = typefaces[ZPlatformUIProtoConstants.ZPFontWeightType.regular]
            }
        }

        return typeface
    }
}
