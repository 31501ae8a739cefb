/*
 * Names the chat server's numeric error codes. Each Codes value keeps its number in code, so a
 * code parsed from an answer can be compared with it.
 */
package com.zoho.livechat.android.constants;

/** Error codes the chat server answers with ({"error":{"code":...}}). */
public final class SalesIQConstants {

    public static final class Error {

        public enum Codes {
            CONVERSATION_ALREADY_ENDED(1301),
            INVALID_CONVERSATION_ID(1302),
            NO_ONLINE_USER_IN_DEPARTMENT(1303),
            CHAT_TRANSFER_ALREADY_IN_PROGRESS(1304);

            public final int code;

            Codes(int code) {
                this.code = code;
            }
        }
    }
}
