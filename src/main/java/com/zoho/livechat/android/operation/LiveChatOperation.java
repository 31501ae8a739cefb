package com.zoho.livechat.android.operation;

/**
 * Marker interface with no methods.
 */
public interface LiveChatOperation {}
