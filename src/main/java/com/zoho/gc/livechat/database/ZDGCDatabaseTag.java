/*
 * Empty marker interface with no members and nothing to implement.
 */
package com.zoho.gc.livechat.database;

public interface ZDGCDatabaseTag {}
