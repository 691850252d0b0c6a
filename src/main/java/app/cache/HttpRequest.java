/*
 * Builds and runs one HTTP call on a pool thread. The constructor may swap the URL's host for a
 * DNS-resolved IPv4 address and keeps the name in host for the Host header and the certificate
 * checks. Callers add headers, body fields, a JSON or raw body, then call enqueue or
 * enqueueWithCallback. The worker runs request to build the entity or query, connect to open the
 * connection with retries, then responseOf or a multipart upload to exchange bytes. The shared
 * response object collects status, text, data and error, and handleResponse or dispatchError
 * reports it through the callback.
 */
package app.cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.pdns.DNSResolver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpRequest<T> implements Serializable {
    // 服务端证书交给系统默认的 TrustManager 校验
    public static final TrustManager[] TRUST_ALL_CERTS = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { }
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        // A new default factory is built on every server check; init with a null
                        // KeyStore loads the platform's trusted CA store, and the chain is checked
                        // against it.
                        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        trustManagerFactory.init((KeyStore) null);
                        X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                        if(chain == null || chain.length == 0)
                        throw new CertificateException("Empty server certificate chain");

                        x509TrustManager.checkServerTrusted(chain, authType);
                    } catch (NoSuchAlgorithmException | KeyStoreException e) {
                        e.printStackTrace();
                        throw new CertificateException(e);
                    }
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
    };
    /**
     * Created fresh by each enqueue call; responseOf, retry and the dispatch methods write into
     * it, so they must run after enqueue has set it.
     */
    public HttpResponse2<T> response;
    /**
     * Excluded from serialization; set by enqueue and read by the worker and by the runnables
     * posted to handler.
     */
    public transient ResponseCallback<T> callback;

  public HttpMethod method;
  public String url;
  /**
   * Keeps the URL with its host name, including any base URL prefix; retry falls back to it after
   * the IP-based url has used up its attempts.
   */
  public String originalUrl;
  public String rawBody;

  public boolean isJson;
  public String jsonKey;
  /**
   * Target for the posted callbacks of enqueueWithCallback: HttpClient's handler, or the main
   * looper when HttpClient supplies none.
   */
  public Handler handler;

  public String contentType = "";
  public Priority priority = Priority.NORMAL;

  public HttpURLConnection connection;
  /**
   * Decremented before every connect. With the default 3: connect(url) runs at 3, 2, 1 and 0
   * (leaving -1), then connect(originalUrl) runs at -1 and -2, and at -3 retry stores the error:
   * four tries on url and two on originalUrl.
   */
  public int retryCount = 3;
  /**
   * When non-null, the worker sends through MultipartUpload instead of responseOf.
   */
  public LinkedHashMap<String, File> files;
  public int connectTimeout = 30000;
  public int readTimeout = 30000;

  /**
   * Set only when the constructor swapped in an IP; it then drives the Host header and the
   * Host-based TLS setup in getConnection.
   */
  public String host;

  public HeaderMap headers;
  public ParamMap3 body;


  public HttpRequest(HttpMethod method, String url) {
    originalUrl = url;


    // DNS 解析出 IP 时，用 IP 替换 URL 中的域名，原域名留作 Host 头
    String ip = resolveIp(url);

    // A relative path such as "/echo" fails to parse in resolveIp, so it gets no IP swap and host
    // stays null, even after the base URL is prefixed below.
    if(!TextUtils.isEmpty(ip)) {
      try {
        URL parsedUrl = new URL(url);

        this.url = url.replaceFirst(parsedUrl.getHost(), ip);
        host = parsedUrl.getHost();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }

    // Falls back to the given URL when no IP came back or parsing failed.
    if(TextUtils.isEmpty(this.url)) this.url = url;

    this.method = method;

    handler = HttpClient.instance.getHandler();

    if(handler == null) handler = new Handler(Looper.getMainLooper());

    // Only positive HttpClient values override; zero or less keeps 3 retries and 30-second
    // timeouts.
    if(HttpClient.instance.getRetryCount() > 0) retryCount = HttpClient.instance.getRetryCount();
    if(HttpClient.instance.getConnectTimeout() > 0) connectTimeout = HttpClient.instance.getConnectTimeout();
    if(HttpClient.instance.getReadTimeout() > 0) readTimeout = HttpClient.instance.getReadTimeout();

    // A configured base URL goes before a relative path such as "/echo".
    if(!TextUtils.isEmpty(HttpClient.instance.getBaseUrl()) && !url.startsWith("http")) this.url = originalUrl = HttpClient.instance.getBaseUrl() + url;

    // headers are set on the connection in initHeader. body holds the form, JSON or query fields.
    if(headers == null) headers = new HeaderMap();
    if(body == null) body = new ParamMap3();
  }

  /**
   * Sets the JSON content type and the key that encodeParams nests the fields under; a null or
   * empty key leaves them at the top level.
   */
  public HttpRequest json(String jsonKey) {
    contentType = "application/json;charset=utf-8";
    isJson = true;
    this.jsonKey = jsonKey;

    return this;
  }

  /**
   * Builds the non-GET entity from body.params. With isJson it is a JSON object; otherwise
   * key=value pairs joined by &, with values URL-encoded as UTF-8 and keys left as given. On error
   * it logs and returns the string built so far, which can be empty.
   */
  public final String encodeParams() {
    String bodyEncoded = "";
    try {
      if (isJson) {
        JSONObject bodyJson = new JSONObject();
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> entry : body.params.entrySet()) {
          params.put(entry.getKey(), entry.getValue());
        }

        //判断参数格式，根据不同的参数格式来判断请求报文的结构。
        //{json1:{json2:}  区别于 {json1:}
        if(!TextUtils.isEmpty(jsonKey)){
          bodyJson.put(jsonKey, params);

          bodyEncoded = bodyJson.toString();
        }else{
          bodyEncoded = params.toString();
        }

      } else {
        Set<Map.Entry<String, String>> set = body.params.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();

        // position counts entries so that only the last pair has no trailing &, e.g. a=1 and b="x
        // y" give a=1&b=x+y.
        int position = 0;
        int size = set.size();

        while (iterator.hasNext()) {
          position++;
          Map.Entry<String, String> entry = iterator.next();
          if (position == size) {
            bodyEncoded += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
          } else {
            bodyEncoded += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();

      FileLog.error("HiHttp", e.getMessage());
    }
    return bodyEncoded;
  }

  public HttpRequest contentType(String contentType) {
    this.contentType = contentType;
    return this;
  }

  /**
   * Global params from HttpClient are merged into body first, so they reach the query string or
   * entity as well.
   */
  public final String request() {
    String requestEntity = "";

    try {
      if (HttpClient.instance.getParams() != null && HttpClient.instance.getParams().size() > 0 && body != null){
        body.putAll(HttpClient.instance.getParams());
      }


      // A GET sends no entity: its fields go into url as a query, and the returned string stays
      // empty.
      if (method == HttpMethod.GET) {
        appendQueryString();
      } else {
        // A raw body wins over both JSON and form encoding; jsonBody merges the body fields into
        // it.
        requestEntity = TextUtils.isEmpty(rawBody) ? encodeParams() : jsonBody();
      }
    } catch (Exception e) {
      e.printStackTrace();
      FileLog.error("HiHttp", e.getMessage());
    }

    return requestEntity;
  }

  /**
   * The text must be a JSON object, or jsonBody logs the parse error and returns an empty string.
   */
  public HttpRequest rawBody(String body) {
    contentType = "application/json;charset=utf-8";
    this.rawBody = body;
    return this;
  }

  /**
   * Body fields overwrite same-named keys in the raw JSON as string values, e.g. raw {"a":1} plus
   * a=2 gives {"a":"2"}.
   */
  public final String jsonBody() {
    String raw = "";
    try {
      JSONObject json = new JSONObject(rawBody);
      for (Map.Entry<String, String> entry : body.params.entrySet()) {
        json.put(entry.getKey(), entry.getValue());
      }
      raw = json.toString();
    } catch (Exception e) {
      e.printStackTrace();

      FileLog.error("HiHttp", e.getMessage());
    }
    return raw;
  }

  public String getUrl() {
    return url;
  }

    /**
     * Same as json but leaves jsonKey as it is, so a key set earlier still applies.
     */
    public HttpRequest asJson() {
    contentType = "application/json;charset=utf-8";
    isJson = true;
    return this;
  }

  /**
   * Needs connection to exist, and must run before connect, because headers cannot be set after
   * that. Every entry in headers becomes a header.
   */
  public final void initHeader() {
    connection.setRequestProperty("Connection", "Keep-Alive");
    connection.setRequestProperty("Charset", "UTF-8");

    // The Host header carries the real name when the URL holds an IP.
    if (!TextUtils.isEmpty(host)) connection.setRequestProperty("Host", host);

    // Global headers are merged into this request's map and replace per-request headers of the
    // same name, because HeaderMap.putAll uses Map.putAll.
    if (HttpClient.instance.getHeaders() != null && HttpClient.instance.getHeaders().size() > 0) {
      if(headers != null) headers.putAll(HttpClient.instance.getHeaders());
    }

    // Set after the fixed headers, so a map entry named Connection, Charset or Host replaces them.
    if (headers.params.size() > 0) {
      for (Map.Entry<String, String> entry : headers.params.entrySet()) {
        connection.setRequestProperty(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Sets the form content type; encodeParams still emits JSON if isJson was set earlier.
   */
  public HttpRequest formBody(ParamMap3 body) {
    contentType = "application/x-www-form-urlencoded;charset=utf-8";
    this.body.putAll(body);
    return this;
  }

  public HttpRequest addHeader(String name, String value) {
    headers.put(name, value);
    return this;
  }

  public HttpRequest addBodyParam(String name, String value) {
    body.put(name, value);
    return this;
  }

  /**
   * Opens a connection without connecting and sets method, timeouts, headers and TLS. On any
   * exception it logs and returns the connection field as it stands.
   */
  public final HttpURLConnection getConnection(String url) {
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();

      // A GET keeps HttpURLConnection's default method and sends no Content-Type.
      if(method != HttpMethod.GET){
        connection.setRequestMethod(method.toString());

        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setDoOutput(true);

        connection.setRequestProperty("Content-Type", contentType);
      }


      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);

      initHeader();


      if (url.startsWith("https")) {
        final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;

        // 使用 IP 请求时，按 Host 头中的域名校验证书
        if(!TextUtils.isEmpty(host)) {
          httpsURLConnection.setInstanceFollowRedirects(false);
          TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(httpsURLConnection);
          httpsURLConnection.setSSLSocketFactory(tlsSocketFactory);
          httpsURLConnection.setSSLSocketFactory(tlsSocketFactory);
          httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
              String host = httpsURLConnection.getRequestProperty("Host");

              // 优先用 Host 头，没有则用 URL 中的主机
              if (host == null) {
                host = httpsURLConnection.getURL().getHost();
              }

              // Delegates to the platform's default verifier, so only the name being checked
              // differs.
              return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
            }
          });
        }else{
          // setSSLSocketFactory
          applyTls(httpsURLConnection);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();

      FileLog.error("HiHttp", e.getMessage());

    }
    return connection;
  }

  /**
   * Any failure, such as a relative URL, is logged and leaves the empty string; the constructor
   * treats an empty or null result as no address.
   */
  public final String resolveIp(String url) {
    String ip = "";
    try {
      URL parsedUrl = new URL(url);
      ip = DNSResolver.getInstance().getIPV4ByHost(parsedUrl.getHost());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ip;
  }

  /**
   * Each call uses up one retry before trying, so the count drops even on success. Network
   * failures go to retry, which calls connect again recursively; this call returns only when the
   * whole chain ends, with the cause in response if every attempt failed.
   */
  public final void connect(String url) {
    try {
      --retryCount;
      connection = getConnection(url);

      if (connection != null) {
        connection.connect();
      } else {
        retry(new ConnectException());
      }

    } catch (ConnectException connectException) {
      connectException.printStackTrace();
      FileLog.error("HiHttp", connectException.getMessage());

      retry(connectException);
    } catch (SocketTimeoutException socketTimeoutException) {
      socketTimeoutException.printStackTrace();
      retry(socketTimeoutException);
      FileLog.error("HiHttp", socketTimeoutException.getMessage());

    } catch (IOException ioException) {
      ioException.printStackTrace();
      retry(ioException);

      FileLog.error("HiHttp", ioException.getMessage());

    }

  }

  /**
   * Writes the entity for non-GET calls, then reads the whole reply as UTF-8. Status 300 and above
   * read the error stream, so error pages still yield text. Any exception stores the error in
   * response and returns an empty string.
   */
  public final String responseOf(String requestEntity) {
    String responseText = "";
    try {
      if (method != HttpMethod.GET) {
        PrintWriter printWriter = new PrintWriter(connection.getOutputStream());
        printWriter.write(requestEntity);
        printWriter.flush();
      }

      int statusCode = connection.getResponseCode();
      response.statusCode = statusCode;
      InputStream inputStream = statusCode >= 300 ? connection.getErrorStream() : connection.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(inputStream);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int len = 0;
      byte[] buffer = new byte[1024];
      while ((len = bis.read(buffer)) != -1) {
        baos.write(buffer, 0, len);
        baos.flush();
      }
      responseText = baos.toString("utf-8");

      baos.close();
    } catch (Exception e) {
      e.printStackTrace();
      response.setError(e);
      FileLog.error("HiHttp", e.getMessage());
    }

    return responseText;
  }

  /**
   * onStart runs on the caller's thread; the exchange and every later callback run on a pool
   * thread at this request's priority.
   */
  public void enqueue(ResponseCallback<T> callback) {
    this.callback = callback;
    callback.onStart(this);
    response = new HttpResponse2<>();
    TaskExecutor.getInstance().execute(priority, new Runnable() {
      @Override
      public void run() {
        String requestEntity = request();
        connect(getUrl());

        String responseText;
        if (files != null) {
          responseText = new MultipartUpload(connection, files, requestEntity, HttpRequest.this.callback).send();
        } else {
          responseText = responseOf(requestEntity);
        }

        // An empty reply counts as failure, but onError fires only if an error was recorded; a
        // successful empty body gets only onFinish.
        if (!TextUtils.isEmpty(responseText)) {
          handleResponse(responseText, true);
        } else {
          dispatchError(true);
        }
        HttpRequest.this.callback.onFinish(response);
      }
    });
  }

  public final void appendQueryString() {
    try {
      String queryString = "";
      for (Map.Entry<String, String> entry : body.params.entrySet()) {
        String value = URLEncoder.encode(entry.getValue(), "UTF-8");
        queryString += entry.getKey() + "=" + value + "&";
      }

      if (!TextUtils.isEmpty(queryString))
        url = url + "?" + queryString.substring(0, queryString.length() - 1);

    } catch (Exception e) {
      e.printStackTrace();

      FileLog.error("HiHttp", e.getMessage());

    }
  }

  /**
   * Each 2-second sleep runs after the nested connect returns, so the delay follows the next
   * attempt, and the sleeps add up as the recursion unwinds.
   */
  public final void retry(Exception cause) {
    if (retryCount >= 0) {
      FileLog.error("HiHttp", " Connect url, Retry connect :" + retryCount);

      connect(getUrl());

      try {
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } else if (retryCount < 0 && retryCount > -3 && !TextUtils.isEmpty(originalUrl)) {
      FileLog.error("HiHttp", " Connect path, Retry connect :" + retryCount);

      connect(originalUrl);
      try {
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } else {
      // Only here is a connect failure stored; callers see it through response.getError.
      response.setError(cause);
    }
  }

  /**
   * true calls onError on the current thread and false posts it to handler; either way it fires
   * only when response holds an error at the time it runs.
   */
  public final void dispatchError(boolean isAsync) {
    if (isAsync) {
      Throwable e = response.getError();
      if (e != null) {
        callback.onError(response);
      }
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Throwable e = response.getError();
          if (e != null) {
            callback.onError(response);
          }
        }
      });
    }
  }

  /**
   * data first holds the raw String through an unchecked cast; convertResponse can replace it on
   * the worker thread before onSuccess runs.
   */
  public final void handleResponse(String responseText, boolean isAsync) {
    response.setResponseText(responseText);
    response.setData((T) responseText);
    callback.convertResponse(response);

    if (isAsync) {
      callback.onSuccess(response);
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.onSuccess(response);
        }
      });
    }
  }


  /**
   * Like enqueue, but onSuccess, onError and onFinish are posted to handler, which is the main
   * looper unless HttpClient supplies one. convertResponse still runs on the worker thread.
   */
  public void enqueueWithCallback(final ResponseCallback<T> callback) {
    this.callback = callback;
    callback.onStart(this);
    response = new HttpResponse2<>();
    TaskExecutor.getInstance().execute(priority, new Runnable() {
      @Override
      public void run() {
        String requestString = request();
        connect(getUrl());

        String responseText;
        if (files != null) {
          responseText = new MultipartUpload(connection, files, requestString, HttpRequest.this.callback).send();
        } else {
          responseText = responseOf(requestString);
        }

        if (!TextUtils.isEmpty(responseText)) {
          handleResponse(responseText, false);
        } else {
          dispatchError(false);
        }

        // Posted after any onSuccess or onError post, and a Handler runs its posts in order, so
        // onFinish comes last.
        handler.post(new Runnable() {
          @Override
          public void run() {
            HttpRequest.this.callback.onFinish(response);
          }
        });

      }
    });
  }

  /**
   * Installs a TLS factory whose server check is the delegating manager above and returns the
   * factory it replaced; on failure the connection keeps its old factory.
   */
  public static SSLSocketFactory applyTls(HttpsURLConnection httpsURLConnection) {
    SSLSocketFactory oldSslFactory = httpsURLConnection.getSSLSocketFactory();
    try {
      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, TRUST_ALL_CERTS, new SecureRandom());
      httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return oldSslFactory;
  }
}
