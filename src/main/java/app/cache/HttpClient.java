/*
 * Enum singleton holding shared client settings in public mutable fields: headers, params, retry
 * count, timeouts and base URL. Static factories build GET or POST HttpRequest objects, and a
 * static handler is created only by initHandler.
 */
package app.cache;

import android.os.Handler;
import android.os.Looper;

public enum HttpClient {
  instance;
  public HeaderMap headers;
  public ParamMap3 params;
  public int retryCount;
  /**
   * Static and null until initHandler runs, so getHandler returns null before that call.
   */
  public static Handler handler;
  public int connectTimeout;
  public int getConnectTimeout() {
    return connectTimeout;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public Handler getHandler() {
    return handler;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public HeaderMap getHeaders() {
    return headers;
  }

  public ParamMap3 getParams() {
    return params;
  }

  public int readTimeout;
  public String baseUrl;
  // 调试开关
  public static boolean enabled = true;

  public static HttpClient initHandler() {
    // Binding to the main looper makes work posted through this handler run on the main thread.
    handler = new Handler(Looper.getMainLooper());
    return HttpClient.instance;
  }

  public static <T> HttpRequest<T> get(String url) {
    return new HttpRequest<T>(HttpMethod.GET, url);
  }

  public static <T> HttpRequest<T> post(String url) {
    return new HttpRequest<T>(HttpMethod.POST, url);
  }
}
