package com.zoho.desk.platform.sdk.ui.theme

import android.content.Context
import android.graphics.Typeface
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.view.R
import java.io.File
import java.util.EnumMap

class DownloadableFontLoader {

    val fontStyles = ArrayList<ZPlatformUIProto.ZPFontStyle>()
    val typefaces = EnumMap<ZPlatformUIProtoConstants.ZPFontWeightType, Typeface>(
        ZPlatformUIProtoConstants.ZPFontWeightType::class.java)

    fun downloadTypeface(
        context: Context,
        fontName: String?, fontWeightType: ZPlatformUIProtoConstants.ZPFontWeightType,
        androidContext: Context, targetFile: File
    ): Typeface? {

        val queryStringBuilder = StringBuilder()
        // Null or unknown names fall back to Roboto; for example "lato" with bold gives
        // "name=Lato&weight=700".
        queryStringBuilder.append(
            "name=${when (fontName) {
                "robotoslab" -> "Roboto Slab"
                "lato" -> "Lato"
                else -> "Roboto"
            }}"
        )

        // Thin adds a width parameter rather than a weight; regular and any unlisted weight use
        // 400.
        queryStringBuilder.append(
            when (fontWeightType) {
                ZPlatformUIProtoConstants.ZPFontWeightType.thin -> "&width=0.7"
                ZPlatformUIProtoConstants.ZPFontWeightType.light -> "&weight=300"
                ZPlatformUIProtoConstants.ZPFontWeightType.medium -> "&weight=500"
                ZPlatformUIProtoConstants.ZPFontWeightType.bold -> "&weight=700"
                else -> "&weight=400"
            }
        )

        val request = g0.f_2(R.array.com_google_android_gms_fonts_certs, queryStringBuilder.toString())
        val result = g0.e_2.a(androidContext, request)
        var typeface: Typeface? = null

        // Work proceeds only when result.a is 0; any other value returns null.
        if (result.a == 0) {
            typeface = a0.g_2.a.b(androidContext, result.b, 0)
            if(typeface != null) {
                // The parent directory must exist before the file can be created; an existing file
                // is truncated and rewritten by the copy.
                targetFile.parentFile?.mkdirs()
                targetFile.createNewFile()
                val inputStream = context.contentResolver.openInputStream(result.b[0].a)
                if(inputStream != null) {
                    inputStream.use {
                        targetFile.outputStream().use { outputStream ->
                            val buffer = ByteArray(8 * 1024)
                            var bytesRead: Int
                            // Copies in 8 KB chunks until read reports end of stream (-1).
                            while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                        }
                    }
                }
            }

            // A non-regular weight that yields nothing falls back to the regular typeface already
            // held in typefaces, if there is one.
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
