/*
 * Drives a screen that shows an editable list of records, framed by optional top navigation,
 * header, bottom navigation and container segments. onCreateView inflates the layout and stores
 * the wrapper views; initialize and observeViewModel read those lateinit wrappers, so they must
 * run after it. initialize gets the EditListViewModel and gives it a data bridge that is created
 * at most once per view model. observeViewModel builds a DetailSectionAdapter over listWrapper and
 * subscribes to the view model's streams. Most row updates turn a record's uniqueId into its index
 * in the adapter's dataList and use that index as a child index of listContainer, so the two must
 * stay in the same order.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zoho.desk.platform.binder.core.ZPlatformEditListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.applySizeAttribute
import com.zoho.desk.platform.sdk.ui.classic.applyTintColor
import com.zoho.desk.platform.sdk.ui.classic.bindViewData
import com.zoho.desk.platform.sdk.ui.classic.customviews.RestorableScrollView
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.classic.findViewInParents
import com.zoho.desk.platform.sdk.ui.classic.handleTextRequest
import com.zoho.desk.platform.sdk.ui.classic.screens.ContentChildBinder
import com.zoho.desk.platform.sdk.ui.classic.screens.DetailSectionAdapter
import com.zoho.desk.platform.sdk.ui.classic.screens.applySegmentStyle
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateBottomNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateHeader
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateToolbar
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateTopNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.restoreSavedScrollPosition
import com.zoho.desk.platform.sdk.ui.classic.screens.updateToolbarData
import com.zoho.desk.platform.sdk.ui.theme.resolveDynamicColor
import com.zoho.desk.platform.sdk.ui.util.getSavedViewState
import com.zoho.desk.platform.sdk.ui.util.hideKeyboard
import com.zoho.desk.platform.sdk.ui.util.numberOrZero
import com.zoho.desk.platform.sdk.ui.util.toolbarOrNull
import com.zoho.desk.platform.sdk.ui.viewmodel.EditListContentCallback
import com.zoho.desk.platform.sdk.ui.viewmodel.EditListItemsCallback
import com.zoho.desk.platform.sdk.ui.viewmodel.EditListUiStateCallback
import com.zoho.desk.platform.sdk.ui.viewmodel.EditListViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.UiStateForwarder
import com.zoho.desk.platform.sdk.util.FragmentProducer
import com.zoho.desk.platform.sdk.util.LoadMoreFailure
import com.zoho.desk.platform.sdk.util.LoadMoreSuccess
import com.zoho.desk.platform.sdk.util.Success
import com.zoho.desk.platform.sdk.util.ViewModelStoreProducer
import com.zoho.desk.platform.sdk.util.fragmentViewModel
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import com.zoho.desk.platform.sdk.view.R

class EditListFragment : ZPlatformBaseFragment() {

    /**
     * Views keyed by Int; emptied by clearViewCache and again when the fragment's view is
     * destroyed, so no cached view outlives the layout it came from.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.zplatform_fragment_edit_list, container, false)
            .also {
                // The root view's id depends on the screen's rUid, so it is the same each time
                // this screen is inflated.
                it.id = zpScreen.rUid.hashCode()
                loadingProgressBar = it.findViewById(R.id.zplatform_progress)
                secondaryContainer = it.findViewById(R.id.container_wrapper)
                listWrapper = it.findViewById(R.id.list_wrapper)
                topNavigationWrapper = it.findViewById(R.id.top_navigation_wrapper)
                // The toolbar can be null, so every later use of topNavigationToolbar goes through
                // a safe call.
                topNavigationToolbar = it.findViewById<View>(R.id.top_navigation_toolbar_wrapper)
                    .toolbarOrNull { topNavigationSegment?.configuration?.isNative != true }
                headerWrapper = it.findViewById(R.id.header_wrapper)
                bottomNavigationWrapper = it.findViewById(R.id.bottom_navigation_wrapper)
                progressWrapper = it.findViewById(R.id.z_platform_progress_wrapper)
                stateContainer = it.findViewById(R.id.error_wrapper)
            }
    }

    fun clearViewCache() {
        viewCache.clear()
    }
    private lateinit var editListViewModel: EditListViewModel
    private lateinit var listWrapper: FrameLayout
    private lateinit var topNavigationWrapper: FrameLayout
    private var topNavigationToolbar: Toolbar? = null
    private lateinit var headerWrapper: FrameLayout
    private lateinit var bottomNavigationWrapper: FrameLayout
    private lateinit var progressWrapper: FrameLayout
    private lateinit var listItemSegment: ZPSegment
    private var editListScreen: DetailSectionAdapter? = null
    private var editListCallbacks: DetailSectionAdapter.AdapterData? = null
    private var listContainer: ViewGroup? = null

    /**
     * Does nothing when the screen has no list header segment; otherwise the header's items are
     * bound by the view model against the given record data.
     */
    private fun renderHeader(data: ZPlatformContentPatternData) {
        listHeaderSegment?.let { segment ->
            headerWrapper.inflateHeader(segment, { editListViewModel.bindItems(data, it) }, zPlatformComponentListener)
        }
    }

    /**
     * Rebuilds one segment when the base class asks for a refresh; segment types not listed here
     * are ignored.
     */
    override fun refreshSegment(segmentType: ZPSegmentType) {
        when (segmentType) {
            // Fetches the list data again; the results arrive later through the view model's
            // streams.
            ZPSegmentType.listItem -> editListViewModel.getZPlatformEditListData(EditListItemsCallback(editListViewModel), EditListUiStateCallback(editListViewModel))
            ZPSegmentType.topNavigationBar -> topNavigationSegment?.let {
                // A native top navigation is drawn in the toolbar and the custom wrapper is
                // hidden; otherwise the wrapper is shown, the toolbar hidden, and the bar inflated
                // into the wrapper, so only one of the two is visible.
                if (it.configuration?.isNative == true) {
                    inflateToolbar(topNavigationToolbar, "topNavigation", secondaryContainer)
                    topNavigationWrapper.visibility = View.GONE
                } else {
                    topNavigationWrapper.visibility = View.VISIBLE
                    topNavigationToolbar?.visibility = View.GONE
                    topNavigationWrapper.inflateTopNavigation(it, { data -> editListViewModel.bindTopNavigation(data) }, zPlatformComponentListener)
                }
            }
            ZPSegmentType.bottomNavigationBar -> bottomNavigationSegment?.let {
                bottomNavigationWrapper.inflateBottomNavigation(
                    it,
                    { items -> editListViewModel.bindBottomNavigation(items) },
                    zPlatformComponentListener
                )
            }
            // When the header data call returns false, the header is drawn at once with a plain
            // "zPlatformListHeader" pattern; when it returns true, drawing waits for the Success
            // event handled in observeViewModel.
            ZPSegmentType.listHeader -> editListViewModel.getZPlatformListHeaderData(EditListContentCallback(editListViewModel), UiStateForwarder(editListViewModel))
                .takeIf { !it }?.let {
                    renderHeader(ZPlatformContentPatternData("zPlatformListHeader"))
                }
            else -> {}
        }
    }

    /**
     * Pushes new view data into a segment that is already on screen, matching the
     * toolbar-or-wrapper choice made in refreshSegment.
     */
    override fun refreshSegmentItems(segmentType: ZPSegmentType, viewDataList: List<ZPlatformViewData>) {
        when (segmentType) {
            ZPSegmentType.topNavigationBar -> {
                if (topNavigationSegment?.configuration?.isNative == true) {
                    updateToolbarData(topNavigationToolbar, viewDataList)
                } else {
                    bindViewData(arrayOf<ViewGroup?>(topNavigationWrapper), viewDataList)
                }
            }
            ZPSegmentType.bottomNavigationBar -> bindViewData(arrayOf<ViewGroup?>(bottomNavigationWrapper), viewDataList)
            // Container data may target views in either the secondary container or the header, so
            // both are searched.
            ZPSegmentType.container -> bindViewData(arrayOf(secondaryContainer, headerWrapper), viewDataList)
            else -> {}
        }
    }

    override fun handleEvent(key: String) {
        // Looks for the keyed view only in the navigation, header and container wrappers; list
        // rows are reached through listFocusRequests instead.
        findViewInParents(key, topNavigationWrapper, bottomNavigationWrapper, headerWrapper, secondaryContainer)?.handleTextRequest()
    }

    override fun toggleLoadingState(isLoading: Boolean) {
        super.toggleLoadingState(isLoading)
        // Besides the base loader, shows or hides the progress wrapper that covers the list.
        progressWrapper.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun initialize() {
        super.initialize()
        // The screen must contain a listItem segment, because observeViewModel reads this lateinit
        // field when it builds the adapter.
        zpScreen.segmentsList.find { it.segmentType == ZPSegmentType.listItem }?.let { listItemSegment = it }
        containerSegment?.let { segment ->
            secondaryContainer?.applySegmentStyle(segment, zPlatformComponentListener)
            // The progress wrapper takes the container's background colour, when that colour
            // resolves, so the loading overlay matches the screen.
            resolveDynamicColor(segment.style.bgColorId, zPlatformAppData.sessionData)?.let {
                progressWrapper.setBackgroundColor(it)
            }
        }
        editListViewModel = fragmentViewModel(EditListViewModel::class, ViewModelStoreProducer(FragmentProducer(this))) {
            viewModelFactory
        }
        // The base class gets the same instance, so its shared handling works on this view model.
        viewModel = editListViewModel
        val bridgeProvider = zPlatformAppData.cache
        // The bridge is created only once and reused after a configuration change
        if (editListViewModel.editListBridge == null) {
            editListViewModel.editListBridge = bridgeProvider.createBridge<ZPlatformEditListDataBridge>(zpScreen, extraArguments)
        }
        // Called on every initialize, so a reused bridge is attached again after a configuration
        // change.
        editListViewModel.setDataBridge(editListViewModel.editListBridge)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Both binders only forward the record and its view-data list to the view model, which
        // fills in the list row or the section header.
        val listItemBinder = { recordId: ZPlatformContentPatternData, itemList: ArrayList<ZPlatformViewData> ->
            editListViewModel.bindListItem(recordId, itemList)
        }
        val sectionItemBinder = { recordId: ZPlatformContentPatternData, itemList: ArrayList<ZPlatformViewData> ->
            editListViewModel.bindSectionItem(recordId, itemList)
        }
        // Keeps the layout holding the rows, so later updates can find a row by child index, and
        // then tells the view model the list has been drawn.
        val layoutRenderedCallback: (ViewGroup) -> Unit = {
            listContainer = it
            editListViewModel.onListRendered()
        }
        val adapterData = DetailSectionAdapter.AdapterData(listItemBinder, sectionItemBinder, layoutRenderedCallback, zPlatformComponentListener)
        editListCallbacks = adapterData
        editListScreen = DetailSectionAdapter(listWrapper, containerSegment, listItemSegment, sectionHeaderSegment, adapterData)
        // Each title emission shows the screen's initial loader pattern when it has one, or else
        // the progress wrapper, and then requests the list data.
        editListViewModel.title.observeNonNull(viewLifecycleOwner) {
            zpScreen.configuration?.initialLoaderPattern?.takeIf { it.isNotEmpty() }?.let { pattern ->
                showLoader(pattern)
            } ?: run {
                toggleLoadingState(true)
            }
            editListViewModel.getZPlatformEditListData(EditListItemsCallback(editListViewModel), EditListUiStateCallback(editListViewModel))
        }
        // With an explicit position the record is bound there; otherwise its position is found by
        // uniqueId, and a record not in dataList (index -1) is ignored.
        editListViewModel.dataUpdates.subscribeNonNull(disposable) { (data, position) ->
            if (position != null) {
                editListScreen?.bindData(data, position)
            } else {
                editListScreen?.dataList?.indexOfFirst { it.uniqueId == data.uniqueId }?.takeIf { it >= 0 }?.let {
                    editListScreen?.bindData(data, it)
                }
            }
        }

        // Shows or hides each record's whole row, found through the adapter's holders by uniqueId;
        // records without a holder are skipped.
        editListViewModel.listItemVisibilityUpdates.subscribeNonNull(disposable) { (dataList, visible) ->
            dataList.forEach { data -> editListScreen?.holders?.get(data.uniqueId)?.parent?.visibility = if (visible) View.VISIBLE else View.GONE }
        }

        editListViewModel.listItemUIUpdates.subscribeNonNull(disposable) { (uid, data) ->
            val position = editListScreen?.dataList?.indexOfFirst { it.uniqueId == uid } ?: -1
            // The index must be a real child of listContainer: with 3 rendered rows, index 3 is
            // skipped, and before the list is drawn the null container counts as 0 children, so
            // nothing is updated.
            if (position >= 0 && position < (listContainer?.childCount.numberOrZero().toInt())) {
                (listContainer?.getChildAt(position)?.findViewByKey(data.key)?.tag as? UiLiveData)?.postValue?.invoke(data)
            }
        }

        editListViewModel.listFocusRequests.subscribeNonNull(disposable) { (uid, textKey) ->
            val position = editListScreen?.dataList?.indexOfFirst { it.uniqueId == uid } ?: -1
            // Same bounds rule as the UI updates; the keyed view in that row then handles the text
            // request, for example to take focus.
            if (position >= 0 && position < (listContainer?.childCount.numberOrZero().toInt())) {
                listContainer?.getChildAt(position)?.findViewByKey(textKey)?.handleTextRequest()
            }
        }

        // Finds the row at the requested position through its uniqueId and scrolls to the row's
        // top, smoothly if asked; nothing happens if the scroll view, record or holder is missing.
        editListViewModel.scrollPositionRequests.subscribeNonNull(disposable) { (position, needSmooth) ->
            view?.findViewById<RestorableScrollView>(R.id.z_platform_edit_list_scroll_view)?.let { scrollView ->
                editListScreen?.let { screen ->
                    screen.dataList.getOrNull(position)?.uniqueId?.let { id ->
                        screen.holders[id]?.parent?.let { item ->
                            val itemTopY = item.y.toInt()
                            if (needSmooth) scrollView.smoothScrollTo(0, itemTopY) else scrollView.scrollTo(0, itemTopY)
                            // The keyboard is hidden after every scroll made here.
                            scrollView.hideKeyboard(false)
                        }
                    }
                }
            }
        }

        // Events from the view model: Success draws the header, and the load-more results rebuild
        // or fail the list.
        editListViewModel.sdkEvents.subscribeNonNull(disposable) {
            when(it) {
                is Success -> renderHeader(it.data)
                is LoadMoreSuccess -> {
                    // A LoadMoreSuccess replaces the adapter's data with the new list and rebuilds
                    // the whole scroll view and item layout from scratch, rather than patching
                    // rows.
                    editListScreen?.let { screen ->
                        val data = it.data
                        screen.dataList.clear()
                        screen.dataList.addAll(data)
                        val wrapper = screen.parent
                        // Old views are removed first, so the wrapper never holds two scroll views
                        // with the same id.
                        wrapper.removeAllViews()
                        val segment = screen.headerSegment
                        val callbacks = screen.adapterData
                        val onLayoutRendered = callbacks.onLayoutRendered
                        val listener = callbacks.componentListener
                        // The binder fills itemsLayout with rows built from the adapter's new
                        // dataList.
                        val childBinder = ContentChildBinder(screen)
                        val context = wrapper.context
                        val savedState = listener.getSavedViewState()
                        // Rebuilds the scrollable list, restoring its scroll position from the saved state
                        val scrollView = RestorableScrollView(context, savedState, "Z_PLATFORM_EDIT_LIST_SCROLL_STATE")
                        // The scroll-request handler finds the scroll view by this id, so it must
                        // stay set on every rebuild.
                        scrollView.id = R.id.z_platform_edit_list_scroll_view
                        scrollView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Lets a short list stretch to fill the scroll view's height.
                        scrollView.isFillViewport = true
                        scrollView.hideKeyBoard = true
                        val itemsLayout = LinearLayout(context)
                        itemsLayout.orientation = LinearLayout.VERTICAL
                        itemsLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        segment?.let { containerSegment ->
                            itemsLayout.applySizeAttribute(containerSegment.segmentSizeAttribute)
                        }
                        // Rows are added before onLayoutRendered runs, so its receiver gets a
                        // populated layout and not an empty one.
                        childBinder.invoke(itemsLayout)
                        scrollView.addView(itemsLayout)
                        onLayoutRendered.invoke(itemsLayout)
                        segment?.style?.tintColorId?.let { tintColorId ->
                            resolveDynamicColor(tintColorId, listener.zPlatformThemeData, null)?.let { color ->
                                scrollView.applyTintColor(color)
                            }
                        }
                        // The saved scroll position is restored before the view is attached to the
                        // wrapper.
                        scrollView.restoreSavedScrollPosition()
                        wrapper.addView(scrollView)
                    }
                    // After a successful load, any error or empty state is cleared and the loader
                    // is hidden.
                    hideStateContainer()
                    toggleLoadingState(false)
                }
                is LoadMoreFailure -> {
                    // A failed load shows its error state and ends the loading indicator, leaving
                    // the current list in place.
                    setUiState(it.errorState)
                    toggleLoadingState(false)
                }
                else -> {}
            }
        }
    }

    override fun onDestroy() {
        // The row container belongs to the old layout, so the reference is dropped before the
        // fragment is destroyed.
        listContainer = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied after the base class has torn down the view.
        viewCache.clear()
    }
}
