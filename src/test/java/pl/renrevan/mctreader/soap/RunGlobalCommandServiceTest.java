/*
 * Launches one SoapServer process for the whole class and points the app's integration-server
 * preferences at it before each test, then runs RunGlobalCommandService through Robolectric and
 * judges the outcome by the latest toast and by the lines the server prints. Several tests also
 * check that BlockCommandSingleton's finished-work flag is true after the service ran, whether the
 * command succeeded or the login, connection or credential failed. The last test calls the SOAP
 * client classes directly: login, parsing of the credential list, a SOAP fault and an asynchronous
 * call.
 */
package pl.renrevan.mctreader.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.renrevan.mctreader.BlockCommandSingleton;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.settings;

/** A tapped command widget's command runs on the integration server (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class RunGlobalCommandServiceTest {
    /**
     * Static because one server process serves every test, so its sessions and printed lines
     * outlive a single test.
     */
    static SoapStandIn server;
    Context ctx;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SoapStandIn();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        SoapStandIn.prefs(ctx, server.port, "secret");
        // Every test starts with the flag true and the zero GUID, so no state from an earlier
        // service run carries over.
        BlockCommandSingleton.setServiceFinishedWork(true);
        Utils.setGUID(Utils.ZEROGUID);
    }

    private String run(String commandID) {
        Intent intent = new Intent(ctx, RunGlobalCommandService.class).putExtra("commandID", commandID).putExtra("widgetName", "Doors");
        // handleIntent runs the service's work on this thread, so the SOAP calls have finished
        // when it returns; idling the main looper then shows toasts posted from it.
        Robolectric.buildIntentService(RunGlobalCommandService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest toast is returned; earlier toasts are checked with showedToast.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void commandRunsOnTheServer() throws Exception {
        assertEquals(ctx.getString(R.string.servercommandok), run("1"));
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.servercommandsendpre) + "Doors" + ctx.getString(R.string.servercommandsend)));
        // next waits up to 10 s and skips the login line the server printed before this one.
        assertEquals("RUN command 1 \"Open all doors\" with credential 10 \"Operator card\" for operator", server.next("RUN"));
        assertTrue(BlockCommandSingleton.isServiceFinishedWork());
    }

    @Test
    public void refusedCommandShowsFailure() throws Exception {
        // Command 99 is unknown to the server, which answers -1 and prints a REFUSED line.
        assertEquals(ctx.getString(R.string.servercommandnok), run("99"));
        assertTrue(server.next("REFUSED").startsWith("REFUSED command 99 "));
    }

    @Test
    public void everyFailureFreesTheCommandLock() throws Exception {
        // Three failures in turn: a wrong password the server refuses, a port nothing listens on,
        // and an empty credential preference.
        SoapStandIn.prefs(ctx, server.port, "wrong");
        assertEquals(ctx.getString(R.string.loginActionFailed), run("1"));
        assertEquals("login operator refused", server.next("login operator refused"));
        assertTrue(BlockCommandSingleton.isServiceFinishedWork());

        SoapStandIn.prefs(ctx, SoapStandIn.closedPort(), "secret");
        run("1");
        assertTrue(BlockCommandSingleton.isServiceFinishedWork());

        SoapStandIn.prefs(ctx, server.port, "secret");
        settings.putPref("prefintegrationservercredential", "", ctx);
        assertEquals(ctx.getString(R.string.communicationServiceNullError), run("1"));
        assertTrue(BlockCommandSingleton.isServiceFinishedWork());
    }

    @Test
    public void serverListsAndFaultsReachTheCallers() throws Exception {
        // loginWithString gives null when the server refuses the login, and the new session GUID
        // as a string otherwise.
        assertNull(new LoginWebService().loginWithString("operator", "wrong", ctx));
        String guid = new LoginWebService().loginWithString("operator", "secret", ctx);
        BasicHttpBinding_IConfigurationQueryService service = new BasicHttpBinding_IConfigurationQueryService(null,
                "http://127.0.0.1:" + server.port + "/ConfigurationQuery", Utils.getTimeOut());

        ArrayOfCredentialData credentials = service.GetCredentialsBySession(UUID.fromString(guid));
        assertEquals(2, credentials.size());
        CredentialData first = credentials.get(0);
        assertEquals("Operator card", first.Name);
        assertEquals(Integer.valueOf(10), first.ID);
        // The server sends ActivationTime 2024-01-01T08:00 at +01:00 and a nil ExpiryTime, which
        // arrives as null.
        assertEquals(2024, first.ActivationTime.getYear());
        assertNull(first.ExpiryTime);
        assertEquals(Boolean.FALSE, first.MasterExemption);
        assertEquals(Integer.valueOf(0), first.Disable);

        try {
            // A random session is unknown to the server, whose fault reaches the caller as a
            // SoapFault carrying the faultstring.
            service.GetGlobalCommands(UUID.randomUUID());
            throw new AssertionError("an unknown session was accepted");
        } catch (SoapFault fault) {
            assertEquals("unknown session", fault.faultstring);
        }

        // the shorter constructors send the same headers; an asynchronous call needs no callback
        service = new BasicHttpBinding_IConfigurationQueryService(null, "http://127.0.0.1:" + server.port + "/ConfigurationQuery");
        // get() blocks until the call's future completes; the looper is idled afterwards so
        // anything posted to the main thread runs inside this test.
        assertEquals(2, service.GetCredentialsBySessionAsync(UUID.fromString(guid)).get().Result.size());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
