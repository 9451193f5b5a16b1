/*
 * Performs a blocking HTTPS GET and returns the status code, content type and whole body as text.
 * Custom headers and the connect and read timeouts are applied before the request. The connection
 * is disconnected when the call finishes, whether it returns or throws.
 */
package com.quanorel.sdk.connection;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {
    /**
     * Both timeouts are in milliseconds.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 15000;
    public Map<String, String> requestHeaders;

    public HttpClient() {
    }

    /**
     * The URL must use https, since the connection is cast to HttpsURLConnection and any other
     * scheme throws ClassCastException; network errors propagate as IOException.
     */
    public Response performGet(String url) throws IOException {
        Log.i("--->", "HttpClient perform GET with: " + url);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        if (this.requestHeaders != null) {
            for (String key : this.requestHeaders.keySet()) {
                connection.addRequestProperty(key, this.requestHeaders.get(key));
            }
        }
        connection.setRequestMethod("GET");
        connection.setReadTimeout(this.readTimeout);
        connection.setConnectTimeout(this.connectTimeout);
        try {
            int code = connection.getResponseCode();
            String contentType = connection.getContentType();
            // For any status other than 200 the body comes from the error stream, so 4xx and 5xx
            // bodies are still returned.
            InputStream input = connection.getResponseCode() != 200 ? connection.getErrorStream() : connection.getInputStream();
            if (input == null) {
                // No body was sent, e.g. for a 204 response
                input = new ByteArrayInputStream(new byte[0]);
            }
            // Decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(input)));
            Log.i("--->", "HttpClient ResponseCode " + (connection.getResponseCode() != 200 ? "NON-200: " + connection.getResponseCode() : "200 OK"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return new Response(code, sb.toString(), contentType);
                }
                // Line endings are normalized and every line, the last included, ends with "\n",
                // e.g. "a\r\nb" becomes "a\nb\n".
                sb.append(line).append("\n");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Inner class, so each instance is tied to the HttpClient that created it.
     */
    public class Response {
        public int statusCode;
        public String body;
        public String contentType;

        public Response(int code, String body, String type) {
            this.statusCode = code;
            this.body = body;
            this.contentType = type;
        }
    }
}
