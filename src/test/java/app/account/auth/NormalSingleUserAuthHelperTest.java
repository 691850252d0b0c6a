package app.account.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lenovo.game.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import account.storage.AccountFacade;
import app.registration.LoginResult;
import host.AppHost;
import standin.StandInServer;

/**
 * The saved session: after a login the service ticket is kept and handed out again until it
 * nears its end, and a new one is asked for only on request.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalSingleUserAuthHelperTest {

    @Test
    public void loginKeepsServiceTicketUntilANewOneIsAskedFor() {
        AppHost.pointApp(StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        LoginResult login = NormalSingleUserAuthHelper.loginSynchronized(context, "13800138000", "abc12345", true, false, "game.realm");
        assertEquals("13800138000", login.getCode());
        assertTrue(login.success);

        String st = NormalSingleUserAuthHelper.getSt(context, "game.realm", "13800138000", null, null, null);
        assertFalse(st, st.startsWith("USS"));
        assertEquals(st, NormalSingleUserAuthHelper.getSt(context, "game.realm", "13800138000", null, null, null));
        assertNotEquals(st, NormalSingleUserAuthHelper.requestNewSt(context, "game.realm", "13800138000", null, null, null));
    }

    /** Only an answer that starts with an error code (USS...) counts as failed, a short one too. */
    @Test
    public void shortAnswerIsNoFailure() {
        assertFalse(Utility.isFailed("ok"));
    }

    @Test
    public void ticketNamingNoUserKeepsTypedName() {
        StandInServer server = AppHost.pointApp(StandInServer.start());
        server.handle("/nameless/", exchange -> {
            byte[] xml = "<TicketInfo><Value>TGT-1</Value><TTL>3600</TTL><Userid>7</Userid></TicketInfo>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        Context context = RuntimeEnvironment.getApplication();
        // The account server's address, as the address service left it in the cache.
        context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE).edit().putString("russ001url", server.url() + "/nameless/")
                .putString("russ001time", "0").putString("russ001ttl", "9999999999").commit();
        assertEquals("13800138000", NormalSingleUserAuthHelper.login(context, "13800138000", "abc12345", true, false, "").getCode());
    }

    @Test
    public void valueKeptUnderOwnPrefixReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        AccountFacade.getInstance().saveUserValue(context, "DataCache", "UserName", "13800138000", null);
        assertEquals("13800138000", AccountFacade.getInstance().resolveUserValue(context, "DataCache", "UserName", null));
    }
}
