/*
 * Renders a list screen inside a fragment. onCreate picks the collapsing and floating header
 * segments, and onCreateView looks up the wrapper views in the screen layout. initialize then
 * finds the list item segment, obtains the ListViewModel and attaches a list data bridge, and
 * observeViewModel builds the adapter and subscribes to the view model's event streams. The
 * RecyclerView is set up lazily in refreshListAndHeader, when an insert or a list load arrives
 * while recyclerView is null. Segment refreshes are routed by segment type to the matching wrapper
 * view. Layout manager state, collapse state and the load-more flag go into viewStateBundle on
 * save and are read back when the list is rebuilt.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.addItemView
import com.zoho.desk.platform.sdk.ui.classic.applySizeAttribute
import com.zoho.desk.platform.sdk.ui.classic.bindViewData
import com.zoho.desk.platform.sdk.ui.classic.collectSegmentViewData
import com.zoho.desk.platform.sdk.ui.classic.collectViewData
import com.zoho.desk.platform.sdk.ui.classic.createScreenView
import com.zoho.desk.platform.sdk.ui.classic.findSegmentPatternItem
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.classic.findViewInParents
import com.zoho.desk.platform.sdk.ui.classic.handleTextRequest
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.BaseListAdapter
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.ListRecyclerAdapter
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.setupRecyclerView
import com.zoho.desk.platform.sdk.ui.classic.screens.applySegmentStyle
import com.zoho.desk.platform.sdk.ui.classic.screens.createLayoutManager
import com.zoho.desk.platform.sdk.ui.classic.screens.findEditText
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateBottomNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateHeader
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateSearch
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateToolbar
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateTopNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.restoreCollapseState
import com.zoho.desk.platform.sdk.ui.classic.screens.restoreLoadMoreState
import com.zoho.desk.platform.sdk.ui.classic.screens.saveCollapseState
import com.zoho.desk.platform.sdk.ui.classic.screens.updateToolbarData
import com.zoho.desk.platform.sdk.ui.util.findAppBarLayout
import com.zoho.desk.platform.sdk.ui.util.showKeyboard
import com.zoho.desk.platform.sdk.ui.util.toolbarOrNull
import com.zoho.desk.platform.sdk.ui.viewmodel.ContentDataForwarder
import com.zoho.desk.platform.sdk.ui.viewmodel.ListForwarder
import com.zoho.desk.platform.sdk.ui.viewmodel.ListViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.UiStateFlagForwarder
import com.zoho.desk.platform.sdk.ui.viewmodel.ViewStateForwarder
import com.zoho.desk.platform.sdk.util.Failure
import com.zoho.desk.platform.sdk.util.FragmentProducer
import com.zoho.desk.platform.sdk.util.LoadMoreFailure
import com.zoho.desk.platform.sdk.util.LoadMoreSuccess
import com.zoho.desk.platform.sdk.util.Success
import com.zoho.desk.platform.sdk.util.ViewModelStoreProducer
import com.zoho.desk.platform.sdk.util.fragmentViewModel
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import com.zoho.desk.platform.sdk.view.R

/**
 * Fragment responsible for rendering the List screen.
 *
 * This fragment,
 * - Displays segments like container, headers, top navigation, and bottom navigation,
 * - RecyclerView for list data
 * - Manages data loading (initial, load more, search)
 * - Handles list updates (insert, update, remove, clear, scroll)
 * - Saves list state & collapse state
 */
class ListScreenFragment : BaseScreenFragment() {
    /**
     * Reset to null in initialize, before an insert into an empty list and in onDestroy; a null
     * value is what makes refreshListAndHeader set the list up again.
     */
    internal var recyclerView: RecyclerView? = null
    /**
     * Created in observeViewModel; every use goes through a safe call, so events arriving while it
     * is null are dropped.
     */
    private var listAdapter: ListRecyclerAdapter? = null
    /**
     * Assigned in observeViewModel and read by refreshListAndHeader to build the layout manager,
     * so the list cannot be set up before observeViewModel has run.
     */
    private lateinit var adapterData: ListRecyclerAdapter.AdapterData
    /**
     * Created on each list setup; onSaveInstanceState stores its state under
     * "RECYCLER_VIEW_STATE".
     */
    private var listStateLayoutManager: RecyclerView.LayoutManager? = null
    private lateinit var screenViewModel: ListViewModel
    private var toolbar: Toolbar? = null

