/*
 * No-op UI state callback; the conversation binder starts with it as its failure handler.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

val IgnoreUiStateHandler: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit = {}
