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
import com.zoho.desk.platform.sdk.ui.classic.screens.populateSegment
import com.zoho.desk.platform.sdk.ui.classic.screens.renderBottomNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.renderSegmentByType
import com.zoho.desk.platform.sdk.ui.classic.screens.renderTopNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.restoreCollapseState
import com.zoho.desk.platform.sdk.ui.classic.screens.saveCollapseState
import com.zoho.desk.platform.sdk.ui.classic.screens.updateToolbarData
import com.zoho.desk.platform.sdk.ui.util.bindToolbar
import com.zoho.desk.platform.sdk.ui.util.findAppBarLayout
import com.zoho.desk.platform.sdk.ui.viewmodel.DetailViewModel
import com.zoho.desk.platform.sdk.util.Failure
import com.zoho.desk.platform.sdk.util.FragmentProducer
import com.zoho.desk.platform.sdk.util.Success
import com.zoho.desk.platform.sdk.util.ViewModelStoreProducer
import com.zoho.desk.platform.sdk.util.fragmentViewModel
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.view.R

/**
 * Detail screen: top and bottom navigation, optional collapsing and floating headers, and a
 * container filled from the view model's results.
 */
internal class DetailScreenFragment: ZPlatformBaseFragment() {

    private lateinit var viewModel: DetailViewModel

    private lateinit var topNavigationWrapper: ViewGroup

    private lateinit var bottomNavigationWrapper: FrameLayout

    private var toolbarWrapper: Toolbar? = null

    private var collapsingHeaderWrapper: FrameLayout? = null

    private var floatingHeaderWrapper: FrameLayout? = null

    private var floatingHeaderSegment: ZPSegment? = null

    private var hasHeaders = false

    private var containerWrapper: ViewGroup? = null

    private lateinit var detailAdapterData: DetailAdapterData

    private var dynamicContainer: ViewGroup? = null

    override fun refreshSegment(segmentType: ZPSegmentType) {
        when(segmentType) {
            ZPSegmentType.topNavigationBar -> {
                topNavigationSegment?.let {
                    if (it.configuration.isNative) {
                        inflateToolbar(toolbarWrapper, "topNavigation", secondaryContainer)
                        // The native toolbar replaces the custom wrapper, so the wrapper is
                        // hidden, but collapsing animations are still applied against the
                        // container.
                        topNavigationWrapper.visibility = View.GONE
                        applyCollapsingAnimations(topNavigationWrapper, containerWrapper)
                    } else {
                        topNavigationWrapper.visibility = View.VISIBLE
                        renderTopNavigation(topNavigationWrapper, it, { items -> viewModel.bindTopNavigation(items) }, componentListener)
                        applyCollapsingAnimations(topNavigationWrapper, containerWrapper)
                    }
                }
            }
            ZPSegmentType.bottomNavigationBar -> {
                bottomNavigationSegment?.let {
                    renderBottomNavigation(bottomNavigationWrapper, it, { items -> viewModel.bindBottomNavigation(items) }, componentListener)
                }
            }
            ZPSegmentType.container -> {
                // Refreshing the container only reloads header data; the content is re-rendered
                // when the resulting success arrives in sdkEvents.
                viewModel.loadHeaderData()
            }
            ZPSegmentType.collapsingHeader -> {
                collapsingHeaderSegment?.let {
                    val componentData = ZPlatformContentPatternData(it.segmentType.name)
                    collapsingHeaderWrapper?.let { wrapper ->
                        renderSegmentByType(
                            container = wrapper,
                            segment = it,
                            bindItems = { _ ->
                                viewModel.bindItems(
                                    componentData,
                                    collectSegmentViewData(it,appData.getViewConfig())
                                )
                            },
                            componentListener = componentListener
                        )
                    }
                    // Restores the app bar state after the collapsing header has been rendered
                    // again.
                    view?.findAppBarLayout()?.restoreCollapseState(viewStateBundle)
                }
            }

            ZPSegmentType.floatingHeader -> {
                floatingHeaderSegment?.let {
                    val componentData = ZPlatformContentPatternData(it.segmentType.name)
                    floatingHeaderWrapper?.let { wrapper ->
                        renderSegmentByType(
                            container = wrapper,
                            segment = it,
                            bindItems = { _ ->
                                viewModel.bindItems(
                                    componentData,
                                    collectSegmentViewData(it,appData.getViewConfig())
                                )
                            },
                            componentListener = componentListener
                        )
                    }
                }
            }
            else -> {}
        }
    }

    override fun refreshSegmentItems(segmentType: ZPSegmentType, viewDataList: List<ZPlatformViewData>) {
        when (segmentType) {
            ZPSegmentType.topNavigationBar -> {
                // A missing top navigation segment counts as non-native, so the items bind to the
                // custom wrapper.
                val isNative = topNavigationSegment?.configuration?.isNative == true
                if (isNative) {
                    updateToolbarData(toolbarWrapper, viewDataList)
                } else {
                    bindViewData(topNavigationWrapper, viewDataList = viewDataList)
                }
            }
            ZPSegmentType.bottomNavigationBar -> bindViewData(bottomNavigationWrapper, viewDataList = viewDataList)
            ZPSegmentType.container -> {
                // Container items are bound to the dynamic container, which may be null, and to
                // secondaryContainer.
                bindViewData(dynamicContainer, secondaryContainer, viewDataList = viewDataList)
            }
            ZPSegmentType.collapsingHeader -> bindViewData(collapsingHeaderWrapper, viewDataList = viewDataList)
            ZPSegmentType.floatingHeader -> bindViewData(floatingHeaderWrapper, viewDataList = viewDataList)
            else -> {}
        }
    }

