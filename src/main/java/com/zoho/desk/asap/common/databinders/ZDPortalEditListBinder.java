/*
 * Runs a form's lifecycle around its fields. Back presses and the zpback action pass through
 * needToShowAlert, which may open a discard alert whose answer comes back in onResultData. The
 * zpUploadAttachment action opens the attachment screen. The files it returns under
 * ResultAttachments are kept in uploadedAttachment by id and uploaded one by one through
 * uploadToServer, with each progress, success or failure posted to the main looper and reported
 * back through sendStatus. Removed uploads that already have a server id are queued in toDelete,
 * as are uploads that finish after their attachment was removed.
 */
package com.zoho.desk.asap.common.databinders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAttachment;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData;
import com.zoho.desk.asap.common.R;
import com.zoho.desk.asap.common.utils.Attachment;
import com.zoho.desk.platform.binder.core.ZPlatformEditListDataBridge;
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData;
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData;
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler;
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler;
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Base of the portal's forms (ticket form, replies, feedback): field errors, send and back, the
 * discard alert, and the attachments picked on the attachment screen, which it uploads as they come
 * (the subclass names the upload and delete calls) and reports back to that screen.
 */
public abstract class ZDPortalEditListBinder extends ZDPortalBaseBinder<ZPlatformOnEditListUIHandler>
        implements ZPlatformEditListDataBridge {

    /**
     * Serves both as the request key of the alert navigation and as the action key of its bundle,
     * and onResultData matches the answer on it.
     */
    private static final String DISCARD_KEY = "zpDiscardForm";

    /** The attachments of the form, by id; an uploaded one holds the server's id as its responseId. */
    private final LinkedHashMap<String, Attachment> uploadedAttachment = new LinkedHashMap<>();
    /** Server ids of removed uploads, deleted when the form is sent. */
    private final ArrayList<String> toDelete = new ArrayList<>();
    /**
     * Upload callbacks post their changes to the attachment map, toDelete and the status result
     * here, so those changes run on the main looper in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isdataloading;
    /**
     * Starts true; when false, zpUploadAttachment does nothing.
     */
    private boolean hasAttachPerm = true;
    /**
     * Once true, onBackPressed goes straight to the base binder with no discard alert.
     */
    private boolean canNavigateToPreviousBinder;
    /**
     * The toast text used when the exception gives no network message.
     */
    private String serverErrorMsg;

    public ZDPortalEditListBinder(Context context) {
        super(context, null);
    }

    @Override
    public void initialize(Bundle bundle, Function0<Unit> onSuccess, Function1<? super ZPlatformUIProtoConstants.ZPUIStateType, Unit> onFail,
                           ZPlatformOnEditListUIHandler editListUIHandler, ZPlatformOnNavigationHandler navigationHandler) {
        initBase(bundle, editListUIHandler, navigationHandler);
        // The attachment screen's results only reach onResultData under this key, which must match
        // the one checked there.
        navigationHandler.subscribeForResult("ResultAttachments");
    }

    public LinkedHashMap<String, Attachment> getUploadedAttachment() { return uploadedAttachment; }
    public ArrayList<String> getToDelete() { return toDelete; }
    public boolean getIsdataloading() { return isdataloading; }
    public void setIsdataloading(boolean loading) { isdataloading = loading; }
    public boolean getHasAttachPerm() { return hasAttachPerm; }
    public void setHasAttachPerm(boolean hasAttachPerm) { this.hasAttachPerm = hasAttachPerm; }
    public boolean getCanNavigateToPreviousBinder() { return canNavigateToPreviousBinder; }
    public void setCanNavigateToPreviousBinder(boolean can) { canNavigateToPreviousBinder = can; }
    public void setServerErrorMsg(String message) { serverErrorMsg = message; }

    /**
     * The attachments a thread, comment or topic being edited already has: uploaded, with their
     * server ids; id1, id2 and type name them as ZDPAttachmentUtil.getAttachmentImgURL does.
     */
    public void setAttachments(List<ASAPAttachment> attachments, String id1, String id2, int type) {
        for (ASAPAttachment asapAttachment : attachments) {
            ZDPortalAttachmentData data = new ZDPortalAttachmentData();
            data.setAttachment(asapAttachment);
            data.setAttachId(id1);
            data.setAttachId2(id2);
            data.setType(type);
            Attachment attachment = new Attachment();
            attachment.setId(asapAttachment.getId());
            attachment.setName(asapAttachment.getName());
            // A missing size becomes 0; otherwise the size string is parsed as a long.
            attachment.setSize(asapAttachment.getSize() == null ? 0 : Long.parseLong(asapAttachment.getSize()));
            attachment.setUrl(getAttachmentUtil().getAttachmentImgURL(data));
            // The server id equals the attachment id, so removing one of these queues its delete
            // in onResultData.
            attachment.setResponseId(asapAttachment.getId());
            attachment.setUploaded(true);
            // Keyed by id; a repeated id replaces the earlier entry but keeps its position in the
            // map's order.
            uploadedAttachment.put(attachment.getId(), attachment);
        }
    }

    /** The send action: subclasses check the fields and send. */
    public void sendAction() {
    }

    /** Whether leaving would lose what was entered (then an alert asks first). */
    public boolean needToShowAlert() {
        return false;
    }

    public void onBackKeyPressed() {
        // With an alert needed, the alert dialog opens under DISCARD_KEY and the user's answer
        // arrives in onResultData; without one, the back press goes straight through.
        if (needToShowAlert() && getNavHandler() != null) {
            Bundle bundle = getBundle(DISCARD_KEY);
            bundle.putString("alertTitle", getDeskCommonUtil().getString(getContext(), R.string.DeskPortal_Label_discard_title));
            bundle.putString("alertMsg", getDeskCommonUtil().getString(getContext(), R.string.DeskPortal_Label_discard_msg));
            getNavHandler().startNavigation(new ZPlatformNavigationData().setRequestKey(DISCARD_KEY).add()
                    .setNavigationKey("asapAlertDialogScreen").passData(bundle).build());
        } else if (getNavHandler() != null) {
            getNavHandler().onBackPressed();
        }
    }

    @Override
    public Pair<Boolean, Pair<String, Bundle>> onBackPressed() {
        // When an alert is due and leaving is not yet allowed, the alert opens and the answer is
        // true with no key and bundle pair.
        if (!needToShowAlert() || canNavigateToPreviousBinder) return super.onBackPressed();
        onBackKeyPressed();
        return new Pair<>(true, null);
    }

    @Override
    public void doPerform(String actionKey, ZPlatformPatternData data) {
        super.doPerform(actionKey, data);
        if ("zpsend".equals(actionKey)) {
            sendAction();
        } else if ("zpback".equals(actionKey)) {
            onBackKeyPressed();
        } else if ("zpUploadAttachment".equals(actionKey) && hasAttachPerm && getNavHandler() != null) {
            // the attachment screen of the action's navigation, with what the form already has
            getNavHandler().startNavigation(new ZPlatformNavigationData().setRequestKey(actionKey).add()
                    .passData(getBundle(actionKey)).build());
        }
    }

    public void showLoader() {
        // showLoader renders the load state, and hideLoader only asks for a refresh; both do
        // nothing without a UI handler.
        if (getUiHandler() != null) getUiHandler().renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load, false, null);
    }

    public void hideLoader() {
        if (getUiHandler() != null) getUiHandler().refresh();
    }

    /** The form is done: its result goes to the screen that opened it, which it returns to with no alert. */
    public void setResultAndFinishForm(Bundle bundle) {
        // Set before finishing, so a later onBackPressed goes to the base binder instead of asking
        // to discard.
        canNavigateToPreviousBinder = true;
        if (getNavHandler() != null) getNavHandler().setResultAndFinish(getReqKey(), bundle);
    }

    public void handleErrorToast(ZDPortalException exception) {
        // The network message comes first, then serverErrorMsg; with neither, no toast is shown.
        String message = getZdpCommonUtil().checkForNetworkErrorMessage(exception);
        if (message == null) message = serverErrorMsg;
        if (message != null && getUiHandler() != null) getUiHandler().showToast(message);
    }

    /** Uploads a picked file; the subclass calls its part's upload. */
    public void uploadToServer(ZDPortalCallback.UploadAttachmentCallback callback, File file, HashMap<String, String> params) {
    }

    /** Deletes an upload from the server; the subclass calls its part's delete. */
    public void deleteFromServer(ZDPortalCallback.AttachmentDeleteCallback callback, String id, HashMap<String, String> params) {
    }

    /**
     * Fire and forget: both callbacks are empty, so success and failure go unreported.
     */
    public void deleteAttachments(String responseId) {
        deleteFromServer(new ZDPortalCallback.AttachmentDeleteCallback() {
            @Override
            public void onAttachmentDeleted() {
            }

            @Override
            public void onException(ZDPortalException exception) {
            }
        }, responseId, null);
    }

    @Override
    public void onResultData(String requestKey, Bundle result) {
        // A null result is ignored for every key.
        if (result == null) return;
        if (DISCARD_KEY.equals(requestKey)) {
            // Only the "zdp_alert_ok" answer leaves. The flag is set first so that onBackPressed,
            // if asked again, goes to the base binder instead of reopening the alert.
            if ("zdp_alert_ok".equals(result.getString("alertRes")) && getNavHandler() != null) {
                canNavigateToPreviousBinder = true;
                getNavHandler().onBackPressed();
            }
        } else if ("ResultAttachments".equals(requestKey)) {
            ArrayList<Attachment> added = result.getParcelableArrayList("AddAttachment");
            if (added != null) {
                // Each added file is stored before its upload starts, so the identity check in the
                // upload callback finds it.
                for (Attachment attachment : added) {
                    uploadedAttachment.put(attachment.getId(), attachment);
                    upload(attachment);
                }
            }
            Attachment removed = result.getParcelable("RemoveAttachment");
            if (removed != null) {
                Attachment held = uploadedAttachment.remove(removed.getId());
                // Only uploads with a server id are queued for delete. A file still uploading has
                // an empty responseId and is just dropped from the map; when its upload later
                // succeeds, the check in onAttachmentUploaded queues its new id instead.
                if (held != null && !held.getResponseId().isEmpty()) toDelete.add(held.getResponseId());
            }
        }
    }

    private void upload(Attachment attachment) {
        File file = fileOf(attachment);
        // With no readable file, the upload is marked failed and reported at once, with no server
        // call.
        if (file == null) {
            attachment.setUploadFailed(true);
            sendStatus(attachment, false, null);
            return;
        }
        uploadToServer(new ZDPortalCallback.UploadAttachmentCallback() {
            @Override
            public void onAttachmentUploaded(ASAPAttachmentUploadResponse response) {
                mainHandler.post(() -> {
                    // The id is recorded even when the attachment is gone, since the removed case
                    // needs it for the delete.
                    attachment.setResponseId(response.getId());
                    // An identity check: it fails when the entry was removed or replaced by
                    // another object with the same id. In that case the new upload is queued for
                    // delete and nothing is reported.
                    if (uploadedAttachment.get(attachment.getId()) != attachment) {
                        toDelete.add(response.getId());
                        return;
                    }
                    attachment.setUploaded(true);
                    // Success forces progress to 100 even if no final progress callback came.
                    attachment.setProgress(100f);
                    sendStatus(attachment, false, null);
                });
            }

            @Override
            public void onProgressUpdate(float progress) {
                mainHandler.post(() -> {
                    attachment.setProgress(progress);
                    // Progress reports carry isUpdateProgressOnly true; success and failure carry
                    // false.
                    sendStatus(attachment, true, null);
                });
            }

            @Override
            public void onException(ZDPortalException exception) {
                mainHandler.post(() -> {
                    attachment.setUploadFailed(true);
                    sendStatus(attachment, false, exception);
                });
            }
        }, file, null);
    }

    /** Tells the attachment screen how an upload stands. */
    private void sendStatus(Attachment attachment, boolean progressOnly, ZDPortalException exception) {
        // The attachment travels as a parcelable, so the screen receives its upload state, not the
        // form's own object.
        Bundle bundle = new Bundle();
        bundle.putParcelable("attachData", attachment);
        bundle.putBoolean("isUpdateProgressOnly", progressOnly);
        // The exception's message goes under the key "currentModule".
        if (exception != null) bundle.putString("currentModule", exception.getErrorMsg());
        if (getNavHandler() != null) getNavHandler().setResult("uploadAttachmentStatus", bundle);
    }

    /** The picked file: its path, or a copy of its content uri in the cache. */
    private File fileOf(Attachment attachment) {
        // A non-empty url is taken as a local file path, and the uri is not consulted.
        if (!attachment.getUrl().isEmpty()) return new File(attachment.getUrl());
        Uri uri = attachment.getUri();
        if (uri == null) return null;
        // The copy is named after the attachment, so two picks with the same name share one cache
        // file, and the later copy overwrites the earlier one.
        File copy = new File(getContext().getCacheDir(), attachment.getName());
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = Files.newOutputStream(copy.toPath())) {
            if (in == null) return null;
            in.transferTo(out);
            return copy;
        } catch (Exception e) {
            // Any failure to open or copy gives null, which upload reports as a failed upload.
            return null;
        }
    }
}
