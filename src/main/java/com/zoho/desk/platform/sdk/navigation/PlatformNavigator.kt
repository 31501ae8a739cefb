package com.zoho.desk.platform.sdk.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentManager
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPNativeAction.ZPNativeActionType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.sdk.ActivityResultHelper
import com.zoho.desk.platform.sdk.data.LazyDataHolder
import com.zoho.desk.platform.sdk.ui.fragments.DetailScreenFragment
import com.zoho.desk.platform.sdk.ui.fragments.EditListFragment
import com.zoho.desk.platform.sdk.ui.fragments.ListScreenFragment
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBottomSheetFragment
import com.zoho.desk.platform.sdk.util.SdkLogger

/**
 * Shows screens: builds the fragment of a screen's kind and puts it in a container (tagged, and
 * named on the back stack, by the screen's rUid), or shows a sheet; starts the system screens of
 * native actions.
 */
class PlatformNavigator(private val appId: String, val dataProvider: LazyDataHolder) {

    /** The fragment of a screen's kind; null for a sheet or a kind with no fragment. */
    fun buildFragment(
        screen: ZPlatformUIProto.ZPScreen,
        arguments: Bundle?,
        isChildFragment: Boolean,
        isDrawerNavigation: Boolean,
        isAnimated: Boolean
    ): ZPlatformBaseFragment? {
        val fragment = when (screen.screenType) {
            ZPScreenType.list, ZPScreenType.grid -> ListScreenFragment()
            ZPScreenType.detail, ZPScreenType.alert, ZPScreenType.imagePreview, ZPScreenType.videoPreview,
            ZPScreenType.audioPreview, ZPScreenType.documentPreview -> DetailScreenFragment()
            ZPScreenType.editList, ZPScreenType.reply -> EditListFragment()
            else -> return null
        }
        fragment.arguments = screenArguments(screen, arguments).apply {
            putBoolean("IS_CHILD_FRAGMENT", isChildFragment)
            putBoolean("Z_PLATFORM_IS_DRAWER_NAVIGATION_SCREEN", isDrawerNavigation)
            putBoolean("Z_PLATFORM_IS_ANIMATED", isAnimated)
        }
        return fragment
    }

    private fun screenArguments(screen: ZPlatformUIProto.ZPScreen, arguments: Bundle?) = Bundle().apply {
        putString("Z_PLATFORM_APP_ID", appId)
        putString("Z_PLATFORM_SCREEN_UID", screen.rUid)
        putBundle("Z_PLATFORM_ARGUMENTS", arguments ?: Bundle())
    }

    private fun isSheet(screen: ZPlatformUIProto.ZPScreen) = screen.screenType == ZPScreenType.actionSheet

    /**
     * Shows a screen by its rUid in a container. A headless screen (a drawer's pane) is not put on
     * the back stack.
     */
    fun navigate(
        destinationId: String,
        bundle: Bundle,
        fragmentManager: FragmentManager,
        containerId: Int,
        needPreload: Boolean,
        headLess: Boolean
    ) {
        val screen = dataProvider.settings.screensByUid[destinationId]
            ?: return SdkLogger.log("There is no screen $destinationId")
        if (isSheet(screen)) {
            ZPlatformBottomSheetFragment.newInstance(screenArguments(screen, bundle)).show(fragmentManager, screen.rUid)
            return
        }
        val fragment = buildFragment(screen, bundle, false, headLess, false) ?: return
        val transaction = fragmentManager.beginTransaction().replace(containerId, fragment, screen.rUid)
        if (!headLess) transaction.addToBackStack(screen.rUid)
        if (needPreload && headLess) transaction.commitNow() else transaction.commit()
    }

    /**
     * Shows the destination of a navigation with the data the binder passed. Without a manager and
     * container the host activity's are used.
     */
    fun navigate(
        navigation: ZPlatformUIProto.ZPNavigation,
        passData: () -> Bundle?,
        navigationData: ZPlatformNavigationData,
        containerId: Int?,
        fragmentManager: FragmentManager?
    ) {
        val screen = dataProvider.settings.screensByUid[navigation.destinationId]
            ?: return SdkLogger.log("There is no screen ${navigation.destinationId} for the navigation ${navigation.navigationKey}")
        val manager = fragmentManager ?: dataProvider.cache.fragmentManagerProvider?.invoke() ?: return
        // The screen's bridge data (passData) goes under what the binder passed, which wins.
        val arguments = Bundle().apply { passData()?.let { putAll(it) }; navigationData.bundle?.let { putAll(it) } }
        if (isSheet(screen)) {
            ZPlatformBottomSheetFragment.newInstance(screenArguments(screen, arguments)).show(manager, screen.rUid)
            return
        }
        val fragment = buildFragment(screen, arguments, false, false, false) ?: return
        val container = containerId ?: dataProvider.cache.containerId
        manager.beginTransaction().apply {
            if (navigationData.isAdd) add(container, fragment, screen.rUid) else replace(container, fragment, screen.rUid)
        }.addToBackStack(screen.rUid).commit()
    }

    /**
     * Starts the system screen of a native action (by key, else the first one). An OK result goes
     * to onResult under the navigation's request key, as "ZPlatformResultIntent".
     */
    fun navigate(
        context: Context,
        action: ZPlatformUIProto.ZPAction,
        launcher: ActivityResultHelper<Intent, ActivityResult>?,
        onResult: (String, Bundle) -> Unit,
        key: String?,
        navigationData: ZPlatformNavigationData
    ) {
        val nativeAction = action.nativeActionsList.firstOrNull { key == null || it.key == key } ?: return
        val intent = when (nativeAction.nativeActionType) {
            // With a camera output uri (ZPlatformNavigationData.cameraIntentData) the picture is taken.
            ZPNativeActionType.imagePicker -> navigationData.cameraIntentData?.let {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, it)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } ?: Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            ZPNativeActionType.documentPicker -> Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            ZPNativeActionType.share -> {
                val (text, mimeType) = navigationData.shareIntentData ?: return
                Intent.createChooser(Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_TEXT, text), null)
            }
            ZPNativeActionType.documentViewer -> {
                val (uri, mimeType) = navigationData.documentPreviewData ?: return
                Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ZPNativeActionType.documentWriter -> {
                val (fileName, mimeType) = navigationData.documentWriterData ?: return
                Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(mimeType ?: "*/*").putExtra(Intent.EXTRA_TITLE, fileName)
            }
            else -> return
        }
        val requestKey = navigationData.requestKey
        if (launcher == null) {
            context.startActivity(intent)
            return
        }
        launcher.callback = ActivityResultCallback { result ->
            if (result.resultCode == Activity.RESULT_OK && requestKey != null) {
                onResult(requestKey, Bundle().apply { putParcelable("ZPlatformResultIntent", result.data) })
            }
        }
        launcher.launcher.launch(intent)
    }
}
