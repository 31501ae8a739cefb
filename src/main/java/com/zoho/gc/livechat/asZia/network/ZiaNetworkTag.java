/*
 * Empty marker interface with no members and nothing to implement.
 */
package com.zoho.gc.livechat.asZia.network;

public interface ZiaNetworkTag {}
