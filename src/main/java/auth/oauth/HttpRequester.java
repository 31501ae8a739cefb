package auth.oauth;

import fg.x_2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HttpRequester {
    public static HttpRequester instance;
    public final x_2 httpClient;

    public HttpRequester() {
        x_2.a_2 builder = new x_2.a_2();
        builder.h = true;
        builder.i = true;
        this.httpClient = new x_2(builder);
    }

    public static HttpResponse execute(String url, HashMap headers, String params, boolean isPost) {
        String finalUrl = url;

        if (params != null) {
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
            exec.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    public static final class HttpResponse {
        public final String body;

        public HttpResponse(String str) {
            this.body = str;
        }
    }
}
