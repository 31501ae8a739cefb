/*
 * Provides the shared lifecycle, navigation and result handling for screens built from a ZPScreen
 * definition, and leaves segment rendering and event handling to subclasses through the abstract
 * refresh and event methods. onCreate resolves the app data, the screen and its segments from the
 * arguments. onViewCreated builds the component listeners, restores saved view state, observes the
 * view model and shows the initial loader. Actions go first to an outside
 * ZPlatformOnActionListener and reach the view model only when that listener declines them.
 * Fragment results travel by request keys registered on parent and child fragment managers, so
 * they can be relayed through nested screens, while back presses, back stack changes, drawers,
 * permissions, the map view and collapsing header animations are coordinated here, with teardown
 * gathered in the cleanup chain and the disposable.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.clearFragmentResult
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelStore

import com.google.android.material.appbar.AppBarLayout
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.image.RadialImageContainer
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.ActivityResultHelper
import com.zoho.desk.platform.sdk.data.AppDataRegistry
import com.zoho.desk.platform.sdk.data.LazyDataHolder
import com.zoho.desk.platform.sdk.navigation.PlatformNavigator
import com.zoho.desk.platform.sdk.navigation.ZPlatformOnActionListener
import com.zoho.desk.platform.sdk.ui.animation.ZPlatformCollapsingBehaviour
import com.zoho.desk.platform.sdk.ui.animation.CollapsingAnimationUpdate
import com.zoho.desk.platform.sdk.ui.animation.bindCollapsingBehaviour
import com.zoho.desk.platform.sdk.ui.animation.setupTranslationAnimation
import com.zoho.desk.platform.sdk.ui.classic.ClassicAnimationResolver
import com.zoho.desk.platform.sdk.ui.classic.CollapseNavPredicate
import com.zoho.desk.platform.sdk.ui.classic.NavAnimatorListener
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.addItemViews
import com.zoho.desk.platform.sdk.ui.classic.bindViewData
import com.zoho.desk.platform.sdk.ui.classic.collectViewData
import com.zoho.desk.platform.sdk.ui.classic.findSegmentPatternItem
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.classic.mapview.CustomMapView
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateErrorScreen
import com.zoho.desk.platform.sdk.ui.theme.resolveDynamicColor
import com.zoho.desk.platform.sdk.ui.util.findTopFragment
import com.zoho.desk.platform.sdk.ui.util.anyMatch
import com.zoho.desk.platform.sdk.ui.util.hideKeyboard
import com.zoho.desk.platform.sdk.ui.util.numberOrZero
import com.zoho.desk.platform.sdk.ui.util.positiveOrNull
import com.zoho.desk.platform.sdk.ui.viewmodel.PlatformViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.ResetUnrecognizedState
import com.zoho.desk.platform.sdk.ui.viewmodel.ScreenViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.UiStateSetter
import com.zoho.desk.platform.sdk.ui.viewmodel.ZPlatformViewModelFactory
import com.zoho.desk.platform.sdk.util.applyLocale
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import com.zoho.desk.platform.sdk.view.R

import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.ArrayList

/**
 * Also acts as its own back stack listener: onResume registers it on the parent manager, and on
 * the child manager for drawer hosts, and onDestroy removes it from both.
 */
abstract class ZPlatformBaseFragment : Fragment(), FragmentManager.OnBackStackChangedListener {

    lateinit var zPlatformAppData: LazyDataHolder
    lateinit var zpScreen: ZPlatformUIProto.ZPScreen

    /**
     * Read once, on first access; a missing argument or a missing arguments bundle counts as
     * false.
     */
    private val isDrawerNavigationLazy = lazy { arguments?.getBoolean("Z_PLATFORM_IS_DRAWER_NAVIGATION_SCREEN") == true }
    val isDrawerNavigation: Boolean get() = isDrawerNavigationLazy.value
    /**
     * Created in onCreate and cleared in onDestroyView, so subscriptions that observeViewModel
     * makes for one view do not outlive that view; it is disposed in onDestroy.
     */
    lateinit var disposable: CompositeDisposable
    /**
     * Holds the state that onSaveInstanceState copies out. It is filled only while null, so a view
     * rebuilt by the restart event keeps the same bundle, and after onViewCreated it always
     * carries an inner Z_PLATFORM_VIEW_STATE bundle.
     */
    var viewStateBundle: Bundle? = null

    /**
     * Last back stack count seen on the parent manager; the next field does the same for the child
     * manager. onBackStackChanged compares each new count against these to detect pops, and both
     * are saved and restored across recreation.
     */
    var backStackEntryIndex = backstackIndexDefault
    var childBackStackEntryIndex = backstackIndexDefault

