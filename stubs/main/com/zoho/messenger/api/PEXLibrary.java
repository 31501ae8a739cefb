package com.zoho.messenger.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zoho.messenger.api.config.WmsConfig;
import com.zoho.messenger.api.handler.ConnectionHandler;
import com.zoho.messenger.api.handler.MessageHandler;
import com.zoho.wms.common.WmsService;
import com.zoho.wms.common.exception.WMSCommunicationException;
import com.zoho.wms.common.pex.PEXException;
import com.zoho.wms.common.pex.credentials.PEXCredentials;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the real-time messaging library the ASAP chat uses (the maker's own library, which no
 * registry serves): the called members only. A connection is a TCP socket to the messaging server
 * carrying one JSON object a line: the client first sends {"key", "service", "user" or "token"}; the
 * server answers {"event":"connected","connectionId"} and then pushes {"event":"message","message"},
 * which goes to the key's {@link MessageHandler} as nested Hashtables. The server is
 * {@code <sub-domain>.<domain>} as the key's {@link ConnectionHandler} names them, or the address
 * ({@code host:port}) in the system property {@code com.zoho.messenger.server}.
 */
public final class PEXLibrary {

    static final Map<String, ConnectionHandler> CONNECTION_HANDLERS = new ConcurrentHashMap<>();
    static final Map<String, MessageHandler> MESSAGE_HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, Socket> CONNECTIONS = new ConcurrentHashMap<>();

    private PEXLibrary() {
    }

    public static void setConnectionHandler(String key, ConnectionHandler handler) {
        CONNECTION_HANDLERS.put(key, handler);
    }

    public static boolean isConnected(String key) {
        Socket socket = CONNECTIONS.get(key);
        return socket != null && !socket.isClosed();
    }

    /** Opens the key's connection; the handler hears of it from a reading thread. */
    public static void connect(String key, Object config, PEXCredentials credentials, WmsService service, WmsConfig wmsConfig,
                               Hashtable<Object, Object> options) throws PEXException, WMSCommunicationException {
        ConnectionHandler handler = CONNECTION_HANDLERS.get(key);
        String address = System.getProperty("com.zoho.messenger.server");
        if (address == null) {
            if (handler == null) {
                throw new PEXException("no connection handler for " + key);
            }
            address = handler.getSubDomain() + "." + handler.getDomain();
        }
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? 443 : Integer.parseInt(address.substring(colon + 1));
        if (handler != null) {
            handler.onBeforeconnect();
        }
        final Socket socket;
        try {
            socket = new Socket(host, port);
            JsonObject hello = new JsonObject();
            hello.addProperty("key", key);
            hello.addProperty("service", service.getName());
            credentials.describe(hello);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(hello + "\n");
            out.flush();
        } catch (IOException e) {
            throw new WMSCommunicationException(e.getMessage());
        }
        CONNECTIONS.put(key, socket);
        Thread reader = new Thread(() -> read(key, socket), "pex-" + key);
        reader.setDaemon(true);
        reader.start();
    }

    public static void disconnect(String key) {
        Socket socket = CONNECTIONS.remove(key);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            ConnectionHandler handler = CONNECTION_HANDLERS.get(key);
            if (handler != null) {
                handler.onDisconnect(true);
            }
        }
    }

    private static void read(String key, Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                String event = frame.get("event").getAsString();
                ConnectionHandler handler = CONNECTION_HANDLERS.get(key);
                if (event.equals("connected") && handler != null) {
                    handler.onOpen();
                    handler.onConnect(frame.get("connectionId").getAsString(), key, key, socket.getInetAddress().getHostAddress(), null, new Hashtable<>());
                } else if (event.equals("message")) {
                    MessageHandler messageHandler = MESSAGE_HANDLERS.get(key);
                    if (messageHandler != null) {
                        messageHandler.onCustomMessage(toPlain(frame.get("message")));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            ConnectionHandler handler = CONNECTION_HANDLERS.get(key);
            if (handler != null) {
                handler.onLog(String.valueOf(e.getMessage()));
            }
        }
        // The server closed the connection (a local disconnect has already removed it).
        if (CONNECTIONS.remove(key, socket)) {
            ConnectionHandler handler = CONNECTION_HANDLERS.get(key);
            if (handler != null) {
                handler.onDisconnect(false);
            }
        }
    }

    /** JSON as the library hands it on: objects as Hashtables (nulls left out), arrays as lists. */
    private static Object toPlain(JsonElement element) {
        if (element.isJsonObject()) {
            Hashtable<String, Object> table = new Hashtable<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (!entry.getValue().isJsonNull()) {
                    table.put(entry.getKey(), toPlain(entry.getValue()));
                }
            }
            return table;
        }
        if (element.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(item.isJsonNull() ? null : toPlain(item));
            }
            return list;
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            return element.getAsDouble();
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        return element.getAsString();
    }
}
