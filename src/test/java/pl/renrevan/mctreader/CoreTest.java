/*
 * Tests the static core of settings, EPSOcontainer, Utils and TCPServer under Robolectric. The
 * tests write statics such as CONFIGFILE, UDPactive, the session GUID, the default time zone and
 * currentphoto. restore puts back CONFIGFILE, UDPactive and konfver after every test. The other
 * statics are reset inside the tests that change them, either in finally blocks or by a final
 * call.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsStringHelper;

/** The rules of the shared core classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * JUnit builds a new instance for each test, so this holds CONFIGFILE as it was before the
     * current test changed it.
     */
    private final String configFile = settings.CONFIGFILE;

    @After
    public void restore() {
        settings.CONFIGFILE = configFile;
        settings.UDPactive = false;
        EPSOcontainer.konfver = 0;
    }

    @Test
    public void parsesettingsFillsTheConfigurationAndOpensTheGate() throws Exception {
        File file = File.createTempFile("rcsname", ".txt");
        Files.write(file.toPath(), ("konfver=3\nUDPactive=1\nrs485id=0x12\nrs485baud=38400\ncomvcrport=8099\n"
                + "devdescription=Hall door\nF_enable7=true\nF_desc7=Lights\nincomment2=Door\nrs485delaycom=oops\n").getBytes());
        settings.CONFIGFILE = file.getPath();
        // InitIO comes before parsesettings, and the file then fills the indexed entries.
        // incomment2 lands on GetInput(1), one below the number in the key.
        EPSOcontainer.InitIO();
        settings.parsesettings();
        file.delete();
        // konfver=3 passes isconfvervalid here. In the next test, a missing file leaves konfver
        // failing it, and -1 fails as well.
        assertTrue(Utils.isconfvervalid(EPSOcontainer.konfver));
        assertTrue(settings.UDPactive);
        assertEquals(0x12, settings.rs485id);
        assertEquals(38400, settings.rs485baud);
        assertEquals(10, settings.rs485delaycom); // a bad value keeps the default
        assertEquals("8099", EPSOcontainer.comvcrport);
        assertEquals("Hall door", settings.devdescription);
        assertTrue(EPSOcontainer.F_enable[7]);
        assertEquals("Lights", EPSOcontainer.F_desc[7]);
        assertEquals("Door", EPSOcontainer.GetInput(1).Comment());
    }

    @Test
    public void withoutTheFileTheGateStaysClosed() {
        settings.CONFIGFILE = "/nonexistent/rcsname.txt";
        settings.parsesettings();
        assertFalse(Utils.isconfvervalid(EPSOcontainer.konfver));
        assertFalse(Utils.isconfvervalid(-1));
    }

    @Test
    public void inputsActiveBeforeTheNightRestartComeBackAtTenPastTwoAtNightOnly() throws Exception {
        EPSOcontainer.InitIO();
        TimeZone zone = TimeZone.getDefault();
        try {
            for (int hour : new int[] {14, 2}) {
                // a zone where it is now hour:10, and the day's file with input 1 active
                TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600000L + 10 * 60000L - System.currentTimeMillis() % 86400000L), "T"));
                File day = new File(Environment.getExternalStorageDirectory(), new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_0209.dat");
                Files.write(day.toPath(), "10000000000000000000000000000000\n".getBytes());
                // Input 1 is forced to NO first, so only InitInputs can turn it to AL.
                EPSOcontainer.SetInputValue(1, "NO");
                EPSOcontainer.InitInputs();
                assertEquals(hour == 2 ? "AL" : "NO", EPSOcontainer.GetInputValue(1));
            }
        } finally {
            // Restores the zone so that later tests do not run at the shifted time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptyStringRule() {
        // Null, blanks and the text " null " with spaces all count as empty across the three
        // helpers; "0" does not.
        assertTrue(Utils.isEmptyString(null));
        assertTrue(settings.isEmptyString("   "));
        assertTrue(UtilsStringHelper.isEmptyString(" null "));
        assertFalse(Utils.isEmptyString("0"));
    }

    @Test
    public void hexAndPaddingHelpers() {
        // decimal2hex gives uppercase hex without padding. hexStringToDecStringX2 turns hex into
        // two-digit decimal, so 0x18 gives "24" and 0x5 gives "05".
        assertEquals("0", Utils.decimal2hex(0));
        assertEquals("7F", Utils.decimal2hex(127));
        assertEquals("24", Utils.hexStringToDecStringX2("18"));
        assertEquals("05", Utils.hexStringToDecStringX2("5"));
        assertEquals("00F5", Utils.StringLeftTrim("F5", 4));
        assertEquals("345", UtilsStringHelper.StringLeftTrim("12345", 3));
        // Index 1 of "a\:b" is the backslash, so removing that one character leaves "a:b".
        assertEquals("a:b", Utils.StringRemoveChar("a\\:b", 1));
        assertEquals("12", UtilsStringHelper.removeLeadingZeros("0012"));
        assertTrue(Utils.IsHex("0aF"));
        assertFalse(Utils.IsHex("0G"));
        assertFalse(Utils.IsHex(""));
        // tryParseInt answers false for null and for non-numeric text instead of throwing.
        assertFalse(Utils.tryParseInt(null));
        assertFalse(Utils.tryParseInt("12a"));
    }

    @Test
    public void preferenceHelpersFallBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A null context yields "" and false instead of an exception.
        assertEquals("", settings.getPref("password", null));
        assertFalse(settings.getBoolPref("sendcrash", null));
        assertEquals("", settings.getPref("password", ctx));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("password", true).commit();
        // A boolean stored under the key makes getPref fall back to "" rather than fail.
        assertEquals("", settings.getPref("password", ctx)); // another stored type
        settings.putPref("password", "1234", ctx);
        settings.putBoolPref("sendcrash", true, ctx);
        assertEquals("1234", settings.getPref("password", ctx));
        assertTrue(settings.getBoolPref("sendcrash", ctx));
        assertTrue(settings.getSetStringPref("prefloggerobj", ctx).isEmpty());
        settings.putPref("skintype", "Dark", ctx);
        settings.putPref("settwidtext1", "Gate", ctx);
        // DefaultPref keeps password and settwidtext1, but resets sendcrash to false and skintype
        // to something other than "Dark".
        settings.DefaultPref(ctx);
        assertEquals("1234", settings.getPref("password", ctx));
        assertEquals("Gate", settings.getPref("settwidtext1", ctx));
        assertFalse(settings.getBoolPref("sendcrash", ctx));
        assertNotEquals("Dark", settings.getPref("skintype", ctx));
    }

    @Test
    public void integrationServerSession() {
        Utils.setGUID(Utils.ZEROGUID);
        assertFalse(Utils.isLoggedIn());
        Utils.setGUID("");
        // An empty GUID is stored as null. Both it and ZEROGUID leave isLoggedIn false.
        assertNull(Utils.getGUID());
        assertFalse(Utils.isLoggedIn());
        Utils.setGUID("5b0f0d5e-1111-2222-3333-444455556666");
        assertTrue(Utils.isLoggedIn());
        // Leaves the shared GUID logged out for the tests that follow.
        Utils.setGUID(Utils.ZEROGUID);
    }

    @Test
    public void tcpServerSendsTheCurrentPhotosPixels() throws Exception {
        Bitmap photo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF102030);
        EPSOcontainer.currentphoto = photo;
        ByteBuffer pixels = ByteBuffer.allocate(photo.getByteCount());
        photo.copyPixelsToBuffer(pixels);
        TCPServer server = new TCPServer();
        Socket client = null;
        // The server gets up to 50 connection tries 100 ms apart, about five seconds, before the
        // test stops waiting.
        for (int i = 0; i < 50 && client == null; i++) {
            try {
                client = new Socket("127.0.0.1", server.getPort());
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        try {
            EPSOcontainer.currentphoto = null; // no camera frame yet: an answer, no exception
            // Each request is one writeUTF command. With no photo, the server answers "bad
            // command" as UTF, and the test opens a new socket for the next request.
            new DataOutputStream(client.getOutputStream()).writeUTF(EPSOcontainer.TCPcurrentphoto);
            assertEquals("bad command", new DataInputStream(client.getInputStream()).readUTF());
            client.close();
            client = new Socket("127.0.0.1", server.getPort());
            EPSOcontainer.currentphoto = photo;
            new DataOutputStream(client.getOutputStream()).writeUTF(EPSOcontainer.TCPcurrentphoto);
            // The answer is the raw pixel bytes: 2x2 ARGB_8888 makes 16 bytes, matching
            // copyPixelsToBuffer. readFully blocks until all 16 arrive.
            byte[] answer = new byte[pixels.capacity()];
            new DataInputStream(client.getInputStream()).readFully(answer);
            assertArrayEquals(pixels.array(), answer);
        } finally {
            client.close();
            // onDestroy is called on the server, and currentphoto is cleared so that no frame
            // carries over into other tests.
            server.onDestroy();
            EPSOcontainer.currentphoto = null;
        }
    }
}