    /**
     * Assigned in initialize only when the screen has a listItem segment; observeViewModel reads
     * it, so a screen without one throws on that lateinit access.
     */
    internal lateinit var listItemSegment: ZPlatformUIProto.ZPSegment
    private lateinit var listWrapper: FrameLayout
    private var headerWrapper: FrameLayout? = null
    private var floatingWrapper: FrameLayout? = null
    private lateinit var topNavigationWrapper: ViewGroup
    private lateinit var bottomNavigationWrapper: FrameLayout
    /**
     * Resolved in onCreate, before the view exists, so refreshSegment can render the floating
     * header later.
     */
    private var floatingHeaderSegment: ZPlatformUIProto.ZPSegment? = null

    /**
     * Cleared in onDestroyView so cached View instances are not held after their view hierarchy is
     * destroyed.
     */
    internal val viewCache = mutableMapOf<Int, View>()

    /**
     * Clears the internal view cache.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Sizes the RecyclerView's item view cache to hold every row when the view model asks for it;
     * for example, 20 new items on top of 40 current items gives a cache of 60.
     */
    fun setItemCacheSize(newItemCount: Int, currentItemCount: Int) {
        if(screenViewModel.isItemCacheNeeded()) {
            recyclerView?.setItemViewCacheSize(newItemCount + currentItemCount)
        }
    }

    /**
     * Re-renders one segment by type; each branch returns early when its segment, wrapper or
     * pattern item is missing, and unknown types are ignored.
     */
    override fun refreshSegment(segmentType: ZPlatformUIProtoConstants.ZPSegmentType) {
        when (segmentType) {
            ZPlatformUIProtoConstants.ZPSegmentType.listItem -> {
                // The list item segment is refreshed by reloading its data rather than
                // re-inflating views.
                screenViewModel.loadListData()
            }

            ZPlatformUIProtoConstants.ZPSegmentType.search -> {
                val searchSegment = this.searchSegment ?: return
                // The search bar is re-inflated into the top navigation wrapper, and its data is
                // bound through the view model.
                topNavigationWrapper.inflateSearch(searchSegment, { screenViewModel.bindSearch(it) }, zPlatformComponentListener)

                // After the search is re-rendered, the field is focused, the cursor is put at the
                // end and the keyboard is opened.
                findEditText(topNavigationWrapper)?.let { editText ->
                    editText.requestFocus()
                    editText.setSelection(editText.text.length)
                    editText.showKeyboard()
                }
            }

            ZPlatformUIProtoConstants.ZPSegmentType.container -> {
                val containerSegment = containerSegment ?: return
                // The pattern is named after the segment type, and its uniqueId identifies the
                // container row passed to addItemView.
                val containerPattern = ZPlatformContentPatternData(containerSegment.segmentType.name)
                val containerWrapper = secondaryContainer ?: return
                val containerViewData = containerSegment.findSegmentPatternItem(
                    zPlatformAppData.settings,
                    null
                ) ?: return

                // The bound view data is wrapped in ListItemKeyLookup, so addItemView can resolve
                // each item's data by key.
                val viewDataList = screenViewModel.bindItems(
                    containerPattern,
                    containerViewData.collectViewData(zPlatformAppData.settings)
                )

                containerViewData.addItemView(
                    containerWrapper,
                    containerPattern.uniqueId,
                    ListItemKeyLookup(viewDataList),
                    zPlatformComponentListener
                )
            }
            ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar -> {
                val topNavigationSegment = this.topNavigationSegment ?: return
                // A native top bar shows the toolbar and hides the custom wrapper, while a custom
                // one does the reverse; animations are attached to whichever of the two is
                // visible.
                if (topNavigationSegment.configuration.isNative) {
                    inflateToolbar(toolbar, "topNavigation", secondaryContainer)
                    topNavigationWrapper.visibility = View.GONE
                    (toolbar ?: return).setupSegmentAnimations(secondaryContainer)
                } else {
                    topNavigationWrapper.visibility = View.VISIBLE
                    topNavigationWrapper.inflateTopNavigation(topNavigationSegment, { screenViewModel.bindTopNavigation(it) }, zPlatformComponentListener)
                    topNavigationWrapper.setupSegmentAnimations(secondaryContainer)
                    toolbar?.visibility = View.GONE
                }
            }
            ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar -> {
                val segment = bottomNavigationSegment ?: return
                bottomNavigationWrapper.inflateBottomNavigation(segment, { screenViewModel.bindBottomNavigation(it) }, zPlatformComponentListener)
            }
            ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader -> {
                val segment = collapsingHeaderSegment ?: return
                val pettern = ZPlatformContentPatternData(segment.segmentType.name)
                headerWrapper?.let { wrapper ->
                    wrapper.inflateHeader(segment, {
                        screenViewModel.bindItems(pettern, segment.collectSegmentViewData(zPlatformAppData.settings))
                    }, zPlatformComponentListener)
                }
                // Collapse state is restored from viewStateBundle once the header has been
                // inflated, so the app bar returns to its saved position.
                view?.findAppBarLayout()?.restoreCollapseState(viewStateBundle)
                // The toolbar is used only when it exists and the top bar is native; in every
                // other case the custom top navigation wrapper gets the collapse animations.
                val collapsingTarget: ViewGroup = toolbar?.takeIf {
                    topNavigationSegment?.configuration?.isNative == true
                } ?: topNavigationWrapper
                collapsingTarget.setupSegmentAnimations(secondaryContainer)
            }

            ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader -> {
                val segment = floatingHeaderSegment?: return
                val pettern = ZPlatformContentPatternData(segment.segmentType.name)
                val wrapper = floatingWrapper ?: return
                wrapper.inflateHeader(segment, {
                    screenViewModel.bindItems(pettern, segment.collectSegmentViewData(zPlatformAppData.settings))
                }, zPlatformComponentListener)
            }

            ZPlatformUIProtoConstants.ZPSegmentType.listHeader -> {
                // A header placeholder keyed "zPlatformListHeader" is set on the adapter only when
                // the header data call returns exactly false.
                if(screenViewModel.getZPlatformListHeaderData(ContentDataForwarder(screenViewModel), ViewStateForwarder(screenViewModel)) == false)
                    listAdapter?.setHeaderData(ZPlatformContentPatternData("zPlatformListHeader"))
            }

            else -> {}
        }
    }

