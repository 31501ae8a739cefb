/*
 * Holds the shared state of a detail screen and drives its offer buttons. initialize records the
 * portal language, and resumeFromBackStack compares it again to set the locale-changed flag when
 * the user returns to the screen. bindSubmitTicketLiveChatHolder hides or labels the
 * submit-ticket, chat and share views and keeps their holders, which setOtherItemsHolder then
 * reads, so binding must come first. doPerform turns a submit click into navigation to a ticket
 * form screen, with getBundle adding the preset department and layout ids, and turns a chat click
 * into a chat start on the Activity.
 */
package com.zoho.desk.asap.common.databinders;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zoho.desk.asap.common.R;
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData;
import com.zoho.desk.platform.binder.core.ZPlatformDetailDataBridge;
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData;
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData;
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData;
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData;
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler;
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler;
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Base of the portal's detail binders: the record shown, its attachments, and the offers to submit
 * a ticket and to chat under an article or topic.
 */
public abstract class ZDPortalDetailsBinder extends ZDPortalBaseBinder<ZPlatformOnDetailUIHandler>
        implements ZPlatformDetailDataBridge {

    /**
     * The content record shown, kept for subclasses; in this class only its getter and setter
     * touch it.
     */
    private ZPlatformContentPatternData currentContentData;
    private ZDPortalAttachmentsBridge attachmentsBridge;
    /** The attachments of the record shown, for a download of all of them. */
    private ArrayList<ZDPortalAttachmentData> attachmentDataList = new ArrayList<>();
    private boolean hideBottomActions = true;
    /**
     * Set by bindSubmitTicketLiveChatHolder when the matching holder key arrives; null until then,
     * which setOtherItemsHolder treats as hidden.
     */
    private ZPlatformViewData submitTicketHolder, liveChatHolder, shareViewHolder;
    /** Set when the portal's language changed while a screen above this one was shown. */
    private boolean isLocaleChangedFlag;
    /**
     * The language when the screen was set up or last found changed; resumeFromBackStack compares
     * against it on each return from the back stack.
     */
    private String languageAtStart;
    /** Handed to the web view of the record's content; runs onWebContentLoaded. */
    private final Function0<Unit> onContentLoaded = () -> {
        onWebContentLoaded();
        return Unit.INSTANCE;
    };

    /**
     * No module id: null goes on to the base binder.
     */
    public ZDPortalDetailsBinder(Context context) {
        this(context, null);
    }

    public ZDPortalDetailsBinder(Context context, String currentModuleId) {
        super(context, currentModuleId);
    }

    public ZPlatformContentPatternData getCurrentContentData() { return currentContentData; }
    public void setCurrentContentData(ZPlatformContentPatternData data) { currentContentData = data; }
    public ZDPortalAttachmentsBridge getAttachmentsBridge() { return attachmentsBridge; }
    public void setAttachmentsBridge(ZDPortalAttachmentsBridge bridge) { attachmentsBridge = bridge; }
    public ArrayList<ZDPortalAttachmentData> getAttachmentDataList() { return attachmentDataList; }
    public void setAttachmentData(ArrayList<ZDPortalAttachmentData> list) { attachmentDataList = list; }
    public boolean isHideBottomActions() { return hideBottomActions; }
    public void setHideBottomActions(boolean hide) { hideBottomActions = hide; }
    public ZPlatformViewData getSubmitTicketHolder() { return submitTicketHolder; }
    public ZPlatformViewData getLiveChatHolder() { return liveChatHolder; }
    public ZPlatformViewData getShareViewHolder() { return shareViewHolder; }
    public boolean isLocaleChanged() { return isLocaleChangedFlag; }
    public void setLocaleChanged(boolean changed) { isLocaleChangedFlag = changed; }
    public Function0<Unit> getOnContentLoaded() { return onContentLoaded; }

    @Override
    public void initialize(Bundle bundle, Function0<Unit> onSuccess, Function1<? super ZPUIStateType, Unit> onFail,
                           ZPlatformOnDetailUIHandler detailUIHandler, ZPlatformOnNavigationHandler navigationHandler) {
        initBase(bundle, detailUIHandler, navigationHandler);
        // Read after initBase, as the baseline that resumeFromBackStack compares against.
        languageAtStart = getDeskCommonUtil().getLanguage();
    }

    @Override
    public void resumeFromBackStack() {
        String language = getDeskCommonUtil().getLanguage();
        // Objects.equals lets either language be null. For example, baseline "en" and now "fr"
        // sets the flag and moves the baseline to "fr", so a later return with "fr" leaves the
        // flag as it is. The flag is only cleared through setLocaleChanged.
        if (!Objects.equals(languageAtStart, language)) {
            isLocaleChangedFlag = true;
            languageAtStart = language;
        }
    }

    /** The record's web content has loaded. */
    public void onWebContentLoaded() {
    }

    /** Binds the offers to submit a ticket and to chat, each shown only where the portal has it. */
    public void bindSubmitTicketLiveChatHolder(ArrayList<ZPlatformViewData> items) {
        for (ZPlatformViewData item : items) {
            // Holder keys get their visibility and are kept, and button keys get only their
            // localized label. Keys not listed are left untouched.
            switch (item.getKey()) {
                case "zpSubmitRequestHolder":
                    item.setHide(!getZdpCommonUtil().isAddTicketAvailable());
                    submitTicketHolder = item;
                    break;
                case "zpSubmitRequestButton":
                    item.setData(getDeskCommonUtil().getString(getContext(), R.string.DeskPortal_Dashboard_addticket_title), null, null);
                    break;
                case "zpChatWithAIBotHolder":
                    // Chat shows when the portal has chat or when a GC interface is set, even if
                    // portal chat is off; doPerform follows the same rule and prefers the GC
                    // interface.
                    item.setHide(!(getZdpCommonUtil().isChatAvailable() || getDeskCommonUtil().getGcInterface() != null));
                    liveChatHolder = item;
                    break;
                case "zpChatWithAIBotButton":
                    item.setData(getDeskCommonUtil().getString(getContext(), R.string.DeskPortal_Dashboard_livechat_homeTitle), null, null);
                    break;
                case "zpShareViewHolder":
                    // The share holder is kept, but it plays no part in setOtherItemsHolder.
                    item.setHide(!getDeskCommonUtil().isShareEnabled());
                    shareViewHolder = item;
                    break;
                default:
            }
        }
    }

    /** The holder of the offers; hidden when neither offer is shown. */
    public void setOtherItemsHolder(ZPlatformViewData item) {
        // A holder that was never bound counts as hidden. With submit hidden and chat shown, true
        // && false gives false, so the holder shows; with both hidden it gives true.
        item.setHide((submitTicketHolder == null || submitTicketHolder.isHide())
                && (liveChatHolder == null || liveChatHolder.isHide()));
    }

    @Override
    public void doPerform(String actionKey, ZPlatformPatternData data) {
        // The base action runs first, for every key.
        super.doPerform(actionKey, data);
        // The target screen depends on whether a form is preset: with one, the department screen
        // is skipped and the property editor opens, with the ids from getBundle.
        if ("zpSubmitRequestButtonClicked".equals(actionKey) && getNavHandler() != null) {
            getNavHandler().startNavigation(new ZPlatformNavigationData().add().passData(getBundle(actionKey))
                    .setNavigationKey(getDeskCommonUtil().getFormToLoad() != null ? "ticketPropertyEditorScreen" : "ticketDepartmentScreen")
                    .build());
        } else if ("zpChatWithAIBotButtonClicked".equals(actionKey) && getContext() instanceof Activity) {
            // Chat needs an Activity; with any other context a chat click does nothing here.
            Activity activity = (Activity) getContext();
            if (getDeskCommonUtil().getGcInterface() != null) {
                getDeskCommonUtil().getGcInterface().startChat(activity);
            } else {
                // Without a GC interface, the portal's own check decides whether chat starts.
                getZdpCommonUtil().checkAndStartChat(activity);
            }
        }
    }

    @Override
    public Bundle getBundle(String actionKey) {
        Bundle bundle = super.getBundle(actionKey);
        // The pair's first value goes out as departmentId and its second as layoutId; for any
        // other action, or with no preset form, the base bundle is returned unchanged.
        if ("zpSubmitRequestButtonClicked".equals(actionKey) && getDeskCommonUtil().getFormToLoad() != null) {
            bundle.putString("departmentId", getDeskCommonUtil().getFormToLoad().getFirst());
            bundle.putString("layoutId", getDeskCommonUtil().getFormToLoad().getSecond());
        }
        return bundle;
    }

    @Override
    public void retryAction() {
        // Retry here only clears the error flag.
        setErrorShowing(false);
    }
}
