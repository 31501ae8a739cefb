/*
 * Serves the SDK's HTTP calls from map-based state kept in this object, and each read or write of
 * that state, whether from an HTTP worker thread or an operator method, runs under this object's
 * monitor. Operator actions add entries with rising ids to a per-visitor event list and call
 * notifyAll, which wakes a long poll waiting in events. Visitor requests are matched by regular
 * expressions in route and change conversations, forms, files or article stats directly.
 * holdUploads, refuseMessages and stop change how pending or later requests end.
 */
package standin.visitorchat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the visitor chat service (the real one can't be had): a small HTTP server on
 * loopback that keeps one app, its departments, articles, visitors and conversations in memory and
 * answers the visitor endpoints the chat SDK calls. What an operator does (join, write, send a
 * file, transfer, end, block, ask for logs) is raised by this class's own methods, which tests and
 * the start run call; the SDK receives it through the visitor's event stream.
 */
public final class VisitorChatServer {

    public static final String APP_KEY = "demo-app-key";
    public static final String ACCESS_KEY = "demo-access-key";
    public static final String SCREEN = "demo";
    public static final String APP_ID = "app1";
    // error codes of {"error":{"code":...}}
    public static final int CONVERSATION_ALREADY_ENDED = 1301;
    public static final int INVALID_CONVERSATION_ID = 1302;

    /** A conversation of a visitor with the operators. status: 1 waiting, 2 with an operator, 3 missed, 4 ended. */
    public static final class Conversation {
        public final String id;
        public final String chatId;
        public final String visitorId;
        public final String question;
        public String departmentId;
        public int status = 1;
        public String attenderId;
        public String attenderName;
        public final List<JSONObject> messages = new ArrayList<>();
        public String feedback;
        public String rating;
        long lastModified;

        Conversation(String id, String chatId, String visitorId, String question) {
            this.id = id;
            this.chatId = chatId;
            this.visitorId = visitorId;
            this.question = question;
        }
    }

    /** The bot's questions to a visitor before a chat (sendmessage.ls): the fields still to ask, the answers given (null: skipped). */
    public static final class Form {
        final List<String> fields;
        public final JSONObject answers = new JSONObject();
        /** A pre-chat form's: the visitor's question, its first message, before the fields are asked. */
        public String question;
        boolean awaitsQuestion;

        Form(List<String> fields) {
            this.fields = new ArrayList<>(fields);
        }
    }

    /** A file a visitor uploaded or an operator sent. */
    public static final class Attachment {
        public final String name;
        public final String mimeType;
        public final byte[] bytes;
        public final boolean applogs;

        Attachment(String name, String mimeType, byte[] bytes, boolean applogs) {
            this.name = name;
            this.mimeType = mimeType;
            this.bytes = bytes;
            this.applogs = applogs;
        }
    }

    final HttpServer server;
    final Map<String, JSONObject> departments = new LinkedHashMap<>();
    final Map<String, JSONObject> articles = new LinkedHashMap<>();
    final Map<String, String> categories = new LinkedHashMap<>();
    public final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, List<JSONObject>> events = new LinkedHashMap<>();
    public final Map<String, Attachment> files = new LinkedHashMap<>();
    public final List<JSONObject> leftMessages = new ArrayList<>();
    public final List<JSONObject> devices = new ArrayList<>();
    public final Map<String, Form> forms = new LinkedHashMap<>();
    final JSONObject settings = new JSONObject();
    final List<String> preChatFields = new ArrayList<>();
    final Map<String, JSONObject> validations = new LinkedHashMap<>();
    /** Ids of events, messages and conversations; they keep rising across servers, as a real server's do across restarts. */
    static final AtomicLong ids = new AtomicLong(1);
    boolean stopped;
    int messagesRefused;
    boolean uploadsHeld;

    public VisitorChatServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "visitor-chat-server");
            t.setDaemon(true);
            return t;
        }));
        try {
            settings.put("screen_name", SCREEN).put("app_id", APP_ID).put("chat_enabled", true).put("articles_enabled", true)
                    .put("offline_message", true).put("feedback", true).put("rating", true).put("multiple_chats", true)
                    .put("faq", new JSONObject().put("categorize", new JSONObject().put("enabled", true)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        addDepartment("d1", "Support", true);
    }

    public VisitorChatServer start() {
        server.start();
        return this;
    }

    /** Stops the server; a waiting poll ends at once with no events. */
    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        server.stop(0);
    }

    /** http://host:port, the address the SDK is given. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    // ---- the app's data, set by a test or the start run

    public synchronized void addDepartment(String id, String name, boolean online) {
        departments.put(id, obj("id", id, "name", name, "status", online ? "available" : "offline", "queue_size", 5, "current_queue_size", 0));
    }

    public synchronized void setOnline(String departmentId, boolean online) {
        put(departments.get(departmentId), "status", online ? "available" : "offline");
    }

    /** A conversation-type pre-chat form: the bot asks these fields (visitor_name, ...) before a chat starts. */
    public synchronized void preChatForm(String... fields) {
        preChatFields.addAll(Arrays.asList(fields));
    }

    /** The bot's question for this field (visitor_email, ...) carries a validation: a format (email, phoneno, ...) and its error text. */
    public synchronized void validate(String field, String format, String error) {
        validations.put(field, obj("format", format, "error", error));
    }

    public synchronized void setting(String key, Object value) {
        put(settings, key, value);
    }

    public synchronized void addArticle(String id, String categoryId, String categoryName, String title, String content) {
        categories.put(categoryId, categoryName);
        articles.put(id, obj("id", id, "title", title, "content", content, "department_id", "d1",
                "category", obj("id", categoryId, "name", categoryName), "stats", obj("viewed", 0, "liked", 0, "disliked", 0),
                "created_time", 1700000000000L, "modified_time", 1700000000000L, "creator", obj("display_name", "Support", "id", "o1")));
    }

    /** An ended conversation of the visitor from before (another device, an earlier install), answered by the operator. */
    public synchronized Conversation addPastConversation(String visitorId, String question, String operatorName, String answer) {
        Conversation c = new Conversation("c" + ids.getAndIncrement(), "ch" + ids.getAndIncrement(), visitorId, question);
        c.status = 4;
        c.attenderId = "o-" + operatorName;
        c.attenderName = operatorName;
        c.lastModified = now();
        c.messages.add(obj("msg", question, "sender", "$" + visitorId, "dname", "Visitor", "msgid", "m" + ids.getAndIncrement(), "time", now() - 2000));
        c.messages.add(obj("msg", answer, "sender", c.attenderId, "dname", operatorName, "msgid", "m" + ids.getAndIncrement(), "time", now() - 1000));
        conversations.put(c.id, c);
        return c;
    }

    public synchronized JSONObject article(String id) {
        return articles.get(id);
    }

    // ---- what operators do

    /** An operator accepts the waiting conversation: the visitor sees who joined. */
    public synchronized void operatorJoin(String conversationId, String operatorId, String name) {
        Conversation c = conversations.get(conversationId);
        c.status = 2;
        c.attenderId = operatorId;
        c.attenderName = name;
        event(c.visitorId, 114, obj("module", "acctranschat", "chid", c.chatId, "sender", operatorId, "dname", name,
                "attenderemail", operatorId + "@operators.example", "msg", obj("time", now(), "mode", "ACCEPTED", "msg", name,
                        "opruser", obj("lsuid", operatorId, "dname", name, "image_fkey", operatorId))));
        queueChanged();
    }

    /** The service is briefly down for the visitor's messages: the next n are refused. */
    /** While held, an uploaded file is kept but the answer to its upload waits (a slow network's last leg). */
    public synchronized void holdUploads(boolean hold) {
        uploadsHeld = hold;
        notifyAll();
    }

    public synchronized void refuseMessages(int n) {
        messagesRefused = n;
    }

    /** An operator writes to the visitor. */
    public void operatorMessage(String conversationId, String text) {
        operatorCard(conversationId, text, null);
    }

    /** An operator or bot writes a message carrying a card (its meta: display_card, input_card, ...). */
    public synchronized void operatorCard(String conversationId, String text, JSONObject meta) {
        Conversation c = conversations.get(conversationId);
        JSONObject message = obj("chid", c.chatId, "convid", c.id, "sender", c.attenderId == null ? "b1" : c.attenderId,
                "dname", c.attenderName == null ? "Bot" : c.attenderName, "msgid", "m" + ids.getAndIncrement(), "time", now(), "msg", text,
                "is_bot", c.attenderId == null, "mtype", 20);
        if (meta != null) put(message, "meta", meta);
        deliver(c, message);
    }

    /**
     * The bot asks the conversation's visitor for details (visitor_name, visitor_email, visitor_phone), one at a
     * time: the first here, each next one in the answer to the visitor's reply or skip.
     */
    public synchronized void askDetails(String conversationId, String question, String... fields) {
        Conversation c = conversations.get(conversationId);
        forms.put(c.visitorId, new Form(Arrays.asList(fields)));
        operatorCard(conversationId, question, formMeta(fields[0]));
    }

    JSONObject formMeta(String field) {
        JSONObject meta = obj("form_msg", true, "skippable", true, "input_card", obj("type", field));
        if (validations.containsKey(field)) put(meta, "display_card", obj("validate", validations.get(field)));
        return meta;
    }

    /** An operator sends a file; the visitor can download it from this server. */
    public synchronized void operatorFile(String conversationId, String name, String mimeType, byte[] bytes) {
        Conversation c = conversations.get(conversationId);
        String fileId = "f" + ids.getAndIncrement();
        files.put(fileId, new Attachment(name, mimeType, bytes, false));
        deliver(c, obj("chid", c.chatId, "convid", c.id, "sender", c.attenderId, "dname", c.attenderName, "msgid", "m" + ids.getAndIncrement(),
                "time", now(), "mtype", 20, "attachment", obj("fName", name, "size", bytes.length, "url", fileId, "content", mimeType)));
    }

    /** An operator asks the visitor for the app's logs. */
    public void requestLogs(String conversationId) {
        operatorCard(conversationId, "Please send your app logs", obj("action", "request_log"));
    }

    /** The conversation goes to another operator. */
    public synchronized void transfer(String conversationId, String operatorId, String name) {
        Conversation c = conversations.get(conversationId);
        c.attenderId = operatorId;
        c.attenderName = name;
        event(c.visitorId, 114, obj("module", "transchat", "chid", c.chatId, "sender", operatorId, "dname", name,
                "msg", obj("time", now(), "mode", "TRANSFER", "msg", name, "opruser", obj("lsuid", operatorId, "dname", name, "image_fkey", operatorId))));
    }

    /** The operator ends the conversation; the visitor is asked for feedback. */
    public synchronized void operatorEnd(String conversationId) {
        Conversation c = conversations.get(conversationId);
        c.status = 4;
        event(c.visitorId, 113, obj("chid", c.chatId, "sender", c.attenderId, "time", now(), "msg", obj("mode", "END_SUPPORT", "time", now(), "typing_delay", 0)));
        queueChanged();
    }

    /** The operator blocks the visitor: every conversation of the visitor closes. */
    public synchronized void block(String visitorId) {
        for (Conversation c : conversations.values()) if (c.visitorId.equals(visitorId)) c.status = 4;
        event(visitorId, 114, obj("module", "blockip"));
    }

    public synchronized Conversation conversationOf(String visitorId) {
        Conversation last = null;
        for (Conversation c : conversations.values()) if (c.visitorId.equals(visitorId)) last = c;
        return last;
    }

    // ---- internals

    synchronized void deliver(Conversation c, JSONObject message) {
        c.messages.add(message);
        c.lastModified = now();
        JSONObject event = obj("id", ids.getAndIncrement(), "type", "message", "data", message);
        events.computeIfAbsent(c.visitorId, k -> new ArrayList<>()).add(event);
        notifyAll();
    }

    synchronized void event(String visitorId, int action, JSONObject data) {
        events.computeIfAbsent(visitorId, k -> new ArrayList<>()).add(obj("id", ids.getAndIncrement(), "type", "event", "action", action, "data", data));
        notifyAll();
    }

    /** Waiting visitors are told their place may have changed. */
    synchronized void queueChanged() {
        for (Conversation c : conversations.values()) {
            if (c.status == 1) events.computeIfAbsent(c.visitorId, k -> new ArrayList<>()).add(obj("id", ids.getAndIncrement(), "type", "queue"));
        }
        notifyAll();
    }

    synchronized int queuePosition(Conversation conversation) {
        int position = 0;
        for (Conversation c : conversations.values()) {
            if (c.status == 1) position++;
            if (c == conversation) return position;
        }
        return position;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) put(o, (String) pairs[i], pairs[i + 1]);
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static byte[] body(HttpExchange x) throws IOException {
        try (InputStream in = x.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static void send(HttpExchange x, int code, Object json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, code == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JSONObject error(int code, String message) {
        return obj("error", obj("code", code, "message", message));
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    void handle(HttpExchange x) throws IOException {
        try {
            route(x);
        } catch (Exception e) {
            send(x, 500, error(500, String.valueOf(e)));
        }
    }

    void route(HttpExchange x) throws Exception {
        String path = x.getRequestURI().getPath();
        String method = x.getRequestMethod();
        Map<String, String> q = query(x);
        Matcher m;
        if ((m = match("/visitor/v2/apps/([^/]+)/settings", path)) != null) {
            if (!APP_KEY.equals(m.group(1))) {
                send(x, 404, error(404, "no such app"));
                return;
            }
            synchronized (this) {
                JSONObject data = new JSONObject(settings.toString());
                data.put("departments", new JSONArray(departments.values()));
                send(x, 200, obj("data", data));
            }
        } else if ((m = match("/visitor/v2/[^/]+/apps/([^/]+)/presence", path)) != null) {
            synchronized (this) {
                send(x, 200, obj("data", obj("departments", new JSONArray(departments.values()))));
            }
        } else if (match("/visitor/v2/[^/]+/conversations", path) != null && method.equals("POST")) {
            startConversation(x, new JSONObject(new String(body(x), StandardCharsets.UTF_8)));
        } else if ((m = match("/visitor/v2/[^/]+/conversations/([^/]+)/messages", path)) != null) {
            visitorMessage(x, m.group(1));
        } else if ((m = match("/visitor/v2/[^/]+/conversations/([^/]+)/feedback", path)) != null) {
            JSONObject feedback = new JSONObject(new String(body(x), StandardCharsets.UTF_8));
            synchronized (this) {
                Conversation c = conversations.get(m.group(1));
                c.feedback = feedback.optString("feedback", null);
                c.rating = feedback.optString("rating", null);
            }
            send(x, 204, null);
        } else if ((m = match("/visitor/v2/[^/]+/conversations/([^/]+)/end", path)) != null) {
            synchronized (this) {
                conversations.get(m.group(1)).status = 4;
                queueChanged();
            }
            send(x, 204, null);
        } else if ((m = match("/visitor/v2/[^/]+/visitors/([^/]+)/events", path)) != null) {
            events(x, m.group(1), Long.parseLong(q.getOrDefault("from", "0")));
        } else if ((m = match("/visitor/v2/[^/]+/visitors/([^/]+)/conversations", path)) != null) {
            JSONArray list = new JSONArray();
            synchronized (this) {
                for (Conversation c : conversations.values()) {
                    if (!c.visitorId.equals(m.group(1))) continue;
                    list.put(obj("id", c.id, "chat_id", c.chatId, "status", c.status, "question", c.question, "last_modified_time", c.lastModified,
                            "attender_id", c.attenderId == null ? JSONObject.NULL : c.attenderId, "attender_name", c.attenderName == null ? JSONObject.NULL : c.attenderName,
                            "last_message", c.messages.isEmpty() ? JSONObject.NULL : c.messages.get(c.messages.size() - 1)));
                }
            }
            send(x, 200, obj("data", list));
        } else if ((m = match("/visitor/v2/([^/]+)/conversations/leavemessage", path)) != null) {
            JSONObject left = new JSONObject(new String(body(x), StandardCharsets.UTF_8));
            synchronized (this) {
                leftMessages.add(left);
                Conversation c = new Conversation("c" + ids.getAndIncrement(), "ch" + ids.getAndIncrement(), m.group(1), left.optString("message"));
                c.status = 3;
                c.departmentId = left.optString("department_id", null);
                c.messages.add(obj("msg", left.optString("message"), "sender", "$" + m.group(1), "time", now()));
                conversations.put(c.id, c);
                send(x, 200, obj("data", obj("id", c.id, "chat_id", c.chatId, "ack_key", left.optString("ack_key"))));
            }
        } else if ((m = match("/visitor/v2/[^/]+/conversations/queue/position", path)) != null) {
            JSONArray ids = new JSONObject(new String(body(x), StandardCharsets.UTF_8)).getJSONArray("conversation_ids");
            JSONObject positions = new JSONObject();
            synchronized (this) {
                for (int i = 0; i < ids.length(); i++) {
                    Conversation c = conversations.get(ids.getString(i));
                    if (c != null) positions.put(c.id, c.status == 1 ? queuePosition(c) : 0);
                }
            }
            send(x, 200, obj("data", positions));
        } else if ((m = match("/visitor/v2/[^/]+/conversations/([^/]+)/download", path)) != null) {
            Attachment file;
            synchronized (this) {
                file = files.get(q.get("url"));
            }
            if (file == null) {
                send(x, 404, error(404, "no such file"));
                return;
            }
            x.getResponseHeaders().set("Content-Type", file.mimeType);
            x.sendResponseHeaders(200, file.bytes.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(file.bytes);
            }
        } else if (match("/visitor/v2/[^/]+/articles/count", path) != null) {
            JSONArray list = new JSONArray();
            synchronized (this) {
                for (Map.Entry<String, String> category : categories.entrySet()) {
                    int count = 0;
                    for (JSONObject a : articles.values()) if (a.getJSONObject("category").getString("id").equals(category.getKey())) count++;
                    list.put(obj("categoryid", category.getKey(), "categoryname", category.getValue(), "count", count));
                }
            }
            send(x, 200, obj("data", obj("data", list)));
        } else if (match("/visitor/v2/[^/]+/articles/search", path) != null) {
            String query = q.getOrDefault("query", "").toLowerCase();
            JSONArray list = new JSONArray();
            synchronized (this) {
                for (JSONObject a : articles.values()) if (a.getString("title").toLowerCase().contains(query)) list.put(a);
            }
            list.put(obj("res_count", list.length()));
            send(x, 200, list);
        } else if ((m = match("/visitor/v2/[^/]+/articles/([^/]+)/vote", path)) != null) {
            String action = new JSONObject(new String(body(x), StandardCharsets.UTF_8)).getString("action");
            int type;
            synchronized (this) {
                JSONObject stats = articles.get(m.group(1)).getJSONObject("stats");
                String key = action.equals("liked") ? "liked" : action.equals("disliked") ? "disliked" : "viewed";
                stats.put(key, stats.getInt(key) + 1);
                type = action.equals("liked") ? 3 : action.equals("disliked") ? 4 : 2;
            }
            send(x, 200, obj("type", new JSONArray().put(type), "id", new JSONArray().put(m.group(1)).toString()));
        } else if ((m = match("/visitor/v2/[^/]+/articles/([^/]+)", path)) != null) {
            JSONObject a;
            synchronized (this) {
                a = articles.get(m.group(1));
            }
            if (a == null) send(x, 404, error(17001, "Invalid Article Id"));
            else send(x, 200, obj("data", a));
        } else if (match("/visitor/v2/[^/]+/articles", path) != null) {
            JSONArray list = new JSONArray();
            String category = q.get("category_id");
            synchronized (this) {
                for (JSONObject a : articles.values()) {
                    if (category == null || a.getJSONObject("category").getString("id").equals(category)) list.put(a);
                }
            }
            send(x, 200, obj("object", "list", "data", list));
        } else if (match("/[^/]+/getvisitortranscript.ls", path) != null) {
            JSONArray list = new JSONArray();
            synchronized (this) {
                Conversation c = conversations.get(q.get("uvid"));
                if (c != null) for (JSONObject message : c.messages) list.put(message);
            }
            send(x, 200, list);
        } else if (match("/[^/]+/fetchvisitorconfigurations.ls", path) != null) {
            JSONObject form = new JSONObject();
            synchronized (this) {
                if (!preChatFields.isEmpty()) {
                    Form f = new Form(preChatFields);
                    f.awaitsQuestion = true;
                    forms.put(q.get("avuid"), f);
                    form = obj("form_type", "conversation", "msglist", new JSONArray().put(obj("msg", "", "dname", "Bot", "meta", formMeta(preChatFields.get(0)))));
                }
            }
            send(x, 200, new JSONArray().put(obj("objString", obj("form", form))));
        } else if (match("/[^/]+/sendmessage.ls", path) != null) {
            JSONObject next;
            synchronized (this) {
                Form form = forms.get(String.valueOf(q.get("avuid")).replaceFirst("^\\$", ""));
                if (form == null || form.fields.isEmpty()) {
                    send(x, 400, error(400, "nothing asked"));
                    return;
                }
                boolean skipped = q.get("meta") != null && "skip".equals(new JSONObject(q.get("meta")).optString("type"));
                if (form.awaitsQuestion) form.question = q.get("msg");
                else put(form.answers, form.fields.remove(0), skipped ? JSONObject.NULL : q.get("msg"));
                form.awaitsQuestion = false;
                // the next question's text is the SDK's own prompt for its field
                next = form.fields.isEmpty() ? null : obj("msg", "", "dname", "Bot", "meta", formMeta(form.fields.get(0)));
            }
            send(x, 200, new JSONArray().put(obj("objString", next == null ? "context_completed" : next)));
        } else if ((m = match("/visitor/v2/([^/]+)/sdkdevice", path)) != null) {
            synchronized (this) {
                devices.add(new JSONObject(new String(body(x), StandardCharsets.UTF_8)));
            }
            send(x, 204, null);
        } else {
            send(x, 404, error(404, "no such endpoint: " + method + " " + path));
        }
    }

    void startConversation(HttpExchange x, JSONObject request) throws Exception {
        JSONObject reply;
        synchronized (this) {
            String department = request.optString("department_id", "d1");
            Conversation c = new Conversation("c" + ids.getAndIncrement(), "ch" + ids.getAndIncrement(), request.getString("visitor_id"), request.optString("question"));
            c.departmentId = department;
            c.messages.add(obj("msg", c.question, "sender", "$" + c.visitorId, "time", now()));
            c.lastModified = now();
            conversations.put(c.id, c);
            reply = obj("data", obj("id", c.id, "chat_id", c.chatId, "status", "waiting", "queue_position", queuePosition(c)));
        }
        send(x, 200, reply);
    }

    void visitorMessage(HttpExchange x, String conversationId) throws Exception {
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = body(x);
        synchronized (this) {
            if (messagesRefused > 0) {
                messagesRefused--;
                send(x, 503, error(503, "try again later"));
                return;
            }
            Conversation c = conversations.get(conversationId);
            if (c == null) {
                send(x, 400, error(INVALID_CONVERSATION_ID, "no such conversation"));
                return;
            }
            if (c.status == 4) {
                send(x, 400, error(CONVERSATION_ALREADY_ENDED, "conversation ended"));
                return;
            }
            if (type.startsWith("multipart/form-data")) {
                Map<String, Object> parts = Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9));
                String fileId = "f" + ids.getAndIncrement();
                Multipart.FilePart file = (Multipart.FilePart) parts.get("file");
                files.put(fileId, new Attachment(file.name, file.mimeType, file.bytes, "applogs".equals(parts.get("filetype"))));
                c.messages.add(obj("sender", parts.get("sender"), "msgid", parts.get("client_message_id"), "time", now(),
                        "attachment", obj("fName", file.name, "size", file.bytes.length, "url", fileId, "content", file.mimeType)));
                while (uploadsHeld && !stopped) wait();
            } else {
                JSONObject message = new JSONObject(new String(body, StandardCharsets.UTF_8));
                c.messages.add(obj("sender", "$" + c.visitorId, "msgid", message.optString("client_message_id"), "time", now(),
                        "msg", message.optString("text"), "meta", message.optString("meta", "")));
            }
            c.lastModified = now();
        }
        send(x, 204, null);
    }

    /** Long poll: the visitor's events after `from`, waiting up to 5 s for one. */
    void events(HttpExchange x, String visitorId, long from) throws Exception {
        JSONArray list = new JSONArray();
        long until = now() + 5000;
        synchronized (this) {
            while (true) {
                for (JSONObject event : events.getOrDefault(visitorId, new ArrayList<>())) {
                    if (event.getLong("id") > from) list.put(event);
                }
                long left = until - now();
                if (list.length() > 0 || left <= 0 || stopped) break;
                wait(left);
            }
        }
        send(x, 200, obj("data", list));
    }
}
