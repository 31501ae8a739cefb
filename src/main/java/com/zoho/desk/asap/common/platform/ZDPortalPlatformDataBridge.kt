/*
 * Picks a data bridge for each screen identifier the platform UI manager asks for, and supplies
 * the shared UI resources the platform renders with: theme colours, fonts, copy permission and UI
 * definition streams. invoke maps screenRId to a binder. Most binders are loaded by class name
 * through reflection, and a few screens read the bundle to choose between binders. invoke then
 * passes the screen id, the bridge and a boolean flag to ZDPCommonUtil.saveTheCurrentScreen before
 * returning the bridge. invokeUIProvider builds a separate provider object that takes its theme
 * and font answers from the DeskCommonUtil singleton and reads its streams from assets through
 * deskCommonUtil.
 */
package com.zoho.desk.asap.common.platform

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import androidx.annotation.Keep
import com.zoho.desk.asap.common.databinders.AttachmentPreviewHolder
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetActionBinder
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.asap.common.databinders.AlertDialogDetailsBinder
import com.zoho.desk.asap.common.databinders.AttachmentListBinder
import com.zoho.desk.asap.common.databinders.AttachmentPreviewBinder
import com.zoho.desk.asap.common.databinders.AttachmentPreviewBinder2
import com.zoho.desk.asap.common.databinders.GlobalSearchBinder
import com.zoho.desk.asap.common.databinders.GlobalSearchBinder2
import com.zoho.desk.asap.common.databinders.PortalDetailsStartBinder
import com.zoho.desk.asap.common.databinders.SideMenuListBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformThemeColorPalette
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPFontWeightType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.sdk.ZPlatformUIManager
import java.io.InputStream

/**
 * Implementation of [ZPlatformUIManager.GetDataBridge] that supplies the data bridge for each portal screen.
 * The [fileNames] are asset files that, together with the common ASAP assets, are read as UI response streams.
 */

@Keep
class ZDPortalPlatformDataBridge(private val context: Context, private val fileNames: List<String>) : ZPlatformUIManager.GetDataBridge {

    /**
     * Captured once at construction and shared by the UI provider for the clipboard setting and
     * asset reads, while the theme and font lookups call getInstance() again on each request.
     */
    val deskCommonUtil: DeskCommonUtil = DeskCommonUtil.getInstance()

