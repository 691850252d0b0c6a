package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.lps.reaper.sdk.db.cache.EventCache;
import com.lenovo.lps.reaper.sdk.net.HttpExecutor;
import com.lenovo.lps.reaper.sdk.net.HttpRequest;
import com.lenovo.lps.reaper.sdk.net.HttpRequestBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import app.cache.TaskExecutor;
import host.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    private Context app;
    private StandInServer server;

    @Before
    public void start() {
        // The tracker and its cache are process-wide; each test starts them afresh on its own app.
        AnalyticsTracker.instance = new AnalyticsTracker();
        EventCache.instance = new EventCache();
        app = RuntimeEnvironment.getApplication();
        // Keeps the server pointApp returns so tests can query uploads and register handlers on
        // it.
        server = AppHost.pointApp(StandInServer.start());
    }

    private void pointAt(String url) {
        // Writes into the installed package's mutable metadata under lenovo.sdk.server; it must
        // run before the uploads it is meant to redirect.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("lenovo.sdk.server", url);
    }

    private static void track(String category, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            AnalyticsDataHelper.trackEvent(category, "action" + i);
        }
        idle();
    }

    /** Waits for the SDK's background work (the tracker stores and uploads on TaskExecutor). */
    private static void idle() throws Exception {
        // The cast assumes the executor is a ThreadPoolExecutor; any other kind fails here with a
        // ClassCastException.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskExecutor.executor;
        // The do-while sleeps at least once, so just-submitted work can reach the queue before the
        // pool is checked; it returns only when nothing is running and nothing is queued.
        do {
            Thread.sleep(50);
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
    }

    private JSONArray received(String category) throws Exception {
        try (InputStream in = new URL(server.url() + "/reaper/upload?category=" + category).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("events");
        }
    }

    @Test
    public void fullBatchIsStoredThenUploaded() throws Exception {
        AnalyticsDataHelper.initAppInfo(app);
        idle();
        track("batch", 4);
        // Four tracked events stay in storage, since nothing has reached the server yet.
        assertEquals(0, received("batch").length());

        // The fifth event completes the batch, so all five go up together and storage is emptied.
        track("batch", 1);
        JSONArray events = received("batch");
        assertEquals(5, events.length());
        assertEquals("cqsy3002.app", events.getJSONObject(4).getJSONObject("paramMap").getJSONObject("extras").getString("SPECIAL_CHANNEL"));
        assertEquals(0, AnalyticsTracker.getInstance().storage.countEvents());
    }

    @Test
    public void withoutReceiverEventsStayForTheNextUpload() throws Exception {
        // Set before initAppInfo so the SDK starts with an address the test expects no receiver
        // on.
        pointAt("http://127.0.0.1:1");
        AnalyticsDataHelper.initAppInfo(app);
        idle();
        track("offline", 5);
        // The failed upload leaves all five events stored.
        assertEquals(5, AnalyticsTracker.getInstance().storage.countEvents());

        pointAt(server.url());
        // Five new events make a full batch again, and the upload also carries the five held over,
        // each kept under its own category.
        track("online", 5);
        assertEquals(5, received("offline").length());
        assertEquals(5, received("online").length());
        assertEquals(0, AnalyticsTracker.getInstance().storage.countEvents());
    }

    @Test
    public void replyWithoutLengthIsRead() throws Exception {
        server.handle("/chunked", exchange -> {
            // A length of 0 in sendResponseHeaders announces no fixed body length, which is the
            // reply shape this test covers.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{\"ok\":1}".getBytes(StandardCharsets.UTF_8));
            }
        });
        URL url = new URL(server.url() + "/chunked");
        // The whole body must come back even though no length was announced.
        assertEquals("{\"ok\":1}", HttpExecutor.execute(new HttpRequest(new HttpRequestBuilder().setUrl(url)), null, null).getBody());
    }
}
