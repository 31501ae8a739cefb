/*
 * One permission's outcome: granted, and whether to show its rationale.
 */
package com.zoho.desk.platform.binder.core.data

data class ZPlatformPermissionResult(
    val permission: String,
    val permissionGranted: Boolean,
    val showRationale: Boolean
)
