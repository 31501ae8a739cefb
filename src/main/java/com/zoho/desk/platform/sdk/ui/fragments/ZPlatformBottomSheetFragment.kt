/*
 * Shows a sheet screen whose ZPScreen is looked up from the app data by the ids in its arguments,
 * building three slots in code: top navigation, search and list. onCreate must run before
 * onViewCreated, because it resolves appData, zpScreen, the list segment and the saved state.
 * onViewCreated then creates or reuses the ViewModel's bridge, wires componentListener, inflates
 * each segment, subscribes to the ViewModel and sets the starting sheet state. After that, the
 * ViewModel drives the sheet through events: list changes, expand or collapse, toasts, fragment
 * results, dismissal and navigation. stateBundle carries the sheet behavior's last state across
 * recreation.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.desk.platform.binder.core.ZPlatformBottomSheetDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen.ZPScreenConfiguration.ZPDetentState
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.sdk.ActivityResultHelper
import com.zoho.desk.platform.sdk.data.AppDataRegistry
import com.zoho.desk.platform.sdk.data.LazyDataHolder
import com.zoho.desk.platform.sdk.navigation.PlatformNavigator
import com.zoho.desk.platform.sdk.navigation.ZPlatformOnActionListener
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.BaseListAdapter
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.ListRecyclerAdapter
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.setupRecyclerView
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateSearch
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateTopNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.restoreBottomSheetState
import com.zoho.desk.platform.sdk.ui.viewmodel.BottomSheetViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.ZPlatformViewModelFactory
import com.zoho.desk.platform.sdk.util.LoadMoreSuccess
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import io.reactivex.disposables.CompositeDisposable

/**
 * A sheet screen (action sheet, picker): its top navigation, search and a list of rows
 * from its ZPlatformBottomSheetDataBridge, opened as far as the screen's detent state says. A
 * tap goes to the host first, then to the binder; results go to the screen that asked for them.
 */
class ZPlatformBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreate; it is read by every later step, so nothing may touch it before
     * onCreate.
     */
    lateinit var zpScreen: ZPlatformUIProto.ZPScreen
    /**
     * The first segment of type listItem, or null; when it is null, setUpList returns at once and
     * the list slot stays empty.
     */
    var listItemSegment: ZPlatformUIProto.ZPSegment? = null
    /**
     * Scoped to this fragment through ViewModelProvider, so it outlives a recreated view and keeps
     * its bridge and data.
     */
    lateinit var viewModel: BottomSheetViewModel
    lateinit var componentListener: ZPlatformComponentListener
    /**
     * Read by scroll events; onDestroyView sets it to null so the old view tree is not held after
     * the view is gone.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Restored from Z_PLATFORM_VIEW_STATE in onCreate, or an empty Bundle on first start, so it is
     * never null after onCreate; the sheet callback writes the behavior state into it, and
     * components read it through getSavedInstanceState.
     */
    var stateBundle: Bundle? = null

    private lateinit var appData: LazyDataHolder
    private lateinit var navigator: PlatformNavigator
    /**
     * Collects every Rx subscription made in observeViewModel; clear (not dispose) in
     * onDestroyView ends them but leaves it usable for the next view.
     */
    private val disposable = CompositeDisposable()
    private var listAdapter: ListRecyclerAdapter? = null
    /**
     * The last action handed to the binder; navigate falls back on it when navigation data is not
     * a pass-on.
     */
    private var lastAction: ZPlatformUIProto.ZPAction? = null
    /**
     * A getter, so each read fetches Z_PLATFORM_ARGUMENTS again; when that bundle is absent, each
     * read returns a fresh empty Bundle.
     */
    private val extraArguments get() = arguments?.getBundle("Z_PLATFORM_ARGUMENTS") ?: Bundle()
    /**
     * Passed to the navigator when a native action needs to start an activity.
     */
    private val activityLauncher = ActivityResultHelper(this, ActivityResultContracts.StartActivityForResult(), null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing app id and an unknown screen uid both throw, with the same message.
        val appId = arguments?.getString("Z_PLATFORM_APP_ID") ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")
        appData = AppDataRegistry.getInstance().appDataFor(appId)
        zpScreen = arguments?.getString("Z_PLATFORM_SCREEN_UID")?.let { appData.settings.screensByUid[it] }
            ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")
        navigator = PlatformNavigator(appId, appData)
        listItemSegment = zpScreen.segmentsList.firstOrNull { it.segmentType == ZPSegmentType.listItem }
        // On first creation savedInstanceState is null, so the state starts as an empty Bundle
        // rather than null.
        stateBundle = savedInstanceState?.getBundle("Z_PLATFORM_VIEW_STATE") ?: Bundle()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // BottomSheetDialogFragment builds a BottomSheetDialog, which is what makes this cast
        // hold; the callback is added once for each dialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The state is stored before the ViewModel hears of it, so onSaveInstanceState
                // saves the newest value.
                stateBundle?.putInt("Z_PLATFORM_BOTTOM_SHEET_STATE", newState)
                viewModel.onStateChanged(newState)
                // Only a full expansion counts here; STATE_HALF_EXPANDED reaches onStateChanged
                // but not onExpanded.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) viewModel.onExpanded()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        return dialog
    }

    /** Opens the sheet to the given BottomSheetBehavior state. */
    fun handleBottomSheetState(state: Int) {
        (dialog as? BottomSheetDialog)?.behavior?.state = state
    }

    /**
     * The three slots get ids 1, 2 and 3 from the companion; onViewCreated and renderTopNavigation
     * find them again by these ids. Only the list slot gets explicit MATCH_PARENT by WRAP_CONTENT
     * params.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(context).apply { id = TOP_NAVIGATION })
            addView(FrameLayout(context).apply { id = SEARCH })
            addView(FrameLayout(context).apply { id = LIST }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, ZPlatformViewModelFactory())[BottomSheetViewModel::class.java]
        // The bridge is created only when the ViewModel has none, so after recreation the same
        // bridge and its data keep serving the new view.
        if (viewModel.bottomSheetBridge == null) {
            viewModel.bottomSheetBridge = appData.cache.createBridge<ZPlatformBottomSheetDataBridge>(zpScreen, extraArguments)
        }
        viewModel.setDataBridge(viewModel.bottomSheetBridge)
        viewModel.arguments = extraArguments
        // Plain clicks and nested list clicks both go through performAction; the ViewModel serves
        // as both the utility bridge and the input bridge.
        componentListener = ZPlatformComponentListener(
            onClick = { action, data -> performAction(action, data) },
            onNestedRecyclerViewItemClick = { action, data -> performAction(action, data) },
            zPlatformUtilityBridge = viewModel,
            zPlatformInputActionBridge = viewModel,
            getSavedInstanceState = { stateBundle },
            fragmentManager = childFragmentManager,
            lifeCycle = viewLifecycleOwner.lifecycle,
            zPlatformUIData = appData.settings,
            zPlatformThemeData = appData.sessionData,
            enableTextCopy = AppDataRegistry.getInstance().textCopyEnabled
        )
        // componentListener must be assigned before this point, since the top navigation, the
        // search and the list all receive it.
        renderTopNavigation()
        // The search slot is filled only when the screen has a search segment; otherwise it stays
        // an empty FrameLayout.
        zpScreen.segmentsList.firstOrNull { it.segmentType == ZPSegmentType.search }?.let {
            view.findViewById<ViewGroup>(SEARCH).inflateSearch(it, bindSearch(this), componentListener)
        }
        // The adapter exists before the subscriptions start, so list events that arrive at once
        // find listAdapter; until then the handlers' ?. calls would drop them.
        setUpList(view.findViewById(LIST))
        observeViewModel()
        // Initialised after observing, so the binder's first results reach the subscribers.
        viewModel.initialize2(extraArguments, {}, {})
        // When restoreBottomSheetState gives null, the detent state picks the start: full opens
        // expanded, halfExpandable opens half expanded, and any other value opens collapsed.
        if (restoreBottomSheetState(this) == null) {
            handleBottomSheetState(
                when (zpScreen.configuration.detentState) {
                    ZPDetentState.full -> BottomSheetBehavior.STATE_EXPANDED
                    ZPDetentState.halfExpandable -> BottomSheetBehavior.STATE_HALF_EXPANDED
                    else -> BottomSheetBehavior.STATE_COLLAPSED
                }
            )
        }
    }

    private fun renderTopNavigation() {
        // Also called on each topNavigationBarVisibility change; with no top navigation segment,
        // or with the view already gone, it does nothing.
        val segment = zpScreen.segmentsList.firstOrNull { it.segmentType == ZPSegmentType.topNavigationBar } ?: return
        view?.findViewById<ViewGroup>(TOP_NAVIGATION)?.inflateTopNavigation(segment, bindTopNavigation(this), componentListener)
    }

    private fun setUpList(listWrapper: ViewGroup) {
        val segment = listItemSegment ?: return
        // Paging is on only for an offset above 0; with 0 the listener is null. onLoadMore ignores
        // page and lastData and asks for the next load with true.
        val loadMoreListener = if (viewModel.getLoadMoreOffset() > 0) object : BaseListAdapter.LoadMoreListener {
            override fun onLoadMore(page: Int, lastData: Any?) = viewModel.loadListData(true)
        } else null
        // The section header segment is optional (null when the screen has none); each bind
        // callback goes straight to the ViewModel.
        val adapter = ListRecyclerAdapter(
            null, segment, zpScreen.segmentsList.firstOrNull { it.segmentType == ZPSegmentType.sectionHeader },
            ListRecyclerAdapter.AdapterData(
                { data, items -> viewModel.bindListItem(data, items) },
                { data, items -> viewModel.bindSectionItem(data, items) },
                { data, items -> viewModel.bindItems(data, items) },
                componentListener, loadMoreListener, viewModel.getLoadMoreOffset(), segment.style.listStyle
            )
        )
        adapter.diffUtil = viewModel.getDiffUtil()
        listAdapter = adapter
        setupRecyclerView(listWrapper, null, segment, adapter, LinearLayoutManager(requireContext()), recyclerViewConfigurer(this), zpScreen)
    }

    /** The host takes the action first; else it goes to the binder. */
    private fun performAction(action: ZPlatformUIProto.ZPAction, data: ZPlatformPatternData?) {
        // A parent fragment acting as the host takes precedence over the activity; when neither
        // listens, the action goes to the binder.
        val host = (parentFragment as? ZPlatformOnActionListener) ?: (activity as? ZPlatformOnActionListener)
        // If the host returns true, the action ends here and lastAction keeps its old value; the
        // host's callback calls viewModel.passData().
        if (host?.onZPlatformAction(zpScreen.rUid, action.actionKey, data) { viewModel.passData() } == true) return
        // lastAction is set before doPerform, so a navigation that the binder issues in response
        // finds this action.
        lastAction = action
        viewModel.doPerform(action.actionKey, data)
    }

    /**
     * The LiveData observers stop with viewLifecycleOwner; the Rx subscriptions end in
     * onDestroyView through disposable.
     */
    private fun observeViewModel() {
        val owner = viewLifecycleOwner
        viewModel.run {
            listItemVisibility.observeNonNull(owner) { loadListData() }
            topNavigationBarVisibility.observeNonNull(owner) { renderTopNavigation() }
            title.observeNonNull(owner) { loadListData() }
            sdkEvents.subscribeNonNull(disposable) { result ->
                if (result is LoadMoreSuccess) {
                    if (result.isLoadMore) listAdapter?.insertItems(result.data) else listAdapter?.setItems(result.data)
                }
            }
            // With no position, the data is appended at the end.
            insertDataEvents.subscribeNonNull(disposable) { (data, position) ->
                position?.let { listAdapter?.insertItems(data, it) } ?: listAdapter?.insertItems(data)
            }
            // With no position, the item's current index is looked up in the adapter.
            updateDataEvents.subscribeNonNull(disposable) { (data, position) ->
                listAdapter?.let { it.updateItem(data, position ?: it.indexOfItem(data)) }
            }
            // The position in the event is ignored; the index is always looked up from the data.
            updateDataViewEvents.subscribeNonNull(disposable) { (data, _) ->
                listAdapter?.let { it.updateItem(data, it.indexOfItem(data)) }
            }
            removeDataEvents.subscribeNonNull(disposable) { data -> data.forEach { listAdapter?.removeItem(it) } }
            scrollEvents.subscribeNonNull(disposable) { (position, smooth) ->
                if (smooth) recyclerView?.smoothScrollToPosition(position) else recyclerView?.scrollToPosition(position)
            }
            clearDataEvents.observeNonNull(owner) { listAdapter?.clear() }
            loadMoreEnabled.observeNonNull(owner) { listAdapter?.hasMoreData = it }
            // true expands the sheet and false collapses it; the second value of the pair is
            // ignored.
            booleanPairEvents.subscribeNonNull(disposable) { (expanded, _) ->
                handleBottomSheetState(if (expanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED)
            }
            toastMessage.observeNonNull(owner) { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
            backPressedEvent.observeNonNull(owner) { dismiss() }
            // This sets a result but leaves the sheet open; resultAndFinishEvents below also
            // dismisses it.
            setResultEvents.subscribeNonNull(disposable) { (key, data) -> setFragmentResult(key, data) }
            resultAndFinishEvents.observeNonNull(owner) { (key, data) ->
                setFragmentResult(key, data)
                dismiss()
            }
            navigationData.observeNonNull(owner) { navigate(it) }
        }
    }

    /** A navigation of the sheet's binder, by the last tapped action (the sheet closes first when asked). */
    private fun navigate(navigationData: ZPlatformNavigationData) {
        // With no action, the method returns before the isFinish check, so the sheet stays open
        // even when the data asks it to close.
        val action = (if (navigationData.isPassOn) zpScreen.passOnAction else lastAction) ?: return
        val key = navigationData.navigationKey
        // A null key matches the action's first navigation; a key such as "edit" matches the first
        // navigation whose navigationKey equals it.
        val navigation = appData.settings.getNavigations(action.navigationIDsList)?.firstOrNull { key == null || it.navigationKey == key }
        if (navigation != null) {
            navigator.navigate(navigation, { extraArguments }, navigationData, null, parentFragmentManager)
        } else if (action.nativeActionsList.any { key == null || it.key == key }) {
            navigator.navigate(requireContext(), action, activityLauncher, { requestKey, result ->
                setFragmentResult(requestKey, result)
            }, key, navigationData)
        }
        // Dismissal comes after the navigation has been started.
        if (navigationData.isFinish) dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the latest sheet state, which onCreate reads back under the same key.
        outState.putBundle("Z_PLATFORM_VIEW_STATE", stateBundle)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        disposable.clear()
        recyclerView = null
        super.onDestroyView()
    }

    companion object {
        /**
         * View ids for the three slots; they only need to be unique within this sheet's own view
         * tree.
         */
        private const val TOP_NAVIGATION = 1
        private const val SEARCH = 2
        private const val LIST = 3

        /**
         * The arguments must hold Z_PLATFORM_APP_ID and Z_PLATFORM_SCREEN_UID, or onCreate throws;
         * Z_PLATFORM_ARGUMENTS is optional.
         */
        fun newInstance(arguments: Bundle) = ZPlatformBottomSheetFragment().apply { this.arguments = arguments }
    }
}
