/*
 * Result case holding a single piece of content pattern data.
 */
package com.zoho.desk.platform.sdk.util

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

data class Success(val data: ZPlatformContentPatternData): Result()
