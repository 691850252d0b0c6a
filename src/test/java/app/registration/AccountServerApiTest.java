/*
 * Calls AccountServerApi against the sign-in service of StandInServer, after pointApp has aimed
 * the app at it. The tests check the shape of a login ticket and the service tickets drawn from
 * it. They check the error codes for unknown accounts, wrong passwords and a locked account. They
 * also check that an answer with no body parses to the same code as empty input.
 */
package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import host.AppHost;
import standin.StandInServer;

/**
 * The account server's ticket and error-code rules that login rests on, through the address
 * service and AccountServerApi against the stand-in sign-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServerApiTest {

    private Context context;
    private StandInServer server;

    @Before
    public void pointAtStandIn() {
        server = AppHost.pointApp(StandInServer.start());
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginGivesTgtForReusableServiceTicketsUntilLogout() {
        // The login ticket splits on ':' into four parts. The first is the TGT used below and the
        // last is the account name.
        String ticket = AccountServerApi.fetchTgt(context, "13800138000", "abc12345", false);
        String[] parts = ticket.split(":");
        assertEquals(4, parts.length);
        assertEquals("13800138000", parts[3]);

        String first = AccountServerApi.getServiceCredential(context, "game.realm", "13800138000", parts[0], null, null, "app");
        String second = AccountServerApi.getServiceCredential(context, "game.realm", "13800138000", parts[0], null, null, "app");
        // Error answers start with USS, so neither call failed, and the two calls give different
        // tickets.
        assertFalse(first, first.startsWith("USS"));
        assertFalse(second, second.startsWith("USS"));
        assertNotEquals(first, second);

        // Logout answers 0, and the same TGT then gives error USS-0120.
        assertEquals(0, AccountServerApi.logout(context, "13800138000", parts[0]));
        assertEquals("USS-0120", AccountServerApi.getServiceCredential(context, "game.realm", "13800138000", parts[0], null, null, "app"));
    }

    @Test
    public void wrongPasswordGivesServerCodeThenLocksAccount() throws Exception {
        // A GET to /signin/account creates the account with password right1 before the checks.
        try (InputStream in = new URL(server.url() + "/signin/account?name=13900000077&password=right1").openStream()) {
            in.readAllBytes();
        }
        // 103 for an account that does not exist, 0 for one that does.
        assertEquals(103, AccountServerApi.checkAccountExists(context, "13900000078"));
        assertEquals(0, AccountServerApi.checkAccountExists(context, "13900000077"));
        // Four wrong passwords each give USS-0101. The fifth gives USS-0151, and after it even the
        // right password gets USS-0151.
        for (int i = 0; i < 4; i++) {
            assertEquals("USS-0101", AccountServerApi.fetchTgt(context, "13900000077", "wrong1", false));
        }
        assertEquals("USS-0151", AccountServerApi.fetchTgt(context, "13900000077", "wrong1", false));
        assertEquals("USS-0151", AccountServerApi.fetchTgt(context, "13900000077", "right1", false));
    }

    @Test
    public void unreadableTicketAnswerGivesParsersFailureCode() {
        HttpResponse noBody = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"));
        // A response with no entity must parse to whatever code the XML parser gives for empty
        // input.
        assertEquals(XmlResponseParser.parseTicketStatus(new StringReader("")), XmlResponseParser.parseUssTicketStatus(noBody));
    }
}
