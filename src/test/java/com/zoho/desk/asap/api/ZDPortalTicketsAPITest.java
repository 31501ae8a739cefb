/*
 * Covers the ticket flow against a PortalServer started for each test. A guest reads departments,
 * fields, the form, layout and validation rules, templates and products, then uploads a file and
 * creates a guest ticket. A signed-in user creates a ticket, lists it, updates it, and adds a
 * thread and a comment to it. Guest calls use the static ZDPortalAPI and ZDPortalTicketsAPI
 * methods. Signed-in calls build repository requests and start them through PortalCalls.signedIn
 * with a token, t1 or t2, and that token decides whose tickets come back. Each step waits in
 * PortalCalls.await, so the steps run in order and reuse ids from earlier answers.
 */
package com.zoho.desk.asap.api;

import static com.zoho.desk.asap.api.PortalCalls.await;
import static com.zoho.desk.asap.api.PortalCalls.map;
import static com.zoho.desk.asap.api.PortalCalls.repository;
import static com.zoho.desk.asap.api.PortalCalls.signedIn;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.repositorys.AddTicketCommentTask;
import com.zoho.desk.asap.api.repositorys.CreateTicketRepository;
import com.zoho.desk.asap.api.repositorys.TicketConversationsRepository;
import com.zoho.desk.asap.api.repositorys.TicketThreadRepository;
import com.zoho.desk.asap.api.repositorys.TicketsListRepository;
import com.zoho.desk.asap.api.repositorys.UpdateTicketRepository;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.DepartmentsList;
import com.zoho.desk.asap.api.response.LayoutRulesList;
import com.zoho.desk.asap.api.response.ProductsList;
import com.zoho.desk.asap.api.response.TemplatesList;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.response.TicketConversation;
import com.zoho.desk.asap.api.response.TicketFieldsList;
import com.zoho.desk.asap.api.response.TicketForm;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.response.TicketsList;
import com.zoho.desk.asap.api.response.ValidationRulesList;
import com.zoho.desk.asap.api.util.APIProviderUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ZDPortalTicketsAPITest {
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
        PortalCalls.init(server);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void aGuestReadsTheFormUploadsAndSubmitsATicket() throws Exception {
        DepartmentsList departments = await(ZDPortalCallback.DepartmensCallback.class, cb -> ZDPortalAPI.getDepartments(cb, null));
        String departmentId = departments.getData().get(0).getId();
        // getTicketFields takes the department in its params map and the string apiName as a
        // separate argument, and the first field returned must have the api name subject.
        TicketFieldsList fields = await(ZDPortalCallback.TicketFieldsCallback.class,
                cb -> ZDPortalTicketsAPI.getTicketFields(cb, map("departmentId", departmentId), "apiName"));
        assertEquals("subject", fields.getData().get(0).getApiName());
        TicketForm form = await(ZDPortalCallback.TicketFormCallback.class,
                cb -> ZDPortalTicketsAPI.getTicketForm(cb, map("departmentId", departmentId), "multiLayout"));
        // The first section of the multiLayout form must hold exactly four fields.
        assertEquals(4, form.getForm().getSections().get(0).getFields().size());
        LayoutRulesList layoutRules = await(ZDPortalCallback.LayoutRulesCallback.class, cb -> ZDPortalTicketsAPI.getLayoutRules(cb, null));
        // The first layout rule's first field condition must make description mandatory, and the
        // first validation rule must raise the subject alert.
        assertEquals("description", layoutRules.getData().get(0).getFieldConditions().get(0).getActions().getSetMandatoryFields().get(0));
        ValidationRulesList validationRules = await(ZDPortalCallback.ValidationRulesCallback.class, cb -> ZDPortalTicketsAPI.getValidationRules(cb, null));
        assertEquals("A subject is needed", validationRules.getData().get(0).getFieldConditions().get(0).getActions().getAlert());
        TemplatesList templates = await(ZDPortalCallback.TemplatesCallback.class, cb -> ZDPortalTicketsAPI.getTemplatesList(cb, null));
        String templateId = templates.getData().get(0).getId();
        // Template details arrive as a raw HashMap instead of a typed response, so the subject is
        // read by key.
        HashMap<?, ?> template = await(ZDPortalCallback.TemplatesDetailsCallback.class, cb -> ZDPortalTicketsAPI.getTemplateDetails(cb, templateId, null));
        assertEquals("I cannot sign in", template.get("subject"));
        ProductsList products = await(ZDPortalCallback.ProductsCallback.class, cb -> ZDPortalAPI.searchProducts(cb, map("searchStr", "web")));
        assertEquals("701", products.getData().get(0).getId());

        // The text written is 10 bytes of UTF-8 (four letters, a space, one letter, a space, three
        // letters), which is why the upload response must report a size of "10" as a string.
        File file = File.createTempFile("screen", ".txt");
        Files.write(file.toPath(), "what I saw".getBytes(StandardCharsets.UTF_8));
        ASAPAttachmentUploadResponse upload = await(ZDPortalCallback.UploadAttachmentCallback.class,
                cb -> ZDPortalTicketsAPI.uploadAttachment(cb, file, null));
        // The server echoes the local file name, including the random part that createTempFile
        // adds.
        assertEquals(file.getName(), upload.getName());
        assertEquals("10", upload.getSize());

        // map is generic in its value type, so the same string pairs can fill a HashMap<String,
        // Object> here.
        HashMap<String, Object> ticket = map("subject", "App crashes", "departmentId", departmentId, "email", "guest@portal.test");
        Ticket created = await(ZDPortalCallback.CreateGuestTicketCallback.class, cb -> ZDPortalTicketsAPI.createGuestTicket(cb, ticket, null));
        // The id handed to the callback must equal the id in the server's first tickets record,
        // and a new ticket must start in the Open status.
        assertEquals(created.getId(), server.records("tickets").get(0).get("id").getAsString());
        assertEquals("Open", created.getStatus());
    }

    @Test
    public void aSignedInUsersTicketThreadsAndComments() throws Exception {
        // Department 600 is given directly rather than read from getDepartments, as the guest test
        // does.
        JsonObject body = APIProviderUtil.convertToJson(map("subject", "Billing wrong", "departmentId", "600"));
        Ticket ticket = await(ZDPortalCallback.CreateTicketCallback.class,
                cb -> signedIn(new CreateTicketRepository(repository(), null, cb, body, cb), "t1"));
        String id = ticket.getId();
        // t1 sees the ticket it just created as the first entry, while the same request under t2
        // gets an empty list, so the result depends on which token runs the request.
        TicketsList mine = await(ZDPortalCallback.TicketsCallback.class, cb -> signedIn(new TicketsListRepository(repository(), null, cb, cb), "t1"));
        assertEquals(id, mine.getData().get(0).getId());
        TicketsList others = await(ZDPortalCallback.TicketsCallback.class, cb -> signedIn(new TicketsListRepository(repository(), null, cb, cb), "t2"));
        assertEquals(0, others.getData().size());

        // The update takes the ticket id after the body, and its answer is the whole ticket with
        // the new priority applied.
        Ticket updated = await(ZDPortalCallback.TicketDetailsCallback.class, cb -> signedIn(new UpdateTicketRepository(repository(), null, cb,
                APIProviderUtil.convertToJson(map("priority", "High")), id, cb), "t1"));
        assertEquals("High", updated.getPriority());
        TicketThread thread = await(ZDPortalCallback.ThreadDetailsCallback.class, cb -> signedIn(new TicketThreadRepository(repository(), null, cb,
                APIProviderUtil.convertToJson(map("content", "More details")), id, cb), "t1"));
        assertEquals("More details", thread.getContent());
        TicketComment comment = await(ZDPortalCallback.TicketCommentCallback.class, cb -> signedIn(new AddTicketCommentTask(repository(), null, cb,
                APIProviderUtil.convertToJson(map("content", "A note")), id, true, cb), "t1"));
        assertEquals("A note", comment.getContent());
        // Conversation entries are maps keyed by type, and the thread must come before the
        // comment, the order in which they were added above.
        TicketConversation conversation = await(ZDPortalCallback.TicketConversationCallback.class,
                cb -> signedIn(new TicketConversationsRepository(repository(), null, cb, id, true, cb), "t1"));
        assertEquals("thread", conversation.getData().get(0).get("type"));
        assertEquals("comment", conversation.getData().get(1).get("type"));
    }
}