    /**
     * Pushes new view data into views that are already rendered, choosing the target views by
     * segment type; other types are ignored.
     */
    override fun refreshSegmentItems(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, viewDataList: List<ZPlatformViewData>) {
        when (segmentType) {
            ZPlatformUIProtoConstants.ZPSegmentType.search -> {
                bindViewData(arrayOf(topNavigationWrapper), viewDataList)
            }

            ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar -> {
                if(topNavigationSegment?.configuration?.isNative == true) {
                    updateToolbarData(toolbar, viewDataList)
                } else {
                    // A custom top bar is bound through both the wrapper and the toolbar, since
                    // either may hold the keyed views.
                    bindViewData(arrayOf(topNavigationWrapper, toolbar), viewDataList)
                }
            }

            ZPlatformUIProtoConstants.ZPSegmentType.container -> {
                // Container data may sit in the adapter's header container as well as in the
                // secondary container, so both are searched.
                bindViewData(arrayOf(listAdapter?.headerContainer, secondaryContainer), viewDataList)
            }

            ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar -> {
                bindViewData(arrayOf(bottomNavigationWrapper), viewDataList)
            }

            ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader -> {
                bindViewData(arrayOf(headerWrapper), viewDataList)
            }

            ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader -> {
                bindViewData(arrayOf(floatingWrapper), viewDataList)
            }
            else -> {}
        }
    }

    /**
     * Looks up the view with this key in the navigation wrappers, the list header container and
     * the secondary container, then passes it to handleTextRequest; if no view matches, nothing
     * happens.
     */
    override fun handleEvent(key: String) {
        val view = findViewInParents(
            key,
            topNavigationWrapper,
            bottomNavigationWrapper,
            listAdapter?.headerContainer,
            secondaryContainer
        )

        view?.handleTextRequest()
    }

