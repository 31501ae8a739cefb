package app.chat.network;

import app.chat.util.StringUtils;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Registers this device with the chat server: POSTs the registration body to the URL on its own thread. */
public final class SdkDeviceRequest extends Thread {

    public final String url;
    public final String body;

    public SdkDeviceRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            StringUtils.applyHeaders(connection);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception ignored) {
            // a failed registration is made again at the next init
        }
    }
}
