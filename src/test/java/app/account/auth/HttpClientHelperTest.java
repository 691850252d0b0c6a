package app.account.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.lenovo.game.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.registration.LoginResult;
import host.AppHost;
import standin.StandInServer;

/**
 * The saved session: after a login the service ticket is kept and handed out again until it
 * nears its end, and a new one is asked for only on request.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {

    @Test
    public void loginKeepsServiceTicketUntilANewOneIsAskedFor() {
        AppHost.pointApp(StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        LoginResult login = HttpClientHelper.loginSynchronized(context, "13800138000", "abc12345", true, false, "game.realm");
        assertEquals("13800138000", login.getCode());

        String st = HttpClientHelper.getSt(context, "game.realm", "13800138000", null, null, null);
        assertFalse(st, st.startsWith("USS"));
        assertEquals(st, HttpClientHelper.getSt(context, "game.realm", "13800138000", null, null, null));
        assertNotEquals(st, HttpClientHelper.requestNewSt(context, "game.realm", "13800138000", null, null, null));
    }

    /** Only an answer that starts with an error code (USS...) counts as failed, a short one too. */
    @Test
    public void shortAnswerIsNoFailure() {
        assertFalse(Utility.isFailed("ok"));
    }
}
