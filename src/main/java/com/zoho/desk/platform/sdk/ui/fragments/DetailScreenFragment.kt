/*
 * Builds and drives a detail screen. onCreate finds the header segments, and onCreateView uses
 * them to pick which view holds the content. initialize creates the view model, and
 * observeViewModel subscribes to its title, header, scroll, offset and result streams. A
 * successful sdkEvents result fills the content container and sets up navigation animations, while
 * a failure shows an error state. refreshSegment rebuilds one segment into its wrapper view, and
 * refreshSegmentItems rebinds data into it. The app bar collapse state is saved into
 * viewStateBundle on save and restored after headers or content render.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.bindViewData
import com.zoho.desk.platform.sdk.ui.classic.collectSegmentViewData
import com.zoho.desk.platform.sdk.ui.classic.createScreenView
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.classic.findViewInParents
import com.zoho.desk.platform.sdk.ui.classic.handleTextRequest
import com.zoho.desk.platform.sdk.ui.classic.customviews.RestorableScrollView
import com.zoho.desk.platform.sdk.ui.classic.screens.DetailAdapterData
import com.zoho.desk.platform.sdk.ui.classic.screens.applySegmentStyle
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateToolbar
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateBottomNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateSegment
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateTopNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.populateSegment
import com.zoho.desk.platform.sdk.ui.classic.screens.restoreCollapseState
import com.zoho.desk.platform.sdk.ui.classic.screens.saveCollapseState
import com.zoho.desk.platform.sdk.ui.classic.screens.updateToolbarData
import com.zoho.desk.platform.sdk.ui.util.findAppBarLayout
import com.zoho.desk.platform.sdk.ui.util.toolbarOrNull
import com.zoho.desk.platform.sdk.ui.viewmodel.DetailViewModel
import com.zoho.desk.platform.sdk.util.Failure
import com.zoho.desk.platform.sdk.util.FragmentProducer
import com.zoho.desk.platform.sdk.util.Success
import com.zoho.desk.platform.sdk.util.ViewModelStoreProducer
import com.zoho.desk.platform.sdk.util.fragmentViewModel
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import com.zoho.desk.platform.sdk.view.R

internal class DetailScreenFragment: ZPlatformBaseFragment() {

    /**
     * Assigned in initialize. The lambdas in refreshSegment and observeViewModel read it, so they
     * must not run before initialize.
     */
    private lateinit var detailViewModel: DetailViewModel

    private lateinit var topNavigationWrapper: ViewGroup

    private lateinit var bottomNavigationWrapper: FrameLayout

    /**
     * Set in onCreateView through toolbarOrNull, with a condition that depends on whether the top
     * navigation is native, so it may be null.
     */
    private var toolbarWrapper: Toolbar? = null

    private var collapsingHeaderWrapper: FrameLayout? = null

    private var floatingHeaderWrapper: FrameLayout? = null

    /**
     * The first floatingHeader segment of the screen, or null when the screen has none.
     */
    private var floatingHeaderSegment: ZPSegment? = null

    /**
     * True when either header segment exists. It picks the view id used for secondaryContainer and
     * is passed to populateSegment as hasContainerContent.
     */
    private var hasHeaders = false

    /**
     * The view given to setupSegmentAnimations for both top navigation variants.
     */
    private var containerWrapper: ViewGroup? = null

    /**
     * Built in observeViewModel. A successful sdkEvents result passes it to populateSegment.
     */
    private lateinit var detailAdapterData: DetailAdapterData

    /**
     * Stays null until the onLayoutRendered callback in detailAdapterData supplies the rendered
     * layout, and is cleared again in onDestroy.
     */
    private var dynamicContainer: ViewGroup? = null

    /**
     * Rebuilds one segment's views from its definition. The container case only asks the view
     * model to reload, and its result arrives later through sdkEvents.
     */
    override fun refreshSegment(segmentType: ZPSegmentType) {
        when(segmentType) {
            ZPSegmentType.topNavigationBar -> {
                topNavigationSegment?.let {
                    // For a native top bar the toolbar is inflated and the custom wrapper hidden.
                    // Animations attach to the toolbar, or to the hidden wrapper when no toolbar
                    // was found.
                    if (it.configuration.isNative) {
                        inflateToolbar(toolbarWrapper, "topNavigation", secondaryContainer)
                        topNavigationWrapper.visibility = View.GONE
                        (toolbarWrapper ?: topNavigationWrapper).setupSegmentAnimations(containerWrapper)
                    } else {
                        topNavigationWrapper.visibility = View.VISIBLE
                        // The inflater gets a callback that hands navigation items to the view
                        // model for binding.
                        topNavigationWrapper.inflateTopNavigation(it, { items -> detailViewModel.bindTopNavigation(items) }, zPlatformComponentListener)
                        topNavigationWrapper.setupSegmentAnimations(containerWrapper)
                    }
                }
            }
            ZPSegmentType.bottomNavigationBar -> {
                bottomNavigationSegment?.let {
                    bottomNavigationWrapper.inflateBottomNavigation(it, { items -> detailViewModel.bindBottomNavigation(items) }, zPlatformComponentListener)
                }
            }
            ZPSegmentType.container -> {
                detailViewModel.loadHeaderData()
            }
            ZPSegmentType.collapsingHeader -> {
                collapsingHeaderSegment?.let {
                    // Data is keyed by the segment type's name. The inflate callback ignores its
                    // argument and binds the view data collected from this segment.
                    val componentData = ZPlatformContentPatternData(it.segmentType.name)
                    collapsingHeaderWrapper?.let { wrapper ->
                        wrapper.inflateSegment(
                            it,
                            { _ ->
                                detailViewModel.bindItems(
                                    componentData,
                                    it.collectSegmentViewData(zPlatformAppData.settings)
                                )
                            },
                            zPlatformComponentListener
                        )
                    }
                    // Restores the collapse state only after the header views exist, so the saved
                    // expanded or collapsed position applies to the new layout.
                    view?.findAppBarLayout()?.restoreCollapseState(viewStateBundle)
                }
            }

            // Same flow as the collapsing header, but no collapse state is restored.
            ZPSegmentType.floatingHeader -> {
                floatingHeaderSegment?.let {
                    val componentData = ZPlatformContentPatternData(it.segmentType.name)
                    floatingHeaderWrapper?.let { wrapper ->
                        wrapper.inflateSegment(
                            it,
                            { _ ->
                                detailViewModel.bindItems(
                                    componentData,
                                    it.collectSegmentViewData(zPlatformAppData.settings)
                                )
                            },
                            zPlatformComponentListener
                        )
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Pushes new view data into views that already exist, with no inflation. Unhandled segment
     * types are ignored.
     */
    override fun refreshSegmentItems(segmentType: ZPSegmentType, viewDataList: List<ZPlatformViewData>) {
        when (segmentType) {
            ZPSegmentType.topNavigationBar -> {
                // A missing segment or configuration counts as non-native because of the == true
                // check.
                val isNative = topNavigationSegment?.configuration?.isNative == true
                if (isNative) {
                    updateToolbarData(toolbarWrapper, viewDataList)
                } else {
                    bindViewData(arrayOf(topNavigationWrapper), viewDataList)
                }
            }
            ZPSegmentType.bottomNavigationBar -> bindViewData(arrayOf(bottomNavigationWrapper), viewDataList)
            ZPSegmentType.container -> {
                // Binds to both containers. dynamicContainer is null until the layout reports it
                // was rendered.
                bindViewData(arrayOf(dynamicContainer, secondaryContainer), viewDataList)
            }
            ZPSegmentType.collapsingHeader -> bindViewData(arrayOf(collapsingHeaderWrapper), viewDataList)
            ZPSegmentType.floatingHeader -> bindViewData(arrayOf(floatingHeaderWrapper), viewDataList)
            else -> {}
        }
    }

    /**
     * Searches the navigation wrappers and content containers in the listed order, not the header
     * wrappers. When no view has the key, nothing happens.
     */
    override fun handleEvent(key: String) {
        val item = findViewInParents(
            key,
            topNavigationWrapper,
            bottomNavigationWrapper,
            dynamicContainer,
            secondaryContainer
        )
        item?.handleTextRequest()
    }

    override fun initialize() {
        super.initialize()
        // Uses a safe call, so styling is skipped if secondaryContainer has not been assigned yet.
        containerSegment?.let {
            secondaryContainer?.applySegmentStyle(it, zPlatformComponentListener)
        }
        detailViewModel = fragmentViewModel(
            DetailViewModel::class,
            ViewModelStoreProducer(FragmentProducer(this))
        ) { viewModelFactory }
        // Shares the same instance with the base class through viewModel, so base-class logic and
        // this fragment drive one view model.
        viewModel = detailViewModel
        detailViewModel.createDetailBridge(zPlatformAppData.cache, zpScreen, extraArguments)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // The copy ties components to the child fragment manager and the view's lifecycle rather
        // than the fragment's.
        val componentListener = zPlatformComponentListener.copy(
            fragmentManager = childFragmentManager,
            lifeCycle = viewLifecycleOwner.lifecycle
        )

        detailAdapterData = DetailAdapterData(
            getDetailItems = { item, viewData -> detailViewModel.bindItems(item, viewData) },
            onLayoutRendered = { container -> dynamicContainer = container },
            componentListener = componentListener
        )

        // Every non-null title emission restarts loading and reloads header data.
        detailViewModel.title.observeNonNull(viewLifecycleOwner) {

            // Show the initial loader pattern, or the default loading state when none is configured
            zpScreen.configuration.initialLoaderPattern.takeIf { it.isNotEmpty() }?.let { showLoader(it) }
                ?: toggleLoadingState(true)

            detailViewModel.loadHeaderData()
        }

        detailViewModel.booleanPairEvents.subscribeNonNull(disposable) {
            // first means expand or collapse, and second means animate the change, as in
            // AppBarLayout.setExpanded.
            view?.findAppBarLayout()?.setExpanded(it.first, it.second)
        }

        /* GET LOCATION OF REQUESTED VIEW IN WINDOW */
        detailViewModel.viewOffsetRequests.subscribeNonNull(disposable) { it ->
            when (it.first) {
                ZPSegmentType.container -> {
                    // The request's third value is a callback that receives the view's y position
                    // in the window. A null key looks up "". A missing view leaves the array at 0,
                    // and a missing container yields 0. A view drawn at y=340 returns 340. Other
                    // segment types get no callback.
                    val offset = secondaryContainer?.let { cn ->
                        val v = cn.findViewByKey(it.second?.key ?: "")
                        val viewLocation = IntArray(2)
                        v?.getLocationInWindow(viewLocation)
                        viewLocation[1]
                    } ?: 0
                    it.third(offset)
                }
                else -> {}
            }
        }

        // pair.first carries x, y and a smooth flag. A request of (0, 120, true) scrolls smoothly
        // to y=120, and toInt truncates any fractional offset.
        detailViewModel.scrollRequests.subscribeNonNull(disposable) { pair ->
            val view = findViewInParents(pair.second, secondaryContainer) as RestorableScrollView?
            val scrollOffsets = pair.first
            if (scrollOffsets.third) {
                view?.smoothScrollTo(scrollOffsets.first.toInt(), scrollOffsets.second.toInt())
            } else {
                view?.scrollTo(scrollOffsets.first.toInt(), scrollOffsets.second.toInt())
            }
        }

        // Each item goes to the view with the same key whose tag is a UiLiveData. Items with no
        // such view are skipped.
        detailViewModel.headerItems.subscribeNonNull(disposable) {
            it.forEach { item ->
                ((dynamicContainer ?: secondaryContainer)?.findViewByKey(item.key)?.tag as? UiLiveData)?.let { liveData ->
                    liveData.postValue?.invoke(item)
                }
            }
        }

        detailViewModel.sdkEvents.subscribeNonNull(disposable) { result ->
            when (result) {
                is Success -> {
                    // The container is populated only when a container segment exists. The state
                    // container and loader are cleared either way.
                    containerSegment?.let {
                        secondaryContainer?.populateSegment(
                            containerSegment = it,
                            headerData = result.data,
                            detailAdapterData = detailAdapterData,
                            hasContainerContent = hasHeaders
                        )

                        (toolbarWrapper?.takeIf {
                            // Chooses the same animation target as refreshSegment: the toolbar
                            // when native, otherwise the navigation wrapper.
                            topNavigationSegment?.configuration?.isNative == true
                        } ?: topNavigationWrapper).setupSegmentAnimations(containerWrapper)
                    }
                    hideStateContainer()
                    toggleLoadingState(false)
                    // Restores collapse state after content is populated, so scroll-dependent
                    // headers land in their saved position.
                    view?.findAppBarLayout()?.restoreCollapseState(viewStateBundle)
                }
                is Failure -> {
                    // Failure shows the error state and stops loading, but leaves existing content
                    // as it is.
                    setUiState(result.errorState)
                    toggleLoadingState(false)
                }
                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the first segment of each header type is used. Both lookups must run before
        // onCreateView, which reads hasHeaders.
        collapsingHeaderSegment = zpScreen.segmentsList.firstOrNull { it.segmentType == ZPSegmentType.collapsingHeader }
        floatingHeaderSegment = zpScreen.segmentsList.firstOrNull { it.segmentType == ZPSegmentType.floatingHeader }
        hasHeaders = (collapsingHeaderSegment != null) || (floatingHeaderSegment != null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = createScreenView(inflater, container, zpScreen, savedInstanceState)
        loadingProgressBar = view.findViewById(R.id.z_platform_progress)
        containerWrapper = view.findViewById(R.id.z_platform_container_wrapper)
        // With headers, content goes into the inner content wrapper. Without headers, the
        // container wrapper itself holds the content.
        secondaryContainer =
            view.findViewById(if (hasHeaders)
                R.id.z_platform_content_wrapper
            else
                R.id.z_platform_container_wrapper
            )
        topNavigationWrapper = view.findViewById(R.id.z_platform_top_navigation_wrapper)
        bottomNavigationWrapper = view.findViewById(R.id.z_platform_bottom_navigation_wrapper)
        stateContainer = view.findViewById(R.id.z_platform_error_wrapper)
        collapsingHeaderWrapper = view.findViewById(R.id.z_platform_header_wrapper)
        floatingHeaderWrapper = view.findViewById(R.id.z_platform_floating_wrapper)
        drawerLayout = view.findViewById(R.id.z_platform_drawer_layout)
        // The condition is evaluated against the top navigation's native flag when the view is
        // created.
        toolbarWrapper = view.findViewById<View>(R.id.z_platform_toolbar).toolbarOrNull {
            topNavigationSegment?.configuration?.isNative != true
        }
        return view
    }

    override fun onDestroy() {
        // Drops the reference to the rendered layout so it is not held after destruction.
        dynamicContainer = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the app bar state into viewStateBundle before the base class saves the outState.
        view?.findAppBarLayout()?.saveCollapseState(viewStateBundle)
        super.onSaveInstanceState(outState)
    }
}
