package io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import json.JsonUtils;

/** Reads a response body as UTF-8 text and writes a request body as JSON. */
public final class StreamUtil {

    /** The whole stream as UTF-8 text, the stream closed; "" for a null stream. */
    public static String readString(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Writes the map as a JSON object in UTF-8 and closes the stream. */
    public static void writeMap(OutputStream out, Map map) throws IOException {
        try (OutputStream output = out) {
            output.write(JsonUtils.toJson(map).getBytes(StandardCharsets.UTF_8));
            output.flush();
        }
    }
}
