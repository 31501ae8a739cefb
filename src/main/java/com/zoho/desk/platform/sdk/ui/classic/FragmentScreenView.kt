/*
 * Builds the view tree for a screen described by a ZPScreen proto, starting from an inflated
 * ConstraintLayout template. If any segment is a collapsing or floating header, a
 * CoordinatorLayout is added with an AppBarLayout, a collapsing toolbar and a header frame above a
 * scrolling column that holds a floating wrapper and a list or content wrapper. Otherwise a single
 * frame wrapper is constrained between the top and bottom navigation wrappers. Each wrapper gets a
 * fixed id so later code can find and fill it. When the screen configuration names a drawer
 * destination, the tree is wrapped in a DrawerLayout, and the outermost view is returned.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.ui.util.anyMatch
import com.zoho.desk.platform.sdk.ui.util.toPixels
import com.zoho.desk.platform.sdk.view.R

fun Fragment.createScreenView(inflater: LayoutInflater, container: ViewGroup?, screen: ZPlatformUIProto.ZPScreen, savedInstanceState: Bundle?): View {
    // attachToRoot is false, so the container only supplies layout params and the template has no
    // parent, which the drawer step at the end relies on when it adds this view to a DrawerLayout.
    val mainLayout = inflater.inflate(R.layout.layout_z_platform, container, false) as ConstraintLayout
    // The root id comes from the hash of rUid, so screens with the same rUid get the same id.
    mainLayout.id = screen.rUid.hashCode()

    var rootView: ViewGroup = mainLayout
    var containerWrapper: ViewGroup
    val constraintSet = ConstraintSet()

    val shouldLoadExpandableHeader = screen.segmentsList.anyMatch { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader
            || it.segmentType== ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader }
    val topNavBar = screen.segmentsList.firstOrNull { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar }
    // The header branch below adds its own view with the error wrapper id inside the coordinator,
    // so the template's copy is taken out here when a top navigation bar is present too.
    if (topNavBar != null && shouldLoadExpandableHeader) {
        val errorView =
            mainLayout.findViewById<FrameLayout>(R.id.z_platform_error_wrapper)
        mainLayout.removeView(errorView)
    }

    if (shouldLoadExpandableHeader) {
        val coordinatorLayout = CoordinatorLayout(mainLayout.context).apply {
            layoutParams =
                ConstraintLayout.LayoutParams(MATCH_PARENT, 0)
            id = R.id.z_platform_container_wrapper
        }
        mainLayout.addView(coordinatorLayout, 0)
        val constraintSet_host = ConstraintSet()
        // clone must run after addView so the new coordinator is part of the set whose constraints
        // are applied.
        constraintSet_host.clone(mainLayout)
        constraintSet_host.connect(
            R.id.z_platform_container_wrapper,
            TOP,
            R.id.z_platform_top_navigation_wrapper,
            BOTTOM
        )
        constraintSet_host.connect(
            R.id.z_platform_container_wrapper,
            BOTTOM,
            R.id.z_platform_bottom_navigation_wrapper,
            TOP
        )
        constraintSet_host.applyTo(mainLayout)

        val appBarLayout = AppBarLayout(coordinatorLayout.context).apply appBar@{
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            id = R.id.z_platform_appbar_layout
            // Workaround to keep elevation set to zero always
            val stateListAnimator = StateListAnimator().apply {
                // An empty state set matches every state, so any state change runs a zero-length
                // animation that pins elevation at 0 instead of letting the app bar raise its
                // shadow.
                addState(
                    intArrayOf(), ObjectAnimator.ofFloat(this@appBar, "elevation", 0f).setDuration(
                        0
                    )
                )
            }
            elevation = 0f
            this.stateListAnimator = stateListAnimator
        }
        coordinatorLayout.addView(appBarLayout)

        //Add Collapsing toolbar to the AppBar layout.
        val collapsingToolbarLayout = CollapsingToolbarLayout(coordinatorLayout.context).apply {
            id = R.id.z_platform_collapsing_toolbar
            layoutParams =
                AppBarLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    // The header scrolls off with the content, stops at the toolbar's minimum
                    // height, and snaps fully open or closed when a scroll ends.
                    scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                }
            // A zero duration makes any scrim change instant, and the transparent background keeps
            // the collapsing area from painting over the screen.
            this.scrimAnimationDuration = 0
            this.scrimVisibleHeightTrigger = 0
            setBackgroundColor(0x00000000)
            setTitleEnabled(false)
            ViewCompat.setElevation(
                this,
                0f
            )
        }
        appBarLayout.addView(collapsingToolbarLayout)

        // Add Header to the Collapsing toolbar
        val headerView = FrameLayout(coordinatorLayout.context).apply {
            id = R.id.z_platform_header_wrapper
            layoutParams =
                CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }

        // Add HeaderView to the collapsing toolbar
        collapsingToolbarLayout.addView(headerView)
        val containerParentView = LinearLayout(coordinatorLayout.context).apply {
            layoutParams = CoordinatorLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                // ScrollingViewBehavior places this column below the app bar and passes nested
                // scrolls to it, which is what collapses and expands the header.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
            orientation = LinearLayout.VERTICAL
        }
        coordinatorLayout.addView(containerParentView)

        // The error view covers the whole coordinator but stays GONE until shown; being clickable
        // and focusable, it takes touches away from the content beneath once visible.
        val errorView = FrameLayout(mainLayout.context).apply {
            id = R.id.z_platform_error_wrapper
            layoutParams =
                CoordinatorLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                    gravity = Gravity.BOTTOM
                }
            visibility = View.GONE
            isFocusable = true
            isClickable = true
        }
        coordinatorLayout.addView(errorView)

        containerWrapper = FrameLayout(containerParentView.context).apply {
            id = R.id.z_platform_floating_wrapper
            // WRAP_CONTENT keeps the floating wrapper only as tall as its content, so the next
            // wrapper gets the rest of the column.
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
        containerParentView.addView(containerWrapper)

        //For list screen, used list Wrapper for adapter
        containerWrapper = FrameLayout(containerParentView.context).apply {
            // Only list screens get the list wrapper id here; every other type, grid included,
            // gets the content wrapper id.
            id = if(screen.screenType == ZPlatformUIProtoConstants.ZPScreenType.list){
                R.id.z_platform_list_wrapper
            }else{
                R.id.z_platform_content_wrapper
            }
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
        containerParentView.addView(containerWrapper)

        if (savedInstanceState != null) {
            // The collapse state is read from a nested bundle, defaults to expanded when the key
            // is absent, and is applied without animation so the restored screen does not visibly
            // move.
            savedInstanceState.getBundle("Z_PLATFORM_VIEW_STATE")?.let {
                appBarLayout.setExpanded(
                    it.getBoolean("Z_PLATFORM_COLLAPSE_STATE", true),
                    false
                )
            }
        }
    } else {
        // An alert is drawn over the screen beneath it: a dim backdrop that takes the touches, with
        // its content centred between the side margins.
        val isAlert = screen.screenType == ZPlatformUIProtoConstants.ZPScreenType.alert
        if (isAlert) {
            // 0x99000000 exceeds the Int range, so the Kotlin literal is a Long, and toInt yields
            // the signed ARGB colour value.
            mainLayout.setBackgroundColor(0x99000000.toInt())
            mainLayout.isClickable = true
        }
        val buttonWrapper = FrameLayout(mainLayout.context).apply {
            // An alert wraps its height and, held by both vertical constraints, is centred between
            // them; other screens use 0 to fill that space. Alerts also get start and end margins
            // of 24f passed through toPixels.
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, if (isAlert) WRAP_CONTENT else 0).apply {
                if (isAlert) 24f.toPixels(mainLayout.context).toInt().let { marginStart = it; marginEnd = it }
            }
            id = R.id.z_platform_container_wrapper
        }
        mainLayout.addView(buttonWrapper, 1)

        constraintSet.clone(mainLayout)
        constraintSet.connect(
            R.id.z_platform_container_wrapper,
            TOP,
            R.id.z_platform_top_navigation_wrapper,
            BOTTOM
        )
        constraintSet.connect(
            R.id.z_platform_container_wrapper,
            BOTTOM,
            R.id.z_platform_bottom_navigation_wrapper,
            TOP
        )
        constraintSet.applyTo(mainLayout)

        //For list and grid screens, use list Wrapper inside the container for adapter
        if(screen.screenType == ZPlatformUIProtoConstants.ZPScreenType.list || screen.screenType == ZPlatformUIProtoConstants.ZPScreenType.grid){
            containerWrapper = FrameLayout(mainLayout.context).apply {
                id = R.id.z_platform_list_wrapper
                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            }
            buttonWrapper.addView(containerWrapper)
        }
    }

    val drawerJson = screen.configuration.drawer
    // A drawer is built only when the configured drawer has a non-empty destination id; otherwise
    // rootView stays the template.
    drawerJson.takeIf { it.destinationId.isNotEmpty() }?.let {drawer ->
        val drawerLayout = DrawerLayout(mainLayout.context).apply {
            id = R.id.z_platform_drawer_layout
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            isClickable = true
            isFocusable = true
        }

        val navView = NavigationView(mainLayout.context).apply {
            // Only a right alignment puts the drawer at the end edge; any other value opens it
            // from the start edge.
            val gravity = if(drawer.gravity== ZPlatformUIProto.ZPAlignment.right) Gravity.END else Gravity.START
            layoutParams = DrawerLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT).apply {
                this.gravity = gravity
            }
        }
        // The screen is added first with no gravity, so DrawerLayout treats it as the main
        // content, and the gravity-tagged NavigationView added after it becomes the sliding
        // drawer.
        drawerLayout.addView(rootView)
        drawerLayout.addView(navView)

        val navContainerView = FrameLayout(mainLayout.context).apply {
            // This frame fills the navigation view and carries the id that later code uses to
            // place the drawer's content.
            id = R.id.z_platform_navigation_view_wrapper
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
        navView.addView(navContainerView)
        rootView = drawerLayout
    }
    // Returns the DrawerLayout when a drawer was configured, otherwise the template
    // ConstraintLayout.
    return rootView
}
