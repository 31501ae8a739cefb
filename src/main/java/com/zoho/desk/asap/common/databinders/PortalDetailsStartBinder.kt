/*
 * Turns the portal detail binder into a launch host. On a fresh start it opens the screen whose
 * key arrives in the start bundle and hands the whole bundle to that screen. It also sets the side
 * drawer's lock mode from the side-menu setting. The resumedFromBackStack flag links the two
 * paths: resumeFromBackStack sets it, and initialize reads it so that returning to this screen
 * does not launch the start screen a second time. The header callback does nothing, and
 * onResultData passes on only the tickets widget refresh.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

// Opens the screen named in the start bundle and forwards back stack results to the child screens
class PortalDetailsStartBinder(context: Context) : ZDPortalDetailsBinder(context) {
    /**
     * Only resumeFromBackStack writes true here, and nothing in this class sets it back, so after
     * the first resume initialize never launches the start screen again.
     */
    private var resumedFromBackStack: Boolean = false

    /**
     * Neither callback is invoked, so the header never reports success or failure.
     */
    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        // Success is reported before any navigation starts, so this screen is marked ready even
        // when no start screen is opened.
        onSuccess()
        // The start screen is launched only on a fresh creation: no saved instance state (not
        // restored after recreation), a start bundle present, and no earlier back-stack resume.
        if (uiHandler?.getSavedInstanceState() == null && bundle != null && !resumedFromBackStack) {
            resumedFromBackStack = false
            // When the bundle has no screen key, nothing is navigated and the screen stays empty.
            bundle.getString("asapScreenKey")?.let { navKey ->
                navigationHandler.startNavigation(
                    ZPlatformNavigationData()
                        .setNavigationKey(navKey)
                        .passOn()
                        .passData(bundle)
                        .build()
                )
            }
        }
        // Runs on every initialize, whether or not navigation happened.
        uiHandler?.setDrawerLockMode(if(deskCommonUtil.isSideMenuEnabled()) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        // Re-emits this one result under the same key so screens listening on this binder's
        // navigation handler receive it; other keys and null bundles are not passed on.
        if (requestKey == "ticketsWidgetRefresh" && bundle != null) {
            navHandler?.setResult(requestKey, bundle)
        }
    }

    override fun resumeFromBackStack() {
        resumedFromBackStack = true
        super.resumeFromBackStack()
        // Each of the three request keys gets its own fresh bundle with resumeFromBackStack set to
        // true, so every listener on any of those keys learns about the resume.
        navHandler?.setResult(
            "resumeFromBackStackLayout", Bundle().apply {
                putBoolean("resumeFromBackStack", true)
            }
        )
        navHandler?.setResult(
            "resumeFromBackStackDepartment", Bundle().apply {
                putBoolean("resumeFromBackStack", true)
            }
        )
        navHandler?.setResult(
            "regKeySubCategories", Bundle().apply {
                putBoolean("resumeFromBackStack", true)
            }
        )
    }
}
