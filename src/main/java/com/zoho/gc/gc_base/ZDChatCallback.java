package com.zoho.gc.gc_base;

import android.app.Activity;

/**
 * The callbacks a host hands to the chat SDKs: the clear-data result, the token and ASAP hooks.
 */
public interface ZDChatCallback {

    /** Result of clearing a bot's stored chat data. */
    interface ZDClearDataCallback {
        void onSuccess();

        void onFailed(Exception exception);
    }

    /** A hook the host sets; the chat calls it with the object that takes the answer. */
    interface ZDHook<T> {
        void invoke(T hook);
    }

    /** Takes the host's answer to a token request. */
    interface ZDTokenHook {
        void onTokenReceived(String token);

        void onFailed(Exception exception);

        void goAsGuest();
    }

    /** What the chat asks of the support-portal host. */
    interface ZDAsapHook {
        void showSubmitTicket(Activity activity, String firstName, String lastName, ZDTicketSuccess onTicketSubmit);

        boolean isSaleIqEnabled();

        void showSaleIqChat(Activity activity);

        void showKbDetails(Activity activity, String permaLink);

        void getArticleDetails(String articleLink, ZDArticleSuccess onArticleSuccess);

        interface ZDTicketSuccess {
            void onSuccess(String ticketNumber);
        }

        interface ZDArticleSuccess {
            void onSuccess(String articleUrl, String title, String description);
        }
    }
}
