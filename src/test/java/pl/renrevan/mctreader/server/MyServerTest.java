package pl.renrevan.mctreader.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import fi.iki.elonen.NanoHTTPD;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.renrevan.mctreader.AES;
import pl.renrevan.mctreader.AutoStartUp;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.database.DBHelper;
import pl.renrevan.mctreader.settings;

/**
 * The HTTP server as the service runs it (MyServer with a BoundRunner pool of 10), on a free port
 * of 127.0.0.1, asked over real HTTP as the remote clients and the wireless nodes ask it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyServerTest {

    /**
     * Exact bodies the server answers with; the trailing newline is part of the expected text.
     */
    private static final String OK = "<html><body>OK</body></html>\n";
    private static final String NOT_AUTHORIZED = "<html><body>NOT AUTHORIZED </body></html>\n";

    private MyServer server;
    private int port;
    /**
     * Content-Type of the most recent fetch, read by the picture test right after each fetch.
     */
    private String contentType;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AutoStartUp.apContext = app;
        EPSOcontainer.comvcrpassword = "secret";
        settings.PhotoLogin = false;
        // Port 0 lets the system pick a free port; the probe socket is closed first so MyServer
        // can bind the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new MyServer(port);
        // Set before start() so every accepted connection is handed to the bounded pool of 10
        // threads.
        server.setAsyncRunner(new BoundRunner(Executors.newFixedThreadPool(10)));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the whole body byte by byte with 3 s connect and read timeouts. For status 400 and
     * above the body comes from the error stream, so error pages can be compared too. contentType
     * is recorded as a side effect.
     */
    private byte[] fetch(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(3000);
        contentType = c.getContentType();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            for (int b; (b = in.read()) >= 0; ) body.write(b);
        }
        return body.toByteArray();
    }

    private String get(String path) throws Exception {
        // Decodes as UTF-8; fetch is used instead where the body is binary, such as a JPEG.
        return new String(fetch(path), "UTF-8");
    }

    private String connect(String password) throws Exception {
        // The AES-encrypted password is URL-encoded so it reaches the server unchanged inside the
        // query string.
        return get("/?command=connect&pass=" + URLEncoder.encode(new AES().encrypt(password), "UTF-8"));
    }

    /** The body of the answer to a command of a client on the network (NanoHTTPD calls every loopback client 127.0.0.1). */
    private String askFrom(String ip, String command) throws Exception {
        Map<String, String> parms = new HashMap<>();
        parms.put("command", command);
        // The proxy answers getUri with "/", getParms with the map and every other method with ip,
        // so the remote address the server reads is the chosen one; this works only while serve
        // asks the session for nothing but strings beyond these two calls.
        NanoHTTPD.IHTTPSession session = (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NanoHTTPD.IHTTPSession.class},
                (proxy, method, args) -> method.getName().equals("getUri") ? "/" : method.getName().equals("getParms") ? parms : ip);
        // Calling serve directly bypasses the socket, so the response's data stream is read to its
        // end here.
        return new String(server.serve(session).getData().readAllBytes(), "UTF-8");
    }

    @Test
    public void connectLogsInWithTheConfiguredPassword() throws Exception {
        // Before any connect, a command that needs login answers NOT AUTHORIZED.
        assertEquals(NOT_AUTHORIZED, get("/?command=startplay"));
        assertEquals("<html><body>WRONG PASSWORD</body></html>\n", connect("guess"));
        // A pass that is not an encryption of the password also answers WRONG PASSWORD, not an
        // error.
        assertEquals("<html><body>WRONG PASSWORD</body></html>\n", get("/?command=connect&pass=xyz"));
        assertEquals(OK, connect("secret"));
        // A successful connect also sets the static settings.PhotoLogin that startServer cleared.
        assertTrue(settings.PhotoLogin);
        assertEquals(OK, get("/?command=startplay"));
        // startplay and stopplay switch settings.VCRlogin on and off.
        assertTrue(settings.VCRlogin);
        assertEquals(OK, get("/?command=stopplay"));
        assertFalse(settings.VCRlogin);
        // logout ends the login, so the same command is refused again.
        assertEquals(OK, get("/?command=logout"));
        assertEquals(NOT_AUTHORIZED, get("/?command=startplay"));
    }

    @Test
    public void aLoginHoldsForTheClientThatLoggedIn() throws Exception {
        connect("secret");
        assertEquals(NOT_AUTHORIZED, askFrom("192.168.1.20", "startplay"));
        assertEquals(NOT_AUTHORIZED, askFrom("192.168.1.20", "islivestreamavailable"));
        assertEquals(NOT_AUTHORIZED, askFrom("192.168.1.20", "getcurrentpicture"));
        assertEquals("<html><body>NOT AVAILABLE</body></html>\n", askFrom("127.0.0.1", "islivestreamavailable"));
    }

    @Test
    public void infoAndUnknownCommands() throws Exception {
        settings.devdescription = "Hall";
        // deviceinfo needs no login; the fixed version string is followed by ';' and
        // settings.devdescription.
        assertEquals("<html><body>RACSPoint v1.2.2.104;Hall</body></html>\n", get("/?command=deviceinfo"));
        assertEquals("<html><body>NOK</body></html>\n", get("/?command=dance"));
        assertEquals(NOT_AUTHORIZED, get("/?command=IsLiveStreamAvailable"));
        connect("secret");
        assertEquals("<html><body>NOT AVAILABLE</body></html>\n", get("/?command=islivestreamavailable"));
        // A path other than / answers NOK without the opening html tag, while / with no command
        // gives the full page.
        assertEquals("<body>NOK</body></html>\n", get("/other"));
        assertEquals("<html><body>NOK</body></html>\n", get("/"));
    }

    @Test
    public void picturesAreFoundNearTheirTimestamp() throws Exception {
        // Pictures are files named by timestamp, yyyyMMdd_HHmmss.jpg, in Photo on external
        // storage.
        File photos = new File(Environment.getExternalStorageDirectory(), "Photo");
        photos.mkdirs();
        // Just the JPEG start and end markers around three bytes; getpicture must return the file
        // byte for byte.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(photos, "20260101_120003.jpg").toPath(), jpeg);
        assertEquals(NOT_AUTHORIZED, get("/?command=getpicture&timestamp=20260101_120000"));
        EPSOcontainer.currentphoto = null; // no camera frame yet
        assertEquals(NOT_AUTHORIZED, get("/?command=getcurrentpicture"));
        assertEquals(NOT_AUTHORIZED, get("/?command=delpicture&timestamp=20260101_120004"));
        connect("secret");
        // With no current camera frame the body is empty but still typed image/jpeg.
        assertEquals(0, fetch("/?command=getcurrentpicture").length);
        assertEquals("image/jpeg", contentType);
        // The file at 12:00:03 is found from 12:00:00 (3 s before it) and deleted from 12:00:04 (1
        // s after it), but not matched from 12:00:10 (7 s after) or 11:00:00, so the lookup
        // tolerates a few seconds either way, though not 7.
        assertArrayEquals(jpeg, fetch("/?command=getpicture&timestamp=20260101_120000"));
        assertEquals("image/jpeg", contentType);
        assertEquals(0, fetch("/?command=getpicture&timestamp=20260101_120010").length);
        assertEquals(OK, get("/?command=delpicture&timestamp=20260101_120004"));
        assertFalse(new File(photos, "20260101_120003.jpg").exists());
        assertEquals("<html><body>FILE_NOT_FOUND</body></html>\n", get("/?command=delpicture&timestamp=20260101_110000"));
    }

    @Test
    public void wirelessNodeReadsAndWritesItsObjects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PreinitSDV runs after the insert and before any request, so the node with MAC
        // AABBCCDDEEFF is known by the time the server is asked.
        new DBHelper(app).insertSDV(new SDVWireless(1, 1, "WiFi", 1, "OUT 38", "OUT38", "00020000", "01", "Light", "NO",
                true, "AABBCCDDEEFF", false, "RE:", false));
        EPSOcontainer.PreinitSDV();
        List<String> outputs = new ArrayList<>();
        // Collects the SDVoutput extra of local broadcasts with action autostartwidget, which the
        // write below must send.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                outputs.add(intent.getStringExtra("SDVoutput"));
            }
        }, new IntentFilter("autostartwidget"));

        // An unknown MAC gets the bare body xxx; the known MAC is accepted both as the mac
        // parameter and appended to /macsdv in the path.
        assertEquals("xxx", get("/macsdv?mac=001122334455&mode=heartbit"));
        assertEquals("<html><body>HeartOK</body></html>\n", get("/macsdvAABBCCDDEEFF/?mode=heartbit"));
        assertEquals(OK, get("/macsdv?mac=AABBCCDDEEFF&mode=epso&dir=write&obj=1&val=AL"));
        // Local broadcasts are delivered through the main looper, so it must be idled before
        // outputs is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outputs.contains("38"));
        // the node came back (heartbit) with its change pending: the new value goes in front
        assertEquals("AL/NO", get("/macsdv?mac=AABBCCDDEEFF&mode=epso&dir=read&obj=1"));
        // Without obj the read gives the same answer for this node, which has one object.
        assertEquals("AL/NO", get("/macsdv?mac=AABBCCDDEEFF&mode=epso&dir=read"));
        // dir=ping gets the same answer as a heartbit.
        assertEquals("<html><body>HeartOK</body></html>\n", get("/macsdv?mac=AABBCCDDEEFF&mode=epso&dir=ping"));
    }
}
