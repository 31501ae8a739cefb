/*
 * Gives the rich text editor its look as strings. The bubble side comes from the editor's locale
 * layout direction, the bubble color from the theme's left bubble color, and the text and "show
 * more" colors from the primary text and accent theme colors.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import androidx.core.text.TextUtilsCompat
import com.zoho.desk.conversation.ZDEditorUtils
import com.zoho.desk.conversation.ZDRichTextEditor
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.gc.gc_base.ZDThemeUtil

class RichTextEditorListener(private val editor: ZDRichTextEditor) : ZDEditorUtils.EditorListener {
    override fun bubbleDirection(): String {
        // A left-to-right locale gives "left"; any other direction, in practice right-to-left,
        // gives "right".
        val locale = editor.resources.configuration.locale
        return if (TextUtilsCompat.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_LTR) "left" else "right"
    }

    override fun bubbleBackground(): String {
        // Masking with 0xffffff drops the alpha byte and %06x pads to six lowercase hex digits, so
        // 0xFF1A2B3C becomes "#1a2b3c".
        return String.format(
            "#%06x",
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR) and 0xffffff
        )
    }

    override fun editorTextColor(): String {
        return ZDColorUtil.getColorString(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY
            )
        )
    }

    override fun showMoreTextColor(): String {
        return ZDColorUtil.getColorString(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
            )
        )
    }

}
