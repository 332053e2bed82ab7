/*
 * Checks UDP mode in both directions: server() sends explicit broadcasts to Racs4NetReceiver and
 * idles the main looper, so each one is handled before the assertions. Two receivers registered in
 * the before method record what the terminal sends out: sent gets one "key=value" per extra of
 * each RACS4NET Broad1 broadcast, and local gets a "generic/output" pair per local autostartwidget
 * broadcast. The before method also points apContext at the test application, turns UDP mode on
 * and resets EPSOcontainer with InitIO; the after method turns UDP mode off.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.renrevan.mctreader.Utils.Utils;

/**
 * UDP mode: the companion server app talks to the terminal through explicit broadcasts to
 * Racs4NetReceiver, and the terminal tells it its changes through the RACS4NET broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class UdpModeTest {

    private Application app;
    private final List<String> sent = new ArrayList<>();
    private final List<String> local = new ArrayList<>();

    @Before
    public void udpMode() {
        app = RuntimeEnvironment.getApplication();
        AutoStartUp.apContext = app;
        settings.UDPactive = true;
        EPSOcontainer.InitIO();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getStringExtra yields null for an extra that is not a String, which is then
                // recorded as "key=null".
                for (String key : intent.getExtras().keySet()) sent.add(key + "=" + intent.getStringExtra(key));
            }
        }, new IntentFilter("pl.renrevan.RACS4NET.Broad1"));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra is concatenated as "null", so "null/1" means an output value
                // with no sound.
                local.add(intent.getStringExtra("generic") + "/" + intent.getStringExtra("output"));
            }
        }, new IntentFilter("autostartwidget"));
    }

    @After
    public void rs485Mode() {
        settings.UDPactive = false;
    }

    /** The companion server's broadcast, addressed to the receiver as the manifest declares it. */
    private void server(String key, String value) {
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, Racs4NetReceiver.class)).putExtra(key, value));
        // Idling runs the receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void companionServerCommandsReachTheTerminal() {
        server("command", "settingsenabled");
        assertTrue(Utils.rogersettingenabled);
        server("command", "settingsdisabled");
        assertFalse(Utils.rogersettingenabled);

        server("command", "ConnectionLost");
        assertFalse(settings.isconnection);
        assertTrue(settings.connectionsignal);
        server("setsv", "035;1");
        assertTrue(settings.isconnection);
        assertTrue(EPSOcontainer.GetOutputValue(1));
        // Output 1 switched on reaches the local relay as an output without a sound.
        assertTrue(local.contains("null/1"));
        server("setsv", "035;SILENT");
        assertFalse(EPSOcontainer.GetOutputValue(1));
        server("setsv", "068;DENY");
        assertTrue(local.contains("deny/null"));
        server("setsv", "074;From the server");
        assertEquals("From the server", ShadowToast.getTextOfLatestToast());
        server("setsv", "069;9:SV:RT2+0000");
        assertTrue(EPSOcontainer.led1tosend);

        EPSOcontainer.kbdval = "12";
        server("resetsv", "073");
        assertEquals("", EPSOcontainer.kbdval);
        // Clearing the keypad value is reported back as the register with an empty value.
        assertTrue(sent.contains("getsv=073;"));
    }

    @Test
    public void terminalChangesGoOutAsBroadcasts() {
        // one Intent is reused for all; the host delivers it as it ends: each key's last value
        server("command", "get_all");
        // get_all must send more than 400 key/value entries.
        assertTrue(sent.size() > 4 * 100);
        assertTrue(sent.contains("getstat=066;OF"));
        assertTrue(sent.contains("getcm=079;" + settings.lcd5description));
        assertTrue(sent.contains("getot=073;00E55555"));

        sent.clear();
        EPSOcontainer.kbdval = "";
        EPSOcontainer.KBDadd("5");
        EPSOcontainer.CDIaddPIN("4321");
        // Delivers the broadcasts that KBDadd and CDIaddPIN caused before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.contains("getsv=073;5"));
        assertTrue(sent.contains("getsv=067;NO:1000/0080/4321/N"));
    }
}
