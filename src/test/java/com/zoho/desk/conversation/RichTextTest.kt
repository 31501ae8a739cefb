/*
 * Checks that an HTML layout message is shown in a rich-text editor view backed by a web page from
 * the app's assets. The test writes one outgoing message with an HTML column, opens the chat and
 * waits until the adapter reports two items. It then fires the page-finished callback by hand, so
 * the editor pushes the message HTML into the page script. Last, it checks the answers the
 * editor's script bridge gives for the bubble side and colour.
 */
package com.zoho.desk.conversation

import com.zoho.desk.conversation.Chats.Col
import com.zoho.desk.conversation.Chats.message
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RichTextTest {

    @Test
    fun editorPushesTheMessageIntoItsPageAndAnswersThePageScript() {
        val html = "<img src='https://x/a.png'>"
        Chats.write(message("h1", 1, "out", "LAYOUT", "", Col("HTML", JSONObject().put("source", html).toString())))
        val chat = Chats.open()
        // The list fills later than open() returns, so the test waits for the adapter count before
        // reading the holder at position 0.
        Chats.waitFor { (chat.list.adapter?.itemCount ?: 0) == 2 }
        val editor = Chats.holder(chat, 0).itemView.findViewById<ZDRichTextEditor>(R.id.message)
        val page = shadowOf(editor)
        assertEquals("file:///android_asset/ZDMessageView.html", page.lastLoadedUrl)
        assertTrue(chat.assets.open("ZDMessageView.html").reader().readText().contains("function appendText(content, showMore, showLess)"))
        // Robolectric's web view does not run the page, so the page-finished callback is invoked
        // directly to trigger the script call checked next.
        page.webViewClient.onPageFinished(editor, page.lastLoadedUrl)
        // The HTML goes in JSON-quoted as the first argument; the showMore and showLess arguments
        // after it are not checked.
        assertTrue(page.lastEvaluatedJavascript.startsWith("javascript:appendText(" + JSONObject.quote(html) + ","))
        val bridge = page.getJavascriptInterface("ZDAndroid") as ZDRichTextEditor.EditorJsBridge
        assertEquals("left", bridge.bubbleDirection())
        // The colour is sent as six hex digits without alpha: masking with 0xffffff drops the top
        // byte, so an ARGB colour 0xFF1E88E5 becomes "#1e88e5".
        assertEquals(String.format("#%06x", ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR) and 0xffffff), bridge.bubbleBackground())
    }
}
