package com.zoho.gc.livechat.network;

import com.zoho.gc.gc_base.ZohoNetworkProvider;

/**
 * Adds nothing; all behaviour comes from ZohoNetworkProvider.
 */
public final class LiveChatNetworkProvider extends ZohoNetworkProvider {

}
