/*
 * Holds what a bottom sheet's subclasses need once the platform calls initialize: the sheet and
 * navigation handlers and the request key from the arguments. Subclasses can read each one as a
 * property or through a getX() call. Until initialize runs, both handlers are null and reqKey is
 * empty.
 */
package com.zoho.desk.asap.common.databinders

import android.os.Bundle
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformBottomSheetDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * Base of the portal's bottom sheets (pick lists, action sheets): the sheet's handlers and the
 * request key ("reqKey" of the arguments) its choice is returned under.
 */
abstract class SuccessCallback : ZPlatformBottomSheetDataBridge, ZPlatformActionBridge, ZPlatformInputActionBridge,
    ZPlatformUtilityBridge {

    /**
     * The property accessors take other JVM names so they do not clash with the explicit getX()
     * functions below.
     */
    @get:JvmName("deskCommonUtilValue")
    val deskCommonUtil: DeskCommonUtil = DeskCommonUtil.getInstance()
    @get:JvmName("uiHandlerValue")
    @set:JvmName("uiHandlerValue")
    var uiHandler: ZPlatformOnBottomSheetUIHandler? = null
    @get:JvmName("navHandlerValue")
    @set:JvmName("navHandlerValue")
    var navHandler: ZPlatformOnNavigationHandler? = null
    @get:JvmName("reqKeyValue")
    var reqKey: String = ""

    fun getDeskCommonUtil(): DeskCommonUtil = deskCommonUtil
    fun getUiHandler(): ZPlatformOnBottomSheetUIHandler? = uiHandler
    fun getNavHandler(): ZPlatformOnNavigationHandler? = navHandler
    fun getReqKey(): String = reqKey

    /**
     * Neither onSuccess nor onFail is invoked here.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // These replace the handlers from any earlier initialize.
        uiHandler = bottomSheetUIHandler
        navHandler = navigationHandler
        // With no arguments or no "reqKey" entry, the previous key stays, which is empty at first.
        arguments?.getString("reqKey")?.let { reqKey = it }
    }
}
