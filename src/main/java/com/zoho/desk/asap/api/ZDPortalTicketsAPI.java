/*
 * Turns each ticket request into a request object and sends it through the shared portal
 * repository, with results and errors delivered only through the callback. Each public method
 * first needs ZohoDeskAPIImpl.checkInit to pass, then picks one of three send paths:
 * sendAuthenticatedAPI for the user's tickets, threads, comments, conversations, resolutions and
 * their attachments, sendGuestAPI for createGuestTicket alone, and sendAPI for uploading or
 * deleting attachments, form metadata and templates. Ticket, thread and comment bodies arrive as
 * maps and are converted with APIProviderUtil.convertToJson before the request is built. Only
 * getTemplatesList puts an adapter callback between the request and the caller.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.AddTicketCommentTask;
import com.zoho.desk.asap.api.repositorys.CreateGuestTicketRepository;
import com.zoho.desk.asap.api.repositorys.CreateTicketRepository;
import com.zoho.desk.asap.api.repositorys.DeleteAttachmentRepository;
import com.zoho.desk.asap.api.repositorys.DeleteTicketCommentRepository;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.DownloadAttachmentRepository;
import com.zoho.desk.asap.api.repositorys.DownloadTicketAttachmentTask;
import com.zoho.desk.asap.api.repositorys.DownloadTicketCommentAttachmentRepository;
import com.zoho.desk.asap.api.repositorys.LayoutRulesRepository;
import com.zoho.desk.asap.api.repositorys.ThreadDetailsRequest;
import com.zoho.desk.asap.api.repositorys.TicketAttachmentsRequest;
import com.zoho.desk.asap.api.repositorys.TicketConversationsRepository;
import com.zoho.desk.asap.api.repositorys.TicketDetailsTask;
import com.zoho.desk.asap.api.repositorys.TicketFieldsTask;
import com.zoho.desk.asap.api.repositorys.TicketFormRequest;
import com.zoho.desk.asap.api.repositorys.TicketResolutionRepository;
import com.zoho.desk.asap.api.repositorys.TicketTemplateDetailsRequest;
import com.zoho.desk.asap.api.repositorys.TicketTemplatesRequest;
import com.zoho.desk.asap.api.repositorys.TicketThreadRepository;
import com.zoho.desk.asap.api.repositorys.TicketThreadsRepository;
import com.zoho.desk.asap.api.repositorys.TicketsCountRepository;
import com.zoho.desk.asap.api.repositorys.TicketsListRepository;
import com.zoho.desk.asap.api.repositorys.TicketsSearchRepository;
import com.zoho.desk.asap.api.repositorys.UpdateThreadRepository;
import com.zoho.desk.asap.api.repositorys.UpdateTicketCommentRequest;
import com.zoho.desk.asap.api.repositorys.UpdateTicketRepository;
import com.zoho.desk.asap.api.repositorys.UploadAttachmentRepository;
import com.zoho.desk.asap.api.repositorys.ValidationRulesRepository;
import com.zoho.desk.asap.api.response.TemplatesList;
import com.zoho.desk.asap.api.response.TicketTemplate;
import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ticket calls. The signed-in user's tickets, their threads and comments need a user (403
 * otherwise); a guest can read the ticket form (fields, form, rules, templates), upload attachments
 * and submit a ticket with createGuestTicket.
 */
public class ZDPortalTicketsAPI {

    /**
     * Every method fetches the repository through this helper once per call and uses that one
     * instance both as the request's first argument and as the sender.
     */
    private static DeskBaseAPIRepository repository() {
        return ZDPortalAPI.repository();
    }