    override fun initialize() {
        super.initialize()

        // Only the first listItem segment is used, and its style is applied to the list wrapper.
        val newListItemSegment = zpScreen.segmentsList.firstOrNull {
            it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.listItem
        }

        newListItemSegment?.let { newSegment ->
            this.listItemSegment = newSegment

            SegmentStyleHelper.applyStyle(
                listWrapper,
                zPlatformComponentListener,
                newSegment.style
            )
        }

        containerSegment?.let { segment ->
            secondaryContainer?.let { container ->
                container.applySegmentStyle(segment, zPlatformComponentListener)
            }
            // The container segment's size attribute is applied to the list wrapper as well as to
            // the secondary container's style.
            listWrapper.applySizeAttribute(segment.segmentSizeAttribute)
        }

        // The view model comes from a store tied to this fragment and is cast to ListViewModel,
        // which the rest of the class relies on.
        screenViewModel = fragmentViewModel(
            ListViewModel::class,
            ViewModelStoreProducer(FragmentProducer(this))
        ) { viewModelFactory } as ListViewModel
        viewModel = screenViewModel
        // Both references are cleared so that observeViewModel builds a fresh adapter and the next
        // load sets the RecyclerView up again.
        listAdapter = null
        recyclerView = null

        val uiDataBridge = zPlatformAppData.cache
        // The bridge is created only when the view model has none, so a view model that already
        // holds one keeps it.
        if (screenViewModel.listBridge == null) {
            screenViewModel.listBridge =
                uiDataBridge.createBridge<ZPlatformListDataBridge>(zpScreen, extraArguments)
        }
        screenViewModel.setDataBridge(screenViewModel.listBridge)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        val listStyle = listItemSegment.style.listStyle

        val loadMoreOffset = screenViewModel.getLoadMoreOffset()

        // Paging is enabled only for a positive offset; with an offset of 0 no listener is passed
        // and the adapter never asks for more pages.
        val loadMoreListener = if (loadMoreOffset > 0) {
            object : BaseListAdapter.LoadMoreListener {
                override fun onLoadMore(page: Int, lastData: Any?) {
                    lastData as ZPlatformContentPatternData
                    // Requests the next page with the current search query and the load-more flag
                    // set, and the result arrives later as a LoadMoreSuccess event.
                    screenViewModel.getZPlatformListData(ListForwarder(screenViewModel, true), UiStateFlagForwarder(screenViewModel, true), screenViewModel.searchQuery, true)
                }
            }
        } else {
            null
        }

        adapterData = ListRecyclerAdapter.AdapterData(
            { data, itemList -> screenViewModel.bindListItem(data, itemList) },
            { data, itemList -> screenViewModel.bindSectionItem(data, itemList) },
            { data, itemList -> screenViewModel.bindItems(data, itemList) },
            zPlatformComponentListener,
            loadMoreListener,
            loadMoreOffset,
            listStyle
        )
        listAdapter = ListRecyclerAdapter(
            listHeaderSegment,
            listItemSegment,
            sectionHeaderSegment,
            adapterData
        )
        // The view model supplies the diff callback the adapter uses.
        listAdapter?.diffUtil = screenViewModel.getDiffUtil()

        // Each insert grows the item cache by one and casts the data to a list of content
        // patterns.
        screenViewModel.insertDataEvents.subscribeNonNull(disposable) { (data, index) ->
            val count = (listAdapter?.itemCount ?: 0)
            setItemCacheSize(1, count)
            // The list is rebuilt first when the adapter is null or its items are empty. Null
            // items count as not empty, so with null items the list is not rebuilt.
            if (listAdapter?.let { it.items?.isEmpty() == true } != false) {
                recyclerView = null
                refreshListAndHeader()
            }
            // With an index the items are inserted at that position; otherwise insertItems is
            // called without one.
            index?.let { listAdapter?.insertItems(data as ArrayList<ZPlatformContentPatternData>, it) } ?: (listAdapter?.insertItems(data as ArrayList<ZPlatformContentPatternData>))
        }
        screenViewModel.updateDataEvents.subscribeNonNull(disposable) { (data, index) ->
            (data as ZPlatformContentPatternData)
            // An update uses the given index; otherwise the row is found by uniqueId, and an item
            // that is not in the list (index -1) is ignored.
            index?.let { listAdapter?.updateItem(data, it) }
                ?: listAdapter?.let { adapter ->
                    adapter.items?.indexOfFirst {
                        it.uniqueId == data.uniqueId
                    }?.takeIf {
                        it >= 0
                    }?.let { idx ->
                        listAdapter?.updateItem(data, idx)
                    }
                }
        }

        // Updates single views inside a row without rebinding it. The row is found by uniqueId,
        // and each view data is handed by key to the UiLiveData handler stored in the view's tag.
        // Rows that are not laid out have no view holder and are skipped.
        screenViewModel.updateViewDataEvents.subscribeNonNull(disposable) { (data, listScroll) ->
            (data as ZPlatformContentPatternData)
            val scrollList = listScroll as List<ZPlatformViewData>
            listAdapter?.let { adapter ->
                adapter.items?.indexOfFirst {
                    it.uniqueId == data.uniqueId
                }?.takeIf {
                    it >= 0
                }?.let { idx ->
                    scrollList.forEach {
                        val view = recyclerView?.findViewHolderForAdapterPosition(idx)?.itemView?.findViewByKey(it.key)
                        (view?.tag as? UiLiveData)?.postValue?.let { accessibilityHandler ->
                            accessibilityHandler(it)
                        }
                    }
                }
            }
        }
        // Clearing the list follows the view lifecycle rather than the disposable.
        screenViewModel.clearDataLiveData.observeNonNull(viewLifecycleOwner) {
            listAdapter?.clear()
        }

        // The position arrives untyped and is read as a Number; the flag chooses a smooth scroll
        // or a jump.
        screenViewModel.scrollEvents.subscribeNonNull(disposable) { (position, smoothScroll) ->
            if (smoothScroll as Boolean) {
                recyclerView?.smoothScrollToPosition((position as Number).toInt())
            } else {
                recyclerView?.scrollToPosition((position as Number).toInt())
            }
        }

        screenViewModel.removeDataEvents.subscribeNonNull(disposable) { data ->
            data.forEach { dataItem ->
                listAdapter?.removeItem(dataItem)
            }
        }

        // The loading footer is stopped only when no more data is expected while a load is in
        // progress; the flag itself is always stored.
        screenViewModel.loadMoreLiveData.observeNonNull(viewLifecycleOwner) { more ->
            listAdapter?.apply {
                if (more.not() && isLoadingMore) {
                    setLoading(false)
                }
                hasMoreData = more
            }
        }

        // A title change shows the configured loader pattern, or the generic loading state when
        // the pattern is empty, and reloads the list with the title as its query.
        screenViewModel.title.observeNonNull(viewLifecycleOwner) { query ->

            zpScreen.configuration.initialLoaderPattern.takeIf { it.isNotEmpty() }?.let {
                showLoader(it)
            } ?: toggleLoadingState(true)

            screenViewModel.loadListData(query)
        }

        // Expands or collapses the app bar, with or without animation, as the view model asks.
        screenViewModel.booleanPairEvents.subscribeNonNull(disposable) { (expanded, animate) ->
            view?.findAppBarLayout()?.setExpanded(expanded as Boolean, animate as Boolean)
        }

        // Dispatches list results: header data on Success, list pages on LoadMoreSuccess, and an
        // error state on LoadMoreFailure; Failure and any other state are ignored.
        screenViewModel.sdkEvents.subscribeNonNull(disposable) { state ->
            when (state) {
                is Success -> listAdapter?.setHeaderData(state.data)
                is Failure -> Unit
                is LoadMoreSuccess -> {
                    // Collapse state is saved before refreshListAndHeader restores it, so
                    // rebuilding the list does not reset the app bar.
                    view?.findAppBarLayout()?.saveCollapseState(viewStateBundle)
                    refreshListAndHeader()
                    // A load-more page is appended and the cache counts the existing rows, so 20
                    // new rows on 40 existing ones gives 60. A first page replaces the items,
                    // sizes the cache to the new rows only and notifies the view model.
                    if (state.isLoadMore) {
                        setItemCacheSize(state.data.size, listAdapter?.itemCount ?: 0)
                        listAdapter?.insertItems(state.data)
                    } else {
                        setItemCacheSize(state.data.size, 0)
                        listAdapter?.setItems(state.data)
                        screenViewModel.onListRendered()
                    }
                    toggleLoadingState(false)
                }
                is LoadMoreFailure -> {
                    // A failed page shows the given error state and ends the loading indicator.
                    setUiState(state.errorState)
                    toggleLoadingState(false)
                }
                else -> Unit
            }
        }
    }

