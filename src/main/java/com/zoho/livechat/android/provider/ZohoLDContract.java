package com.zoho.livechat.android.provider;

import android.net.Uri;

/** Tables of the chat SDK's content provider ({@link ChatProvider}) and the message states. */
public final class ZohoLDContract {

    public static final String AUTHORITY = "com.zoho.livechat.android.provider.chat";

    static Uri table(String name) {
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    /** Article categories: CATEGORY_ID, CATEGORY_NAME, COUNT. */
    public static final class ArticleCategories {
        public static final String TABLE = "SIQ_ARTICLE_CATEGORY";
        public static final Uri CONTENT_URI = table(TABLE);
    }

    /** Articles. */
    public static final class Articles {
        public static final String TABLE = "SIQ_ARTICLES";
        public static final Uri CONTENT_URI = table(TABLE);
    }

    /** Conversations. */
    public static final class Conversations {
        public static final String TABLE = "SIQ_CONVERSATION";
        public static final Uri CONTENT_URI = table(TABLE);
    }

    /** Messages of every conversation. */
    public static final class Messages {
        public static final String TABLE = "SIQ_MESSAGES";
        public static final Uri CONTENT_URI = table(TABLE);
    }

    /** Notifications shown for incoming messages. */
    public static final class Notifications {
        public static final String TABLE = "SIQ_NOTIFICATIONS";
        public static final Uri CONTENT_URI = table(TABLE);
    }

    /** A message's STATUS: still on its way below SENT, then SENT and DELIVERED. */
    public enum MSGSTATUS {
        SENDING(1), ONPROGRESS(2), SENT(3), DELIVERED(4), NOTSENT(5), FAILURE(6);

        final int value;

        MSGSTATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