    /**
     * Sent through sendAuthenticatedAPI, as is every call from here to getTicketAttachments except
     * createGuestTicket; this list and searchTickets both answer through TicketsCallback.
     */
    public static void getTicketsList(ZDPortalCallback.TicketsCallback callback, HashMap<String, String> params) {
        // When checkInit is false nothing is sent and this method does not call the callback, so a
        // caller waiting on it gets no answer from here; every method in the class behaves this
        // way.
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TicketsListRepository(repository, params, callback, callback));
        }
    }

    public static void searchTickets(ZDPortalCallback.TicketsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TicketsSearchRepository(repository, params, callback, callback));
        }
    }

    /**
     * Returns a count through its own TicketsCountCallback rather than the list callback; only
     * params select what is counted.
     */
    public static void getTicketsCount(ZDPortalCallback.TicketsCountCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TicketsCountRepository(repository, params, callback, callback));
        }
    }

    /**
     * ticketId goes to the request just before the second callback argument; the same
     * TicketDetailsCallback type also receives the result of updateTicket.
     */
    public static void getTicketDetails(ZDPortalCallback.TicketDetailsCallback callback, String ticketId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TicketDetailsTask(repository, params, callback, ticketId, callback));
        }
    }

    /**
     * The ticket map is converted with APIProviderUtil.convertToJson at call time, and the request
     * receives the converted value, not the map.
     */
    public static void createTicket(ZDPortalCallback.CreateTicketCallback callback, HashMap<String, Object> ticket, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new CreateTicketRepository(repository, params, callback, APIProviderUtil.convertToJson(ticket), callback));
        }
    }

    /**
     * Same body conversion as createTicket, but the request goes through sendGuestAPI and reports
     * through CreateGuestTicketCallback instead of CreateTicketCallback.
     */
    public static void createGuestTicket(ZDPortalCallback.CreateGuestTicketCallback callback, HashMap<String, Object> ticket, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendGuestAPI(new CreateGuestTicketRepository(repository, params, callback, APIProviderUtil.convertToJson(ticket), callback));
        }
    }

    /**
     * The converted body comes before ticketId in the constructor, the reverse of this method's
     * own parameter order.
     */
    public static void updateTicket(ZDPortalCallback.TicketDetailsCallback callback, String ticketId, HashMap<String, Object> ticket, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new UpdateTicketRepository(repository, params, callback, APIProviderUtil.convertToJson(ticket), ticketId, callback));
        }
    }

    /**
     * This list call uses TicketThreadsRepository; the singular TicketThreadRepository is the one
     * addThread sends.
     */
    public static void getTicketThreads(ZDPortalCallback.ThreadsCallback callback, String ticketId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TicketThreadsRepository(repository, params, callback, ticketId, callback));
        }
    }

    /**
     * ticketId then threadId reach the request in that order; getThreadDetails, addThread and
     * updateThread all answer through ThreadDetailsCallback.
     */
    public static void getThreadDetails(ZDPortalCallback.ThreadDetailsCallback callback, String ticketId, String threadId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new ThreadDetailsRequest(repository, params, callback, ticketId, threadId, callback));
        }
    }

    /**
     * As in updateTicket, the converted thread body precedes ticketId in the request constructor.
     */
    public static void addThread(ZDPortalCallback.ThreadDetailsCallback callback, String ticketId, HashMap<String, Object> thread, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TicketThreadRepository(repository, params, callback, APIProviderUtil.convertToJson(thread), ticketId, callback));
        }
    }

    /**
     * Constructor order is body, ticketId, threadId; both ids are Strings, so the compiler would
     * not catch the two being swapped.
     */
    public static void updateThread(ZDPortalCallback.ThreadDetailsCallback callback, String ticketId, String threadId, HashMap<String, Object> thread, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new UpdateThreadRepository(repository, params, callback, APIProviderUtil.convertToJson(thread), ticketId, threadId, callback));
        }
    }

    /**
     * skipPlainTextConversion goes unchanged to the request after ticketId; addComment,
     * updateComment and getTicketConversation are the only methods that take it.
     */
    public static void addComment(ZDPortalCallback.TicketCommentCallback callback, String ticketId, HashMap<String, Object> comment, HashMap<String, String> params, boolean skipPlainTextConversion) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new AddTicketCommentTask(repository, params, callback, APIProviderUtil.convertToJson(comment), ticketId, skipPlainTextConversion, callback));
        }
    }

    /**
     * Order into the request is body, ticketId, commentId, then the flag; the reply comes back
     * through TicketCommentCallback, as with addComment.
     */
    public static void updateComment(ZDPortalCallback.TicketCommentCallback callback, String ticketId, String commentId, HashMap<String, Object> comment, HashMap<String, String> params, boolean skipPlainTextConversion) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new UpdateTicketCommentRequest(repository, params, callback, APIProviderUtil.convertToJson(comment), ticketId, commentId, skipPlainTextConversion, callback));
        }
    }

    /**
     * Needs both ticketId and commentId, passed in that order; no body is sent.
     */
    public static void deleteTicketComment(ZDPortalCallback.CommentDeleteCallback callback, String ticketId, String commentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new DeleteTicketCommentRepository(repository, params, callback, ticketId, commentId, callback));
        }
    }

    /**
     * The conversation of one ticket is requested with ticketId and the flag, on the same
     * authenticated path as the thread calls.
     */
    public static void getTicketConversation(ZDPortalCallback.TicketConversationCallback callback, String ticketId, HashMap<String, String> params, boolean skipPlainTextConversion) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TicketConversationsRepository(repository, params, callback, ticketId, skipPlainTextConversion, callback));
        }
    }

    /**
     * The resolution of one ticket is addressed by ticketId alone.
     */
    public static void getTicketResolution(ZDPortalCallback.TicketResolutionCallback callback, String ticketId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TicketResolutionRepository(repository, params, callback, ticketId, callback));
        }
    }

    /**
     * Uses the AttachmentsCallback type also used by ZDPortalKBAPI.getArticleAttachments, so one
     * implementation can receive either list.
     */
    public static void getTicketAttachments(ZDPortalCallback.AttachmentsCallback callback, String ticketId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TicketAttachmentsRequest(repository, params, callback, ticketId, callback));
        }
    }

    public static void uploadAttachment(ZDPortalCallback.UploadAttachmentCallback callback, File file, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            // The callback is handed to the repository's file check before anything is sent.
            repository.checkFileExistanceAndThrowError(callback, file);
            // The upload is sent only when the file is non-null and exists at this moment, so a
            // null or missing file ends the call here without a request; it goes through sendAPI
            // rather than sendAuthenticatedAPI.
            if (file != null && file.exists()) {
                repository.sendAPI(new UploadAttachmentRepository(repository, params, callback, file, callback));
            }
        }
    }

    /**
     * Addressed by attachmentId alone, with no ticketId, and sent through sendAPI like
     * uploadAttachment.
     */
    public static void deleteAttachment(ZDPortalCallback.AttachmentDeleteCallback callback, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new DeleteAttachmentRepository(repository, params, callback, attachmentId, callback));
        }
    }

    /**
     * Ticket-level download, addressed by ticketId and attachmentId; this and the thread and
     * comment variants below share DownloadAttachmentCallback with
     * ZDPortalKBAPI.downloadArticleAttachment.
     */
    public static void downloadTicketAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String ticketId, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new DownloadTicketAttachmentTask(repository, params, callback, ticketId, attachmentId, callback));
        }
    }

    /**
     * The thread variant uses DownloadAttachmentRepository and passes ticketId, threadId and
     * attachmentId in that order.
     */
    public static void downloadTicketThreadAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String ticketId, String threadId, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new DownloadAttachmentRepository(repository, params, callback, ticketId, threadId, attachmentId, callback));
        }
    }

    /**
     * The comment variant has the same shape as the thread one, with commentId in place of
     * threadId.
     */
    public static void downloadTicketCommentAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String ticketId, String commentId, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new DownloadTicketCommentAttachmentRepository(repository, params, callback, ticketId, commentId, attachmentId, callback));
        }
    }

    /** featureFlags goes as the featureFlags header, e.g. "apiName". */
    public static void getTicketFields(ZDPortalCallback.TicketFieldsCallback callback, HashMap<String, String> params, String featureFlags) {
        // Sent through sendAPI, as is every call from here to the end of the class.
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new TicketFieldsTask(repository, params, callback, featureFlags, callback));
        }
    }

    /**
     * featureFlags is passed the same way as in getTicketFields, just before the second callback
     * argument.
     */
    public static void getTicketForm(ZDPortalCallback.TicketFormCallback callback, HashMap<String, String> params, String featureFlags) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new TicketFormRequest(repository, params, callback, featureFlags, callback));
        }
    }

    /**
     * Layout rules and validation rules below take only params, and each has its own callback
     * type.
     */
    public static void getLayoutRules(ZDPortalCallback.LayoutRulesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new LayoutRulesRepository(repository, params, callback, callback));
        }
    }

    public static void getValidationRules(ZDPortalCallback.ValidationRulesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new ValidationRulesRepository(repository, params, callback, callback));
        }
    }

    /** The templates come as a list; they reach the callback wrapped in a TemplatesList. */
    public static void getTemplatesList(final ZDPortalCallback.TemplatesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            // callback is final so this anonymous adapter can capture it; the adapter, not the
            // caller's callback, fills both callback slots of TicketTemplatesRequest, so results
            // and errors both pass through it.
            ZDPortalCallback.TemplatesListCallback listCallback = new ZDPortalCallback.TemplatesListCallback() {
                @Override
                public void onTemplatesListDownloaded(ArrayList<TicketTemplate> templates) {
                    // A fresh TemplatesList is built on each delivery and given the received list
                    // through setData before the caller sees it.
                    TemplatesList templatesList = new TemplatesList();
                    templatesList.setData(templates);
                    callback.onTemplatesListDownloaded(templatesList);
                }

                @Override
                public void onException(ZDPortalException exception) {
                    // Errors are forwarded unchanged; without this the caller would never learn of
                    // a failure, since the request holds only the adapter.
                    callback.onException(exception);
                }
            };
            repository.sendAPI(new TicketTemplatesRequest(repository, params, listCallback, listCallback));
        }
    }

    /**
     * Template details are fetched by templateId and reach the caller directly through
     * TemplatesDetailsCallback, with no adapter, unlike getTemplatesList.
     */
    public static void getTemplateDetails(ZDPortalCallback.TemplatesDetailsCallback callback, String templateId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new TicketTemplateDetailsRequest(repository, params, callback, templateId, callback));
        }
    }
}
