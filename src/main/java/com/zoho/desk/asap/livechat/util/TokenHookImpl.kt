/*
 * Decides how the chat SDK authenticates when it asks for a token.
 */
package com.zoho.desk.asap.livechat.util

import android.content.Context
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.gc.gc_base.ZDChatCallback

class TokenHookImpl(val context: Context): ZDChatCallback.ZDHook<ZDChatCallback.ZDTokenHook> {
    /**
     * A token is requested only when the user is signed in and logged in after scope enhancement.
     * Otherwise the hook goes straight to guest mode, without a token request.
     */
    override fun invoke(tokenHook: ZDChatCallback.ZDTokenHook) {
        val tokenHook1 = tokenHook as ZDChatCallback.ZDTokenHook
        if(ZohoDeskPortalSDK.getInstance(context).isUserSignedIn() && ZohoDeskAPIImpl.getInstance().isLoggedInAfterScopeEnhanced()){
            ZohoDeskAPIImpl.getInstance().getToken(TokenCallbackImpl(tokenHook1))
        }
        else{
            tokenHook1.goAsGuest()
        }
    }

}