    /**
     * Returns null for an unknown screen id and for any failure while building or saving the
     * bridge, so callers must handle a null bridge.
     */
    override fun invoke(screenRId: String, screenType: ZPScreenType, module: String, bundle: Bundle?): ZPlatformBaseDataBridge? {
        return try {
            // Flag passed to saveTheCurrentScreen; it stays true unless the chosen branch clears
            // it. For example, "ticketChildListScreen" keeps true, while "ticketListScreen" gets
            // the same binder but false.
            var property = true

            // Several ids share one binder yet differ in the flag: "kbArticleChildListScreen" and
            // "kbArticleListScreen" both get ArticlesListBinder, but only the second sets the flag
            // to false. Unmatched ids yield null, not an exception.
            val baseDataBridge = when (screenRId) {
                "ticketChildListScreen", "ticketListScreen" -> {
                    // The two ids share one branch, so the flag is cleared only for the list
                    // screen and kept true for the child list.
                    if (screenRId == "ticketListScreen") {
                        property = false
                    }
                    // Binders from other modules are named by string and loaded through
                    // GlobalSearchBinder2's class loader, so this file holds no compile-time
                    // reference to them. A missing class, a missing (Context) constructor or a
                    // failed cast throws, and the catch below turns that into null.
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.TicketsListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "ticketDashboardScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.TicketsListHolderBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "ticketDepartmentScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.DepartmentsListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "ASAPHomeWithHeaderScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.databinders.ASAPHomeWithHeaderBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "globalSearchAllChildListScreen" -> GlobalSearchBinder(context)
                "communityCategoryListParentScreen", "communityDetailScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.CommunityDashboardBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "kbCategoryListScreen", "kbSubCategoryListScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.kb.databinders.CategoriesListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "kbArticleDetailScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.kb.databinders.ArticleDetailsBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "kbArticleFeedbackScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.kb.databinders.ArticleFeedbackBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "ticketLayoutScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.LayoutsListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "ticketPropertyEditorScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "ticketPropertyListScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.TicketPropertiesBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "ticketReplyEditorScreen", "ticketCommentEditorScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.TicketReplyBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "ticketDetailScreen", "ticketDetailPreviewScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.TicketDetailsBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "communityCategoryListScreen", "communitySubCategoryCollapseListScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.CategoriesListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "kbArticleChildListScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.kb.databinders.ArticlesListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "communityTagsTopicListScreen", "communityTopicChildListScreen", "communityTopicCollapseListScreen", "communityGlobalSearchTopicListScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.TopicsListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "communityTopicEditorScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.AddEditTopicBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "communityTopicDetailScreen", "communityTopicDetailViewScreen", "communityTopicDetailPreviewScreen" -> {
                    // Only the plain detail screen clears the flag; the view and preview variants
                    // keep it true with the same binder.
                    property = screenRId != "communityTopicDetailScreen"
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.TopicDetailsBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "communityTopicCommentEditorScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.TopicReplyBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "communityTopicCommentListScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.TopicCommentsListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "communityTopicDraftListScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.TopicDraftsListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "communityDashboardParentScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.UserDashboardParentBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "communityDashboardScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.UserDashboardBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "communityActivityScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.UserActivityBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "communityTopicParticipantListScreen" -> {
                    // A non-null topicId also proves bundle is non-null, which lets the next line
                    // call bundle.getString without a safe call. No bundle or no topicId falls
                    // through to the followers binder.
                    if (bundle?.getString("topicId") != null) {
                        // This binder is looked up by its two-argument (Context, String)
                        // constructor, so it receives the topic id.
                        GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.CommunityParticipantsBinder").getDeclaredConstructor(Context::class.java, String::class.java).newInstance(context, bundle.getString("topicId")) as ZPlatformBaseDataBridge
                    } else {
                        GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.CategoryFollowersBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                    }
                }
                "kbArticleCommentListScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.kb.databinders.ArticleCommentsBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "kbArticleListScreen" -> {
                    property = false
                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.kb.databinders.ArticlesListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                }
                "asapImagePreviewScreen" -> AttachmentPreviewBinder2(context)
                "asapDocumentPreviewScreen" -> AttachmentPreviewBinder(context)
                "ticketFilterScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.TicketFilterBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "communityTopicListFilterScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.databinders.TopicsFilterBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "ticketConversationListScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.TicketConversationBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "asapAlertDialogScreen", "asapNonDismissibleAlertDialogScreen" -> AlertDialogDetailsBinder(context)
                "asapDrawerNavigationScreen" -> PortalDetailsStartBinder(context)
                "asapLookupScreen" -> {
                    // Boolean? from the safe call: a null bundle gives null and a bundle without
                    // the key gives false, and both take the else branch below.
                    val isLookup = bundle?.getBoolean("isLookup")
                    when (isLookup) {
                        true -> {
                            GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketLookupBottomSheetBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                        }
                        else -> {
                            val fieldType = bundle?.getString("fieldType")
                            // Also nullable: with no bundle this is null, which the isNested ==
                            // true check treats as not nested.
                            val isNested = bundle?.getBoolean("isNested", false)
                            // Conditions are tried in order, so a field that is both Multiselect
                            // and nested gets the multi-select binder. Anything that is neither
                            // falls back to the generic bottom sheet pick list.
                            when {
                                "Multiselect" == fieldType -> {
                                    GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketMultiSelectBottomSheetBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                                }
                                isNested == true -> {
                                    // -1 means the key is absent (the top level); a stored index,
                                    // including 0, is a child level. Both open the nested pick
                                    // list, which walks the levels itself.
                                    val index = bundle?.getInt("index", -1)
                                    when (index) {
                                        -1 -> {
                                            GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.AddTicketNestedPickListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                                        }
                                        else -> {
                                            GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.AddTicketNestedPickListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                                        }
                                    }
                                }
                                else -> ZDPBottomSheetPickListBinder(context)
                            }
                        }
                    }

                }
                "ticketNestedPickListScreen" -> GlobalSearchBinder2::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.databinders.AddTicketNestedPickListBinder").getDeclaredConstructor(Context::class.java).newInstance(context) as ZPlatformBaseDataBridge
                "asapAttachmentUploadScreen" -> AttachmentListBinder(context)
                "asapAttachmentPreviewBaseScreen" -> AttachmentPreviewHolder(context)
                "asapLanguageScreen" -> ZDPBottomSheetPickListBinder(context)
                "asapActionSheetScreen" -> ZDPBottomSheetActionBinder(context)
                "asapMenuScreen" ->  SideMenuListBinder(context)
                "globalSearch" -> GlobalSearchBinder2(context)
                else -> null
            }

            // Runs only when the when block finished without throwing. An unknown id still reaches
            // here with a null bridge and the flag still true.
            ZDPCommonUtil.getInstance(context).saveTheCurrentScreen(screenRId, baseDataBridge,property)
            baseDataBridge
        } catch (exception: Exception) {
            // Any exception, from reflection, casting or saveTheCurrentScreen, gives null, and in
            // the first two cases the screen is not saved.
            null
        }
    }

