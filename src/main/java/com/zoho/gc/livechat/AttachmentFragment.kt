/*
 * Provides an abstract chat fragment that reads chat identifiers from its arguments, builds the
 * repository and data stores, and lets the user attach a file to a chat message. launchFileChooser
 * starts one of two pickers. Request code 100 opens the file chooser activity, which hands the
 * payload back in its result. Request code 56 opens the system content picker, and the payload
 * waits in pendingMessage. onActivityResult checks the picked file against the payload's size
 * limit and then either uploads it through viewModel or reports a size error through onAction.
 * Subclasses supply the stores, the gallery launch and the clear-data reaction.
 */
package com.zoho.gc.livechat

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatDb
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.filechooser.ZDFileChooserActivity
import com.zoho.desk.filechooser.ZDFileChooserUtil
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.livechat.database.ZDGCDatabase
import com.zoho.gc.livechat.util.sizeValidationFile
import java.io.File
import repository.ChatRepository

/** Base chat fragment that sets up the chat data stores and handles file attachments. */
abstract class AttachmentFragment : Fragment(), ZDChatActionsInterface {

    /**
     * Every use is null-safe, so if this is still null when onActivityCreated runs, no observers
     * are attached and uploads are skipped.
     */
    internal var viewModel:GCBaseViewModel?=null

    /**
     * Holds the payload while the system picker (request 56) is open, because that picker's result
     * does not carry it. It is saved in onSaveInstanceState and restored in onCreate so it
     * survives recreation.
     */
    internal var pendingMessage: Message? = null

    internal var orgId: String = ""
    internal var domain: String = ""

    internal var botId: String = ""
    internal var flowId: String = ""
    /**
     * Ends false whenever a flowId argument is present, even if botId is also given, because
     * flowId is read last in onCreate.
     */
    internal var usesBot = true
    internal var progressBar: ProgressBar? = null

    abstract fun initStores(
        chatRepository: ChatRepository,
        localStore: ZDChatLocalDataStore,
        chatDataStore: NewChatDataStoreInterface
    )

    abstract fun openGallery()

    abstract fun onDataCleared()

