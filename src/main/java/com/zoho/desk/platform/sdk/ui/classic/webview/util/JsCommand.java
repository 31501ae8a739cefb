/*
 * Maps each editor operation to the JavaScript function name that the web view calls.
 */
package com.zoho.desk.platform.sdk.ui.classic.webview.util;

/*
* @suppress
* */
public enum JsCommand {

    /**
     * Most constants target ZDWebViewJsHandler, while SET_EDITABLE, SET_HINT and
     * SET_FOCUS_TO_CONTENT target ZDWebViewEditorJSHandler.
     */
    APPEND_BASE_NODE("ZDWebViewJsHandler.appendBaseNode"),
    SET_BACKGROUND_COLOR("ZDWebViewJsHandler.setBackgroundColor"),
    SET_COLOR("ZDWebViewJsHandler.setColor"),
    SET_FONT_SIZE("ZDWebViewJsHandler.setFontSize"),
    SET_CONTENT("ZDWebViewJsHandler.setContent"),
    GET_CONTENT("ZDWebViewJsHandler.getContent"),
    GET_PLAIN_TEXT("ZDWebViewJsHandler.getPlainText"),
    SET_EDITABLE("ZDWebViewEditorJSHandler.setEditable"),
    SET_HINT("ZDWebViewEditorJSHandler.setHint"),
    SET_FOCUS_TO_CONTENT("ZDWebViewEditorJSHandler.setFocusToContent"),
    SET_LINE_HEIGHT("ZDWebViewJsHandler.setLineHeight"),
    SET_DIRECTION("ZDWebViewJsHandler.setDirection");

    /**
     * Holds the full dotted function path for the command.
     */
    public final String jsFunction;

    JsCommand(String jsFunction) {
        this.jsFunction = jsFunction;
    }

}
