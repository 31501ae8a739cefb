/*
 * Result case that carries the UI state type reported for a failed load.
 */
package com.zoho.desk.platform.sdk.util

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

data class Failure(val errorState: ZPlatformUIProtoConstants.ZPUIStateType): Result()
