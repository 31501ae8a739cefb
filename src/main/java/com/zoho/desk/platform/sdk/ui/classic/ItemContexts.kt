package com.zoho.desk.platform.sdk.ui.classic

import android.content.Context
import android.view.ViewGroup
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Returns [container]'s context. The other arguments are only required to be non-null;
 * the `...Name` strings describe the checked values.
 */
fun resolveContext(
    item: ZPlatformUIProto.ZPItem,
    itemName: String,
    container: ViewGroup,
    containerName: String,
    value: String,
    valueName: String,
    callback: Function1<*, *>,
    callbackName: String,
    contextName: String,
): Context = container.context
