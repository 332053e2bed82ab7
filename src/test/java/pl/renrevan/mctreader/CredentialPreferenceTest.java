/*
 * Drives the settings screen under Robolectric against a SoapStandIn server and checks the command
 * credential picker in the general preferences. The server is created once before all tests and
 * stopped after them. Each test writes connection prefs with a login, opens the credential entry
 * through openCredentials, then polls with await while the server's answer comes back. A good
 * login gives a two-row list whose clicked row is stored as the credential id and name; a refused
 * one gives only a toast.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.soap.SoapStandIn;

/** The general preferences pick the command credential from the server's list. */
@RunWith(RobolectricTestRunner.class)
public class CredentialPreferenceTest {
    static SoapStandIn server;
    Application app;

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
        app = RuntimeEnvironment.getApplication();
        // Fixes the GUID before each test so that a value set by an earlier test does not carry
        // over.
        Utils.setGUID(Utils.ZEROGUID);
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 50 ms between checks, so the wait
     * lasts at most about 15 seconds. The final assert fails the test if the condition still does
     * not hold.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Opens the general preferences of the settings screen and clicks the credential entry. */
    private generalpreferencesfragment openCredentials() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.sett_button_sett).performClick();
        activity.findViewById(R.id.sett_button_sett).performClick();  // reopened: the first page is left behind
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first so that the fragment transaction started by the clicks has run
        // before the fragment is looked up by its container id.
        generalpreferencesfragment fragment = (generalpreferencesfragment) activity.getFragmentManager().findFragmentById(R.id.laygensettings);
        Preference credential = fragment.findPreference("prefintegrationservercredential");
        // The click listener is called directly rather than through a view; this is what starts
        // the credential request.
        credential.getOnPreferenceClickListener().onPreferenceClick(credential);
        return fragment;
    }

    @Test
    public void credentialIsPickedFromTheServerList() throws Exception {
        // "secret" is the login the server accepts, while wrongLoginGetsNoCredentials uses "wrong"
        // to be refused.
        SoapStandIn.prefs(app, server.port, "secret");
        // Clears any stored credential, so the assertion below can only see the value written by
        // the item click.
        settings.putPref("prefintegrationservercredential", "", app);
        AutoStartUp.apContext = app;  // the service runs
        final generalpreferencesfragment fragment = openCredentials();
        // The adapter appears only once the server has answered, so the wait checks for both the
        // adapter and its two rows.
        await(() -> fragment.credentialsListView.getAdapter() != null && fragment.credentialsListView.getAdapter().getCount() == 2);
        assertEquals("Service card", fragment.credentialsListView.getAdapter().getItem(1));

        // The test expects the stored id "11" and the name "Service card", not the row position 1.
        fragment.credentialsListView.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("11", settings.getPref("prefintegrationservercredential", app));
        assertEquals("Service card", PreferenceManager.getDefaultSharedPreferences(app).getString("credentialName", ""));
    }

    @Test
    public void wrongLoginGetsNoCredentials() throws Exception {
        SoapStandIn.prefs(app, server.port, "wrong");
        openCredentials();
        final String none = app.getString(R.string.credentialsNotAvailable);
        // A refused login shows up only as a toast, so the test waits on the text of the latest
        // toast.
        await(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        // Confirms that the server logged the refused login line.
        assertEquals("login operator refused", server.next("login operator refused"));
    }
}