    /**
     * Handles the back press event for a fragment with optional drawer navigation.
     *
     * This callback manages:
     * 1. Checking if the fragment is the topmost in the back stack.
     * 2. Handling drawer closing if the fragment has a drawer and it's open.
     * 3. Dispatching the back press to the appropriate child fragment's ViewModel.
     * 4. Handling navigation back to previous fragments if no drawer is involved.
     * 5. Disabling the callback when drawer navigation handles the back press.
     * 6. Triggering the fragment's backClicked method when back navigation is needed.
     */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        // Starts disabled and is enabled in onResume only for drawer hosts, or again after a
        // default back press. With child entries, a press pops one entry: from three it goes to
        // two and the callback stays enabled; from two it goes to one, then the callback disables
        // itself and hands the press to the activity; from one it goes to zero and returns while
        // still enabled. A child view model that returns a pair whose first value is true consumes
        // the press, after any result in its second value has been posted.
        override fun handleOnBackPressed() {
            val fragmentManager = parentFragmentManager
            val topFragment = fragmentManager.findTopFragment() ?: return
            if (topFragment == this@ZPlatformBaseFragment) {
                if (closeDrawerIfOpen()) return
                if (childFragmentManager.backStackEntryCount > 0) {
                    val child = childFragmentManager.findTopFragment()
                    if (child != null) {
                        val backResult = child.viewModel?.onBackPressed()
                        if (backResult != null) {
                            backResult.second?.let { child.postFragmentResult(it.first, it.second) }
                            if (backResult.first) return // Consume the event, but DON'T disable the callback.
                        }
                    }
                    childFragmentManager.popBackStackImmediate()
                    if (childFragmentManager.backStackEntryCount != 1) return
                }
                // Disabling comes first because backClicked calls the activity's onBackPressed,
                // which would otherwise route the press back into this same callback.
                isEnabled = false
                backClicked()
            } else {
                // When this screen is not on top of the parent manager, the press goes on to the
                // activity with the callback off, and backClicked turns the callback on again
                // afterwards.
                isEnabled = false
                backClicked(defaultBackPress = true)
            }
        }
    }

    lateinit var platformNavigator: PlatformNavigator

    /**
     * Filled from Z_PLATFORM_ARGUMENTS in onViewCreated, then passed to the view model's
     * initialize2 and to the drawer destination.
     */
    val extraArguments = Bundle()
    /**
     * May be null, and every use in this class goes through a null-safe call, so a screen without
     * a view model skips those steps.
     */
    var viewModel: PlatformViewModel? = null
    internal val viewModelFactory = ZPlatformViewModelFactory()
    /**
     * Scoped to the activity, so the fragments of one activity that read it share one
     * ScreenViewModel; launchRequest stores its latest request key there as screenId.
     */
    private val viewModelLazy = activityViewModels<ScreenViewModel> { viewModelFactory }

    companion object {
        const val backstackIndexDefault = 0
    }

    /**
     * Called from onViewCreated before observeViewModel. It clears the last action and refreshes
     * the session's active colors from the current context; an override that skips super loses
     * both steps.
     */
    open fun initialize() {
        lastAction = null
        zPlatformAppData.sessionData.updateActiveColors(requireContext())
    }

    open fun backClicked(defaultBackPress: Boolean = false) {
        // The activity's back press runs from a coroutine on the main dispatcher rather than
        // inside the caller. When defaultBackPress is set, the callback is turned on again only
        // after that press has run, so the next press reaches this fragment.
        CoroutineScope(Dispatchers.Main).launch {
            requireActivity().onBackPressed()
            if (defaultBackPress) {
                backPressedCallback.isEnabled = true
            }
        }
    }

    var actionListener: ZPlatformOnActionListener? = null
    var loadingProgressBar: ContentLoadingProgressBar? = null
    /**
     * progressLayout is looked up in onViewCreated and holds the loader pattern views.
     * stateContainer holds the inflated state screen, and its tag records which state and pattern
     * are shown.
     */
    var progressLayout: ViewGroup? = null
    var stateContainer: FrameLayout? = null
    var primaryContainer: ViewGroup? = null
    var secondaryContainer: ViewGroup? = null

    /**
     * Showing the loader also hides the state container. Hiding it also empties and hides the
     * progress layout, which drops the loader pattern views that showLoader added.
     */
    open fun toggleLoadingState(isLoading: Boolean) {
        if (isLoading) {
            loadingProgressBar?.show()
            hideStateContainer()
            return
        }
        loadingProgressBar?.hide()
        progressLayout?.run {
            visibility = View.GONE
            removeAllViews()
        }
    }

    fun hideStateContainer() {
        // The app bar is expanded without animation only when the state container was visible.
        if (stateContainer?.visibility == View.VISIBLE) {
            view?.findViewById<AppBarLayout>(R.id.z_platform_appbar_layout)?.setExpanded(true, false)
        }
        stateContainer?.visibility = View.GONE
    }

    /**
     * Both listeners are set in onViewCreated, so reading them earlier throws.
     * zPlatformComponentListener is a copy of the base one that swaps in forwarders for clicks and
     * adds the child request key callback.
     */
    lateinit var baseComponentListener: ZPlatformComponentListener
    lateinit var zPlatformComponentListener: ZPlatformComponentListener

    abstract fun refreshSegment(segmentType: ZPSegmentType)
    abstract fun refreshSegmentItems(segmentType: ZPSegmentType, viewData: List<ZPlatformViewData>)
    abstract fun handleEvent(key: String)

    /**
     * Filled in onCreate with the first segment of each type in the screen's list; a type missing
     * from the screen leaves its field null.
     */
    var containerSegment: ZPlatformUIProto.ZPSegment? = null
    var topNavigationSegment: ZPlatformUIProto.ZPSegment? = null
    var sectionHeaderSegment:ZPlatformUIProto.ZPSegment? = null
    var searchSegment: ZPlatformUIProto.ZPSegment? = null
    var listHeaderSegment: ZPlatformUIProto.ZPSegment? = null
    var collapsingHeaderSegment: ZPlatformUIProto.ZPSegment? = null
    var bottomNavigationSegment: ZPlatformUIProto.ZPSegment? = null
    var drawerLayout: DrawerLayout? = null
    var drawerGravity: Int = Gravity.START

    /**
     * Set in onCreate when the screen's drawer configuration names a destination. Drawer hosts
     * also follow their child back stack and keep the back callback enabled.
     */
    var hasDrawer: Boolean = false
    /**
     * Read from IS_CHILD_FRAGMENT in onViewCreated. Child screens relay request keys to their
     * parents and listen for their own request key.
     */
    var isChildFragment = false
    var childFragmentCount = 0
    var stackedScreenCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposable = CompositeDisposable()
        // The app id is required. A missing id, a missing screen uid or a uid with no cached
        // screen all throw, so the fragment cannot be created without its layout data.
        val appId = arguments?.getString("Z_PLATFORM_APP_ID") ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")
        run {
            zPlatformAppData = AppDataRegistry.getInstance().appDataFor(appId)

            zpScreen = arguments?.getString("Z_PLATFORM_SCREEN_UID")?.let { uid ->
                zPlatformAppData.settings?.screensByUid?.get(uid)
                    ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")
            } ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")

            // The navigator is built with the same app id and data that this screen uses, and it
            // serves all of its navigation, the drawer included.
            platformNavigator = PlatformNavigator(appId, zPlatformAppData)

            zpScreen.segmentsList.let { segments ->
                containerSegment = segments.firstOrNull { it.segmentType == ZPSegmentType.container }
                topNavigationSegment = segments.firstOrNull { it.segmentType == ZPSegmentType.topNavigationBar }
                sectionHeaderSegment = segments.firstOrNull { it.segmentType == ZPSegmentType.sectionHeader }
                searchSegment = segments.firstOrNull { it.segmentType == ZPSegmentType.search }
                listHeaderSegment = segments.firstOrNull { it.segmentType == ZPSegmentType.listHeader }
                bottomNavigationSegment = segments.firstOrNull { it.segmentType == ZPSegmentType.bottomNavigationBar }
                collapsingHeaderSegment = segments.firstOrNull { it.segmentType == ZPSegmentType.collapsingHeader }
            }
            // A drawer counts as configured only when its destination id is not empty. A right
            // alignment maps to Gravity.END, and any other alignment maps to Gravity.START, which
            // is also the default.
            zpScreen.configuration.drawer
                .takeIf { it.destinationId.isNotEmpty() }
                ?.let {
                    hasDrawer = true
                    drawerGravity = if (it.gravity == ZPlatformUIProto.ZPAlignment.right) Gravity.END else Gravity.START
                }
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // With skipAnimation set, the transition uses a zero-length animation from full to full
        // opacity, so the fragment appears or disappears with no visible change.
        return if (skipAnimation) {
            AlphaAnimation(1.0f, 1.0f).apply {
                duration = 0
            }
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    /**
     * isAnimated is read from Z_PLATFORM_IS_ANIMATED in onViewCreated; in this class,
     * skipAnimation is read only by onCreateAnimation.
     */
    var isAnimated = false
    var skipAnimation = false

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        // Only an entering screen marked as animated, with a real animator resource, gets an
        // animator here, with a NavAnimatorListener attached; every other case returns null and
        // leaves the choice to the fragment framework.
        if (enter && isAnimated && nextAnim != 0) {
            val anim = AnimatorInflater.loadAnimator(context, nextAnim)
            anim.addListener(NavAnimatorListener(enter, this))
            return anim
        }
        return null
    }

    var activityResultLauncher: ActivityResultHelper<Intent, ActivityResult>? = null

    /**
     * An openDrawer defined action tries the nearest drawer host first and then the parent
     * fragment. The action is still dispatched afterwards, and the view model performs it, after
     * it is recorded as lastAction, only when the outside listener does not handle it.
     */
    open fun performAction(action: ZPlatformUIProto.ZPAction, additionalData: ZPlatformPatternData?) {
        if (action.definedAction == ZPlatformUIProto.ZPAction.ZPDefinedAction.openDrawer && !openDrawer()) {
            (parentFragment as? ZPlatformBaseFragment)?.openDrawer()
        }
        dispatchAction(action.actionKey, additionalData) {
            lastAction = action
            viewModel?.doPerform(action.actionKey, additionalData)
        }
    }

    /**
     * Follows the same steps as performAction but cannot be overridden.
     */
    fun performDefinedAction(action: ZPlatformUIProto.ZPAction, additionalData: ZPlatformPatternData?) {
        if (action.definedAction == ZPlatformUIProto.ZPAction.ZPDefinedAction.openDrawer && !openDrawer()) {
            (parentFragment as? ZPlatformBaseFragment)?.openDrawer()
        }
        dispatchAction(action.actionKey, additionalData) {
            lastAction = action
            viewModel?.doPerform(action.actionKey, additionalData)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A screen added over another covers it: without a look of its own (an alert's backdrop) it
        // takes the window's colour.
        if (view.background == null) resolveDynamicColor("windowBackground", zPlatformAppData.sessionData)?.let { view.setBackgroundColor(it) }
        applyLocale(view)
        // Created anew on each view creation to launch activities for a result; onDestroy
        // unregisters its launcher.
        activityResultLauncher = ActivityResultHelper(this, ActivityResultContracts.StartActivityForResult(), null)
        // The parent fragment is preferred as the action listener. The activity is used only when
        // the parent does not implement ZPlatformOnActionListener, and when neither does, the
        // field keeps its earlier value.
        val listener = parentFragment as? ZPlatformOnActionListener
        if (listener == null) {
            (requireActivity() as? ZPlatformOnActionListener)?.let { actionListener = it }
        } else {
            actionListener = listener
        }
        isChildFragment = arguments?.getBoolean("IS_CHILD_FRAGMENT") == true

        val uiData = zPlatformAppData.settings
        val themeData = zPlatformAppData.sessionData
        val textCopyEnabled = AppDataRegistry.getInstance().textCopyEnabled
        // Here the click and nested item click handlers act on this fragment directly, and the
        // copy below replaces them with forwarders. Both listeners share the bridges, the child
        // fragment manager and the view lifecycle.
        baseComponentListener = ZPlatformComponentListener(
            onClick = PatternActionHandler(this),
            onNestedRecyclerViewItemClick = ContentPatternActionHandler(this),
            zPlatformUtilityBridge = utilityBridge,
            zPlatformInputActionBridge = inputActionBridge,
            getSavedInstanceState = StateGetter(this),
            addNestedChild = ItemViewFactory(this),
            addNestedListDataBridge = ListDataBridgeRegistrar(this),
            onMapCreate = MapViewSetter(this),
            getScreenType = ScreenTypeProvider(this),
            observeData = LiveDataForwarder(this),
            fragmentManager = childFragmentManager,
            lifeCycle = viewLifecycleOwner.lifecycle,
            buildChildFragment = ChildFragmentBuilder(platformNavigator),
            zPlatformUIData = uiData,
            zPlatformThemeData = themeData,
            enableTextCopy = textCopyEnabled
        )
        zPlatformComponentListener = baseComponentListener.copy(
            onClick = PatternActionForwarder(this),
            onNestedRecyclerViewItemClick = ContentPatternActionForwarder(this),
            addChildFragmentRequestKey = addRequestKey(),
            addNestedListDataBridge = ListDataBridgeRegistrar(this),
            observeData = LiveDataForwarder(this),
            buildChildFragment = ChildFragmentBuilder(platformNavigator),
            zPlatformUIData = zPlatformAppData.settings,
            zPlatformThemeData = zPlatformAppData.sessionData
        )

        // Saved state is used only when Z_PLATFORM_RESTORE_STATE is absent or true. Otherwise, and
        // on a first creation, a fresh bundle with an empty view state bundle is used. The flag is
        // removed right after, so it applies to this first read only.
        if (viewStateBundle == null) {
            val bundle = savedInstanceState?.takeIf {
                arguments?.run { getBoolean("Z_PLATFORM_RESTORE_STATE", true) } ?: true
            } ?: Bundle().apply { putBundle("Z_PLATFORM_VIEW_STATE", Bundle()) }
            viewStateBundle = bundle
        }
        if (viewStateBundle?.getBundle("Z_PLATFORM_VIEW_STATE") == null) viewStateBundle?.putBundle("Z_PLATFORM_VIEW_STATE", Bundle())
        arguments?.remove("Z_PLATFORM_RESTORE_STATE")
        arguments?.getBundle("Z_PLATFORM_ARGUMENTS")?.let { extraArguments.putAll(it) }
        // initialize runs before observeViewModel, and the view model's savedState is set only
        // after the observers are attached. When savedInstanceState is null, the retainedState
        // left by the restart event is used instead.
        initialize()
        observeViewModel()
        viewModel?.run { savedState = savedInstanceState ?: retainedState }
        // The back stack counts come from the view model's savedState. Bundle.getInt gives 0 for a
        // missing key, and a null state goes through numberOrZero.
        backStackEntryIndex = viewModel?.savedState?.getInt(Z_PLATFORM_CURRENT_BACKSTACK_ENTRY).numberOrZero().toInt()
        childBackStackEntryIndex = viewModel?.savedState?.getInt(Z_PLATFORM_CHILD_CURRENT_BACKSTACK_ENTRY).numberOrZero().toInt()
        // Request keys that onSaveInstanceState stored under fragmentResultListeners are handed
        // back to the view model through addRequestKey.
        savedInstanceState?.run {
            getStringArrayList("fragmentResultListeners")?.forEach { viewModel?.addRequestKey(it) }
        }
        isAnimated = arguments?.getBoolean("Z_PLATFORM_IS_ANIMATED", false) ?: false

        // initialize2 runs here when the screen is not animated, is a drawer navigation screen, or
        // is animated but being restored. For example, isAnimated true, not drawer navigation and
        // no saved state gives false, so a fresh animated screen skips the call here.
        if (!isAnimated || isDrawerNavigation || isAnimated && savedInstanceState != null) {
            viewModel?.let { it.initialize2(extraArguments, ResetUnrecognizedState(it), UiStateSetter(it)) }
        }

        // Each pending request key is launched again, so a result listener is registered for it on
        // this fragment once more.
        viewModel?.pendingRequestKeys?.run { forEach { launchRequest(it) } }
        refreshSegment(ZPSegmentType.topNavigationBar)
        // The drawer destination is navigated into the drawer wrapper, preloaded and headless,
        // only when there is no saved state, so a restored screen does not add it a second time.
        if (hasDrawer && viewModel?.savedState == null) {
            platformNavigator.navigate(zpScreen.configuration.drawer.destinationId, extraArguments, childFragmentManager, R.id.z_platform_navigation_view_wrapper, needPreload = true, headLess = true)
        }
        progressLayout = view.findViewById(R.id.z_platform_progress_layout)
        // An empty initial loader pattern becomes null at this point.
        showLoader(zpScreen.configuration.initialLoaderPattern.takeIf { it.isNotEmpty() })
    }

    /**
     * Forwards list utilities to the view model. With no view model, lookups return null and item
     * caching is reported as off.
     */
    val utilityBridge: ZPlatformUtilityBridge = object : ZPlatformUtilityBridge {
        override fun bindNestedListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
            return viewModel?.bindNestedListItem(data, items)
        }

        override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl?, String?) -> Unit) {
            viewModel?.downloadImage(photoUrl, onCompletion)
        }

        override fun getZPlatformViewPagerData(recordId: String, fieldName: String): ArrayList<ZPlatformPageContentPatternData>? {
            // A non-null pager data result also turns the loading state off.
            return viewModel?.getZPlatformViewPagerData(recordId, fieldName)?.also { toggleLoadingState(false) }
        }

        override fun isItemCacheNeeded(): Boolean {
            return viewModel?.isItemCacheNeeded() ?: false
        }
    }

    /**
     * Forwards each input event to the view model and drops it when there is none.
     */
    val inputActionBridge: ZPlatformInputActionBridge = object : ZPlatformInputActionBridge {
        override fun onTextSubmit(recordId: String, fieldName: String, text: String?) {
            viewModel?.onTextSubmit(recordId, fieldName, text)
        }

        override fun onTextChange(recordId: String, fieldName: String, text: String?) {
            viewModel?.onTextChange(recordId, fieldName, text)
        }

        override fun onPageSelected(recordId: String, fieldName: String, position: Int) {
            viewModel?.onPageSelected(recordId, fieldName, position)
        }

        override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
            viewModel?.onCheckedChange(recordId, fieldName, isChecked)
        }

        override fun onFocusChange(recordId: String, fieldName: String, hasFocus: Boolean) {
            viewModel?.onFocusChange(recordId, fieldName, hasFocus)
        }

        override fun onWebContentLoaded(recordId: String, fieldName: String) {
            viewModel?.onWebContentLoaded(recordId, fieldName)
        }
    }

    /**
     * Stores the key as the shared view model's screenId, records it, relays it up through parent
     * screens with clearing on, and listens for it on this fragment's parent manager. A received
     * result is copied to every key in fragmentResultKeys, delivered to the list data bridges and
     * the view model, and then cleared from the manager. Registering the same key again replaces
     * the earlier listener.
     */
    fun launchRequest(screenId: String) {
        viewModelLazy.value.screenId = screenId
        viewModel?.addRequestKey(screenId)
        dispatchToParent(screenId, isChildRequestKey = true)

        setFragmentResultListener(screenId) { requestKey, bundle ->
            fragmentResultKeys.forEach {
                setFragmentResult(it, bundle)
            }
            deliverResultData(requestKey, bundle)
            clearFragmentResult(requestKey)
        }
    }

    /**
     * Holds the keys added through the addRequestKey callback, without duplicates.
     * onFragmentResult routes results for these keys to the child manager, and launchRequest
     * repeats each incoming result under all of them.
     */
    val fragmentResultKeys = ArrayList<String>()

    /**
     * Nothing is posted when the key or the data is null.
     */
    fun postFragmentResult(requestKey: String?, data: Bundle?) {
        if (requestKey == null || data == null) return
        setFragmentResult(requestKey, data)
    }

    /**
     * Dispatches action results to the parent fragment for proper handling.
     *
     * This function:
     * 1. Verifies that this fragment is a child fragment
     * 2. Gets a reference to the parent fragment
     * 3. Sets a fragment result listener on the parent with the specified request key
     * 4. When the result is received, the parent's listener handles it
     * 5. Recursively dispatches the result up the fragment hierarchy
     *
     * This enables actions performed in child components to be properly communicated
     * to parent fragments even when multiple levels of nesting exist.
     *
     * @param requestKey Key used to identify and match the fragment result
     */
    fun dispatchToParent(requestKey: String, isChildRequestKey: Boolean) {
        // The listener is set on the parent's own parent manager, and resultForwarder sets each
        // result again on the parent's child manager, which is where this fragment listens. For
        // example, a screen nested two levels deep registers the key on both ancestors, so a
        // result set at the top is relayed down one manager at a time. The chain ends at a parent
        // that is not a ZPlatformBaseFragment, or after the first one that is not a child screen.
        if (isChildFragment) {
            val platformBaseFragment = (parentFragment as? ZPlatformBaseFragment) ?: return
            platformBaseFragment.setFragmentResultListener(requestKey, resultForwarder(platformBaseFragment, isChildRequestKey))
            platformBaseFragment.dispatchToParent(requestKey, isChildRequestKey)
        }
    }

    /**
     * Bundles from the list data bridges are merged in order, followed by the view model's, so a
     * later key overwrites an earlier one, and an empty result becomes null. The action listener
     * receives this method as a callback and builds the bundle only when it calls it.
     */
    fun collectPassData(): Bundle? {
        val bundle = Bundle()
        for (bridge in listDataBridges) {
            bridge.passData()?.let { bundle.putAll(it) }
        }
        viewModel?.passData()?.let { bundle.putAll(it) }
        return if (bundle.isEmpty) null else bundle
    }

    /**
     * Every list data bridge sees the result before the view model does.
     */
    fun deliverResultData(requestKey: String, data: Bundle) {
        for (bridge in listDataBridges) {
            bridge.onResultData(requestKey, data)
        }
        viewModel?.onResultData(requestKey, data)
    }

    /**
     * requireView throws when the fragment has no view, so actions must arrive while the view
     * exists. When the listener handles the action, a request for the onPlatformActivityResult key
     * is launched so the outcome can come back as a fragment result; otherwise onNotHandled runs.
     */
    fun dispatchAction(requestKey: String, data: ZPlatformPatternData?, onNotHandled: () -> Unit) {
        requireView().hideKeyboard()
        var handled = false
        actionListener?.let { listener ->
            if (listener.onZPlatformAction(zpScreen.rUid, requestKey, data) { collectPassData() }) {
                handled = true
            }
        }
        if (handled) {
            launchRequest("onPlatformActivityResult")
        } else {
            onNotHandled()
        }
    }

    /**
     * Teardown chain, run when the view is destroyed, on detach and after a restart.
     * setupSegmentAnimations wraps the current value, so earlier steps still run after the newer
     * ones.
     */
    var cleanup: () -> Unit = {}

    /**
     * initialize sets it to null, and performAction sets it when the view model takes the action.
     */
    var lastAction: ZPlatformUIProto.ZPAction? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super.onResume()
        parentFragmentManager.findTopFragment()?.run {
            // Clears focus from the view of the fragment on top of the parent manager when that
            // fragment is another screen.
            if (this != this@ZPlatformBaseFragment) requireView().clearFocus()
        }
        mapView?.onResume()
        viewModel?.onResume()
        // Only the first ZPlatformBaseFragment in the parent manager's list registers as a back
        // stack listener; removing it before adding keeps it from being registered twice across
        // resumes.
        if (!isDrawerNavigation) {
            val topFragment = parentFragmentManager.fragments.find { it is ZPlatformBaseFragment }
            if (topFragment != null && topFragment == this) {
                parentFragmentManager.removeOnBackStackChangedListener(this)
                parentFragmentManager.addOnBackStackChangedListener(this)
            }
        }
        // Drawer hosts also follow their child back stack and enable the back callback again,
        // since an earlier press may have turned it off.
        if (hasDrawer) {
            childFragmentManager.removeOnBackStackChangedListener(this@ZPlatformBaseFragment)
            childFragmentManager.addOnBackStackChangedListener(this@ZPlatformBaseFragment)
            if (!backPressedCallback.isEnabled) backPressedCallback.isEnabled = true
        }
    }

    /**
     * Receives the start, resume, pause, stop, low memory and destroy calls from this fragment's
     * lifecycle methods.
     */
    var mapView: CustomMapView? = null
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        viewModel?.onPause()
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    /**
     * Clearing rather than disposing keeps the disposable usable, because the next onViewCreated
     * subscribes to it again.
     */
    override fun onDestroyView() {
        cleanup()
        super.onDestroyView()
        disposable.clear()
    }

    /**
     * Cleanup runs again here after onDestroyView, and the permission launcher registered at
     * construction is unregistered.
     */
    override fun onDetach() {
        super.onDetach()
        cleanup()
        permissionLauncher.unregister()
    }

    /**
     * Walks up through ZPlatformBaseFragment parents to the nearest screen that has a drawer, this
     * one included; returns null when none is found before a parent of another type.
     */
    fun findDrawerHost(): ZPlatformBaseFragment? {
        return if (hasDrawer) this else (parentFragment as? ZPlatformBaseFragment)?.findDrawerHost()
    }

    /**
     * Returns true only when the host's drawer was open and a close was requested, which lets a
     * back press stop there.
     */
    fun closeDrawerIfOpen(): Boolean {
        val host = findDrawerHost() ?: return false
        if (host.drawerLayout?.isDrawerOpen(host.drawerGravity) == true) {
            host.drawerLayout?.closeDrawer(host.drawerGravity)
            return true
        }
        return false
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * Disposes the subscriptions for good, drops the action listener and removes this screen from
     * both back stack listener lists before super; the map view is told only after super.
     */
    override fun onDestroy() {
        disposable.dispose()
        actionListener = null
        activityResultLauncher?.launcher?.unregister()
        parentFragmentManager.removeOnBackStackChangedListener(this)
        if (hasDrawer)
            childFragmentManager.removeOnBackStackChangedListener(this)
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The back stack depths are written last.
        viewStateBundle?.run { outState.putAll(this) }
        // Pending request keys saved here are read back in onViewCreated and given to the view
        // model again.
        viewModel?.pendingRequestKeys?.let { outState.putStringArrayList("fragmentResultListeners", it) }
        outState.remove(Z_PLATFORM_CURRENT_BACKSTACK_ENTRY)
        outState.putInt(Z_PLATFORM_CURRENT_BACKSTACK_ENTRY, backStackEntryIndex)
        outState.putInt(Z_PLATFORM_CHILD_CURRENT_BACKSTACK_ENTRY, childBackStackEntryIndex)
        super.onSaveInstanceState(outState)
    }

    /**
     * collectPassData and deliverResultData visit these bridges in insertion order.
     */
    val listDataBridges = ArrayList<ZPlatformListDataBridge>()

    /**
     * Moves the animated views of the collapsing header and the top navigation bar into place and
     * chains their reset actions into [cleanup].
     */
    fun ViewGroup.setupSegmentAnimations(collapsedLayout: ViewGroup?) {
        // The cleanup value is captured first, so that the new resets run ahead of it when the
        // combined cleanup is invoked.
        val previousCleanup = cleanup
        var reset: () -> Unit = {}
        // Nothing is animated when this layout has no children or the top navigation segment has
        // no pattern item; cleanup is then wrapped around an empty reset.
        val rootView = this.takeIf { childCount > 0 }
        if (rootView != null) {
            val topSegment = topNavigationSegment
            if (topSegment != null && topSegment.findSegmentPatternItem(zPlatformAppData.settings) != null) {
                collapsingHeaderSegment?.segmentAnimationList?.forEach { animation ->
                    val sourceView = rootView.findViewWithTag<View>(animation.key) ?: rootView.findViewByKey(animation.key)
                    val animations = ClassicAnimationResolver.resolve(
                        animation,
                        zPlatformAppData.settings,
                        ZPlatformUIProto.ZPAnimation.ZPAnimationType.collapse,
                        ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeIn,
                        ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeOut,
                        ZPlatformUIProto.ZPAnimation.ZPAnimationType.translate
                    )
                    val targetView = collapsedLayout?.findViewByKey(animation.key)
                    // A collapse runs only when a resolved animation matches CollapseNavPredicate,
                    // the source view is found, and the collapsed layout holds a different view
                    // under the same key.
                    val isCollapsing = animations.anyMatch(CollapseNavPredicate)
                    if (sourceView != null) {
                        val fromView = sourceView.takeIf { isCollapsing }
                        if (fromView != null && targetView != null) {
                            val toView = targetView.takeIf { it != fromView }
                            if (toView != null) {
                                // When both sides are text views, an overlay copy of the text is
                                // animated; any other pair moves the target view itself.
                                val release = if (fromView is TextView && toView is TextView) {
                                    collapseText(collapsedLayout, fromView, toView)
                                } else {
                                    collapseView(collapsedLayout, fromView, toView)
                                }
                                // Collapse releases are appended, so they run after earlier
                                // resets, while the translation releases below are prepended and
                                // run before them. For example, a collapse followed by a
                                // translation on one key resets as translation first, then
                                // collapse.
                                val current = reset
                                reset = {
                                    current()
                                    release?.invoke()
                                }
                            }
                        }
                    }
                    // The collapsed view gets its own translation whenever it differs from the
                    // source, even when a collapse was already set up for it.
                    if (targetView != null && targetView != sourceView) {
                        val release = targetView.setupTranslationAnimation(animations, activity, collapsedLayout)
                        val current = reset
                        reset = {
                            release()
                            current()
                        }
                    }
                }
                // Top navigation animations apply only to views found in this layout, and the
                // collapsed layout is passed along to each of them.
                topNavigationSegment?.segmentAnimationList?.forEach { animation ->
                    val animatedView = rootView.findViewWithTag<View>(animation.key) ?: rootView.findViewByKey(animation.key)
                    if (animatedView != null) {
                        val release = animatedView.setupTranslationAnimation(
                            ClassicAnimationResolver.resolve(
                                animation,
                                zPlatformAppData.settings,
                                ZPlatformUIProto.ZPAnimation.ZPAnimationType.collapse,
                                ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeIn,
                                ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeOut,
                                ZPlatformUIProto.ZPAnimation.ZPAnimationType.translate
                            ),
                            activity,
                            collapsedLayout
                        )
                        val current = reset
                        reset = {
                            release()
                            current()
                        }
                    }
                }
            }
        }
        val finalReset = reset
        // The new resets run first, then whatever cleanup held before this call.
        cleanup = {
            finalReset()
            previousCleanup()
        }
    }

    // A copy of the target text is laid over the layout and moved between the two text views while collapsing.
    private fun collapseText(collapsedLayout: ViewGroup?, sourceText: TextView, targetText: TextView): (() -> Unit)? {
        // The collapsed layout's parent hosts the overlay; without that parent nothing is set up
        // and null is returned. An earlier overlay with the same tag is removed first, so only one
        // copy exists.
        val overlayParent = collapsedLayout?.parent as? ViewGroup ?: return null
        overlayParent.findViewWithTag<TextView>("COLLAPSING_TEXT_VIEW_TAG")?.let { overlayParent.removeView(it) }
        // The source stays in the layout but is hidden. The copy shows the target's text, or the
        // source's when the target's is empty, in the target's style.
        sourceText.visibility = View.INVISIBLE
        val collapsingText = TextView(overlayParent.context)
        collapsingText.text = targetText.text?.takeIf { it.isNotEmpty() } ?: sourceText.text
        collapsingText.gravity = targetText.gravity
        collapsingText.textDirection = View.TEXT_DIRECTION_LOCALE
        collapsingText.setLineSpacing(targetText.lineSpacingExtra, targetText.lineSpacingMultiplier)
        collapsingText.typeface = targetText.typeface
        collapsingText.ellipsize = TextUtils.TruncateAt.END
        // textSize is in pixels, so the size is set in pixels to match it exactly.
        collapsingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetText.textSize)
        collapsingText.setTextColor(targetText.currentTextColor)
        collapsingText.tag = "COLLAPSING_TEXT_VIEW_TAG"
        collapsingText.visibility = View.INVISIBLE
        // The copy starts hidden. Its size and fill gravity are set only when the overlay host
        // gives it CoordinatorLayout params; otherwise its default layout params remain.
        overlayParent.addView(collapsingText)
        (collapsingText.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
            height = targetText.measuredHeight
            width = targetText.measuredWidth
            gravity = Gravity.FILL
        }
        val behaviour = ZPlatformCollapsingBehaviour(targetText, sourceText)
        behaviour.targetView = collapsingText
        behaviour.applyStyle()
        // A first CollapsingAnimationUpdate runs on the main dispatcher, in the behaviour's own
        // coroutine scope.
        behaviour.coroutineScope.launch(Dispatchers.Main) {
            CollapsingAnimationUpdate(1, 0, behaviour).invoke(this)
        }
        return bindCollapsingBehaviour(overlayParent, behaviour, sourceText, targetText, collapsingText)
    }

    // The target view is moved over the layout and a placeholder of the same size keeps its place.
    private fun collapseView(collapsedLayout: ViewGroup?, sourceView: View, targetView: View): (() -> Unit)? {
        // Without a parent of the collapsed layout nothing moves, and null is returned.
        val overlayParent = collapsedLayout?.parent as? ViewGroup ?: return null
        val placeholder = View(overlayParent.context)
        // A measure spec of 0 means UNSPECIFIED, so the target reports the size it wants with no
        // limit.
        targetView.measure(0, 0)
        val measuredHeight = targetView.measuredHeight
        val measuredWidth = targetView.measuredWidth
        // The target's own LayoutParams object is changed and then shared with the placeholder;
        // sizes that positiveOrNull keeps stay as they are, and the others are replaced by the
        // measured ones.
        val layoutParams = targetView.layoutParams
        layoutParams.width = targetView.layoutParams.width.positiveOrNull() ?: measuredWidth
        layoutParams.height = targetView.layoutParams.height.positiveOrNull() ?: measuredHeight
        placeholder.layoutParams = layoutParams
        // The placeholder takes over the target's tag, so lookups by tag find it in the original
        // slot.
        placeholder.tag = targetView.tag
        (targetView.parent as? ViewGroup)?.let { originalParent ->
            val index = originalParent.indexOfChild(targetView)
            (targetView.parent as? ViewGroup)?.removeView(targetView)
            (placeholder.parent as? ViewGroup)?.removeView(placeholder)
            // The placeholder takes the target's old index and padding, so the original layout
            // keeps its shape.
            placeholder.setPaddingRelative(targetView.paddingStart, targetView.paddingTop, targetView.paddingEnd, targetView.paddingBottom)
            originalParent.addView(placeholder, index)
        }
        // The target was removed from its parent above; a view can have only one parent, so this
        // addView would throw otherwise.
        overlayParent.addView(targetView)
        val behaviour = ZPlatformCollapsingBehaviour(targetView, sourceView)
        behaviour.targetView = targetView
        behaviour.applyStyle()
        val sourceImage = (sourceView as? RadialImageContainer)?.imageView
        val targetImage = (targetView as? RadialImageContainer)?.imageView
        // Scale types stay null for any side that is not a RadialImageContainer.
        behaviour.startScaleType = sourceImage?.scaleType
        behaviour.endScaleType = targetImage?.scaleType
        // The source is hidden but keeps its space, and the release returned by the binding later
        // becomes part of cleanup.
        sourceView.visibility = View.INVISIBLE
        return bindCollapsingBehaviour(overlayParent, behaviour, sourceView, placeholder, targetView)
    }

    /**
     * Child screens listen for their own request key from the arguments and pass the results to
     * the bridges and the view model.
     */
    open fun observeViewModel() {
        if (isChildFragment) arguments?.getString("ZPLATFORM_CHILD_FRAGMENT_REQUEST_KEY")?.let { key ->
            setFragmentResultListener(key) { _, data -> deliverResultData(key, data) }
        }
        viewModel?.run {
            // Error and empty states hide the loading bar and show the matching state screen with
            // no pattern, load shows the default loader, and other states are ignored here.
            uiStateType.run {
                observeNonNull(viewLifecycleOwner) {
                    when (it) {
                        ZPUIStateType.dataError, ZPUIStateType.networkError, ZPUIStateType.noData -> {
                            loadingProgressBar?.hide()
                            showUiState(it, null, true)
                        }
                        ZPUIStateType.load -> {
                            showLoader(null)
                        }
                        else -> {}
                    }
                }
            }
            // Each visibility LiveData only triggers a refresh of its segment type; its value is
            // not read here.
            topNavigationBarVisibility.run {
                observeNonNull(viewLifecycleOwner) {
                    refreshSegment(ZPSegmentType.topNavigationBar)
                }
            }

            searchVisibility.run {
                observeNonNull(viewLifecycleOwner) {
                    refreshSegment(ZPSegmentType.search)
                }
            }

            bottomNavigationBarVisibility.run {
                observeNonNull(viewLifecycleOwner) {
                    refreshSegment(ZPSegmentType.bottomNavigationBar)
                }
            }
            listItemVisibility.run {
                observeNonNull(viewLifecycleOwner) {
                    refreshSegment(ZPSegmentType.listItem)
                }
            }
            listHeaderVisibility.run {
                observeNonNull(viewLifecycleOwner) {
                    refreshSegment(ZPSegmentType.listHeader)
                }
            }
            containerVisibility.run {
                observeNonNull(viewLifecycleOwner) {
                    refreshSegment(ZPSegmentType.container)
                }
            }
            collapsingHeaderVisibility.run {
                observeNonNull(viewLifecycleOwner) {
                    refreshSegment(ZPSegmentType.collapsingHeader)
                }
            }
            floatingHeaderVisibility.run {
                observeNonNull(viewLifecycleOwner) {
                    refreshSegment(ZPSegmentType.floatingHeader)
                }
            }
            keyboardAccessoryViewVisibility.run {
                observeNonNull(viewLifecycleOwner) {
                    refreshSegment(ZPSegmentType.keyboardAccessoryView)
                }
            }
            // Each UI state change carries the state, whether to show it, and an optional message
            // or pattern.
            uiStateChange.run { observeNonNull(viewLifecycleOwner) { setUiState(it.first, it.second, it.third) } }
            // Segment data arrives on Rx streams held by the disposable, while keyboard accessory
            // data arrives as LiveData tied to the view lifecycle.
            topNavigationBarData.run { subscribeNonNull(disposable) { refreshSegmentItems(ZPSegmentType.topNavigationBar, it) } }
            searchData.run { subscribeNonNull(disposable) { refreshSegmentItems(ZPSegmentType.search, it) } }
            bottomNavigationBarData.run { subscribeNonNull(disposable) { refreshSegmentItems(ZPSegmentType.bottomNavigationBar, it) } }
            listData.run { subscribeNonNull(disposable) { refreshSegmentItems(ZPSegmentType.container, it) } }
            collapsingHeaderData.run { subscribeNonNull(disposable) { refreshSegmentItems(ZPSegmentType.collapsingHeader, it) } }
            floatingHeaderData.run { subscribeNonNull(disposable) { refreshSegmentItems(ZPSegmentType.floatingHeader, it) } }
            keyboardAccessoryData.run { observeNonNull(viewLifecycleOwner) { refreshSegmentItems(ZPSegmentType.keyboardAccessoryView, it) } }

            // Restarts the view in place: the state is saved into retainedState, then detach and
            // attach run synchronously, so onDestroyView and onViewCreated have both run again
            // before cleanup is called.
            restartFragmentEvent.run {
                observeNonNull(viewLifecycleOwner) {
                    val fragment = this@ZPlatformBaseFragment
                    val fragmentManager = fragment.parentFragmentManager
                    val bundle = Bundle()
                    fragment.onSaveInstanceState(bundle)
                    fragment.viewModel?.retainedState = bundle
                    fragmentManager.beginTransaction()
                        .detach(fragment)
                        .commitNow()
                    fragmentManager.beginTransaction()
                        .attach(fragment)
                        .commitNow()
                    fragment.cleanup()
                }
            }

            toastMessage.run {
                observeNonNull(viewLifecycleOwner) {
                    Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
                }
            }

            // Launches the request for several permissions at once; the answers arrive in
            // onPermissionsResult.
            permissionsRequest.run {
                observeNonNull(viewLifecycleOwner) { requestedPermissions ->
                    permissionLauncher.launch(requestedPermissions)
                }
            }
            // Checks the permissions without asking for them, and reports grant status and
            // rationale for each one in request order.
            checkPermissionsRequest.run {
                observeNonNull(viewLifecycleOwner) { requestedPermissions ->
                    val results = ArrayList<ZPlatformPermissionResult>(requestedPermissions.size)
                    for (permission in requestedPermissions) {
                        val granted = requireContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                        val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)
                        results.add(ZPlatformPermissionResult(permission, granted, showRationale))
                    }
                    this@ZPlatformBaseFragment.viewModel?.onCheckPermissionsResult(results)
                }
            }

            messageEvents.run {
                subscribeNonNull(disposable) {
                    handleEvent(it)
                }
            }

            // Each pair's LiveData is observed on the view lifecycle with its own callback.
            liveDataObserverEvents.run { subscribeNonNull(disposable, PairObserverBinder(this@ZPlatformBaseFragment)) }

            selectedPosition.run {
                observeNonNull(viewLifecycleOwner) {
                    // The emitted value is used directly as the drawer lock mode.
                    drawerLayout?.setDrawerLockMode(it)
                }
            }

            // Back, navigation and result events go to small handler objects bound to this
            // fragment.
            backPressedEvent.run { observeNonNull(viewLifecycleOwner, DismissCallback(this@ZPlatformBaseFragment)) }

            navigationData.run { observeNonNull(viewLifecycleOwner, NavigationHandler(this@ZPlatformBaseFragment)) }

            setResultEvents.run { subscribeNonNull(disposable, FragmentResultHandler(this@ZPlatformBaseFragment)) }

            parentResultEvents.run { subscribeNonNull(disposable, ParentResultForwarder(this@ZPlatformBaseFragment)) }
        }
        // Result subscriptions register listeners on the parent manager tied to this view's
        // lifecycle, so the listeners stop when the view is destroyed.
        val fragmentManager = parentFragmentManager
        val lifecycleOwner = viewLifecycleOwner
        viewModel?.resultSubscriptions?.run { subscribeNonNull(disposable, registerResultListener(fragmentManager, lifecycleOwner)) }
        observeCurrentScreenData()
    }

    open fun observeCurrentScreenData() {
        // The result is set before going back, so it is in place before this screen leaves.
        viewModel?.resultAndFinishEvents?.run {
            observeNonNull(viewLifecycleOwner) {
                setFragmentResult(it.first, it.second)
                backClicked()
            }
        }
    }

    override fun onBackStackChanged() {
        val fm = parentFragmentManager
        val screens = fm.fragments.filterIsInstance<ZPlatformBaseFragment>()
        if (screens.firstOrNull() == this) {
            val previousCount = backStackEntryIndex
            // A drop in the count means entries were popped. For example, going from 3 to 2
            // resumes the new top screen. Going to 0, or any growth, does nothing. Only the first
            // ZPlatformBaseFragment in the manager's list reacts, so one pop is handled once.
            if (fm.backStackEntryCount in 1 until previousCount && fm.fragments.size > 0) {
                fm.findTopFragment()?.run {
                    // A drawer host with an empty child stack goes back further; any other top
                    // screen resumes its data bridge.
                    if (hasDrawer && childFragmentManager.backStackEntryCount == 0) backClicked() else viewModel?.dataBridge?.resumeFromBackStack()
                }
            }
            // The count is stored on every change that the first screen sees, growth included, so
            // the next pop is compared against it.
            backStackEntryIndex = fm.backStackEntryCount
        }

        if (hasDrawer) {
            val childFm = childFragmentManager
            // Drawer hosts repeat the same pop check on their child manager and resume the data
            // bridge of its top screen.
            if (childFm.backStackEntryCount in 1 until childBackStackEntryIndex && childFm.fragments.size > 0) childFm.findTopFragment()?.run { viewModel?.dataBridge?.resumeFromBackStack() }
            childBackStackEntryIndex = childFm.backStackEntryCount
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so the dispatcher drops the callback once the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * For the load state, the message serves as the loader pattern when shown, and hiding it
     * empties the progress layout. UNRECOGNIZED also clears the container's tag, so the next
     * showUiState inflates from scratch.
     */
    fun setUiState(uiStateType: ZPUIStateType, show: Boolean = true, errorMsg: String? = null) {
        when (uiStateType) {
            ZPUIStateType.noData, ZPUIStateType.dataError, ZPUIStateType.networkError -> showUiState(uiStateType, errorMsg, show)
            ZPUIStateType.load -> {
                if (show) {
                    showLoader(errorMsg)
                } else {
                    progressLayout?.visibility = View.GONE
                    progressLayout?.removeAllViews()
                }
            }
            ZPUIStateType.UNRECOGNIZED -> {
                progressLayout?.removeAllViews()
                stateContainer?.run {
                    tag = null
                    removeAllViews()
                    visibility = View.GONE
                }
            }
            else -> {}
        }
    }

    fun showUiState(uiStateType: ZPUIStateType, pattern: String?, show: Boolean) {
        // Nothing happens when the settings have no segment for the state or no state container is
        // set.
        val segment = zPlatformAppData.settings?.getSegment(uiStateType) ?: return
        val container = stateContainer ?: return
        val currentState = container.tag as? Pair<*, *>
        // The container tag records which state and pattern are inflated. The same pair only binds
        // fresh view data into the existing views, while a different pair inflates the error
        // screen anew. For example, two noData events with a null pattern inflate once and then
        // bind once.
        if (currentState?.first == uiStateType && currentState.second == pattern) {
            val item = segment.findSegmentPatternItem(zPlatformAppData.settings, pattern)
            if (item != null) {
                val viewData = item.collectViewData(zPlatformAppData.settings).takeIf { it.isNotEmpty() }
                if (viewData != null) {
                    viewModel?.bindDataError(uiStateType, viewData)?.let { bindViewData(arrayOf<ViewGroup?>(container), it) }
                }
            }
        } else {
            container.tag = Pair(uiStateType, pattern)
            container.inflateErrorScreen(segment, { viewModel?.bindDataError(uiStateType, it) }, zPlatformComponentListener, pattern)
        }
        // The app bar is collapsed without animation while the state shows, and expanded when it
        // hides.
        view?.findViewById<AppBarLayout>(R.id.z_platform_appbar_layout)?.setExpanded(!show, false)
        container.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showLoader(message: String?) {
        // A null message falls back to the screen's initial loader pattern.
        val loader = message ?: zpScreen.configuration.initialLoaderPattern
        val progressLayout = progressLayout
        if (loader != null && progressLayout != null) {
            val loaderSegment = zPlatformAppData.settings?.getSegment(ZPUIStateType.load) ?: return
            val loaderPattern = loaderSegment.findSegmentPatternItem(zPlatformAppData.settings, loader) ?: return
            // Old loader views are removed only after the segment and the pattern are found, so a
            // missing pattern leaves the current loader as it is.
            progressLayout.removeAllViews()
            // Lookups by key return null when there is no data bridge or it binds nothing.
            val map = viewModel?.dataBridge?.bindDataError(ZPUIStateType.load, loaderPattern.collectViewData(zPlatformAppData.settings))
            progressLayout.visibility = View.VISIBLE
            loaderPattern.addItemViews(progressLayout, "", FindViewDataByKey(map), zPlatformComponentListener)
        }
    }

    private val Z_PLATFORM_CURRENT_BACKSTACK_ENTRY get() = "Z_PLATFORM_CURRENT_BACKSTACK_ENTRY"
    private val Z_PLATFORM_CHILD_CURRENT_BACKSTACK_ENTRY get() = "Z_PLATFORM_CHILD_CURRENT_BACKSTACK_ENTRY"

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created; onDetach unregisters it.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        onPermissionsResult(it)
    }

    /**
     * Pairs each answer with whether a rationale should be shown, in the map's iteration order.
     */
    private fun onPermissionsResult(permissions: Map<String, Boolean>) {
        val results = ArrayList<ZPlatformPermissionResult>(permissions.size)
        for (entry in permissions.entries) {
            val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), entry.key)
            results.add(ZPlatformPermissionResult(entry.key, entry.value, showRationale))
        }
        viewModel?.onRequestPermissionsResult(results)
    }

    /**
     * Returns true whenever a drawer host exists, even if its drawer layout is not set yet; a
     * false result sends performAction on to the parent.
     */
    fun openDrawer(): Boolean {
        val host = findDrawerHost() ?: return false
        host.drawerLayout?.openDrawer(host.drawerGravity)
        return true
    }

    /**
     * Returns the data passed back with a result.
     */
    fun passData(): Bundle = arguments ?: Bundle()

    /**
     * Hands a received result to the child fragment manager when its key is registered
     * there, otherwise sets it as this fragment's result.
     */
    fun onFragmentResult(requestKey: String, result: Bundle?) {
        // A null result is sent on as an empty bundle.
        val bundle = result ?: Bundle()
        if (fragmentResultKeys.contains(requestKey)) {
            childFragmentManager.setFragmentResult(requestKey, bundle)
        } else {
            setFragmentResult(requestKey, bundle)
        }
    }

    /**
     * Invokes first, then second.
     */
    class ChainedAction(
        private val first: () -> Unit,
        private val second: () -> Unit
    ) : () -> Unit {
        override fun invoke() {
            first()
            second()
        }
    }

    /**
     * Observes the pair's live data for the view lifecycle and passes each value to the pair's callback.
     */
    class PairObserverBinder(
        private val fragment: ZPlatformBaseFragment
    ) : (Pair<LiveData<Any?>, (Any?) -> Unit>) -> Unit {
        override fun invoke(pair: Pair<LiveData<Any?>, (Any?) -> Unit>) {
            pair.first.observe(fragment.viewLifecycleOwner) {
                pair.second(it)
            }
        }
    }

    /**
     * Returns the first view data that has the key; a null list gives null for every key.
     */
    class FindViewDataByKey(
        private val list: ArrayList<ZPlatformViewData>?
    ) : (String) -> ZPlatformViewData? {
        override fun invoke(key: String): ZPlatformViewData? = list?.find { it.key == key }
    }

    object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Passes on only the results for its own request key, through onFragmentResult, and ignores
     * all others.
     */
    class ChildRequestKeyForwarder(
        private val childFragmentRequestKey: String,
        private val fragment: ZPlatformBaseFragment
    ) : (String, Bundle) -> Unit {
        override fun invoke(requestKey: String, bundle: Bundle) {
            if (requestKey == childFragmentRequestKey) {
                fragment.onFragmentResult(childFragmentRequestKey, bundle)
            }
        }
    }

    /**
     * requireActivity throws when the fragment is not attached.
     */
    class ActivityViewModelStoreProvider(
        private val fragment: Fragment
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }
}
