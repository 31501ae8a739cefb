/*
 * Sealed base type that Success, Failure and their load-more variants extend.
 */
package com.zoho.desk.platform.sdk.util

sealed class Result
