/*
 * The constructor seeds an in-memory store, kept per kind and then per id in arrival order, and
 * registers each route as a method plus a regex under /portal/api/; it also binds the JDK server
 * to a free loopback port, and only start() makes it listen. serve takes the first route whose
 * regex matches the whole path and whose method fits, finds the caller from the Authorization
 * header, and runs the handler under the server's lock. A handler's null becomes "{}", a byte[]
 * goes out raw as octet-stream, and anything else goes through Gson. A Failure gives its own
 * status, and any other runtime exception gives 400. Once useChat has set a chat server, paths
 * under /imapi/ skip all of this.
 */
package portalserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.accounts.AccountsServer;

/**
 * Stand-in for the support portal's REST server, which can't be had: a small working replacement
 * for the endpoints the portal SDK calls (ZohoDeskNetworkInterface, ZohoDeskInitNetworkInterface),
 * on loopback, with the JDK's HTTP server. State is in memory: the knowledge base, community
 * categories and the ticket form come from portal-data.json; tickets, threads, comments, topics,
 * replies, votes, follows, uploads and contacts that the app sends are stored and served back, with
 * ids made here. Every call but the config fetch must carry the desk key the config fetch handed out
 * as portalId. A user is whoever sends an "Authorization: Zoho-oauthtoken &lt;token&gt;" header (one
 * user per token; with useAccounts, one per accounts user, and only while the token is valid); calls
 * for a user's data without it get 401. The writers of the seeded topics are community users too.
 */
public final class PortalServer implements Closeable {

    /** An error answer: the status and a JSON body {errorCode, message}. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request as a handler sees it. */
    final class Call {
        final Matcher path;
        final Map<String, String> query;
        final byte[] body;
        final String contentType;
        final JsonObject user;

        Call(Matcher path, Map<String, String> query, byte[] body, String contentType, JsonObject user) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
            this.user = user;
        }

        String p(int group) {
            return path.group(group);
        }

        String q(String name) {
            return query.get(name);
        }

        JsonObject json() {
            return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        JsonObject me() {
            if (user == null) {
                throw new Failure(401, "Un Authenticated");
            }
            return user;
        }
    }

    interface Handler {
        Object handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile("/portal/api/" + path);
            this.handler = handler;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<String, Map<String, JsonObject>> store = new HashMap<>();
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final JsonObject data;
    /** Whether the configuration turns the portal's live chat on (its home's Live Chat card). */
    public volatile boolean liveChat;
    /** The one department the configuration ties the portal to; null: all of them. */
    public volatile String departmentId;

    /** The desk key handed out by the config fetch; null until then. */
    public volatile String deskKey;
    /** The accounts server the portal's sign-in goes to (useAccounts); null: any token is a user. */
    private volatile AccountsServer accounts;
    private volatile standin.chat.ChatServer chat;
    /** The requests served, "METHOD path", for tests that look at what the SDK sent (while the server adds to it). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private PortalServer() throws IOException {
        try (InputStream in = PortalServer.class.getResourceAsStream("portal-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String kind : new String[]{"departments", "layouts", "products", "templates", "accounts", "contacts", "communityCategories"}) {
            for (JsonElement e : data.getAsJsonArray(kind)) {
                put(kind, e.getAsJsonObject());
            }
        }
        for (JsonElement e : data.getAsJsonArray("kbCategories")) {
            put("kbCategories", e.getAsJsonObject());
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("child")) {
                put("kbCategories", c.getAsJsonObject());
            }
        }
        for (JsonElement e : data.getAsJsonArray("kbArticles")) {
            JsonObject article = e.getAsJsonObject();
            article.addProperty("likeCount", 0);
            article.addProperty("dislikeCount", 0);
            put("kbArticles", article);
            if (article.has("attachments")) {
                for (JsonElement a : article.getAsJsonArray("attachments")) {
                    JsonObject attachment = a.getAsJsonObject();
                    byte[] content = attachment.remove("content").getAsString().getBytes(StandardCharsets.UTF_8);
                    attachment.addProperty("size", String.valueOf(content.length));
                    contents.put(attachment.get("id").getAsString(), content);
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("communityCategories")) {
            JsonObject category = e.getAsJsonObject();
            for (String count : new String[]{"postCount", "subForumCount", "commentCount", "followersCount"}) {
                category.addProperty(count, 0);
            }
        }
        // The community's topics posted before the app ran.
        for (JsonElement e : data.getAsJsonArray("communityTopics")) {
            JsonObject topic = e.getAsJsonObject();
            topic.addProperty("isDraft", false);
            topic.addProperty("status", "PUBLISHED");
            for (String count : new String[]{"commentCount", "likeCount", "viewCount", "followersCount"}) {
                topic.addProperty(count, "0");
            }
            put("topics", topic);
            // its writer, a community user with a profile
            JsonObject creator = topic.getAsJsonObject("creator").deepCopy();
            creator.addProperty("joiningTime", now());
            put("users", creator);
        }
        config();
        knowledgeBase();
        tickets();
        community();
        users();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
    }

    /** Starts a server on a free loopback port. */
    public static PortalServer start() throws IOException {
        PortalServer portal = new PortalServer();
        portal.server.start();
        return portal;
    }

    /** The address the SDK is pointed at (its domain setting), with a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Signs users in through the accounts server: the config fetch hands out its client and
     * address, and a token counts only while the accounts server holds it valid, as its user's.
     */
    public void useAccounts(AccountsServer accounts) {
        this.accounts = accounts;
    }

