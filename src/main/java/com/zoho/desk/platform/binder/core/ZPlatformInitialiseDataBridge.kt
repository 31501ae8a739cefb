package com.zoho.desk.platform.binder.core

import android.os.Bundle
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/** Starts a screen's binder with the handlers of the screen that calls it. */
interface ZPlatformInitialiseDataBridge {
    fun initialize2(bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit)
}
