/*
 * Robolectric tests drive the app's wireless screens and containers: stored wireless objects are
 * listed and deleted by MAC, and a Wi-Fi node is accepted, configured and then reports to the
 * app's HTTP server. Other tests check that a node with an empty HTTP answer is not stored, that a
 * wrong scan range is refused, that tapped rows are highlighted, that a BLE scan lists a found
 * device, and that the automation screen shows the container's list. Static state in AutoStartUp,
 * EPSOcontainer and AutonomicModeContainer is set in setUp and restored in tearDown, so one test's
 * values do not leak into the next. The accept test runs a separate Java program as a child
 * process and reads its output on a daemon thread into nodeLines. waitFor polls a condition while
 * advancing the main looper, so results that background work posts to the main thread are
 * delivered between checks.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.renrevan.mctreader.NodesWireless.NodeWifi;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.server.MyServer;

/** Wireless nodes: stored list and delete, Wi-Fi scan and accept (with the node stand-in), BLE scan, automation nodes. */
@RunWith(RobolectricTestRunner.class)
public class WirelessTest {

    /**
     * The node process is started with this MAC, and each NodeWifi built here carries it; the
     * accept test expects every stored object to have it.
     */
    static final String MAC = "AC:8A:CD:00:00:01";
    Context app;
    /**
     * node and server belong to the test that starts them; tearDown destroys or stops each one
     * only if it is non-null.
     */
    Process node;
    MyServer server;
    /**
     * Holds each stdout line of the node after the first. The reader thread fills it while the
     * test thread reads it, so it is a thread-safe queue.
     */
    final LinkedBlockingQueue<String> nodeLines = new LinkedBlockingQueue<>();
    /**
     * JUnit makes a new instance for each test, so these hold the values from before the test;
     * tearDown writes them back after tests overwrite the port and password.
     */
    final String port0 = EPSOcontainer.comvcrport, pass0 = EPSOcontainer.comvsdvpassword;

    @Before
    public void setUp() {
        // What AutoStartUp.onCreate does before the wireless screens can open.
        app = RuntimeEnvironment.getApplication();
        AutoStartUp.apContext = app;
        EPSOcontainer.PreinitSDV();
    }

    @After
    public void tearDown() {
        // The node is started with "--seconds 60", so it is destroyed here so that it does not
        // keep running after the test.
        if (node != null) node.destroy();
        if (server != null) server.stop();
        // The automation test assigns this list; resetting it to null lets that screen start empty
        // in a later run.
        AutonomicModeContainer.AutomationNodesList = null;
        EPSOcontainer.comvcrport = port0;
        EPSOcontainer.comvsdvpassword = pass0;
    }

