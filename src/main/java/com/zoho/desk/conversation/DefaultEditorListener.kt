package com.zoho.desk.conversation

import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.gc.gc_base.ZDThemeUtil

/**
 * What an editor answers before a holder sets its own listener: the theme's colours, bubble on the
 * left.
 */
class DefaultEditorListener : ZDEditorUtils.EditorListener {
    override fun editorTextColor(): String =
        ZDColorUtil.getColorString(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))

    override fun showMoreTextColor(): String =
        ZDColorUtil.getColorString(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

    override fun bubbleBackground(): String =
        ZDColorUtil.getColorString(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))

    override fun bubbleDirection(): String = "left"
}