    internal fun launchFileChooser(payLoad: Message, mimeType: String) {

        // Media types go through the file chooser activity; anything else uses the system picker.
        if (mimeType.startsWith("image") || mimeType.startsWith("video") || mimeType.startsWith("audio")) {

            val chooseAttachment = Intent(activity, ZDFileChooserActivity::class.java)

            when {
                mimeType.startsWith("image") -> {

                    chooseAttachment.type = "image/*"
                    chooseAttachment.putExtra("title", ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_IMAGE))
                }
                mimeType.startsWith("video") -> {

                    chooseAttachment.type = "video/*"
                    chooseAttachment.putExtra("title", ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_VIDEO))
                }
                mimeType.startsWith("audio") -> {

                    chooseAttachment.type = "audio/*"
                    chooseAttachment.putExtra("title", ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_AUDIO))
                }
                else -> {
                    chooseAttachment.type = "*/*"
                }
            }

            // The full comma-separated list is passed on, e.g. "image/png,image/jpeg" becomes two
            // entries.
            chooseAttachment.putExtra("MIME_TYPES", ArrayList<String>(mimeType.split(",")))
            // The payload rides in the intent and comes back in the result data, which case 100 of
            // onActivityResult reads.
            chooseAttachment.putExtra("payLoad", payLoad)
            startActivityForResult(chooseAttachment, 100)

        } else {

            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            // Strips every "file/" and splits on commas, so "file/pdf,file/doc" becomes ["pdf",
            // "doc"]. Each entry is treated as a file extension below.
            val listMime = mimeType.replace(Regex("file/"), "").split(",".toRegex()).dropLastWhile { it.isEmpty() }.toList()
            val mimeTypes: MutableList<String> = ArrayList()
            for (mime in listMime) {
                // Extensions that MimeTypeMap does not know are dropped; "pdf" maps to
                // "application/pdf".
                if (MimeTypeMap.getSingleton().hasExtension(mime)) {
                    mimeTypes.add(MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime))
                }
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            pendingMessage = payLoad
            startActivityForResult(intent, 56)
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores a payload saved by onSaveInstanceState, so a result for request 56 that arrives
        // after recreation still finds its message.
        pendingMessage = savedInstanceState?.getParcelable("pendingMessage")
        arguments?.let {

            if(it.containsKey("orgId")){
                orgId= it.getString("orgId","")
            }

            if(it.containsKey("domain")){
                domain= it.getString("domain","")
            }

            if(it.containsKey("botId")){
                botId= it.getString("botId","")
                usesBot=true
            }

            // Checked after botId, so flowId wins the usesBot setting when both keys are present.
            if(it.containsKey("flowId")){
                flowId= it.getString("flowId","")
                usesBot=false
            }
        }

        val resourceDb = ZDGCDatabase.getInstance(requireContext())
        val db = ZDChatDb.getInstance(requireContext())
        val chatRepository = ChatRepository(resourceDb.sessionDao())

        val localStore = ZDChatLocalDataStore(db!!.chatDao())
        // Called last so that implementations can read orgId, domain, botId, flowId and usesBot,
        // which are already set from the arguments.
        initStores(chatRepository,localStore,NewChatDataStoreFactory.create(requireContext()))
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks are ignored, and any pendingMessage is then left in place.
        if (resultCode == RESULT_OK) {
            when (requestCode) {

                100 -> {
                    if (data != null) {

                        try {


                            // The chooser returns the picked file as a path string, which is
                            // opened directly as a File below.
                            val uriString = data.getStringExtra("uri")
                            val payLoad: Message = data.getParcelableExtra("payLoad")!!

                            val fileSize = payLoad.sizeValidationFile

                            // A missing extra throws at the !! and is caught below, so the result
                            // is only logged.
                            val file = File(uriString!!)

                            // Size limit check in bytes. The "noError" action is reported before
                            // the upload starts.
                            if (file.length() <= fileSize) {

                                onAction(
                                    payLoad.chat.sessionId,
                                    payLoad.chat.messageId,
                                    "noError",
                                    HashMap()
                                )
                                GCBaseViewModel.fetchAuthHeaders {
                                    viewModel?.uploadFile2(file, payLoad, it)
                                }
                            } else {

                                // Converts bytes to a megabyte label: a limit of 5,000,000 gives
                                // 5000, then 5.0, then "5.0MB".
                                val maxSize = ((fileSize / 1000).toDouble() / 1000).toString() + "MB"

                                onAction(
                                    payLoad.chat.sessionId,
                                    payLoad.chat.messageId,
                                    "onLengthValidationError",
                                    hashMapOf("errorMessage" to ZDResourceUtil.renderLabel(
                                        ZDResourceUtil.ZDResourceName.SIZE_VALIDATION,
                                        maxSize
                                    ))
                                )
                            }


                        } catch (e: Exception) {

                            Logger.checkAndLogMessage(e.message + "GALLERY REQUEST ")
                        }

                    }
                }

                56 -> {

                    if (data != null) {

                        try {

                            val uri = data.data
                            // This picker does not return the payload, so it comes from the value
                            // stored by launchFileChooser.
                            val payLoad = pendingMessage

                            // Resolves the content uri to a column path, and then to the picked
                            // content whose length is checked against the limit.
                            val path = ZDFileChooserUtil.getDataColumn(context, uri)
                            val inputStream = ZDFileChooserUtil.getInputStream(context, uri, path)
                            val fileSize = payLoad!!.sizeValidationFile


                            if (inputStream.length() <= fileSize) {

                                // Here the upload is requested before "noError" is reported, the
                                // reverse of case 100.
                                GCBaseViewModel.fetchAuthHeaders {
                                    viewModel?.uploadFile2(inputStream, payLoad, it)
                                }

                                onAction(
                                    payLoad.chat.sessionId,
                                    payLoad.chat.messageId,
                                    "noError",
                                    HashMap()
                                )

                            } else {

                                val maxSize = ((fileSize / 1000).toDouble() / 1000).toString() + "MB"

                                onAction(
                                    payLoad.chat.sessionId,
                                    payLoad.chat.messageId,
                                    "onLengthValidationError",
                                    hashMapOf("errorMessage" to ZDResourceUtil.renderLabel(
                                        ZDResourceUtil.ZDResourceName.SIZE_VALIDATION,
                                        maxSize
                                    ))
                                )

                            }

                        } catch (e: Exception) {

                            Logger.checkAndLogMessage(e.message + "GALLERY REQUEST ")
                        }finally {
                            // Cleared on success or failure, so a later result cannot reuse a
                            // stale payload.
                            pendingMessage = null
                        }

                    }

                }

            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to viewLifecycleOwner, so these observers stop when the fragment's view is
        // destroyed.
        viewModel?.sessionIdLiveData?.observe(viewLifecycleOwner, ChatSessionObserver(this))

        viewModel?.sessionInfoLiveData?.observe(viewLifecycleOwner, SessionExpiryObserver(this))

        viewModel?.historyLiveData?.observe(viewLifecycleOwner, HistoryObserver(this))

    }

    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Permission request 55 leads to the gallery: a grant calls openGallery. An empty result,
        // as when the request is cancelled, does nothing.
        if (requestCode == 55) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                openGallery()

            } else if (grantResults.isNotEmpty()) {

                when {


                    // If no rationale is to be shown, this app's settings page is opened so the
                    // permission can be granted there.
                    grantResults[0] == PackageManager.PERMISSION_DENIED -> when {

                        // When a rationale should be shown, this branch does nothing and the user
                        // is not sent to settings.
                        activity != null && ActivityCompat.shouldShowRequestPermissionRationale(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) -> { }


                        else -> startActivity(
                            Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            ).setData(Uri.fromParts("package", requireContext().packageName, null))
                        )
                    }
                }
            }
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("orientationChanged", true)
        // Paired with the restore in onCreate, so a pending system-picker payload is kept across
        // recreation.
        outState.putParcelable("pendingMessage", pendingMessage)

    }

    companion object {

        const val INITIAL_REQUEST_CODE: Int = 0

    }
}
