/*
 * Turns one ZPlatformNavigationData into fragment back-stack changes and the next screen or native
 * action, for the ZPlatformBaseFragment it was built with. The data's steps run in a fixed order:
 * pop up to a tag, then finish the current screen, then launch a request key, then navigate.
 * Navigation happens only when the fragment's action listener is missing or does not return true.
 * It uses the screen's pass-on action or the fragment's last action, and clears lastAction at the
 * end of every call.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.sdk.navigation.NativeActionKeyPredicate
import com.zoho.desk.platform.sdk.ui.util.findTopFragment
import com.zoho.desk.platform.sdk.ui.util.getUiFragments
import androidx.fragment.app.FragmentManager
import com.zoho.desk.platform.sdk.util.SdkLogger
import com.zoho.desk.platform.sdk.view.R

/**
 * NavigationHandler manages the navigation flow from ZPlatformBaseFragment.
 * It handles pop-up, finish, request keys and the navigation of the pending or pass-on action.
 */
internal class NavigationHandler(
    private val fragment: ZPlatformBaseFragment
) : (ZPlatformNavigationData) -> Unit {

    /**
     * The four steps are independent checks on the same data, so one call can pop, finish, request
     * and navigate together.
     */
    override fun invoke(p1: ZPlatformNavigationData) {
        val navigationData = p1
        // Looks for the tag first among ZPlatformBaseFragments in the parent manager, and only
        // then inside the child managers of drawer hosts.
        navigationData.popUpTo?.let { popUpTo ->
            fragment.run {
                // Fails fast when the lateinit navigator has not been set up yet
                platformNavigator
                val fm = parentFragmentManager
                val onBackStackCleared = BackPressCallbackDisabler(this)
                val uiFragments = fm.fragments.filterIsInstance<ZPlatformBaseFragment>()
                val fragmentTags = uiFragments.mapNotNull { it.tag }
                if (fragmentTags.contains(popUpTo)) {
                    var poppedCount = 0
                    // Walks from the last fragment down to the match, so with fragments [A, B, C]
                    // and popUpTo "A" all three get skipAnimation and poppedCount becomes 3.
                    for (index in uiFragments.lastIndex downTo 0) {
                        val uiFragment = uiFragments[index]
                        uiFragment.skipAnimation = true
                        poppedCount++
                        if (uiFragment.tag == popUpTo) {
                            break
                        }
                    }
                    // popBackStack only queues the pop, so backStackEntryCount on the next line
                    // still holds the depth from before the pop.
                    fm.popBackStack(popUpTo, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    // onBackStackCleared runs only when the back stack depth equals the number of fragments counted
                    // above.
                    if (fm.backStackEntryCount == poppedCount) {
                        onBackStackCleared()
                    }
                } else {
                    // The tag is not a direct screen here, so only drawer hosts (hasDrawer) are
                    // checked, each through its own child manager.
                    val drawerFragments = uiFragments.filter { it.hasDrawer }
                    if (drawerFragments.isNotEmpty()) {
                        val hasMatchInChild = drawerFragments.any { drawerFragment ->
                            drawerFragment.childFragmentManager.getUiFragments()
                                .any { it.tag == popUpTo }
                        }
                        if (hasMatchInChild) {
                            // Drawer hosts are checked from the last one down, and the loop breaks
                            // after the first host whose children hold the tag.
                            for (index in drawerFragments.lastIndex downTo 0) {
                                val drawerFragment = drawerFragments[index]
                                val childFragments = drawerFragment.childFragmentManager.fragments
                                    .filterIsInstance<ZPlatformBaseFragment>()
                                val childTags = childFragments.map { it.tag }
                                if (childTags.contains(popUpTo)) {
                                    drawerFragment.skipAnimation = true
                                    // Matching the second child screen pops the drawer fragment as well
                                    var popDrawer = false
                                    for (childIndex in childFragments.lastIndex downTo 0) {
                                        val child = childFragments[childIndex]
                                        child.skipAnimation = true
                                        // childFragmentCount goes down once for each child walked,
                                        // the matching child included.
                                        drawerFragment.childFragmentCount--
                                        if (child.tag == popUpTo) {
                                            // A match at child index 1 means only the child at
                                            // index 0 stays, so the drawer host is popped too.
                                            // Example: children [home, x, y] with popUpTo "x" sets
                                            // popDrawer; with popUpTo "y" it does not.
                                            popDrawer = childIndex == 1
                                            break
                                        }
                                    }
                                    // Runs from the drawer host's position to the top of
                                    // uiFragments, so each screen above the host, and the host
                                    // itself, lowers stackedScreenCount once while it is above
                                    // zero.
                                    for (uiIndex in uiFragments.indexOf(drawerFragment)..uiFragments.lastIndex) {
                                        uiFragments[uiIndex].skipAnimation = true
                                        if (!popDrawer && drawerFragment.stackedScreenCount > 0) {
                                            drawerFragment.stackedScreenCount--
                                        }
                                    }
                                    if (popDrawer) {
                                        val drawerTag = drawerFragment.tag
                                        val screens = fm.getUiFragments().filter { !it.isDrawerNavigation }
                                        val screenIndex = screens.indexOfLast { it.zpScreen.rUid == drawerTag }
                                        // When the host belongs to the first non-drawer-navigation
                                        // screen, popping it would leave no screen below, so the
                                        // activity is finished and no pops run.
                                        if (screenIndex == 0) {
                                            drawerFragment.activity?.finish()
                                            break
                                        }
                                    }
                                    drawerFragment.childFragmentManager.popBackStack(popUpTo, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                    // Flag 0 pops down to the drawer host and keeps it; the
                                    // inclusive flag also removes the host.
                                    fm.popBackStack(drawerFragment.tag, if (popDrawer) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0)
                                    break
                                }
                                // Drawer fragments without the match pop one entry of their child
                                // manager before the next lower drawer is checked.
                                drawerFragment.childFragmentManager.popBackStackImmediate()
                            }
                        }
                    }
                }
            }
        }

        // Runs after any popUpTo work, so a finish combined with popUpTo acts on the manager as
        // that block left it.
        if (navigationData.isFinish) {
            fragment.run {
                skipAnimation = true
                if (isDrawerNavigation) {
                    backClicked()
                } else if (isChildFragment || parentFragment is ZPlatformBaseFragment) {
                    // A child fragment, or a screen shown in a drawer screen's container, that is
                    // not on top (after the navigation just started) is removed directly. Only
                    // the top one is popped.
                    if (!parentFragmentManager.isStateSaved) parentFragmentManager.executePendingTransactions()
                    // Compared only after pending transactions are run (when state is not saved),
                    // so a screen added by the navigation just started counts as the top.
                    if(parentFragmentManager.findTopFragment() != this){
                        parentFragmentManager.beginTransaction().remove(this).commit()
                    } else {
                        parentFragmentManager.popBackStack()
                    }
                } else {
                    // A top-level screen is popped through the manager that the cached
                    // fragmentManagerProvider returns; if the provider or its result is null,
                    // nothing is popped.
                    platformNavigator.dataProvider.cache.let {
                        it.fragmentManagerProvider?.let {
                            val fm = it.invoke()
                            fm?.popBackStack()
                        }
                    }
                }
            }
        }
        // The request key is launched whether or not navigation follows.
        navigationData.requestKey?.let { requestKey ->
            fragment.launchRequest(requestKey)
        }

        // A null listener makes the call null, which is not true, so default navigation runs; a
        // null navigationKey is passed as an empty string.
        if (fragment.actionListener?.onZPlatformAction(
                fragment.zpScreen.rUid,
                navigationData.navigationKey.orEmpty(),
                FragmentResultGetter(fragment)
            ) != true
        ) {
            // With isPassOn the screen's own pass-on action is used, otherwise the action last
            // stored on the fragment; if that is null, nothing is navigated.
            val actionToExecute = if (navigationData.isPassOn) fragment.zpScreen.passOnAction else
                fragment.lastAction
            actionToExecute?.let { action ->
                val topFragment = (fragment.parentFragment as? ZPlatformBaseFragment)?.findDrawerHost()
                // A drawer host navigates inside its own child manager, a drawer-navigation screen
                // in its parent's manager, and any other screen in the child manager of the
                // nearest drawer host above it.
                val fm = when {
                    fragment.hasDrawer -> {
                        fragment.childFragmentManager
                    }

                    fragment.isDrawerNavigation -> {
                        fragment.parentFragmentManager
                    }

                    else -> {
                        topFragment?.childFragmentManager
                    }
                }

                val platformNavigator = fragment.platformNavigator
                val passDataReference = FragmentResultGetter(fragment)
                val activityResultLauncher = fragment.activityResultLauncher
                val nativeActionCallback = NativeActionCallback(fragment)
                val context = fragment.requireContext()

                // The wrapper container id is set in the same three cases that pick a manager, so
                // when both are null the navigator gets no container and no manager.
                val topContainerId = if (fragment.hasDrawer || fragment.isDrawerNavigation
                    || topFragment != null
                ) {
                    R.id.z_platform_container_wrapper
                } else {
                    null
                }

                // Only navigations whose IDs are listed on the action are candidates.
                val navigations = platformNavigator.dataProvider.settings.getNavigations(action.navigationIDsList)
                val navigationKey = navigationData.navigationKey
                if (navigationKey != null) {
                    // A navigation with the same key wins over a native action with that key. If
                    // neither matches, the key is only logged.
                    val zpNavigation = navigations?.firstOrNull { it.navigationKey == navigationKey }
                    if (zpNavigation != null) {
                        platformNavigator.navigate(
                            zpNavigation, passDataReference,
                            navigationData, topContainerId, fm
                        )
                    } else if (action.nativeActionsList.any(NativeActionKeyPredicate(navigationKey))) {
                        // The native-action path gets the context, the result launcher and a
                        // NativeActionCallback instead of a manager and a container id.
                        platformNavigator.navigate(context, action, activityResultLauncher, nativeActionCallback, navigationKey, navigationData)
                    } else {
                        SdkLogger.log("There is no navigation with key " + navigationKey + " found in navigationList for the action " + action.actionKey)
                    }
                } else {
                    // Without a key, the first listed navigation is taken, then the native actions
                    // with a null key.
                    val zpNavigation = navigations?.firstOrNull()
                    if (zpNavigation != null) {
                        platformNavigator.navigate(
                            zpNavigation, passDataReference,
                            navigationData, topContainerId, fm
                        )
                    } else if (action.nativeActionsList.isNotEmpty()) {
                        platformNavigator.navigate(context, action, activityResultLauncher, nativeActionCallback, null, navigationData)
                    } else {
                        SdkLogger.log("There is no navigation found in the action " + action.actionKey)
                    }
                }
            }
        }
        // Cleared on every call, including when the listener handled the action or when no
        // navigation was found, so the next call does not reuse this action.
        fragment.lastAction = null
    }
}
