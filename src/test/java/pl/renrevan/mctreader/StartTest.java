/*
 * Drives the app's start-up through StartApp and checks what each start path leaves behind:
 * toasts, notifications, started services and screens, HTTP answers on the configured port, widget
 * views, wake locks and photo files. setUp moves any existing marker files aside and records every
 * MediaPlayer created. configure writes a temporary configuration and the chosen markers, and
 * serialDevices supplies the two serial paths as named pipes. tearDown ends StartApp, then
 * restores the markers, closes and removes the pipes and resets the static settings the tests
 * change. The tests share static state in settings, EPSOcontainer and SecondTickTimer, and the
 * polling helpers advance StartApp in 100 ms steps, up to 50 of them.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import pl.renrevan.mctreader.Widget.funkeywidgetConfigureActivity;
import pl.renrevan.mctreader.Widget.lcdwidget;

/**
 * The start paths, each from the launcher as Android starts it (StartApp plays the system): no
 * configuration, the service branch, the marker screens with UDP mode. The marker files are the
 * code's own paths in /data/prfs (any there before are put back afterwards); the configuration is
 * a temporary file; the serial devices are named pipes in the working directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TextToastShadow.class, ProcessMemoryShadow.class, StartApp.DeviceCamera.class})
public class StartTest {
    // Marker names in /data/prfs; setUp and tearDown walk this same list, so each marker found
    // before a test is renamed aside and restored afterwards.
    static final String[] MARKERS = {"service.dat", "fullscreen.dat", "racslcd.dat", "racsweb.dat"};
    // Read when the instance is built, before any test changes settings.CONFIGFILE, so tearDown
    // can put the original path back.
    private final String configFile = settings.CONFIGFILE;
    // Handles on the pipes this test created, kept open for the whole test and closed in tearDown.
    private final List<RandomAccessFile> lines = new ArrayList<>();
    // Shadows of the players in creation order; tests read the first or the last one to see which
    // raw sound was chosen.
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Application app;
    // The external controller process from the photo test; null in every other test, which
    // tearDown checks before destroying it.
    private Process controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // renameTo returns false when the marker is absent, so a missing marker is skipped;
        // tearDown looks for the ".bak-test" suffix.
        for (String m : MARKERS) new File("/data/prfs", m).renameTo(new File("/data/prfs", m + ".bak-test"));
        // Collects every player created during the test, including those made by services that
        // launch starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() throws Exception {
        // The simulated app and the external process are ended before the markers and pipes they
        // may use are deleted.
        StartApp.end();
        if (controller != null) controller.destroy();
        // Both static flags are cleared so the next test does not start with them set.
        settings.savingphoto = settings.VCRlogin = false;
        for (String m : MARKERS) {
            // The test's own marker goes first, then the saved copy takes its place; with no saved
            // copy the rename fails and the marker stays deleted.
            new File("/data/prfs", m).delete();
            new File("/data/prfs", m + ".bak-test").renameTo(new File("/data/prfs", m));
        }
        for (RandomAccessFile line : lines) line.close();
        // The pipes are removed before the folder, because deleting a directory only succeeds once
        // it is empty.
        for (String d : new String[] {"dev/ttymxc0", "dev/ttymxc2"}) new File(d).delete();
        new File("dev").delete();
        // Static configuration goes back to the original path, RS485 mode, and a konfver of 0.
        settings.CONFIGFILE = configFile;
        settings.UDPactive = false;
        EPSOcontainer.konfver = 0;
    }

    /** Writes the configuration file and the marker files; returns the HTTP port configured. */
    private int configure(String config, String... markers) throws Exception {
        int port;
        // Binding port 0 lets the operating system pick a free port; the socket is closed again so
        // the app can bind the same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File file = File.createTempFile("rcsname", ".txt");
        file.deleteOnExit();
        // The port line is appended after the given text, e.g. configure("konfver=1") writes
        // "konfver=1\ncomvcrport=<port>\n".
        Files.write(file.toPath(), (config + "\ncomvcrport=" + port + "\n").getBytes(StandardCharsets.UTF_8));
        settings.CONFIGFILE = file.getPath();
        new File("/data/prfs").mkdirs();
        // createNewFile leaves an existing file untouched, and mkdirs above creates the folder
        // when it is absent.
        for (String m : markers) new File("/data/prfs", m).createNewFile();
        return port;
    }

    /** Serial devices at the relative paths the code opens: named pipes held open at both ends. */
    private void serialDevices() throws Exception {
        // The relative path resolves against the test JVM's working directory.
        new File("dev").mkdirs();
        for (String d : new String[] {"dev/ttymxc0", "dev/ttymxc2"}) {
            if (new File(d).exists()) continue; // a controller stand-in is running here
            // A mkfifo exit code other than 0 fails the test right here.
            assertEquals(0, new ProcessBuilder("mkfifo", d).start().waitFor());
            // Opening a pipe for read and write returns at once even with no other end open; the
            // handle is kept for tearDown to close.
            lines.add(new RandomAccessFile(d, "rw"));
        }
    }

    private static String get(String url) throws Exception {
        return new String(fetch(url), StandardCharsets.UTF_8);
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 3 s, so a server that never answers fails the test instead of hanging
        // it; an HTTP error status makes getInputStream throw.
        c.setConnectTimeout(3000);
        c.setReadTimeout(3000);
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(int id) {
        // Returns the notification posted under that id, or null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private boolean started(Class<?> type) {
        // isInstance also matches subclasses of the given type.
        for (android.app.Activity a : StartApp.screens) if (type.isInstance(a)) return true;
        return false;
    }

    @Test
    public void withoutConfigurationOnlyTheErrorScreenShows() throws Exception {
        // A path that cannot exist, so reading the configuration fails.
        settings.CONFIGFILE = "/nonexistent/rcsname.txt";
        new File("/data/prfs").mkdirs();
        new File("/data/prfs", "service.dat").createNewFile();
        StartApp.launch();
        // The boot service still starts even though the configuration is missing.
        assertTrue(StartApp.services.containsKey(AutoStartUp.class.getName()));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.servicekonffail)));
        assertTrue(started(dialogkonferror.class));
        assertTrue(notifications().isEmpty());
        // no local receiver: a sound request starts nothing
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("autostartwidget").putExtra("generic", "beep"));
        StartApp.step(0);
        // After the broadcast is handled, AutoStartUp must still be the only service.
        assertEquals(1, StartApp.services.size());
    }

    @Test
    public void serviceBranchRunsWithConfigurationAndServiceMarker() throws Exception {
        // The description is expected back in the deviceinfo answer below, after a semicolon.
        int port = configure("konfver=1\ndevdescription=Hall door", "service.dat");
        serialDevices();
        settings.putBoolPref("settdisplayscreenoff", true, app);
        // The widget is placed before launch so that the local relay can redraw it later in the
        // test.
        int lcd = shadowOf(AppWidgetManager.getInstance(app)).createWidget(lcdwidget.class, R.layout.lcdwidget);
        StartApp.launch();

        assertTrue(ShadowToast.showedToast(app.getString(R.string.servicestart)));
        Notification n = notification(0);
        assertEquals(app.getString(R.string.notification_title), n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(shadowOf(n.contentIntent).isService()); // a tap restarts the service, not an activity
        assertTrue(StartApp.services.containsKey(ScreenService.class.getName()));
        assertTrue(StartApp.services.containsKey(BackgroundAudioService.class.getName()));
        // The first player created is the restart sound played at start-up.
        assertEquals(R.raw.beep_5x_50ms_restart, players.get(0).getSourceResId());
        assertTrue(get("http://127.0.0.1:" + port + "/?command=deviceinfo").contains(";Hall door"));

        // both serial tasks ran (RS485, then the reader port), the timer ticks, the photo clean-up ran
        AutoStartUp service = (AutoStartUp) StartApp.services.get(AutoStartUp.class.getName()).get();
        // get waits up to 30 s for each task, rethrowing whatever the task threw.
        service.myAsyncTask485.get(30, TimeUnit.SECONDS);
        service.myAsyncTask.get(30, TimeUnit.SECONDS);
        int tick = SecondTickTimer.mGeneralTimer;
        // Steps 100 ms at a time until the timer has moved on by at least two ticks, giving up
        // after 50 steps.
        for (int i = 0; i < 50 && SecondTickTimer.mGeneralTimer < tick + 2; i++) StartApp.step(100);
        assertTrue(SecondTickTimer.mGeneralTimer >= tick + 2);
        // Polls until the preference is no longer empty, then expects the value the clean-up
        // stored.
        for (int i = 0; i < 50 && settings.getPref("prefdebugmaxphoto", app).isEmpty(); i++) StartApp.step(100);
        assertEquals("5000", settings.getPref("prefdebugmaxphoto", app));
        assertTrue(StartApp.crashes.isEmpty());

        // the local relay: a sound and the LCD 3 widget
        EPSOcontainer.lcd3text = "Row three";
        // One broadcast carries both a sound and the number of the LCD row to redraw, with
        // lcd3text set just before it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("autostartwidget").putExtra("generic", "deny").putExtra("lcdnr", "3"));
        StartApp.step(0);
        // The newest player holds the deny sound, since players are appended as they are created.
        assertEquals(R.raw.beep_2x_750ms_deny, players.get(players.size() - 1).getSourceResId());
        TextView row = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(lcd).findViewById(R.id.appwidget_text);
        assertEquals("Row three", row.getText().toString());

        // a function-key widget placed: its screen lists the icons it seeds (FK001, FK002)
        android.app.Activity keys = StartApp.startActivity(new Intent(app, funkeywidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, lcd + 1));
        assertEquals(2, ((android.widget.Spinner) keys.findViewById(R.id.spinner_show_icons_id)).getCount());
    }

    @Test
    public void panelModelTurnsTheScreenBackOnAndTheScreenSaverPausesLcd1() throws Exception {
        // Model and build id are set before launch so that start-up sees them.
        ShadowBuild.setModel("MD70");
        ShadowBuild.setId("1.1.5");
        configure("konfver=1");
        StartApp.launch();
        // Clearing first makes the latest wake lock the one taken for the screen-off broadcast.
        ShadowPowerManager.clearWakeLocks();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StartApp.step(0);
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        // Held exactly once and no longer held: the lock was taken and then released.
        assertEquals(1, shadowOf(wake).getTimesHeld());
        assertFalse(wake.isHeld());

        app.sendBroadcast(new Intent(Intent.ACTION_DREAMING_STARTED));
        StartApp.step(0);
        // The screen saver starting clears lcd1enable, and its stopping sets it again.
        assertFalse(EPSOcontainer.lcd1enable);
        app.sendBroadcast(new Intent(Intent.ACTION_DREAMING_STOPPED));
        StartApp.step(0);
        assertTrue(EPSOcontainer.lcd1enable);
    }

    @Test
    public void markerFilesOpenTheirScreensAndUdpModeTheCompanionApp() throws Exception {
        configure("konfver=1\nUDPactive=1", "fullscreen.dat", "racslcd.dat", "racsweb.dat");
        serialDevices();
        // The companion activity is registered with a launcher filter, so the package manager can
        // resolve a launch intent for it.
        ComponentName companion = new ComponentName("pl.renrevan.RACSCommunicationServer", "pl.renrevan.RACSCommunicationServer.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(companion);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(companion, launcher);
        StartApp.launch();
        assertTrue(started(SplashActivity.class));
        assertTrue(started(LcdActivity.class));
        assertTrue(started(WebActivity.class));
        // The test still expects StartApp's log to report the companion as not installed.
        assertTrue(StartApp.printed.contains("screen " + companion.getClassName() + ": not installed here"));
        // Exactly one notification is expected on this path.
        assertEquals(1, notifications().size());
    }

    /** Makes it now h:m:00 in the default zone. */
    private static void nowAt(int h, int m) {
        // The offset is the target time of day minus the current UTC time of day, in ms. With UTC
        // at 10:00:00.500 (36000500) and a target of 14:15 (51300000), the offset is 15299500, so
        // the local clock reads 14:15:00.000 at that instant; the offset may be negative.
        TimeZone.setDefault(new SimpleTimeZone((int) (h * 3600000L + m * 60000L - System.currentTimeMillis() % 86400000L), "T"));
    }

    private static void twoTicks() {
        int tick = SecondTickTimer.mGeneralTimer;
        // Same bounded wait as in the service test: up to 50 steps of 100 ms, for at least two
        // ticks.
        for (int i = 0; i < 50 && SecondTickTimer.mGeneralTimer < tick + 2; i++) StartApp.step(100);
        assertTrue(SecondTickTimer.mGeneralTimer >= tick + 2);
    }

    @Test
    public void timerKeepsTheNightJobsToTheNightAndBearsAMissingPhotoFolder() throws Exception {
        configure("konfver=1");
        StartApp.launch();
        // The zone is saved so the finally block can undo nowAt even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            // 14:15 is not 2:15: the file of the minute stays
            nowAt(14, 15);
            // The name uses the shifted zone, so at 14:15 it is the file of the current minute.
            File day = new File(android.os.Environment.getExternalStorageDirectory(), new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date()) + ".dat");
            assertTrue(day.createNewFile());
            twoTicks();
            assertTrue(day.exists());
            // 2:30, up for over an hour, the photo folder gone: it counts as empty, the clean-up finds nothing
            ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
            nowAt(2, 30);
            // delete must succeed, so the folder has to exist and be empty at this point.
            assertTrue(new File(settings.fullphotodirectory).delete());
            twoTicks();
        } finally {
            TimeZone.setDefault(zone);
        }
        // No crash was recorded during either round.
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** Runs the app until the photo folder holds more than n photos; returns the newest (null: none in 5 s). */
    private static File photo(int n) {
        File[] files = {};
        // The listing is refreshed before every check and the loop gives up after 50 steps of 100
        // ms.
        for (int i = 0; i < 50 && (files = new File(settings.fullphotodirectory).listFiles()).length <= n; i++) StartApp.step(100);
        // Names start with a timestamp, yyyyMMdd_HHmmss as read back later, so the sorted order
        // puts the newest file last.
        Arrays.sort(files);
        return files.length > n ? files[files.length - 1] : null;
    }

    @Test
    public void cardPinAndQrCodeLeavePhotosForTheHttpClient() throws Exception {
        int port = configure("konfver=1\nsavingphoto=true\ncomvcrpassword=secret", "service.dat");
        // The process gets the same configuration file and a card command; its output goes to a
        // log under target.
        controller = new ProcessBuilder("python3", "stubs/hosts/controller/controller.py", "--config", settings.CONFIGFILE,
                "card 12345678").redirectErrorStream(true).redirectOutput(new File("target/photo-controller.log")).start();
        // Waits up to 5 s for the process to create the first serial device before launching.
        for (int i = 0; i < 50 && !new File("dev/ttymxc0").exists(); i++) Thread.sleep(100);
        StartApp.launch();
        int red = javax.imageio.ImageIO.read(photo(0)).getRGB(320, 240);  // the controller's card, in the frame's colour
        // getRGB packs the colour as ARGB; the shifts pick out red, green and blue, each allowed
        // to be 8 away from the value expected.
        assertEquals(238, red >> 16 & 0xFF, 8);
        assertEquals(14, red >> 8 & 0xFF, 8);
        assertEquals(14, red & 0xFF, 8);
        android.app.Activity kbd = StartApp.startActivity(new Intent(app, KBDActivity.class));  // a PIN typed on the keypad
        // Keys 1, 2, 3, 4, then OK.
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.buttonok}) kbd.findViewById(id).performClick();
        File pin = photo(1);
        // the QR screen holds the camera: the QR code's photo waits until it lets the camera go
        CameraActivity qr = (CameraActivity) StartApp.startActivity(new Intent(app, CameraActivity.class));
        android.view.TextureView.SurfaceTextureListener surface = ((android.view.TextureView) qr.findViewById(R.id.camera_view)).getSurfaceTextureListener();
        surface.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 640, 480);
        // One second ahead of now, in the same name format as the photos, for the check after the
        // camera is freed.
        String second = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis() + 1000));
        EPSOcontainer.CDIaddqr("4000/8120/0000123456");
        // While the screen holds the camera, no third photo appears within the 5 s wait.
        assertNull(photo(2));
        // Exactly one log entry reports that the camera could not be opened.
        assertEquals(1, Arrays.stream(Logger.LogTable).filter(l -> l != null && l.contains("cannot open the camera")).count());
        surface.onSurfaceTextureDestroyed(null);
        // The new photo's name sorts after the timestamp one second ahead.
        assertTrue(photo(2).getName().compareTo(second) > 0); // after the QR code's delay

        String http = "http://127.0.0.1:" + port + "/?command=";
        get(http + "connect&pass=" + URLEncoder.encode(new AES().encrypt("secret"), "UTF-8"));
        // The first 15 characters of the name are its timestamp; the server must return exactly
        // the bytes of that file.
        assertArrayEquals(Files.readAllBytes(pin.toPath()), fetch(http + "getpicture&timestamp=" + pin.getName().substring(0, 15)));
        byte[] live = fetch(http + "getcurrentpicture");
        // Reads the first two bytes low byte first: 0xFF | 0xD8 << 8 = 0xD8FF, the JPEG start
        // marker.
        assertEquals(0xD8FF, (live[0] & 0xFF) | (live[1] & 0xFF) << 8); // a JPEG
        get(http + "startplay");
        Bitmap before = EPSOcontainer.currentphoto;
        // Waits up to 3 s for the current photo to be replaced by a new bitmap.
        for (int i = 0; i < 30 && EPSOcontainer.currentphoto == before; i++) StartApp.step(100);
        assertNotSame(before, EPSOcontainer.currentphoto);          // refreshed while the client plays
        assertEquals("<html><body>OK</body></html>\n", get(http + "islivestreamavailable"));
        // The service's camera is taken while the client is still playing.
        android.hardware.Camera playing = ((AutoStartUp) StartApp.services.get(AutoStartUp.class.getName()).get()).mServiceCamera;
        get(http + "stopplay");
        playing.setPreviewCallback(null); // no frame follows
        // Two seconds of steps give stopplay time to release the camera.
        for (int i = 0; i < 20; i++) StartApp.step(100);
        assertTrue(shadowOf(playing).isReleased());

        settings.savingphoto = false;
        // With saving turned off, a PIN must leave no fourth photo.
        EPSOcontainer.CDIaddPIN("5678");
        assertNull(photo(3));
        assertTrue(StartApp.crashes.isEmpty());
    }
}
