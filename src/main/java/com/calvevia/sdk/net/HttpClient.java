/*
 * Runs a single request synchronously and leaves the status and body text in the public fields
 * code and body. The calling thread blocks for the whole exchange, so RequestManager runs it on a
 * worker thread.
 */
package com.calvevia.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a RequestBase over HttpURLConnection and answers the response code and body text.
 */
public class HttpClient {

    public int code;
    public String body;

    public void execute(RequestBase<?> request) throws IOException {
        // One connection is opened per call, and the finally block disconnects it even when an
        // IOException escapes.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrlString()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getTimeOut());
            connection.setReadTimeout(request.getTimeOut());
            if (request.getClientInfo() != null) {
                connection.setRequestProperty("ClientInfo", request.getClientInfo());
            }
            // A body is sent only for a method other than GET and only when params is set; with
            // the default GET, params are ignored.
            if (request.getParams() != null && !"GET".equals(request.getMethod())) {
                connection.setDoOutput(true);
                if (request.getDataType() != null) {
                    connection.setRequestProperty("Content-Type", request.getDataType());
                }
                OutputStream out = connection.getOutputStream();
                out.write(request.getParams().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            code = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, which may be null; in that
            // case body becomes an empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            // The bytes are decoded once at the end, so UTF-8 characters split across two
            // 4096-byte reads still decode correctly.
            body = bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
