/*
 * Checks that requests built by HttpClient reach a local server and come back through
 * ResponseCallback on the main looper. run enqueues a request with a callback that logs each
 * callback as "name status" and keeps the latest response data in data[0]. It then keeps idling
 * the Robolectric main looper until "finish" is logged or 20 seconds pass. The tests cover a JSON
 * POST decoded into Echo, a 503 reaching onError, and client-wide settings copied into each new
 * request. The last test changes the shared HttpClient.instance and puts its fields back in a
 * finally block.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
  public static class Echo {
    /**
     * Taken from the reply's "method" key: FieldAlias maps a JSON key onto a field with a
     * different name.
     */
    @FieldAlias("method") public String verb;
    public Map<String, String> headers;
    public Body json;

    public static class Body {
      public Map<String, String> body;
    }
  }

  /** Runs the main looper until the request's onFinish, which comes last. */
  static <T> List<String> run(HttpRequest<T> request, final Class<T> clazz, final Object[] data) throws Exception {
    // Filled by the callback and polled by the loop below.
    final List<String> calls = new ArrayList<>();
    request.enqueueWithCallback(new ResponseCallback<T>(clazz) {
      @Override public void onSuccess(HttpResponse2<T> response) { record("success", response); }
      @Override public void onError(HttpResponse2<T> response) { record("error", response); }
      @Override public void onFinish(HttpResponse2<T> response) { record("finish", response); }

      void record(String call, HttpResponse2<T> response) {
        assertTrue(call + " off the main thread", Looper.getMainLooper().isCurrentThread());
        calls.add(call + " " + response.getStatusCode());
        // Each callback overwrites the slot, so after onFinish it holds what onFinish's response
        // carried. In the 503 test that is null.
        data[0] = response.getData();
      }
    });
    // The request runs off the main thread and its callbacks are posted to the main looper, so the
    // loop idles, sleeps 10 ms and idles again. On timeout it returns whatever was logged, and the
    // caller's equality check fails.
    for (long end = System.currentTimeMillis() + 20000; !calls.toString().contains("finish")
        && System.currentTimeMillis() < end; Thread.sleep(10)) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    return calls;
  }

  @Test
  public void replyComesBackAsBeanOnMainThread() throws Exception {
    HttpRequest<Echo> request = HttpClient.post(StandInServer.start().url() + "/echo");
    // A non-ASCII value with a space and an ampersand checks that the body param survives encoding
    // and comes back unchanged.
    request.addHeader("X-Token", "t1").addBodyParam("name", "李 a&b").json("body");
    Object[] data = new Object[1];

    assertEquals("[success 200, finish 200]", run(request, Echo.class, data).toString());
    Echo echo = (Echo) data[0];
    assertEquals("POST", echo.verb);
    // The header is looked up under the lowercase name "x-token", as the echo reports it.
    assertEquals("t1", echo.headers.get("x-token"));
    assertEquals("李 a&b", echo.json.body.get("name"));
  }

  @Test
  public void failedRequestReachesOnError() throws Exception {
    HttpRequest<String> request = HttpClient.get(StandInServer.start().url() + "/status/503");
    Object[] data = new Object[1];

    assertEquals("[error 503, finish 503]", run(request, String.class, data).toString());
    // request.response keeps the last response, which carries an error for the 503.
    assertNotNull(request.response.getError());
    assertNull(data[0]);
  }

  @Test
  public void clientSettingsReachTheirOwnFields() throws Exception {
    HttpClient client = HttpClient.instance;
    client.baseUrl = StandInServer.start().url();
    client.retryCount = 1;
    client.connectTimeout = 30000;
    client.readTimeout = 30000;
    try {
      // A path alone: it resolves against client.baseUrl, and the new request copies the retry
      // count and both timeouts from the client.
      HttpRequest<Echo> request = HttpClient.post("/echo");
      assertEquals(1, request.retryCount);
      assertEquals(30000, request.connectTimeout);
      assertEquals(30000, request.readTimeout);
      Object[] data = new Object[1];

      assertEquals("[success 200, finish 200]", run(request.addBodyParam("name", "a").json("body"), Echo.class, data).toString());
      assertEquals("a", ((Echo) data[0]).json.body.get("name"));
      // A fresh request given no body has an empty content type.
      assertEquals("", HttpClient.post("/echo").contentType);
    } finally {
      // Resets the singleton so later tests see no base URL and zero retries and timeouts.
      client.baseUrl = null;
      client.retryCount = client.connectTimeout = client.readTimeout = 0;
    }
  }
}
