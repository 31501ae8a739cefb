package com.zoho.desk.conversation

/**
 * The rich text editor's page asks its host for these values through the JS bridge.
 */
object ZDEditorUtils {

    /** Colours as "#rrggbb" and the bubble side ("left" or "right") for the editor's page. */
    interface EditorListener {
        fun editorTextColor(): String
        fun showMoreTextColor(): String
        fun bubbleBackground(): String
        fun bubbleDirection(): String
    }
}
