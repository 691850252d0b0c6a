/*
 * Sends one blocking request over HttpURLConnection and wraps the status, reason phrase and whole
 * body in an Apache BasicHttpResponse, so callers can use the Apache entity tools. The send and
 * sendRequest variants ignore their Context and forward to sendWithoutContext. buildQueryString
 * makes the parameter string for both methods, and contentType picks the charset that readBody
 * later decodes with. parseResultCode and parseErrorResponse pull the server's error code from the
 * answer through XmlResponseParser.
 */
package app.registration;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.game.utility.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

/**
 * HTTP client of the account server and its address service. A request is the server's base
 * address (ending in "/"), a path (which may carry a query already) and name/value pairs: GET
 * adds them to the query, POST sends them form-encoded. The answer comes back whole, as an
 * HttpResponse with status and body, whatever its status.
 */
public class AccountHttpClient {
    private static final String TAG = "AccountHttpClient";
    private static final int TIMEOUT = 20 * 1000;

    public enum HttpMethod {
        GET, POST
    }

    /** name1=value1&amp;name2=value2, URL-encoded; pairs with a null value are left out. */
    public static String buildQueryString(String[] params) {
        // params alternate name, value, name, value; an odd length leaves the last name without a
        // value.
        if ((params.length % 2) != 0) {
            throw new IllegalArgumentException("Params must have an even number of elements.");
        }
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i < params.length; i += 2) {
                // Example: {"a","1","b",null,"c","x y"} gives "a=1&c=x+y"; a null name with a
                // value makes URLEncoder throw, so null is returned.
                if (params[i + 1] != null) {
                    if (query.length() > 0) {
                        query.append("&");
                    }
                    query.append(URLEncoder.encode(params[i], "UTF-8")).append("=")
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
        } catch (Exception e) {
            return null;
        }
        // URLEncoder leaves '*' as is, so it is percent-encoded here: "a*b" becomes "a%2Ab".
        return query.toString().replace("*", "%2A");
    }

    public static HttpResponse send(Context context, HttpMethod method, String serverUrl, String path,
            String[] params, Map<String, String> headers) throws AccountException {
        return sendWithoutContext(method, serverUrl, path, params, headers);
    }

    public static HttpResponse sendRequest(Context context, HttpMethod method, String serverUrl, String path,
            String[] params, Map<String, String> headers) throws AccountException {
        return sendWithoutContext(method, serverUrl, path, params, headers);
    }

    /**
     * Throws AccountException when no answer came (no address, no connection, time-out).
     */
    public static HttpResponse sendWithoutContext(HttpMethod method, String serverUrl, String path,
            String[] params, Map<String, String> headers) throws AccountException {
        if (serverUrl == null) {
            throw new AccountException("no server address");
        }
        // POST uses the same string as its body. With no params it is empty, and a GET then gets
        // no '?'.
        String query = params == null || params.length == 0 ? "" : buildQueryString(params);
        String url = serverUrl + path;
        if (method == HttpMethod.GET && !TextUtils.isEmpty(query)) {
            // A path that already has a query gets '&'; for example "list?x=1" plus "a=2" gives
            // "list?x=1&a=2".
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (method == HttpMethod.POST) {
                // A Content-Type passed in headers is kept; the form type is only a default.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                connection.setDoOutput(true);
                // getOutputStream opens the connection, so all headers must be added before it.
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Status 400 and above is read from the error stream so error answers keep their body;
            // that stream can be null, which leaves the body empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                in.close();
            }
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status,
                    connection.getResponseMessage()));
            // The whole body is buffered in memory before the connection is closed in finally, so
            // the entity stays readable after disconnect.
            response.setEntity(new ByteArrayEntity(body.toByteArray(), contentType(connection.getContentType())));
            return response;
        } catch (Exception e) {
            LogUtil.e(TAG, "send " + path, e);
            // Any failure, including a bad URL or the 20-second timeout, becomes an
            // AccountException carrying the exception's text.
            throw new AccountException(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The answer's content type; text without a charset is read as UTF-8. */
    private static ContentType contentType(String header) {
        ContentType type = null;
        try {
            type = header == null ? null : ContentType.parse(header);
        } catch (Exception e) {
            LogUtil.d(TAG, "content type " + header);
        }
        if (type == null) {
            // A missing or unparsable header is treated as UTF-8 plain text, and a parsed type
            // without a charset gets UTF-8 added.
            return ContentType.create("text/plain", "UTF-8");
        }
        Charset charset = type.getCharset();
        return charset != null ? type : type.withCharset("UTF-8");
    }

    /**
     * 0 for status 200; otherwise the number of the server's error code (103 for
     * &lt;Code&gt;USS-0103&lt;/Code&gt;), or the HTTP status when the answer carries no USS code.
     */
    public static int parseResultCode(HttpResponse response) {
        int status = response.getStatusLine().getStatusCode();
        if (status == 200) {
            return 0;
        }
        String code = XmlResponseParser.parseCodeUrl(response);
        // Example: "USS-0103" gives "0103" from index 4, so 103; "USS-0701#x" is cut at '#',
        // giving 701. A non-numeric part is logged and falls back to the HTTP status.
        if (code != null && code.length() > 4 && code.substring(0, 3).equalsIgnoreCase("USS")) {
            int end = code.indexOf('#');
            try {
                return Integer.parseInt(code.substring(4, end < 0 ? code.length() : end));
            } catch (NumberFormatException e) {
                LogUtil.d(TAG, "parseResultCode " + code);
            }
        }
        return status;
    }

    /** The server's error code, with "#url" when it names one, e.g. "USS-0701#https://…". */
    public static String parseErrorResponse(HttpResponse response) {
        String code = XmlResponseParser.parseCodeUrl(response);
        // Anything without a USS prefix, including no code at all, maps to the fixed code
        // "USS-0x0200".
        if (code == null || code.length() < 3 || !code.substring(0, 3).equalsIgnoreCase("USS")) {
            LogUtil.d(TAG, "no error code, status " + response.getStatusLine().getStatusCode());
            return "USS-0x0200";
        }
        return code;
    }

    /** The body as text, trimmed; "" when there is none. */
    public static String readBody(HttpResponse response) {
        try {
            // EntityUtils decodes with the entity's charset, which contentType always sets; a read
            // failure is logged and gives "".
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity()).trim();
        } catch (Exception e) {
            LogUtil.e(TAG, "readBody", e);
            return "";
        }
    }

    public static String readBodyText(HttpResponse response) {
        return readBody(response);
    }
}