    override fun onTextRequested(key: String) {
        val item = findViewByKey(
            key,
            topNavigationWrapper,
            bottomNavigationWrapper,
            dynamicContainer,
            secondaryContainer
        )
        item?.handleTextRequest()
    }

    override fun resetCurrentAction() {
        super.resetCurrentAction()
        containerSegment?.let {
            secondaryContainer?.applySegmentStyle(it, componentListener)
        }
        // A view model is fetched on every reset and also assigned to baseViewModel, so both
        // fields refer to the same instance before initializeData runs.
        viewModel = fragmentViewModel(
            this,
            DetailViewModel::class,
            ViewModelStoreProducer(FragmentProducer(this))
        ) { viewModelFactory }
        baseViewModel = viewModel
        viewModel.initializeData(appData.getInitialData(), zpScreen, extraArguments)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // This local copy shadows the property and carries the child fragment manager and view
        // lifecycle; only detailAdapterData gets it, while refreshSegment keeps using the
        // property.
        val componentListener = componentListener.copy(
            fragmentManager = childFragmentManager,
            lifecycle = lifecycle
        )

        detailAdapterData = DetailAdapterData(
            bindItems = { item, viewData -> viewModel.bindItems(item, viewData) },
            setDynamicContainer = { container -> dynamicContainer = container },
            componentListener = componentListener
        )

        // Every non-null title shows the configured loader pattern, or the plain loading state,
        // and then requests header data again.
        viewModel.title.observeNonNull(viewLifecycleOwner) {

            // Show the initial loader pattern, or the default loading state when none is configured
            zpScreen.configuration.initialLoaderPattern?.let { showLoader(it) }
                ?: toggleLoadingState(true)

            viewModel.loadHeaderData()
        }

        viewModel.booleanPairEvents.observeNonNull(disposable) {
            view?.findAppBarLayout()?.setExpanded(it.first, it.second)
        }

        /* GET LOCATION OF REQUESTED VIEW IN WINDOW */
        viewModel.viewOffsetRequests.observeNonNull(disposable) { it ->
            when (it.first) {
                ZPSegmentType.container -> {
                    // Y coordinate in the window of the view matching the key. A null key searches
                    // with an empty key. If the view is not found, the array keeps its zeros and
                    // the offset is 0. If there is no container, the offset is also 0.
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

        viewModel.scrollRequests.observeNonNull(disposable) { pair ->
            val view = pair.second.findViewInParents(secondaryContainer) as RestorableScrollView?
            val scrollOffsets = pair.first
            // The third flag picks smooth or immediate scrolling. Offsets are truncated by toInt,
            // for example 12.7 becomes 12.
            if (scrollOffsets.third) {
                view?.smoothScrollTo(scrollOffsets.first.toInt(), scrollOffsets.second.toInt())
            } else {
                view?.scrollTo(scrollOffsets.first.toInt(), scrollOffsets.second.toInt())
            }
        }

        // Header items are looked up in the dynamic container first, falling back to
        // secondaryContainer. Only views whose tag is a UiLiveData receive the update; other
        // matches are ignored.
        viewModel.headerItems.observeNonNull(disposable) {
            it.forEach { item ->
                ((dynamicContainer ?: secondaryContainer)?.findViewByKey(item.key)?.tag as? UiLiveData<ZPlatformViewData>)?.let { liveData ->
                    liveData.onViewDataChanged?.invoke(item)
                }
            }
        }

        viewModel.sdkEvents.observeNonNull(disposable) { result ->
            when (result) {
                is Success -> {
                    containerSegment?.let {
                        secondaryContainer?.populateSegment(
                            container = it,
                            response = result.data,
                            detailAdapterData = detailAdapterData,
                            hasHeaders = hasHeaders
                        )

                        // The collapsing target is the toolbar only when the top navigation is
                        // native; otherwise it is the custom top navigation wrapper, as in
                        // refreshSegment.
                        applyCollapsingAnimations(
                            toolbarWrapper?.takeIf {
                                topNavigationSegment?.configuration?.isNative == true
                            } ?: topNavigationWrapper,
                            containerWrapper
                        )
                    }
                    hideStateContainer()
                    toggleLoadingState(false)
                    // The collapse state is restored only after the content is populated, so the
                    // app bar returns to its saved expansion over the rendered layout.
                    view?.findAppBarLayout()?.restoreCollapseState(viewStateBundle)
                }
                is Failure -> {
                    // On failure the error goes to the parent and the loader is hidden; the state
                    // container is left as it is.
                    dispatchToParent(result.errorState)
                    toggleLoadingState(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Header presence must be known here, before onCreateView, because it decides which view
        // becomes secondaryContainer.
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
        // With headers, content goes into the inner content wrapper so the headers sit around it;
        // without headers, the container wrapper itself holds the content.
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
        // The lambda is true unless the top navigation segment is configured as native; a missing
        // segment yields true.
        toolbarWrapper = view.findViewById<View>(R.id.z_platform_toolbar).bindToolbar {
            topNavigationSegment?.configuration?.isNative != true
        }
        return view
    }

    override fun onDestroy() {
        // Drops the reference to the dynamic container so the fragment holds no view from it after
        // destruction.
        dynamicContainer = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The collapse state goes into viewStateBundle, which refreshSegment and the success path
        // read when restoring.
        view?.findAppBarLayout()?.saveCollapseState(viewStateBundle)
        super.onSaveInstanceState(outState)
    }
}
