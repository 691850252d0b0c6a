package com.lenovo.lsf.lenovoid.server;

import java.io.UnsupportedEncodingException;

/**
 * Status code and body of one answer of the account server, as ServerApi reads it.
 */
public class HttpResponse2 {
    public int statusCode;
    private byte[] body;

    public static void setBody(HttpResponse2 response, byte[] body) {
        response.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public String getBodyString() {
        if (body == null) {
            return null;
        }
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(body);
        }
    }
}
