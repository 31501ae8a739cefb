/*
 * Sends one blocking HTTP request with HttpURLConnection and returns the reply body as text.
 * Parameters always go into the URL query string. A non-200 reply returns the error stream's body,
 * so callers must inspect the body. Any exception, or a reply with no stream, yields null.
 */
package auth.oauth;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

public final class HttpRequester {
    public static HttpRequester instance;
    public final OkHttpClient httpClient;

    /**
     * Configures an OkHttp client that follows both plain and HTTPS redirects.
     */
    public HttpRequester() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        this.httpClient = new OkHttpClient(builder);
    }

    /**
     * isPost only sets the method to POST, and no request body is written. The headers map must
     * hold String keys and values, or the cast in the loop fails.
     */
    public static HttpResponse post(String url, HashMap headers, String params, boolean isPost) {
        String finalUrl = url;

        if (params != null) {
            // params pass through encodeParams and are appended after "?", for POST requests too.
            finalUrl += "?" + IAMErrorUtil.encodeParams(params);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(finalUrl).openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);

            if (isPost) {
                connection.setRequestMethod("POST");
            }

            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            connection.connect();

            InputStream inputStream;

            // Any status other than 200 reads the error stream, which can be null and then leads
            // to the null return below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                inputStream = connection.getErrorStream();
            }
            else {
                inputStream = connection.getInputStream();
            }

            if (inputStream != null) {
                StringBuilder stringBuilder = new StringBuilder();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String inputStr;
                // readLine drops line breaks, so a multi-line body comes back joined on one line.
                while ((inputStr = bufferedReader.readLine()) != null) {
                    stringBuilder.append(inputStr);
                }
                bufferedReader.close();
                inputStream.close();

                String responseBodyString = stringBuilder.toString();
                connection.getHeaderFields();
                HttpResponse responseBody = new HttpResponse(responseBodyString);
                return responseBody;
            }
        } catch (Exception exec) {
            // Errors are only printed, and the method falls through to return null.
            exec.printStackTrace();
        } finally {
            // This runs on every path, including the early return of a response.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Holds only the body; status and headers are not kept.
     */
    public static final class HttpResponse {
        public final String body;

        public HttpResponse(String str) {
            this.body = str;
        }
    }
}