    /**
     * Makes at most 200 rounds, each moving the looper clock 50 ms and sleeping 50 ms of real
     * time, so it gives up after about 10 s. It never fails by itself; callers assert the
     * condition afterwards. The last idle runs work posted after the final check.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * populateItems creates the ListView's child views from its adapter, because Robolectric does
     * not lay them out otherwise. The result has one text per created child, in child order, so a
     * long list yields only the rows that fit.
     */
    static List<String> rowTexts(ListView list, int id) {
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /**
     * Builds a "WiFi" object with the given name and MAC, and the other fields fixed; the name
     * goes into two argument slots.
     */
    static SDVWireless object(String name, String mac) {
        return new SDVWireless(0, 2, "WiFi", 0, name, name, "00000000", "NODE", "c", "", true, mac, false, "RE:", false);
    }

    /** Starts stubs/hosts/wifinode/WifiNode.java on a free port; returns "127.0.0.1:port". */
    String startNode(String... extra) throws Exception {
        // Runs the node's source file with the same JVM that runs the tests. Port 0 lets the OS
        // pick a free port, which the node reports in its first line.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/hosts/wifinode/WifiNode.java", "--port", "0", "--mac", MAC, "--pass", "sdvpass", "--seconds", "60"));
        cmd.addAll(Arrays.asList(extra));
        // Stderr is merged into stdout, so error text also reaches the reader and the failure
        // message below.
        node = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(node.getInputStream()));
        String first = out.readLine();
        // readLine blocks until the node prints. If the first line is not the listening line, it
        // becomes the assertion message.
        assertTrue(first, first.startsWith("listening on "));
        // Reading stdout continuously keeps the node from blocking on a full pipe and collects the
        // lines for the "configured" check. As a daemon thread, it does not keep the JVM alive.
        Thread t = new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null; ) nodeLines.add(l);
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return first.substring("listening on ".length());
    }

    /**
     * WifiInfo's address setter is not public, so it is called by reflection. The shadow
     * WifiManager then reports this info, which the Wi-Fi screen uses to fill IPRange1.
     */
    static void setWifiIp(Context ctx, String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ClassParameter.from(InetAddress.class, InetAddress.getByName(ip)));
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void wirelessListShowsStoredNodesAndLongPressDeletesNodeByMac() {
        // Two objects share MAC AA (a node and an output), and SDV 2 is on BB; together they give
        // the numbering 1, 1, 2 asserted below.
        EPSOcontainer.mydb.addSVDWireless(new ArrayList<>(Arrays.asList(object("SDV 1", "AA"), object("OUT 1", "AA"), object("SDV 2", "BB"))));
        EPSOcontainer.ReinitSDV();

        WirelessActivity a = Robolectric.buildActivity(WirelessActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listViewWirelessDB);
        // Only the node entries ("SDV ...") are listed, renumbered in storage order.
        assertEquals(Arrays.asList("Name: SDV 1", "Name: SDV 2"), rowTexts(list, R.id.Wifilistrow_Name));
        assertEquals("MAC: BB", ((TextView) list.getChildAt(1).findViewById(R.id.Wifilistrow_MAC)).getText().toString());
        // Each object carries the number of its own node.
        List<Integer> numbers = new ArrayList<>();
        for (SDVWireless o : EPSOcontainer.SDVList()) numbers.add(o.SdvNumber());
        assertEquals(Arrays.asList(1, 1, 2), numbers);

        // A long press on row 0 opens the popup menu. Choosing delete opens a confirm dialog whose
        // message is the node's name and MAC.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.PopupMenuDeleteWirelessNode));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SDV 1 AA", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the positive button before the database is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Every object of node AA is gone, node BB stays and is renumbered.
        assertEquals(Arrays.asList("BB"), EPSOcontainer.mydb.getAllMacs());
        assertEquals(Arrays.asList("Name: SDV 1"), rowTexts(list, R.id.Wifilistrow_Name));
    }

    @Test
    public void wifiAcceptReadsConfiguresAndStoresNodeThenNodeReportsToHttpServer() throws Exception {
        String nodeAddress = startNode("--period", "1");
        int port;
        // Binding port 0 finds a free port, and the socket is closed so that MyServer can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The URL that the node is told to report to is built from comvcrport; the configured line
        // asserted below includes this port.
        EPSOcontainer.comvcrport = String.valueOf(port);
        server = new MyServer(port);
        server.start();
        setWifiIp(app, "127.0.0.1");

        // A wrong node password: the node refuses its configuration and nothing is stored.
        EPSOcontainer.comvsdvpassword = "wrong";
        // Calls the container directly, without the screen, so only the password decides the
        // result.
        EPSOcontainer.addNodesWiFi(new ArrayList<>(Arrays.asList(new NodeWifi(-1, "SDV 1", "x", nodeAddress, MAC, 0, 0))));
        assertEquals(0, EPSOcontainer.mydb.numberOfRows());

        EPSOcontainer.comvsdvpassword = "sdvpass";
        ActivityController<WirelessWiFiActivity> c = Robolectric.buildActivity(WirelessWiFiActivity.class).setup();
        WirelessWiFiActivity a = c.get();
        assertEquals("127.0.0.1", ((EditText) a.findViewById(R.id.IPRange1)).getText().toString());
        // The scan cannot find a node on loopback (no ARP entry): put it in the list as the scan does.
        NodeWifi found = new NodeWifi(-1, null, null, nodeAddress, MAC, 0, 0);
        found.Type("SDV 1");
        found.Comment("test node");
        a.mNodesList.add(found);
        a.updatelist();
        ListView list = a.findViewById(R.id.IPList);
        assertEquals(Arrays.asList("IP: " + nodeAddress), rowTexts(list, R.id.Wifilistrow_IP));
        // Selects row 0, so that accept acts on this node.
        shadowOf(list).performItemClick(0);
        a.findViewById(R.id.button_wifiaccept).performClick();
        // Accept completes in the background and then finishes the activity; isFinishing is polled
        // until that happens.
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());

        List<String> names = new ArrayList<>();
        for (SDVWireless o : EPSOcontainer.SDVList()) names.add(o.Name() + "/" + o.Id() + "/" + o.Mac());
        // Accepting one node stores four objects with ids 1 to 4, all under the node's MAC; the
        // node object comes first.
        assertEquals(Arrays.asList("SDV 1/1/" + MAC, "OUT 38/2/" + MAC, "INP 34/3/" + MAC, "TEM 1/4/" + MAC), names);
        String configured = "configured: values go to http://127.0.0.1:" + port + "/macsdv";
        waitFor(() -> nodeLines.contains(configured));
        assertTrue(nodeLines.toString(), nodeLines.contains(configured));

        // The node now reports its values to the app's HTTP server.
        waitFor(() -> "21.5".equals(EPSOcontainer.SDVList().get(3).StatusValue()));
        assertEquals("21.5", EPSOcontainer.SDVList().get(3).StatusValue());
    }

    @Test
    public void wifiNodeWithAnEmptyAnswerIsNotStored() throws Exception {
        // Binds a free loopback port and answers every path with status 200 and no body; a length
        // of -1 means no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", x -> {
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        empty.start();
        setWifiIp(app, "127.0.0.1");
        EPSOcontainer.comvsdvpassword = "sdvpass";
        String address = "127.0.0.1:" + empty.getAddress().getPort();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions thrown on any thread that has no handler of its own; the previous
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Runs the call on another thread with a 10 s limit, so a hang fails the test instead
            // of blocking it. An exception from the call resurfaces from get.
            Executors.newSingleThreadExecutor().submit(() -> EPSOcontainer.addNodesWiFi(
                    new ArrayList<>(Arrays.asList(new NodeWifi(-1, "SDV 1", "x", address, MAC, 0, 0))))).get(10, TimeUnit.SECONDS);
            assertEquals(0, EPSOcontainer.mydb.numberOfRows());
            // Comparing the string form makes a failure message list the caught exceptions.
            assertEquals("[]", crashes.toString());
        } finally {
            empty.stop(0);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void wifiScanRefusesWrongRangeAndFindsNoNodeOnLoopback() throws Exception {
        setWifiIp(app, "127.0.0.1");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);  // as a device
        WirelessWiFiActivity a = Robolectric.buildActivity(WirelessWiFiActivity.class).setup().get();
        EditText from = a.findViewById(R.id.IPRange1), to = a.findViewById(R.id.IPRange2);
        // A start of 3 above an end of 2 is a wrong range: a toast appears and no scan task is
        // created.
        from.setText("127.0.0.3");
        to.setText("127.0.0.2");
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());  // the window's own focus, as a device reports it
        Button scan = a.findViewById(R.id.button_wifiscan);
        scan.performClick();
        assertEquals(a.getString(R.string.scanwifi_wrongrange), ShadowToast.getTextOfLatestToast());
        assertNull(a.mAsyncTaskScanWiFi);

        // The final check expects no rows, which shows that a new scan drops this earlier entry.
        a.mNodesList.add(new NodeWifi(-1, null, null, "127.0.0.9", MAC, 0, 0));  // what an earlier scan listed
        a.updatelist();
        to.setText("127.0.0.4");
        scan.performClick();
        waitFor(() -> a.mAsyncTaskScanWiFi.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(3, a.scanFrom);
        assertEquals(4, a.scanTo);
        assertEquals(0, ((ListView) a.findViewById(R.id.IPList)).getAdapter().getCount());
    }

    @Test
    public void tappedRowsOfALongScanListAreHighlighted() {
        WirelessWiFiActivity a = Robolectric.buildActivity(WirelessWiFiActivity.class).setup().get();
        for (int i = 1; i <= 40; i++) a.mNodesList.add(new NodeWifi(-1, null, null, "10.0.0." + i, MAC, 0, 0));
        a.updatelist();
        ListView list = a.findViewById(R.id.IPList);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildCount() < 40);  // only some rows fit on the screen
        int blue = app.getResources().getColor(R.color.AliceBlue);
        for (int row : new int[] {0, 30}) {
            // Scrolls the row into view and lets layout run, so row 30 gets a child view; the
            // child index is the position minus the first visible position.
            list.setSelection(row);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(list).performItemClick(row);
            View shown = list.getChildAt(row - list.getFirstVisiblePosition());
            assertEquals(blue, ((android.graphics.drawable.ColorDrawable) shown.getBackground()).getColor());
        }
        // Both taps stay checked, so selection state covers rows that are off screen.
        assertEquals(2, list.getCheckedItemCount());
    }

    @Test
    public void bleScanListsFoundDeviceOnlyWhereBluetoothLeExists() {
        WirelessActivity w = Robolectric.buildActivity(WirelessActivity.class).setup().get();
        // Robolectric reports no BLE feature unless it is set, so the menu shows a toast and
        // starts nothing.
        w.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_bt));
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(w).getNextStartedActivity());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        w.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_bt));
        // The started intent is reused below to build the scan activity.
        Intent started = shadowOf(w).getNextStartedActivity();
        assertEquals(BLEScanActivity.class.getName(), started.getComponent().getClassName());

        // The adapter is enabled before the scan screen starts. getSingleLeScanCallback expects
        // exactly one registered LE scan callback.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BLEScanActivity b = Robolectric.buildActivity(BLEScanActivity.class, started).setup().get();
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(d).setName("Node BLE");
        // Delivers one scan result with RSSI -60 and an empty scan record.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(d, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = b.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Node BLE"), rowTexts(list, R.id.BLEdevice_name));
        assertEquals("00:11:22:AA:BB:CC", ((TextView) list.getChildAt(0).findViewById(R.id.BLEdevice_address)).getText().toString());

        b.onOptionsItemSelected(new RoboMenuItem(R.id.menu_stop));
        assertFalse(b.mScanning);
        // Stopping clears mScanning and unregisters the callback.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void automationNodesScreenShowsWhatContainerHolds() {
        ActivityController<AutomationNodesActivity> c = Robolectric.buildActivity(AutomationNodesActivity.class).setup();
        ListView list = c.get().findViewById(R.id.listViewAutomationDB);
        // tearDown leaves the container list null, and the screen shows no rows.
        assertEquals(0, list.getAdapter().getCount());

        AutonomicModeContainer.AutomationNodesList = new ArrayList<>(Arrays.asList(
                new AutomationNodes(1, "Hall lights", true, "", "", null, null, null),
                new AutomationNodes(2, "Heating", false, "", "", null, null, null)));
        // The new list shows up after a pause and resume cycle.
        c.pause().resume();
        assertEquals(Arrays.asList("Hall lights", "Heating"), rowTexts(list, R.id.Anlistrow_Name));
    }
}
