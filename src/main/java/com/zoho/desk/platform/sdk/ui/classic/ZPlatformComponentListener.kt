package com.zoho.desk.platform.sdk.ui.classic

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.data.ThemeColorCache
import com.zoho.desk.platform.sdk.data.UIDataCache
import com.zoho.desk.platform.sdk.ui.classic.mapview.CustomMapView
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment

/**
 * Class used for communication between UI components and fragments
 *
 * @property onClick passes actions with the item(ZPlatformPatternData)
 * @property onNestedRecyclerViewItemClick passes actions with the item(ZPlatformContentPatternData) of a nested list
 * @property addChildFragmentRequestKey Passes the request key of a child fragment
 * @property zPlatformUtilityBridge Bridge to communicate with PlatformUtility APIs
 * @property zPlatformInputActionBridge Bridge to handle input actions
 * @property getSavedInstanceState Provides the Bundle holding the persisted state of the screen
 * @property addNestedChild Builds the view of a nested item
 * @property addNestedListDataBridge To bridge data required for nested list view
 * @property onMapCreate Called with the created map view
 * @property getScreenType Provides the screen type
 * @property observeData Passes LiveData with the observer to attach to it
 * @property fragmentManager FragmentManager of the host
 * @property lifeCycle Lifecycle of the host
 * @property buildChildFragment Passes name(String) with bundle(Bundle). Event to construct ZPlatformBaseFragment
 * @property zPlatformUIData UI data cache
 * @property zPlatformThemeData Theme data cache
 */
data class ZPlatformComponentListener(
    var onClick: ((ZPlatformUIProto.ZPAction, ZPlatformPatternData) -> Unit)? = null,
    var onNestedRecyclerViewItemClick: ((ZPlatformUIProto.ZPAction, ZPlatformContentPatternData) -> Unit)? = null,
    var addChildFragmentRequestKey: ((String) -> Unit)? = null,
    var zPlatformUtilityBridge: ZPlatformUtilityBridge? = null,
    var zPlatformInputActionBridge: ZPlatformInputActionBridge? = null,
    var getSavedInstanceState: (() -> Bundle?)? = null,
    var addNestedChild: ((ZPlatformUIProto.ZPItem, ZPlatformComponentListener) -> View?)? = null,
    var addNestedListDataBridge: ((ZPlatformListDataBridge) -> Unit)? = null,
    var onMapCreate: (( customMapView: CustomMapView) -> Unit)? = null,
    var getScreenType: (() -> ZPlatformUIProtoConstants.ZPScreenType?)? = null,
    var observeData: ((Pair<LiveData<Any>, (Any?) -> Unit>) -> Unit)? = null,
    var fragmentManager: FragmentManager? = null,
    var lifeCycle: Lifecycle? = null,
    var buildChildFragment: ((name:String, bundle:Bundle?) -> ZPlatformBaseFragment?)? = null,
    var zPlatformUIData: UIDataCache? = null,
    var zPlatformThemeData: ThemeColorCache? = null,
    var enableTextCopy: Boolean = false
)
