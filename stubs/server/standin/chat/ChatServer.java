package standin.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the guided-conversation chat service (it can't be had), on loopback; not the real
 * service. It serves the endpoints the chat's three service types call: GC (widget and flow embed
 * config, labels, sessions initiate, chat, skip, variables, attachments), ZIA (bots public
 * resources, sessions initiate and chat) and ASAP (imapi/integrations/imtalk.do with its actions,
 * reached through the portal stand-in's address, see handleImTalk), plus the messaging socket of
 * the ASAP type (the line protocol of the com.zoho.messenger stand-in). Sessions, messages and
 * uploads are kept in memory. Every session walks the bot flow of chatserver/bot-flow.json: each
 * user step (a chat or skip request) is answered with the next step, picked by the buttons (or a
 * step's own columns) chosen or the text sent, with {variable} and {answer} filled in, so what the
 * app shows follows from what the user sent. A session that the server does not know (or has
 * expired) is refused.
 */
public final class ChatServer {

    private final JsonObject flow;
    private final HttpServer server;
    private final ServerSocket messaging;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> fileBytes = new ConcurrentHashMap<>();
    private final Map<String, PrintWriter> sockets = new ConcurrentHashMap<>();
    /** The requests as they came: method, path (with "?action=" for imtalk.do) and body. */
    public final List<String> requests = new ArrayList<>();

    /** A chat session: whose it is, where it is in the flow and what was said. */
    public static final class Session {
        public final String id;
        public final String bot;
        /** "GC", "ZIA" or "ASAP". */
        public final String kind;
        public final Map<String, String> variables = new HashMap<>();
        public final List<JsonObject> messages = new ArrayList<>();
        public String step;
        public String answer = "";

        Session(String id, String bot, String kind) {
            this.id = id;
            this.bot = bot;
            this.kind = kind;
        }

        public String wmsId() {
            return "w" + id;
        }
    }

    private ChatServer() throws IOException {
        try (InputStream in = ChatServer.class.getClassLoader().getResourceAsStream("chatserver/bot-flow.json")) {
            flow = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        messaging = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the server and its messaging socket on free loopback ports. */
    public static ChatServer start() throws IOException {
        ChatServer chat = new ChatServer();
        chat.server.start();
        Thread accept = new Thread(chat::acceptSockets, "chat-messaging");
        accept.setDaemon(true);
        accept.start();
        return chat;
    }

    /** The chat domain setting's value (and the server URL the embed config hands out). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The messaging server's address (host:port) for the messaging library's setting. */
    public String messagingAddress() {
        return "127.0.0.1:" + messaging.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        try {
            messaging.close();
        } catch (IOException ignored) {
        }
    }

    public Session session(String id) {
        return sessions.get(id);
    }

    public List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    /** Forgets every session: later requests for them are refused as expired. */
    public void expireSessions() {
        sessions.clear();
    }

    // ---- HTTP ----

    private static final class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + path + (query.containsKey("action") ? "?action=" + query.get("action") : "")
                    + (type.startsWith("multipart") ? "" : " " + new String(body, StandardCharsets.UTF_8)));
        }
        int status = 200;
        byte[] out;
        String outType = "application/json";
        try {
            Object result = route(exchange.getRequestMethod(), path, query, body, type);
            if (result instanceof byte[]) {
                out = (byte[]) result;
                outType = "application/octet-stream";
            } else {
                out = (result == null ? "{}" : result.toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            status = f.status;
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", f.code);
            error.addProperty("message", f.getMessage());
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = ("{\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", outType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The imtalk.do requests that reach the portal stand-in's address (its useChat hands them here). */
    public void handleImTalk(HttpExchange exchange) throws IOException {
        handle(exchange);
    }

    private Object route(String method, String path, Map<String, String> q, byte[] body, String type) {
        String[] p = path.split("/");
        if (path.startsWith("api/v1/gc/widgets/") || path.startsWith("api/v1/gc/flows/")) {
            return embed(p[4]);
        }
        switch (path) {
            case "api/v1/gc/resources/static":
                JsonObject labels = new JsonObject();
                labels.add("labels", flow.get("labels"));
                return labels;
            case "api/v1/bots/public/resources/static":
                return resources();
            case "api/v1/gc/public/initiate":
                return initiate(botOf(q), "GC", json(body));
            case "api/v1/bots/public/sessions/initiate":
                return initiate(botOf(q), "ZIA", json(body));
            case "api/v1/gc/public/chat":
            case "api/v1/bots/public/sessions/chat": {
                Session session = session(q.get("sessionId"), "invalid_sessionid", 401);
                return data(answer(session, json(body), true));
            }
            case "api/v1/gc/public/skip": {
                Session session = session(q.get("sessionId"), "invalid_sessionid", 401);
                session.answer = "";
                return data(next(session, "*"));
            }
            case "api/v1/gc/public/sessions/variables": {
                Session session = session(q.get("sessionId"), "invalid_sessionid", 401);
                putVariables(session, json(body));
                return null;
            }
            case "api/v1/gc/attachment": {
                JsonObject result = new JsonObject();
                result.add("attachment", upload(body, type));
                return result;
            }
            case "imapi/integrations/imtalk.do":
                return imTalk(q, body, type);
            default:
                if (path.startsWith("files/") && fileBytes.containsKey(p[1])) {
                    return fileBytes.get(p[1]);
                }
                throw new Failure(404, "NOT_FOUND", "No endpoint " + method + " " + path);
        }
    }

    private static String botOf(Map<String, String> q) {
        return q.containsKey("botId") ? q.get("botId") : q.get("flowId");
    }

    private JsonObject bot(String id) {
        // "*" is the bot every other id (such as a portal's ASAP app) talks to.
        JsonObject bots = flow.getAsJsonObject("bots");
        if (id != null && bots.has(id)) {
            return bots.getAsJsonObject(id);
        }
        if (id != null && bots.has("*")) {
            return bots.getAsJsonObject("*");
        }
        throw new Failure(404, "INVALID_DATA", "No bot " + id);
    }

    private JsonObject embed(String id) {
        JsonObject bot = bot(id);
        JsonObject info = new JsonObject();
        info.addProperty("name", bot.get("name").getAsString());
        info.addProperty("serverUrl", url());
        JsonObject action = new JsonObject();
        action.addProperty("action", bot.get("end").getAsString());
        JsonArray actions = new JsonArray();
        actions.add(action);
        JsonObject properties = new JsonObject();
        properties.add("actions", actions);
        info.add("properties", properties);
        return info;
    }

    private JsonObject resources() {
        JsonObject labels = new JsonObject();
        labels.add("labels", flow.get("labels"));
        JsonObject resources = new JsonObject();
        resources.addProperty("version", 1);
        resources.add("DESK_GC_BOT", labels);
        resources.add("DESK_ZIA_BOT", labels);
        resources.add("IM_TALK", labels);
        return resources;
    }

    private Session session(String id, String code, int status) {
        Session session = id == null ? null : sessions.get(id);
        if (session == null) {
            throw new Failure(status, code, "No session " + id);
        }
        return session;
    }

    // ---- the flow ----

    private JsonObject initiate(String botId, String kind, JsonObject body) {
        bot(botId);
        Session session = new Session(String.valueOf(ids.incrementAndGet()), botId, kind);
        for (Map.Entry<String, JsonElement> e : flow.getAsJsonObject("variables").entrySet()) {
            session.variables.put(e.getKey(), e.getValue().getAsString());
        }
        putVariables(session, body);
        sessions.put(session.id, session);
        session.step = flow.get("start").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("id", session.id);
        result.addProperty("sessionId", session.id);
        result.addProperty("appId", botId);
        result.addProperty("scopeId", "scope-" + botId);
        JsonObject user = new JsonObject();
        user.addProperty("type", "VISITOR");
        user.addProperty("wmsId", session.wmsId());
        result.add("user", user);
        result.add("data", array(say(session, session.step)));
        return result;
    }

    private static void putVariables(Session session, JsonObject body) {
        if (body.has("sessionVariableValues")) {
            for (JsonElement v : body.getAsJsonArray("sessionVariableValues")) {
                JsonObject variable = v.getAsJsonObject();
                session.variables.put(variable.get("name").getAsString(), variable.get("value").getAsString());
            }
        }
    }

    private JsonObject step(String id) {
        return flow.getAsJsonObject("steps").getAsJsonObject(id);
    }

    /**
     * The user's answer to the session's step: echoed back as the user's message (when [echo]),
     * then the step it leads to. A text that leads nowhere gets the step asked again.
     */
    private List<JsonObject> answer(Session session, JsonObject body, boolean echo) {
        JsonObject step = step(session.step);
        if (step.has("end")) {
            throw new Failure(400, "INVALID_DATA", "The conversation has ended");
        }
        String key = "*";
        String said;
        JsonObject input = step.has("input") ? step.getAsJsonObject("input") : null;
        if (body.has("selectedElementIds") && (step.has("buttons") || step.has("rows"))) {
            List<String> labels = new ArrayList<>();
            for (JsonElement chosen : body.getAsJsonArray("selectedElementIds")) {
                String column = chosen.getAsString().substring(chosen.getAsString().indexOf('-') + 1);
                for (JsonElement b : choices(step)) {
                    String id = b.getAsJsonObject().get("id").getAsString();
                    // ZIA's client sends the column id with its row and column ("3-b_sales_1_0").
                    if (column.equals(id) || column.startsWith(id + "_")) {
                        key = id;
                        labels.add(b.getAsJsonObject().get("text").getAsString());
                    }
                }
            }
            said = String.join(", ", labels);
        } else if (body.has("attachments") || (input != null && input.get("type").getAsString().equals("FILE"))) {
            String attachmentId = body.has("attachments") ? body.getAsJsonArray("attachments").get(0).getAsString() : body.get("message").getAsString();
            JsonObject file = files.get(attachmentId);
            if (file == null) {
                throw new Failure(400, "INVALID_DATA", "No attachment " + attachmentId);
            }
            said = file.get("name").getAsString();
        } else {
            said = body.get("message").getAsString();
            if (step.has("buttons")) {
                key = null;
                for (JsonElement b : step.getAsJsonArray("buttons")) {
                    if (b.getAsJsonObject().get("text").getAsString().equalsIgnoreCase(said.trim())) {
                        key = b.getAsJsonObject().get("id").getAsString();
                    }
                }
            }
        }
        List<JsonObject> out = new ArrayList<>();
        if (echo) {
            out.add(echoOf(session, said, input, body));
        }
        if (key == null) {
            out.add(message(session, "TEXT", "text", text("Please choose one of the options."), true));
            out.addAll(say(session, session.step));
            return out;
        }
        session.answer = said;
        out.addAll(next(session, key));
        return out;
    }

    /** The step's buttons, then the columns of its own rows, each as its id and the text it shows (else its value). */
    private static JsonArray choices(JsonObject step) {
        JsonArray choices = step.has("buttons") ? step.getAsJsonArray("buttons").deepCopy() : new JsonArray();
        if (step.has("rows")) {
            for (JsonElement r : step.getAsJsonArray("rows")) {
                for (JsonElement c : r.getAsJsonObject().getAsJsonArray("columns")) {
                    JsonObject column = c.getAsJsonObject();
                    JsonObject content = column.getAsJsonObject(column.get("type").getAsString().toLowerCase());
                    JsonObject choice = new JsonObject();
                    choice.add("id", column.get("id"));
                    choice.add("text", content.has("text") ? content.get("text") : content.get("value"));
                    choices.add(choice);
                }
            }
        }
        return choices;
    }

    /** The user's message as the server stores it: the text, file or place that was sent. */
    private JsonObject echoOf(Session session, String said, JsonObject input, JsonObject body) {
        String inputType = input == null ? "" : input.get("type").getAsString();
        if (inputType.equals("FILE") && !body.has("selectedElementIds")) {
            String attachmentId = body.has("attachments") ? body.getAsJsonArray("attachments").get(0).getAsString() : body.get("message").getAsString();
            return message(session, "ATTACHMENT", "attachment", files.get(attachmentId), false);
        }
        if (inputType.equals("LOCATION") && said.contains(",")) {
            JsonObject place = new JsonObject();
            place.addProperty("latitude", said.substring(0, said.indexOf(',')));
            place.addProperty("longitude", said.substring(said.indexOf(',') + 1));
            return message(session, "LOCATION", "location", place, false);
        }
        return message(session, "TEXT", "text", text(said), false);
    }

    /** Moves the session on from its step by [key] (a button id or "*") and says the next step. */
    private List<JsonObject> next(Session session, String key) {
        JsonElement next = step(session.step).get("next");
        String to = next.isJsonPrimitive() ? next.getAsString()
                : next.getAsJsonObject().has(key) ? next.getAsJsonObject().get(key).getAsString()
                : next.getAsJsonObject().get("*").getAsString();
        session.step = to;
        return say(session, to);
    }

    /** The bot's messages for a step: a file it hands over, its question with buttons or input, the end. */
    private List<JsonObject> say(Session session, String stepId) {
        JsonObject step = step(stepId);
        List<JsonObject> out = new ArrayList<>();
        if (step.has("attachment")) {
            JsonObject file = step.getAsJsonObject("attachment").deepCopy();
            String fileId = "f" + ids.incrementAndGet();
            byte[] bytes = ("Stand-in file " + file.get("name").getAsString()).getBytes(StandardCharsets.UTF_8);
            fileBytes.put(fileId, bytes);
            file.addProperty("id", fileId);
            file.addProperty("url", url() + "files/" + fileId);
            file.addProperty("size", String.valueOf(bytes.length));
            file.addProperty("createdTime", now());
            out.add(message(session, "ATTACHMENT", "attachment", file, true));
        }
        String said = fill(session, step.get("text").getAsString());
        if (step.has("buttons") || step.has("input") || step.has("rows")) {
            // Column ids are unique to their message (the app stores layouts by id) and sort in
            // the order shown; the Skip button's id is "Skip" in every message.
            String at = (session.messages.size() + 1) + "-";
            JsonArray rows = new JsonArray();
            rows.add(row(column(at + "a_text", "TEXT", text(said, "text"))));
            if (step.has("rows")) {
                // The step's own rows, as the chat reads them (a carousel of cards, images, links, ...).
                for (JsonElement r : step.getAsJsonArray("rows")) {
                    JsonObject given = r.getAsJsonObject().deepCopy();
                    for (JsonElement c : given.getAsJsonArray("columns")) {
                        c.getAsJsonObject().addProperty("id", at + c.getAsJsonObject().get("id").getAsString());
                    }
                    rows.add(given);
                }
            }
            if (step.has("buttons")) {
                for (JsonElement b : step.getAsJsonArray("buttons")) {
                    JsonObject content = new JsonObject();
                    content.addProperty("text", b.getAsJsonObject().get("text").getAsString());
                    content.addProperty("value", b.getAsJsonObject().get("id").getAsString());
                    content.addProperty("action", "REPLY");
                    rows.add(row(column(at + b.getAsJsonObject().get("id").getAsString(), "BUTTON", content)));
                }
            }
            if (step.has("input")) {
                rows.add(row(column(at + "i_input", "INPUT", step.getAsJsonObject("input"))));
            }
            if (step.has("skip")) {
                JsonObject skip = new JsonObject();
                skip.addProperty("text", "Skip");
                skip.addProperty("value", "Skipped");
                skip.addProperty("action", "SKIP");
                rows.add(row(column("Skip", "BUTTON", skip)));
            }
            rows.add(row(column(at + "z_submit", "SUBMIT", text("Submit", "text"))));
            JsonObject layout = new JsonObject();
            layout.add("rows", rows);
            out.add(message(session, "LAYOUT", "layout", layout, true));
        } else {
            out.add(message(session, "TEXT", "text", text(said), true));
        }
        if (step.has("end")) {
            JsonObject ended = new JsonObject();
            ended.addProperty("action", "GC_CONVERSATION_ENDED");
            out.add(message(session, "EXTERNAL_INFO", "external_Info", ended, true));
        }
        return out;
    }

    private static String fill(Session session, String text) {
        for (Map.Entry<String, String> v : session.variables.entrySet()) {
            text = text.replace("{" + v.getKey() + "}", v.getValue());
        }
        return text.replace("{answer}", session.answer);
    }

    private static JsonObject text(String said) {
        return text(said, "message");
    }

    private static JsonObject text(String said, String key) {
        JsonObject text = new JsonObject();
        text.addProperty(key, said);
        return text;
    }

    private static JsonObject row(JsonObject column) {
        JsonObject row = new JsonObject();
        row.addProperty("arrangement", "list");
        JsonArray columns = new JsonArray();
        columns.add(column);
        row.add("columns", columns);
        return row;
    }

    private static JsonObject column(String id, String type, JsonObject content) {
        JsonObject column = new JsonObject();
        column.addProperty("id", id);
        column.addProperty("type", type);
        column.add(type.toLowerCase(), content);
        return column;
    }

    /** A message of the session (the bot's when [fromBot], else the user's), numbered in order. */
    private JsonObject message(Session session, String type, String key, JsonObject content, boolean fromBot) {
        int index;
        synchronized (session) {
            index = session.messages.size() + 1;
            JsonObject message = new JsonObject();
            message.addProperty("id", String.valueOf(index));
            message.addProperty("index", index);
            message.addProperty("type", type);
            message.addProperty("direction", fromBot ? "out" : "in");
            message.addProperty("createdTime", now());
            message.addProperty("status", "");
            message.addProperty("displayMessage", "");
            JsonObject actor = new JsonObject();
            actor.addProperty("id", fromBot ? session.bot : "visitor");
            actor.addProperty("name", fromBot ? bot(session.bot).get("name").getAsString() : "You");
            actor.addProperty("type", fromBot ? "BOT" : "END_USER");
            actor.addProperty("service", fromBot ? (session.kind.equals("ZIA") ? "DESK_ZIA_BOT" : "DESK_GC_BOT") : "IM_TALK");
            actor.addProperty("photoUrl", "");
            message.add("actor", actor);
            message.add(key, content);
            session.messages.add(message);
            return message;
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonObject data(List<JsonObject> messages) {
        JsonObject data = new JsonObject();
        data.add("data", array(messages));
        return data;
    }

    private static JsonArray array(List<JsonObject> messages) {
        JsonArray array = new JsonArray();
        messages.forEach(array::add);
        return array;
    }

    // ---- uploads ----

    private JsonObject upload(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("filename=\"");
        if (!contentType.startsWith("multipart") || start < 0) {
            throw new Failure(400, "INVALID_DATA", "No file part");
        }
        String name = text.substring(start + 10, text.indexOf('"', start + 10));
        int dataStart = text.indexOf("\r\n\r\n", start) + 4;
        int dataEnd = text.indexOf("\r\n" + boundary, dataStart);
        int typeAt = text.indexOf("Content-Type: ", start);
        String type = typeAt > 0 && typeAt < dataStart ? text.substring(typeAt + 14, text.indexOf("\r\n", typeAt)) : "application/octet-stream";
        String id = "a" + ids.incrementAndGet();
        byte[] bytes = text.substring(dataStart, dataEnd).getBytes(StandardCharsets.ISO_8859_1);
        fileBytes.put(id, bytes);
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("attachmentId", id);
        file.addProperty("name", name);
        file.addProperty("type", type);
        file.addProperty("size", String.valueOf(bytes.length));
        file.addProperty("url", url() + "files/" + id);
        file.addProperty("createdTime", now());
        files.put(id, file);
        return file;
    }

    /** The bytes stored for an upload or a bot's file. */
    public byte[] file(String id) {
        return fileBytes.get(id);
    }

    // ---- ASAP: imtalk.do and the messaging socket ----

    private Object imTalk(Map<String, String> q, byte[] body, String type) {
        String action = String.valueOf(q.get("action"));
        switch (action) {
            case "initiate":
                return initiate(q.get("appId"), "ASAP", new JsonObject());
            case "resources":
                if ("timeZones".equals(q.get("type"))) {
                    JsonObject zones = new JsonObject();
                    zones.addProperty("version", 1);
                    zones.add("timeZones", flow.get("timeZones"));
                    return zones;
                }
                return resources();
            case "attach": {
                session(q.get("sessionId"), "INVALID_DATA", 403);
                JsonObject result = new JsonObject();
                JsonArray list = new JsonArray();
                list.add(upload(body, type));
                result.add("attachmentList", list);
                return result;
            }
            default:
                break;
        }
        Session session = session(q.get("sessionId"), "INVALID_DATA", 403);
        switch (action) {
            case "reinitiate": {
                session.step = flow.get("start").getAsString();
                push(session, say(session, session.step));
                JsonObject result = new JsonObject();
                result.addProperty("id", session.id);
                result.addProperty("appId", session.bot);
                return result;
            }
            case "conversation": {
                long from = Long.parseLong(q.getOrDefault("from", "0"));
                long limit = Long.parseLong(q.getOrDefault("limit", "50"));
                List<JsonObject> page = new ArrayList<>();
                synchronized (session) {
                    for (JsonObject m : session.messages) {
                        long index = m.get("index").getAsLong();
                        if (index >= from && index < from + limit) {
                            page.add(m);
                        }
                    }
                }
                return data(page);
            }
            case "chat": {
                List<JsonObject> said = answer(session, json(body), true);
                push(session, said.subList(1, said.size()));
                return said.get(0);
            }
            case "skip":
                session.answer = "";
                push(session, next(session, "*"));
                return data(new ArrayList<>());
            case "transfer": {
                String to = json(body).get("to").getAsString();
                message(session, "TEXT", "text", text("You are now chatting with " + to + "."), true);
                return new JsonObject();
            }
            case "rate":
                return new JsonObject();
            default:
                throw new Failure(400, "INVALID_DATA", "No action " + action);
        }
    }

    /** Sends the session's new messages to its messaging connection, as the real-time feed does. */
    private void push(Session session, List<JsonObject> messages) {
        PrintWriter socket = sockets.get(session.wmsId());
        if (socket == null) {
            return;
        }
        for (JsonObject m : messages) {
            JsonObject custom = new JsonObject();
            custom.addProperty("type", "imTalk");
            custom.addProperty("appId", session.bot);
            custom.add("message", m);
            JsonObject frame = new JsonObject();
            frame.addProperty("event", "message");
            frame.add("message", custom);
            socket.println(frame);
        }
    }

    private void acceptSockets() {
        while (!messaging.isClosed()) {
            try {
                Socket socket = messaging.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                JsonObject hello = JsonParser.parseString(in.readLine()).getAsJsonObject();
                PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                sockets.put(hello.get("key").getAsString(), out);
                JsonObject connected = new JsonObject();
                connected.addProperty("event", "connected");
                connected.addProperty("connectionId", "c" + ids.incrementAndGet());
                out.println(connected);
            } catch (IOException | RuntimeException e) {
                // a closed server socket ends the loop; a bad greeting drops that connection
            }
        }
    }

    /** Whether a messaging connection is open for [key] (a session's WMS id). */
    public boolean connected(String key) {
        return sockets.containsKey(key);
    }

    // ---- plumbing ----

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