    companion object {
        private const val initialPosition: Int = 0
    }

    /**
     * Looks up the view data with the given key in the bound list.
     */
    class ListItemKeyLookup(val list: ArrayList<ZPlatformViewData>?): (String) -> ZPlatformViewData? {
        /**
         * Returns the first entry with a matching key, or null when the list is null or has no
         * match.
         */
        override fun invoke(key: String): ZPlatformViewData? {
            return list?.firstOrNull { it.key == key }
        }
    }

    /**
     * Sets up the list when it is not attached yet and restores the collapse state.
     */
    private fun refreshListAndHeader() {
        // The list is built only when no RecyclerView is set. The adapter is cleared, its
        // load-more flag restored, and a layout manager created from the saved bundle before the
        // list is set up in the list wrapper.
        if (recyclerView == null) {
            listAdapter?.apply {
                clear()
                restoreLoadMoreState(this, viewStateBundle)
                listStateLayoutManager = adapterData.createLayoutManager(requireContext(), viewStateBundle)
                setupRecyclerView(
                    listWrapper,
                    containerSegment,
                    listItemSegment,
                    this,
                    listStateLayoutManager!!,
                    ListItemRecyclerBinder(this@ListScreenFragment),
                    zpScreen
                )
            }
        }
        // The error or state container is hidden on every call, even when the list already exists.
        hideStateContainer()

        view?.findAppBarLayout()?.restoreCollapseState(viewStateBundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the first segment of each header type is used.
        collapsingHeaderSegment = zpScreen.segmentsList.firstOrNull {
            it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader
        }
        floatingHeaderSegment = zpScreen.segmentsList.firstOrNull {
            it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The screen layout is created first, and each wrapper the other methods use is then
        // looked up by id.
        val view = createScreenView(
            inflater,
            container,
            zpScreen,
            savedInstanceState
        )

        loadingProgressBar = view.findViewById(R.id.z_platform_progress)

        secondaryContainer = view.findViewById(R.id.z_platform_container_wrapper)

        listWrapper = view.findViewById(R.id.z_platform_list_wrapper)

        floatingWrapper = view.findViewById(R.id.z_platform_floating_wrapper)

        topNavigationWrapper = view.findViewById(R.id.z_platform_top_navigation_wrapper)

        // The root view itself is kept as the top container.
        topContainer = view as ViewGroup

        bottomNavigationWrapper = view.findViewById(R.id.z_platform_bottom_navigation_wrapper)

        stateContainer = view.findViewById(R.id.z_platform_error_wrapper)

        headerWrapper = view.findViewById(R.id.z_platform_header_wrapper)

        // The toolbar lookup takes a condition that is true when the top navigation is not native.
        toolbar = view.findViewById<View>(R.id.z_platform_toolbar).toolbarOrNull {
            topNavigationSegment?.configuration?.isNative != true
        }

        return view
    }

    override fun onDestroy() {
        // Adapter and RecyclerView references are dropped when the fragment is destroyed.
        recyclerView = null
        listAdapter = null

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The previous list state is removed before the current layout manager state is stored
        // under the same key.
        listStateLayoutManager?.let { layoutManager ->
            viewStateBundle?.apply {
                remove("RECYCLER_VIEW_STATE")
                val recyclerViewState = layoutManager.onSaveInstanceState()
                putParcelable("RECYCLER_VIEW_STATE", recyclerViewState)
            }
        }
        // Collapse state and the adapter's load-more flag are written into viewStateBundle, which
        // refreshListAndHeader reads back through restoreCollapseState and restoreLoadMoreState.
        view?.findAppBarLayout()?.saveCollapseState(viewStateBundle)
        listAdapter?.let {
            viewStateBundle?.putBoolean("Z_PLATFORM_LIST_LOAD_MORE", it.hasMoreData)
        }

        super.onSaveInstanceState(outState)
    }
}
