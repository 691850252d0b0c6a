/*
 * Writes a multipart/form-data body to an HttpURLConnection and returns the response text. The
 * form-encoded entity is decoded into text parts first. Each file then follows as a binary part, a
 * closing boundary ends the body, and only after that is the status read.
 */
package app.cache;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends HttpRequest.files as a multipart/form-data body and reads the reply. The request's
 * content type must be "multipart/form-data; boundary=" + BOUNDARY, set before it connects.
 */
public class MultipartUpload<T> {
  public static final String BOUNDARY = "----HiHttpBoundary7MA4YWxk";
  public static final String LINE_END = "\r\n";

  public final HttpURLConnection connection;
  public final LinkedHashMap<String, File> files;
  public final String entity;
  public final ResponseCallback<T> callback;

  public MultipartUpload(HttpURLConnection connection, LinkedHashMap<String, File> files, String entity, ResponseCallback<T> callback) {
    this.connection = connection;
    this.files = files;
    this.entity = entity;
    this.callback = callback;
  }

  /**
   * Each a=1 pair of the form-encoded entity becomes a text part, each file a file part named by
   * its key. Returns the reply text, or "" on any failure.
   */
  public String send() {
    try {
      DataOutputStream out = new DataOutputStream(connection.getOutputStream());
      if (entity != null && entity.length() > 0) {
        for (String pair : entity.split("&")) {
          int eq = pair.indexOf('=');
          // A pair without '=' or with an empty name is skipped. The value is URL-decoded as UTF-8
          // while the name is sent as is. Example: "a=1&b=x%20y&c" gives parts a=1 and b=x y.
          if (eq <= 0) continue;
          out.write(("--" + BOUNDARY + LINE_END
              + "Content-Disposition: form-data; name=\"" + pair.substring(0, eq) + "\"" + LINE_END + LINE_END
              + URLDecoder.decode(pair.substring(eq + 1), "UTF-8") + LINE_END).getBytes("UTF-8"));
        }
      }
      for (Map.Entry<String, File> entry : files.entrySet()) {
        out.write(("--" + BOUNDARY + LINE_END
            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue().getName() + "\"" + LINE_END
            + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
        // Each file is copied in 1024-byte chunks, then ended with CRLF before the next boundary.
        FileInputStream in = new FileInputStream(entry.getValue());
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
          out.write(buffer, 0, len);
        }
        in.close();
        out.write(LINE_END.getBytes("UTF-8"));
      }
      // The delimiter with two trailing dashes marks the end of the last part.
      out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
      out.flush();

      int statusCode = connection.getResponseCode();
      // A status of 300 or higher reads the error stream, so an error reply's body is still
      // returned as text.
      InputStream inputStream = statusCode >= 300 ? connection.getErrorStream() : connection.getInputStream();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len;
      while ((len = inputStream.read(buffer)) != -1) {
        baos.write(buffer, 0, len);
      }
      return baos.toString("utf-8");
    } catch (Exception e) {
      e.printStackTrace();
      FileLog.error("HiHttp", e.getMessage());
    }
    return "";
  }
}
