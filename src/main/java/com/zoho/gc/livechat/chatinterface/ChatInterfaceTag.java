/*
 * Empty marker interface with no members; ChatSessionBinding implements it.
 */
package com.zoho.gc.livechat.chatinterface;

public interface ChatInterfaceTag {}