    /** The portal's live chat: its imapi calls (on the portal's domain) go to the chat stand-in. */
    public void useChat(standin.chat.ChatServer chat) {
        this.chat = chat;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The stored records of a kind (e.g. "tickets", "topics"), in the order they came. */
    public synchronized List<JsonObject> records(String kind) {
        return new ArrayList<>(store.computeIfAbsent(kind, k -> new LinkedHashMap<>()).values());
    }

    // ---- storage ----

    private synchronized JsonObject put(String kind, JsonObject record) {
        if (!record.has("id")) {
            record.addProperty("id", String.valueOf(ids.incrementAndGet()));
        }
        store.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(record.get("id").getAsString(), record);
        return record;
    }

    private synchronized JsonObject get(String kind, String id) {
        JsonObject record = store.computeIfAbsent(kind, k -> new LinkedHashMap<>()).get(id);
        if (record == null) {
            throw new Failure(404, "No " + kind + " with id " + id);
        }
        return record;
    }

    private synchronized void remove(String kind, String id) {
        get(kind, id);
        store.get(kind).remove(id);
    }

    private JsonObject list(String kind, Predicate<JsonObject> filter) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records(kind)) {
            if (filter.test(record)) {
                array.add(record);
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", array);
        result.addProperty("count", array.size());
        return result;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static boolean is(JsonObject o, String name, String value) {
        return value != null && value.equals(str(o, name));
    }

    private static JsonObject user(JsonObject user) {
        JsonObject u = new JsonObject();
        u.addProperty("id", str(user, "id"));
        u.addProperty("name", str(user, "name"));
        return u;
    }

    private static void add(JsonObject o, String counter, int by) {
        o.addProperty(counter, String.valueOf(Integer.parseInt(str(o, counter)) + by));
    }

    private static String now() {
        // in milliseconds, as the portal sends its times (the SDK reads three digits of fraction)
        return Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString();
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    // ---- endpoints ----

    private void config() {
        on("GET", "web/mobileapp", c -> {
            if (c.q("appId") == null || c.q("orgId") == null) {
                throw new Failure(400, "appId and orgId are needed");
            }
            if (deskKey == null) {
                deskKey = "dk" + ids.incrementAndGet();
            }
            JsonObject config = new JsonObject();
            config.addProperty("id", "asap" + c.q("appId"));
            config.addProperty("deskKey", deskKey);
            config.addProperty("domain", url());
            config.addProperty("helpCenterId", "hc1");
            config.addProperty("primaryLocale", "en");
            config.add("locales", JsonParser.parseString("[{\"locale\":\"en\",\"name\":\"English\"}]"));
            config.addProperty("feedbackFormOnDislike", "SHOW");
            if (liveChat) config.addProperty("isLiveChatEnabled", true);
            if (departmentId != null) config.addProperty("departmentId", departmentId);
            for (String flag : new String[]{"isHelpCenterPublic", "isSubmitTicketForGuest", "isKbVisible", "isForumVisible", "isTagsVisible"}) {
                config.addProperty(flag, true);
            }
            if (accounts != null) {
                config.addProperty("accountsUrl", accounts.url());
                config.addProperty("clientId", accounts.clientId);
                config.addProperty("clientSecret", accounts.clientSecret);
                config.addProperty("redirectUri", accounts.redirectUri);
            }
            return config;
        });
        on("GET", "helpCenters/([^/]+)", c -> {
            JsonObject pref = new JsonObject();
            pref.addProperty("isArticleUpdatedTimeVisible", true);
            pref.addProperty("isArticleAuthorInfoVisible", true);
            JsonObject hc = new JsonObject();
            hc.addProperty("id", c.p(1));
            hc.add("preferences", pref);
            return hc;
        });
        on("POST", "me", c -> {
            JsonObject wrapper = new JsonObject();
            wrapper.add("userDetails", c.me());
            return wrapper;
        });
        on("GET", "me", c -> c.me());
        on("PUT", "me", c -> {
            JsonObject me = c.me();
            for (Map.Entry<String, JsonElement> e : c.json().entrySet()) {
                if (!e.getKey().equals("id")) {
                    me.add(e.getKey(), e.getValue());
                }
            }
            return me;
        });
        on("GET", "search", c -> {
            String text = c.q("searchStr") == null ? "" : c.q("searchStr").toLowerCase();
            // each hit names the part it comes from (module), as the portal's global search answers
            JsonArray hits = new JsonArray();
            for (JsonElement article : list("kbArticles", a -> str(a, "title").toLowerCase().contains(text)).getAsJsonArray("data")) {
                JsonObject hit = article.getAsJsonObject().deepCopy();
                hit.addProperty("module", "Solutions");
                if (!hit.has("createdTime")) hit.addProperty("createdTime", now());
                JsonObject category = new JsonObject();
                category.addProperty("name", str(hit, "categoryName"));
                hit.add("category", category);
                hits.add(hit);
            }
            // the signed-in user's tickets too, when the search takes them in (CASES)
            if (c.user != null && String.valueOf(c.q("searchModule")).contains("CASES")) {
                for (JsonObject ticket : records("tickets")) {
                    if (is(ticket, "contactId", str(c.user, "id")) && str(ticket, "subject").toLowerCase().contains(text)) {
                        JsonObject hit = ticket.deepCopy();
                        hit.addProperty("module", "tickets");
                        hit.addProperty("customerResponseTime", str(ticket, "createdTime"));
                        hits.add(hit);
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.add("data", hits);
            return result;
        });
        on("POST", "feed/register", c -> {
            put("pushRegistrations", new JsonObject()).addProperty("user", str(c.me(), "id"));
            return null;
        });
        on("DELETE", "feed/register", c -> {
            c.me();
            return null;
        });
        on("GET", "feed/installationId", c -> {
            JsonObject id = new JsonObject();
            id.addProperty("installationId", "ins-" + str(c.me(), "id"));
            return id;
        });
        on("GET", "departments", c -> list("departments", d -> true));
        on("GET", "myLayouts", c -> list("layouts", l -> c.q("departmentId") == null || is(l, "departmentId", c.q("departmentId"))));
        on("GET", "products", c -> list("products", p -> true));
        on("GET", "products/search", c -> list("products", p -> str(p, "productName").toLowerCase().contains(String.valueOf(c.q("searchStr")).toLowerCase())));
        on("GET", "accounts", c -> {
            c.me();
            return list("accounts", a -> true);
        });
        on("POST", "contacts", c -> {
            c.me();
            return put("contacts", c.json());
        });
        on("GET", "contacts/email/([^/]+)", c -> {
            c.me();
            for (JsonObject contact : records("contacts")) {
                if (is(contact, "email", c.p(1))) {
                    return contact;
                }
            }
            throw new Failure(404, "No contact with email " + c.p(1));
        });
        on("GET", "contactsByIds", c -> {
            c.me();
            List<String> wanted = List.of(String.valueOf(c.q("ids")).split(","));
            return list("contacts", contact -> wanted.contains(str(contact, "id")));
        });
        on("GET", "contacts/searchByAccount", c -> {
            c.me();
            return list("contacts", contact -> c.q("accountId") == null || is(contact, "accountId", c.q("accountId")));
        });
    }

    private void knowledgeBase() {
        on("GET", "kbRootCategories", c -> list("kbCategories", k -> !k.has("parentCategoryId")));
        on("GET", "kbRootCategories/([^/]+)/categoryTree", c -> get("kbCategories", c.p(1)));
        on("GET", "kbCategories/categoryTreeByPermalink", c -> byPermalink("kbCategories", c.q("permalink")));
        on("GET", "kbArticles", c -> {
            String category = c.q("categoryId");
            return list("kbArticles", a -> category == null || is(a, "categoryId", category) || is(a, "rootCategoryId", category));
        });
        on("GET", "kbArticles/search", c -> {
            String text = String.valueOf(c.q("searchStr")).toLowerCase();
            return list("kbArticles", a -> (str(a, "title") + " " + str(a, "answer")).toLowerCase().contains(text));
        });
        on("GET", "kbArticles/searchByTag", c -> list("kbArticles", a -> a.getAsJsonArray("tags").contains(new Gson().toJsonTree(c.q("tag")))));
        on("GET", "kbArticles/articleByPermalink", c -> byPermalink("kbArticles", c.q("permalink")));
        on("GET", "kbArticles/([^/]+)/locale/([^/]+)", c -> get("kbArticles", c.p(1)));
        on("GET", "kbArticles/([^/]+)/locale/([^/]+)/previousNextArticles", c -> {
            JsonObject article = get("kbArticles", c.p(1));
            JsonArray previous = new JsonArray();
            JsonArray next = new JsonArray();
            boolean seen = false;
            for (JsonObject a : records("kbArticles")) {
                if (a == article) {
                    seen = true;
                } else if (is(a, "categoryId", str(article, "categoryId"))) {
                    (seen ? next : previous).add(a);
                }
            }
            JsonObject result = new JsonObject();
            result.add("previousArticles", previous);
            result.add("nextArticles", next);
            return result;
        });
        on("GET", "kbArticles/([^/]+)/locale/([^/]+)/relatedArticles", c -> {
            JsonObject article = get("kbArticles", c.p(1));
            return list("kbArticles", a -> a != article && is(a, "rootCategoryId", str(article, "rootCategoryId")));
        });
        on("GET", "kbArticles/([^/]+)/locale/([^/]+)/attachments", c -> array(get("kbArticles", c.p(1)), "attachments"));
        on("GET", "kbArticles/([^/]+)/locale/([^/]+)/attachments/([^/]+)/content", c -> content(c.p(3)));
        on("GET", "kbArticles/([^/]+)/locale/([^/]+)/comments", c -> array(get("kbArticles", c.p(1)), "comments"));
        on("POST", "kbArticles/([^/]+)/locale/([^/]+)/like", c -> vote(get("kbArticles", c.p(1)), "likeCount"));
        on("POST", "kbArticles/([^/]+)/locale/([^/]+)/dislike", c -> vote(get("kbArticles", c.p(1)), "dislikeCount"));
        on("POST", "kbArticles/([^/]+)/locale/([^/]+)/feedbacks", c -> {
            JsonObject feedback = c.json();
            feedback.addProperty("articleId", str(get("kbArticles", c.p(1)), "id"));
            put("feedbacks", feedback);
            return null;
        });
    }

    private Object vote(JsonObject article, String counter) {
        article.addProperty(counter, article.get(counter).getAsInt() + 1);
        return null;
    }

    private JsonObject byPermalink(String kind, String permalink) {
        for (JsonObject record : records(kind)) {
            if (is(record, "permalink", permalink)) {
                return record;
            }
        }
        throw new Failure(404, "Nothing at permalink " + permalink);
    }

    private static JsonObject array(JsonObject owner, String name) {
        JsonObject result = new JsonObject();
        result.add("data", owner.has(name) ? owner.get(name) : new JsonArray());
        return result;
    }

    private byte[] content(String id) {
        byte[] content = contents.get(id);
        if (content == null) {
            throw new Failure(404, "No attachment " + id);
        }
        return content;
    }

    /** The uploads named in a body's "attachmentIds", as attachments. */
    private JsonArray attachments(JsonObject body) {
        JsonArray attachments = new JsonArray();
        if (body.has("attachmentIds")) {
            for (JsonElement id : body.getAsJsonArray("attachmentIds")) {
                attachments.add(get("uploads", id.getAsString()));
            }
        }
        return attachments;
    }

    private JsonObject upload(Call c, String kind) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(c.contentType));
        if (!boundary.find()) {
            throw new Failure(400, "A multipart body is needed");
        }
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        int start = body.indexOf(delimiter);
        int headersEnd = body.indexOf("\r\n\r\n", start);
        int end = body.indexOf("\r\n" + delimiter, headersEnd);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(body.substring(start, Math.max(start, headersEnd)));
        if (start < 0 || headersEnd < 0 || end < 0 || !name.find()) {
            throw new Failure(400, "No file part");
        }
        byte[] content = body.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject upload = new JsonObject();
        upload.addProperty("name", name.group(1));
        upload.addProperty("size", String.valueOf(content.length));
        put(kind, upload);
        contents.put(str(upload, "id"), content);
        return upload;
    }

    private JsonObject ownTicket(Call c) {
        JsonObject ticket = get("tickets", c.p(1));
        if (!is(ticket, "contactId", str(c.me(), "id"))) {
            throw new Failure(403, "Not your ticket");
        }
        return ticket;
    }

    private JsonObject newTicket(JsonObject body, JsonObject user) {
        if (str(body, "subject") == null || str(body, "departmentId") == null) {
            throw new Failure(422, "subject and departmentId are needed");
        }
        if (str(body, "layoutId") == null) {
            // a ticket sent with no layout gets its department's default layout
            for (JsonObject layout : records("layouts")) {
                if (is(layout, "departmentId", str(body, "departmentId")) && layout.has("isDefaultLayout") && layout.get("isDefaultLayout").getAsBoolean()) {
                    body.addProperty("layoutId", str(layout, "id"));
                }
            }
        }
        body.addProperty("ticketNumber", String.valueOf(100 + records("tickets").size() + 1));
        body.addProperty("status", "Open");
        body.addProperty("createdTime", now());
        body.addProperty("threadCount", "0");
        body.addProperty("channel", "Web");
        if (user != null) {
            body.addProperty("contactId", str(user, "id"));
            body.addProperty("email", str(user, "emailId"));
        }
        return put("tickets", body);
    }

    private void tickets() {
        // a status filter is a kind (open, onhold, closed): the ticket's status in lower case without spaces
        on("GET", "tickets", c -> list("tickets", t -> is(t, "contactId", str(c.me(), "id"))
                && (c.q("status") == null || is(t, "status", c.q("status")) || str(t, "status").replace(" ", "").equalsIgnoreCase(c.q("status")))
                && (c.q("departmentId") == null || is(t, "departmentId", c.q("departmentId")))
                && (c.q("accountId") == null || is(t, "accountId", c.q("accountId")))));
        on("GET", "tickets/search", c -> {
            String subject = c.q("subject");
            return list("tickets", t -> is(t, "contactId", str(c.me(), "id"))
                    && (subject == null || str(t, "subject").toLowerCase().contains(subject.toLowerCase())));
        });
        on("GET", "ticketsCountByFieldValues", c -> {
            JsonObject counts = new JsonObject();
            for (JsonElement e : list("tickets", t -> is(t, "contactId", str(c.me(), "id"))).getAsJsonArray("data")) {
                String status = str(e.getAsJsonObject(), "status");
                counts.addProperty(status, counts.has(status) ? counts.get(status).getAsInt() + 1 : 1);
            }
            JsonObject result = new JsonObject();
            result.add("status", counts);
            return result;
        });
        on("POST", "tickets", c -> newTicket(c.json(), c.me()));
        on("POST", "createTickets", c -> newTicket(c.json(), null));
        on("GET", "tickets/([^/]+)", c -> ownTicket(c));
        on("PUT", "tickets/([^/]+)", c -> {
            JsonObject ticket = ownTicket(c);
            for (Map.Entry<String, JsonElement> e : c.json().entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("ticketNumber")) {
                    ticket.add(e.getKey(), e.getValue());
                }
            }
            return ticket;
        });
        on("GET", "tickets/([^/]+)/threads", c -> list("threads", t -> is(t, "ticketId", str(ownTicket(c), "id"))));
        on("POST", "tickets/([^/]+)/threads", c -> {
            JsonObject ticket = ownTicket(c);
            JsonObject body = c.json();
            JsonObject thread = new JsonObject();
            thread.addProperty("ticketId", str(ticket, "id"));
            thread.addProperty("content", str(body, "content"));
            thread.addProperty("summary", str(body, "content"));
            thread.addProperty("isDraft", body.has("isDraft") && body.get("isDraft").getAsBoolean());
            thread.addProperty("direction", "in");
            thread.addProperty("channel", "Web");
            thread.addProperty("createdTime", now());
            thread.add("responder", user(c.me()));
            thread.add("attachments", attachments(body));
            thread.addProperty("hasAttach", thread.getAsJsonArray("attachments").size() > 0);
            add(ticket, "threadCount", 1);
            return put("threads", thread);
        });
        on("GET", "tickets/([^/]+)/threads/([^/]+)", c -> thread(c));
        on("PUT", "tickets/([^/]+)/threads/([^/]+)", c -> {
            JsonObject thread = thread(c);
            JsonObject body = c.json();
            if (body.has("content")) {
                thread.addProperty("content", str(body, "content"));
            }
            if (body.has("isDraft")) {
                thread.addProperty("isDraft", body.get("isDraft").getAsBoolean());
            }
            return thread;
        });
        on("POST", "tickets/([^/]+)/comments", c -> {
            JsonObject ticket = ownTicket(c);
            JsonObject body = c.json();
            JsonObject comment = new JsonObject();
            comment.addProperty("ticketId", str(ticket, "id"));
            comment.addProperty("content", str(body, "content"));
            comment.addProperty("isPublic", !body.has("isPublic") || body.get("isPublic").getAsBoolean());
            comment.addProperty("commentedTime", now());
            comment.addProperty("commenterId", str(c.me(), "id"));
            comment.addProperty("commenterName", str(c.me(), "name"));
            comment.add("attachments", attachments(body));
            return put("ticketComments", comment);
        });
        on("PUT", "tickets/([^/]+)/comments/([^/]+)", c -> {
            JsonObject comment = comment(c);
            comment.addProperty("content", str(c.json(), "content"));
            comment.addProperty("modifiedTime", now());
            return comment;
        });
        on("DELETE", "tickets/([^/]+)/comments/([^/]+)", c -> {
            remove("ticketComments", str(comment(c), "id"));
            return null;
        });
        on("GET", "tickets/([^/]+)/conversations", c -> {
            String id = str(ownTicket(c), "id");
            JsonArray all = new JsonArray();
            for (JsonObject thread : records("threads")) {
                if (is(thread, "ticketId", id)) {
                    JsonObject entry = thread.deepCopy();
                    entry.addProperty("type", "thread");
                    all.add(entry);
                }
            }
            for (JsonObject comment : records("ticketComments")) {
                if (is(comment, "ticketId", id)) {
                    JsonObject entry = comment.deepCopy();
                    entry.addProperty("type", "comment");
                    all.add(entry);
                }
            }
            JsonObject result = new JsonObject();
            result.add("data", all);
            return result;
        });
        on("GET", "tickets/([^/]+)/attachments", c -> {
            String id = str(ownTicket(c), "id");
            JsonArray all = new JsonArray();
            for (JsonObject thread : records("threads")) {
                if (is(thread, "ticketId", id)) {
                    all.addAll(thread.getAsJsonArray("attachments"));
                }
            }
            JsonObject result = new JsonObject();
            result.add("data", all);
            return result;
        });
        on("GET", "tickets/([^/]+)/attachments/([^/]+)/content", c -> {
            ownTicket(c);
            return content(c.p(2));
        });
        on("GET", "tickets/([^/]+)/threads/([^/]+)/attachments/([^/]+)/content", c -> {
            thread(c);
            return content(c.p(3));
        });
        on("GET", "tickets/([^/]+)/comments/([^/]+)/attachments/([^/]+)/content", c -> {
            comment(c);
            return content(c.p(3));
        });
        on("GET", "tickets/([^/]+)/resolution", c -> {
            JsonObject ticket = ownTicket(c);
            if (!ticket.has("resolution")) {
                throw new Failure(404, "The ticket has no resolution");
            }
            return ticket.get("resolution");
        });
        on("POST", "uploads", c -> upload(c, "uploads"));
        on("DELETE", "uploads/([^/]+)", c -> {
            remove("uploads", c.p(1));
            return null;
        });
        on("GET", "ticketsFields", c -> {
            JsonObject result = new JsonObject();
            result.add("data", data.get("ticketFields"));
            return result;
        });
        on("GET", "ticketForm", c -> {
            JsonArray sections = new JsonArray();
            for (JsonElement s : data.getAsJsonArray("ticketSections")) {
                JsonObject section = s.getAsJsonObject().deepCopy();
                JsonArray fields = new JsonArray();
                for (JsonElement name : section.getAsJsonArray("fields")) {
                    for (JsonElement f : data.getAsJsonArray("ticketFields")) {
                        if (is(f.getAsJsonObject(), "apiName", name.getAsString())) {
                            fields.add(f);
                        }
                    }
                }
                section.add("fields", fields);
                sections.add(section);
            }
            JsonObject form = new JsonObject();
            form.add("sections", sections);
            JsonObject result = new JsonObject();
            result.add("form", form);
            return result;
        });
        on("GET", "layoutRules", c -> {
            JsonObject result = new JsonObject();
            result.add("data", data.get("layoutRules"));
            return result;
        });
        on("GET", "validationRules", c -> {
            JsonObject result = new JsonObject();
            result.add("data", data.get("validationRules"));
            return result;
        });
        on("GET", "ticketTemplates", c -> list("templates", t -> true).get("data"));
        on("GET", "ticketTemplates/([^/]+)", c -> get("templates", c.p(1)));
    }

    private JsonObject thread(Call c) {
        JsonObject thread = get("threads", c.p(2));
        if (!is(thread, "ticketId", str(ownTicket(c), "id"))) {
            throw new Failure(404, "No such thread on the ticket");
        }
        return thread;
    }

    private JsonObject comment(Call c) {
        JsonObject comment = get("ticketComments", c.p(2));
        if (!is(comment, "ticketId", str(ownTicket(c), "id"))) {
            throw new Failure(404, "No such comment on the ticket");
        }
        return comment;
    }

    private JsonObject follow(String kind, String id, JsonObject user, boolean follow) {
        JsonObject record = get(kind, id);
        JsonArray followers = record.has("followers") ? record.getAsJsonArray("followers") : new JsonArray();
        JsonElement me = new Gson().toJsonTree(str(user, "id"));
        if (follow && !followers.contains(me)) {
            followers.add(me);
        } else if (!follow) {
            followers.remove(me);
        }
        record.add("followers", followers);
        record.addProperty("followersCount", String.valueOf(followers.size()));
        return null;
    }

    private JsonObject users(List<String> userIds) {
        JsonArray array = new JsonArray();
        for (JsonObject user : records("users")) {
            if (userIds.contains(str(user, "id"))) {
                array.add(user(user));
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", array);
        return result;
    }

    private static List<String> strings(JsonObject record, String name) {
        List<String> values = new ArrayList<>();
        if (record.has(name)) {
            for (JsonElement e : record.getAsJsonArray(name)) {
                values.add(e.getAsString());
            }
        }
        return values;
    }

    private JsonObject topic(Call c) {
        return get("topics", c.p(1));
    }

    private JsonObject ownTopic(Call c) {
        JsonObject topic = topic(c);
        if (!is(topic.getAsJsonObject("creator"), "id", str(c.me(), "id"))) {
            throw new Failure(403, "Not your topic");
        }
        return topic;
    }

    private JsonObject topicComment(Call c, int group) {
        JsonObject comment = get("topicComments", c.p(group));
        if (!is(comment, "topicId", str(topic(c), "id"))) {
            throw new Failure(404, "No such comment on the topic");
        }
        return comment;
    }

    private JsonObject newComment(Call c, String topicId, String parentId) {
        JsonObject body = c.json();
        JsonObject comment = new JsonObject();
        comment.addProperty("topicId", topicId);
        comment.addProperty("content", str(body, "content"));
        comment.addProperty("status", "PUBLISHED");
        comment.addProperty("createdTime", now());
        comment.add("creator", user(c.me()));
        comment.add("attachments", attachments(body));
        comment.add("replies", new JsonArray());
        if (parentId != null) {
            comment.addProperty("commentId", parentId);
        }
        add(get("topics", topicId), "commentCount", 1);
        return put("topicComments", comment);
    }

    private void community() {
        on("GET", "communityCategory", c -> list("communityCategories", k -> true));
        on("GET", "communityCategory/([^/]+)", c -> get("communityCategories", c.p(1)));
        on("GET", "communityCategoryByPermalink", c -> byPermalink("communityCategories", c.q("permalink")));
        on("GET", "communityCategory/([^/]+)/followers", c -> users(strings(get("communityCategories", c.p(1)), "followers")));
        on("POST", "communityCategory/([^/]+)/follow", c -> follow("communityCategories", c.p(1), c.me(), true));
        on("POST", "communityCategory/([^/]+)/unFollow", c -> follow("communityCategories", c.p(1), c.me(), false));
        on("GET", "me/followedCommunityCategories", c -> list("communityCategories", k -> strings(k, "followers").contains(str(c.me(), "id"))));
        on("GET", "communityPreferences", c -> {
            JsonObject preference = new JsonObject();
            preference.add("topicTypes", JsonParser.parseString("[\"QUESTION\",\"IDEA\",\"DISCUSSION\",\"PROBLEM\"]"));
            return preference;
        });
        on("GET", "communityTopics", c -> list("topics", t -> !t.get("isDraft").getAsBoolean()
                && (c.q("categoryId") == null || is(t, "categoryId", c.q("categoryId")))
                && (c.q("type") == null || is(t, "type", c.q("type")))
                && (c.q("isSticky") == null || t.has("isSticky") && t.get("isSticky").getAsBoolean())));
        on("GET", "communityTopics/search", c -> {
            String text = String.valueOf(c.q("searchStr")).toLowerCase();
            return list("topics", t -> !t.get("isDraft").getAsBoolean() && str(t, "subject").toLowerCase().contains(text));
        });
        on("GET", "unrepliedCommunityTopics", c -> list("topics", t -> !t.get("isDraft").getAsBoolean() && is(t, "commentCount", "0")));
        on("GET", "mostDiscussedCommunityTopics", c -> sorted("commentCount"));
        on("GET", "mostPopularCommunityTopics", c -> sorted("likeCount"));
        on("GET", "me/followedCommunityTopics", c -> list("topics", t -> strings(t, "followers").contains(str(c.me(), "id"))));
        on("GET", "communityUsers/([^/]+)/topics", c -> list("topics", t -> !t.get("isDraft").getAsBoolean()
                && is(t.getAsJsonObject("creator"), "id", c.p(1)) && (c.q("type") == null || is(t, "type", c.q("type")))));
        on("GET", "communityMyDraftedTopics", c -> list("topics", t -> t.get("isDraft").getAsBoolean()
                && is(t.getAsJsonObject("creator"), "id", str(c.me(), "id"))));
        on("PUT", "communityMyDraftedTopics/([^/]+)/move", c -> {
            JsonObject topic = ownTopic(c);
            topic.addProperty("categoryId", str(get("communityCategories", str(c.json(), "categoryId")), "id"));
            topic.addProperty("isDraft", false);
            return null;
        });
        on("POST", "communityTopics", c -> {
            JsonObject topic = c.json();
            if (str(topic, "subject") == null || str(topic, "categoryId") == null) {
                throw new Failure(422, "subject and categoryId are needed");
            }
            get("communityCategories", str(topic, "categoryId"));
            topic.add("creator", user(c.me()));
            topic.add("attachments", attachments(topic));
            topic.addProperty("isDraft", topic.has("isDraft") && topic.get("isDraft").getAsBoolean());
            topic.addProperty("status", "PUBLISHED");
            topic.addProperty("createdTime", now());
            for (String count : new String[]{"commentCount", "likeCount", "viewCount", "followersCount"}) {
                topic.addProperty(count, "0");
            }
            topic.addProperty("permalink", "topic-" + (records("topics").size() + 1));
            return put("topics", topic);
        });
        on("GET", "communityTopics/([^/]+)", c -> {
            JsonObject topic = topic(c);
            add(topic, "viewCount", 1);
            return topic;
        });
        on("GET", "communityTopicByPermalink", c -> byPermalink("topics", c.q("permalink")));
        on("PUT", "communityTopics/([^/]+)", c -> {
            JsonObject topic = ownTopic(c);
            for (String field : new String[]{"subject", "content", "type", "categoryId"}) {
                if (c.json().has(field)) {
                    topic.addProperty(field, str(c.json(), field));
                }
            }
            return topic;
        });
        on("DELETE", "communityTopics/([^/]+)", c -> {
            remove("topics", str(ownTopic(c), "id"));
            return null;
        });
        on("POST", "communityTopics/([^/]+)/like", c -> {
            JsonObject topic = topic(c);
            JsonArray voters = topic.has("voters") ? topic.getAsJsonArray("voters") : new JsonArray();
            JsonElement me = new Gson().toJsonTree(str(c.me(), "id"));
            if (voters.contains(me)) {
                throw new Failure(409, "Already voted");
            }
            voters.add(me);
            topic.add("voters", voters);
            add(topic, "likeCount", 1);
            return null;
        });
        on("POST", "communityTopics/([^/]+)/follow", c -> follow("topics", c.p(1), c.me(), true));
        on("POST", "communityTopics/([^/]+)/unFollow", c -> follow("topics", c.p(1), c.me(), false));
        on("GET", "communityTopics/([^/]+)/participants", c -> {
            List<String> participants = new ArrayList<>();
            participants.add(str(topic(c).getAsJsonObject("creator"), "id"));
            for (JsonObject comment : records("topicComments")) {
                if (is(comment, "topicId", c.p(1))) {
                    participants.add(str(comment.getAsJsonObject("creator"), "id"));
                }
            }
            return users(participants);
        });
        on("GET", "communityTopics/([^/]+)/relatedArticles", c -> {
            List<String> words = List.of(str(topic(c), "subject").toLowerCase().split("\\W+"));
            return list("kbArticles", a -> {
                for (String word : str(a, "title").toLowerCase().split("\\W+")) {
                    if (word.length() > 3 && words.contains(word)) {
                        return true;
                    }
                }
                return false;
            });
        });
        on("GET", "communityTopics/([^/]+)/comments", c -> {
            String id = str(topic(c), "id");
            JsonArray comments = new JsonArray();
            for (JsonObject comment : records("topicComments")) {
                if (is(comment, "topicId", id) && !comment.has("commentId")) {
                    JsonObject entry = comment.deepCopy();
                    JsonArray replies = new JsonArray();
                    for (JsonObject reply : records("topicComments")) {
                        if (is(reply, "commentId", str(comment, "id"))) {
                            replies.add(reply);
                        }
                    }
                    entry.add("replies", replies);
                    comments.add(entry);
                }
            }
            return comments;
        });
        on("POST", "communityTopics/([^/]+)/comments", c -> newComment(c, str(topic(c), "id"), null));
        on("POST", "communityTopics/([^/]+)/comments/([^/]+)/replies", c -> newComment(c, str(topic(c), "id"), str(topicComment(c, 2), "id")));
        on("PUT", "communityTopics/([^/]+)/comments/([^/]+)", c -> edit(c, topicComment(c, 2)));
        on("PUT", "communityTopics/([^/]+)/comments/([^/]+)/replies/([^/]+)", c -> edit(c, reply(c)));
        on("DELETE", "communityTopics/([^/]+)/comments/([^/]+)", c -> {
            JsonObject comment = topicComment(c, 2);
            mine(c, comment);
            remove("topicComments", str(comment, "id"));
            add(topic(c), "commentCount", -1);
            return null;
        });
        on("DELETE", "communityTopics/([^/]+)/comments/([^/]+)/replies/([^/]+)", c -> {
            JsonObject reply = reply(c);
            mine(c, reply);
            remove("topicComments", str(reply, "id"));
            add(topic(c), "commentCount", -1);
            return null;
        });
        on("POST", "communityAttachments", c -> {
            c.me();
            return upload(c, "communityUploads");
        });
        on("DELETE", "communityAttachments/([^/]+)", c -> {
            c.me();
            remove("communityUploads", c.p(1));
            return null;
        });
        on("GET", "communityTopics/([^/]+)/attachments/([^/]+)/content", c -> {
            topic(c);
            return content(c.p(2));
        });
        on("GET", "communityTopics/([^/]+)/comments/([^/]+)/attachments/([^/]+)/content", c -> {
            topicComment(c, 2);
            return content(c.p(3));
        });
        on("GET", "communityTopContributors", c -> {
            List<String> creators = new ArrayList<>();
            for (JsonObject topic : records("topics")) {
                creators.add(str(topic.getAsJsonObject("creator"), "id"));
            }
            return users(creators);
        });
    }

    private JsonObject reply(Call c) {
        JsonObject reply = topicComment(c, 3);
        if (!is(reply, "commentId", c.p(2))) {
            throw new Failure(404, "No such reply on the comment");
        }
        return reply;
    }

    private void mine(Call c, JsonObject comment) {
        if (!is(comment.getAsJsonObject("creator"), "id", str(c.me(), "id"))) {
            throw new Failure(403, "Not your comment");
        }
    }

    private JsonObject edit(Call c, JsonObject comment) {
        mine(c, comment);
        comment.addProperty("content", str(c.json(), "content"));
        comment.addProperty("modifiedTime", now());
        return comment;
    }

    private JsonObject sorted(String counter) {
        List<JsonObject> topics = records("topics");
        topics.removeIf(t -> t.get("isDraft").getAsBoolean());
        topics.sort((a, b) -> Integer.parseInt(str(b, counter)) - Integer.parseInt(str(a, counter)));
        JsonObject result = new JsonObject();
        result.add("data", gson.toJsonTree(topics));
        result.addProperty("count", topics.size());
        return result;
    }

    private JsonObject communityUser(String id) {
        return get("users", id);
    }

    private void users() {
        on("GET", "users/([^/]+)", c -> {
            JsonObject user = communityUser(c.p(1));
            JsonObject profile = user(user);
            profile.addProperty("joiningTime", str(user, "joiningTime"));
            profile.addProperty("status", "ACTIVE");
            profile.addProperty("userType", "END_USER");
            return profile;
        });
        on("GET", "communityUsers/([^/]+)/statistics", c -> {
            JsonObject user = communityUser(c.p(1));
            List<JsonObject> topics = records("topics");
            topics.removeIf(t -> !is(t.getAsJsonObject("creator"), "id", c.p(1)));
            List<JsonObject> comments = records("topicComments");
            comments.removeIf(t -> !is(t.getAsJsonObject("creator"), "id", c.p(1)));
            List<String> followers = strings(user, "followers");
            JsonObject statistics = new JsonObject();
            statistics.addProperty("postCount", String.valueOf(topics.size()));
            statistics.addProperty("commentCount", String.valueOf(comments.size()));
            statistics.addProperty("followersCount", String.valueOf(followers.size()));
            statistics.addProperty("isFollowing", c.user != null && followers.contains(str(c.user, "id")));
            return statistics;
        });
        on("POST", "communityUsers/([^/]+)/follow", c -> {
            communityUser(c.p(1));
            follow("users", c.p(1), c.me(), true);
            return null;
        });
        on("POST", "communityUsers/([^/]+)/unFollow", c -> {
            communityUser(c.p(1));
            follow("users", c.p(1), c.me(), false);
            return null;
        });
        on("GET", "me/followedCommunityUsers", c -> {
            List<String> followed = new ArrayList<>();
            for (JsonObject user : records("users")) {
                if (strings(user, "followers").contains(str(c.me(), "id"))) {
                    followed.add(str(user, "id"));
                }
            }
            return users(followed);
        });
        on("GET", "users/([^/]+)/scoreBoard", c -> {
            communityUser(c.p(1));
            JsonObject result = new JsonObject();
            JsonArray rows = new JsonArray();
            for (String[] row : new String[][]{{"Topics", "topics"}, {"Comments", "topicComments"}}) {
                long count = records(row[1]).stream().filter(t -> is(t.getAsJsonObject("creator"), "id", c.p(1))).count();
                JsonObject entry = new JsonObject();
                entry.addProperty("name", row[0]);
                entry.addProperty("pointsEarned", String.valueOf(count * 10));
                rows.add(entry);
            }
            result.add("data", rows);
            return result;
        });
        on("GET", "users/([^/]+)/badges", c -> {
            communityUser(c.p(1));
            JsonObject result = new JsonObject();
            JsonArray badges = new JsonArray();
            if (records("topics").stream().anyMatch(t -> is(t.getAsJsonObject("creator"), "id", c.p(1)))) {
                JsonObject badge = new JsonObject();
                badge.addProperty("id", "b1");
                badge.addProperty("name", "First topic");
                badges.add(badge);
            }
            result.add("data", badges);
            return result;
        });
        on("GET", "users/([^/]+)/gameAchievements", c -> {
            communityUser(c.p(1));
            long topics = records("topics").stream().filter(t -> is(t.getAsJsonObject("creator"), "id", c.p(1))).count();
            JsonObject achievement = new JsonObject();
            achievement.addProperty("points", String.valueOf(topics * 10));
            achievement.addProperty("badgeCount", topics > 0 ? "1" : "0");
            achievement.add("level", JsonParser.parseString(topics > 0 ? "{\"name\":\"Contributor\"}" : "{\"name\":\"Newcomer\"}"));
            achievement.add("nextLevel", JsonParser.parseString("{\"name\":\"Expert\"}"));
            return achievement;
        });
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        if (chat != null && exchange.getRequestURI().getPath().startsWith("/imapi/")) {
            chat.handleImTalk(exchange);
            return;
        }
        int status = 200;
        byte[] answer = new byte[0];
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            requests.add(exchange.getRequestMethod() + " " + path);
            byte[] body = readAll(exchange.getRequestBody());
            Route route = null;
            Matcher matcher = null;
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (m.matches() && r.method.equals(exchange.getRequestMethod())) {
                    route = r;
                    matcher = m;
                    break;
                }
            }
            if (route == null) {
                throw new Failure(404, "No endpoint " + exchange.getRequestMethod() + " " + path);
            }
            if (!path.endsWith("/web/mobileapp") && (deskKey == null || !deskKey.equals(query.get("portalId")))) {
                throw new Failure(400, "Unknown portalId " + query.get("portalId"));
            }
            // one request at a time: handlers change the stored records in place
            synchronized (this) {
                Object result = route.handler.handle(new Call(matcher, query, body,
                        exchange.getRequestHeaders().getFirst("Content-Type"), user(exchange.getRequestHeaders().getFirst("Authorization"))));
                if (result == null) {
                    answer = "{}".getBytes(StandardCharsets.UTF_8);
                } else if (result instanceof byte[]) {
                    answer = (byte[]) result;
                    type = "application/octet-stream";
                } else {
                    answer = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Failure f) {
            status = f.status;
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", f.status);
            error.addProperty("message", f.getMessage());
            answer = error.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            answer = ("{\"message\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The user a token stands for, made on first sight; null without a token. */
    private synchronized JsonObject user(String authorization) {
        String prefix = "Zoho-oauthtoken ";
        if (authorization == null || !authorization.startsWith(prefix) || authorization.length() == prefix.length()) {
            return null;
        }
        String token = authorization.substring(prefix.length());
        String key = accounts == null ? token : accounts.userOf(token);
        if (key == null) {
            return null;
        }
        return usersByToken.computeIfAbsent(key, k -> {
            JsonObject user = new JsonObject();
            String id = String.valueOf(ids.incrementAndGet());
            user.addProperty("id", id);
            user.addProperty("name", "User " + id);
            user.addProperty("emailId", "user" + id + "@portal.test");
            user.addProperty("joiningTime", now());
            return put("users", user);
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
