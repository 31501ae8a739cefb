/*
 * Presents a fixed three-entry menu of attachment sources (photo library, camera, files) and turns
 * a tap on an entry into a navigation request. getZPlatformListData supplies the entries,
 * bindListItem fills each row's icon and title from its AssetActionData, and doPerform maps the
 * entry's type string to a picker navigation key. The camera entry is the only one that carries
 * extra data, a Uri taken from cameraUriProvider.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.AssetActionData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

internal class AttachmentActionsBinder(
    c: Context,
    private val cameraUriProvider: () -> Uri
) : ZDPortalListBinder(c) {

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Nothing has to be fetched, so success is signalled as soon as the base initialization
        // returns.
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess.invoke()
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        query: String?,
        isCurrentTab: Boolean
    ) {
        // The type string in each AssetActionData is the value doPerform switches on, and it is
        // reused as the uniqueId, so the three entries never share an id.
        onListSuccess.invoke(
            arrayListOf(
                ZPlatformContentPatternData(
                    uniqueId = "Photo",
                    data = AssetActionData("Photo", R.drawable.zdp_ic_action_image, R.string.DeskPortal_Attachment_photos)
                ),
                ZPlatformContentPatternData(
                    uniqueId = "Camera",
                    data = AssetActionData("Camera", R.drawable.zdp_ic_action_camera, R.string.DeskPortal_Options_camera)
                ),
                ZPlatformContentPatternData(
                    uniqueId = "Files",
                    data = AssetActionData("Files", R.drawable.zdp_ic_folder, R.string.DeskPortal_Attachment_files)
                )
            )
        )
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // Both casts are unchecked, so data must be a ZPlatformContentPatternData whose payload is
        // an AssetActionData; anything else, including null, ends in an exception here.
        val actionData = (data as ZPlatformContentPatternData).data as AssetActionData
        when(actionKey) {
            "zpAssertAction" -> {
                // A type other than the three listed falls through with no navigation; the request
                // key repeats the type string.
                when(actionData.type) {
                    "Photo" -> {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData().setRequestKey("Photo").setNavigationKey("startImagePickerAction").build()
                        )
                    }
                    "Files" -> {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData().setRequestKey("Files").setNavigationKey("startDocumentPickerAction").build()
                        )
                    }
                    "Camera" -> {
                        // The Uri is obtained at the moment of the tap, so a new one is requested
                        // for every camera launch.
                        navHandler?.startNavigation(
                            ZPlatformNavigationData().setRequestKey("Camera")
                                .setNavigationKey("startCameraPickerAction")
                                .setCameraIntentData(cameraUriProvider.invoke())
                                .build()
                        )
                    }
                }
            }
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        list: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // A row whose payload is not an AssetActionData is returned with its views unchanged.
        val actionData = (data.data as? AssetActionData) ?: return list
        list.forEach {
            when (it.key) {
                "zpAssetActionIcon" -> {
                    // Only the drawable argument is filled. The icon and title are resource ids,
                    // resolved through deskCommonUtil against the current context.
                    it.setImageData(null, deskCommonUtil.getDrawable(context, actionData.icon), null, null)
                }
                "zpAssetActionTitle" -> {
                    it.setData(deskCommonUtil.getString(context, actionData.title))
                }
            }
        }
        return list
    }

}