    /**
     * Each call returns a new anonymous provider that captures context, fileNames and
     * deskCommonUtil from this instance.
     */
    override fun invokeUIProvider(): ZPlatformUIDataBridge {
        return object : ZPlatformUIDataBridge {
            /**
             * Chooses the dark or light theme builder from DeskCommonUtil by the flag, then copies
             * its colours into a palette keyed by name.
             */
            override fun getThemeColorPalette(isDarkTheme: Boolean): ZPlatformThemeColorPalette {
                val builder = ZPlatformThemeColorPalette.Builder()
                val theme = when {
                    isDarkTheme -> DeskCommonUtil.getInstance().darkThemeBuilder
                    else -> DeskCommonUtil.getInstance().lightThemeBuilder
                }
                // Each key is paired with the same-named field of the chosen theme, so a caller
                // looking up a key gets that theme's value for it.
                builder.add("windowBackground", theme.windowBackground)
                builder.add("colorAccent", theme.colorAccent)
                builder.add("itemBackground", theme.itemBackground)
                builder.add("textColorPrimary", theme.textColorPrimary)
                builder.add("textColorSecondary", theme.textColorSecondary)
                builder.add("colorOnPrimary", theme.colorOnPrimary)
                builder.add("colorPrimary", theme.colorPrimary)
                builder.add("colorPrimaryDark", theme.colorPrimaryDark)
                builder.add("iconTint", theme.iconTint)
                builder.add("divider", theme.divider)
                builder.add("listSelector", theme.listSelector)
                builder.add("hint", theme.hint)
                builder.add("colorAccent", theme.colorAccent)
                builder.add("formFieldBorder", theme.formFieldBorder)
                builder.add("errorColor", theme.errorColor)
                return builder.build()
            }


            /**
             * Only medium and regular are mapped; any other weight, or a null fontBuilder, returns
             * null.
             */
            override fun getFont(fontWeight: ZPFontWeightType): Typeface? {
                val fontBuilder = DeskCommonUtil.getInstance().fontBuilder
                return when (fontWeight) {
                    ZPFontWeightType.medium -> fontBuilder?.medium
                    ZPFontWeightType.regular -> fontBuilder?.regular
                    else -> null
                }
            }

            /**
             * Text copy is offered exactly when the clipboard is not disabled in the shared
             * DeskCommonUtil settings.
             */
            override fun enableTextCopyAction(): Boolean {
                return !deskCommonUtil.isClipboardDisabled
            }

            override fun getUIResponseStream(onSuccess: ((stream: InputStream) -> Unit), onFail: (() -> Unit)) {
                // No single stream is provided
            }

            /**
             * Hands all UI definition streams to onSuccess in one list. onFail is never called
             * here; missing assets are simply left out.
             */
            override fun getUIResponseStreamArray(onSuccess: ((streamList: List<InputStream>) -> Unit), onFail: () -> Unit): Boolean {
                val streamList = arrayListOf<InputStream>()
                // Caller-supplied files come first, in list order, and a file that reads as null
                // is skipped without error.
                for (fileName in fileNames) {
                    deskCommonUtil.readInputStreamFromAsset(context, fileName)?.let {
                        streamList.add(it)
                    }
                }
                // The two common assets are always appended after the caller's files. With
                // fileNames ["A.dat"] and all assets present the list is [A.dat, ASAP_COMMON.dat,
                // ASAP_STYLE.dat]; if A.dat is absent it is [ASAP_COMMON.dat, ASAP_STYLE.dat].
                deskCommonUtil.readInputStreamFromAsset(context, "ASAP_COMMON.dat")?.let {
                    streamList.add(it)
                }
                deskCommonUtil.readInputStreamFromAsset(context, "ASAP_STYLE.dat")?.let {
                    streamList.add(it)
                }
                // Invoked even when the list is empty, for example when no asset could be read.
                onSuccess.invoke(streamList)
                // The returned Boolean is whatever the interface's default implementation of this
                // method yields.
                return super.getUIResponseStreamArray(onSuccess, onFail)
            }

        }
    }
}
