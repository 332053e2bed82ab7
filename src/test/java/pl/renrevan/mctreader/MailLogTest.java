/*
 * Runs the app's start-up against a temporary config file under Robolectric and checks where its
 * logging ends up. An uncaught exception on a worker thread is written to a crash log under the
 * external LOG folder and mailed to a local GreenMail SMTP server before the platform's handler
 * gets it. Logger lines go to the current log, which the settings menu copies and which rolls over
 * past 512 KB. DataLogger appends the chosen wireless objects' values to per-object daily files.
 * Each test calls start, which points settings.CONFIGFILE at its own file and then launches the
 * app; tearDown ends the app and puts back the static settings that a config file sets.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.mail.internet.MimeMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.database.DBHelper;

/**
 * Crash report with its mail, the text log and the data logger, with the service started from the
 * launcher (valid configuration, no marker file).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TextToastShadow.class, ProcessMemoryShadow.class})
public class MailLogTest {
    // Read when the instance is built, before any start call overwrites it, so tearDown can put
    // the original path back.
    private final String configFile = settings.CONFIGFILE;
    private Application app;
    private File ext;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Root under which the app's LOG folder is looked for.
        ext = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        // Ends what StartApp.launch started, then resets the static mail host, port, password and
        // config version, which otherwise carry from one test's config into the next.
        StartApp.end();
        settings.CONFIGFILE = configFile;
        settings.mailhost = "localhost";
        settings.mailport = 25;
        settings.reportpassword = "";
        EPSOcontainer.konfver = 0;
    }

    private void start(String config) throws Exception {
        // Writes the config to a new temp file and points CONFIGFILE at it before launching, so
        // the app reads this test's values; deleteOnExit removes the file only when the JVM ends.
        File file = File.createTempFile("rcsname", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        settings.CONFIGFILE = file.getPath();
        StartApp.launch();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed again so GreenMail can
        // bind the returned number.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void crashIsLoggedAndMailedBeforeThePlatformHandler() throws Exception {
        int port = freePort();
        // SMTP on loopback with one user; only a reportpassword equal to that user's password lets
        // the mail through.
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("crash-reports@mail.example", "s3cret");
        smtp.start();
        try {
            // Set before launch, because the mail assertions below depend on this preference.
            settings.putBoolPref("sendcrash", true, app);
            start("konfver=1\nmailhost=127.0.0.1\nmailport=" + port + "\nreportpassword=s3cret");
            IllegalStateException crash = new IllegalStateException("test crash");
            // The exception escapes run(), so it reaches the process-wide uncaught-exception
            // handler; join returns only after that handler has finished.
            Thread worker = new Thread(() -> { throw crash; }, "worker");
            worker.start();
            worker.join();
            assertTrue(StartApp.crashes.contains(crash)); // handed on to the platform's handler

            // Exactly one file ending in _crashlog.txt must exist, so earlier runs or tests must
            // not leave one behind.
            File[] logs = new File(ext, "LOG").listFiles((dir, name) -> name.endsWith("_crashlog.txt"));
            assertEquals(1, logs.length);
            String log = read(logs[0]);
            assertTrue(log.contains("Throws exception:\r\njava.lang.IllegalStateException: test crash"));

            // The message is already on the server right after join, so the sending finishes
            // inside the handler, before the crash is handed on.
            assertEquals(1, smtp.getReceivedMessages().length); // sent before the platform ends the process
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("MD70 Crash Report", mail.getSubject());
            assertEquals("crash-reports@mail.example", mail.getAllRecipients()[0].toString());
            // Line ends are normalised to LF and both sides trimmed, so the mail body must carry
            // the log text and nothing else.
            assertEquals(log.replace("\r\n", "\n").trim(), mail.getContent().toString().replace("\r\n", "\n").trim());
            // The toast arrives later; this polls up to 50 times, calling StartApp.step(100)
            // between checks.
            for (int i = 0; i < 50 && !ShadowToast.showedToast("http log send OK"); i++) StartApp.step(100);
            assertTrue(ShadowToast.showedToast("http log send OK"));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void wrongMailPasswordEndsInTheErrorToast() throws Exception {
        int port = freePort();
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("crash-reports@mail.example", "s3cret");
        smtp.start();
        try {
            settings.putBoolPref("sendcrash", true, app);
            // The password differs from GreenMail's user, so authentication fails and no message
            // is stored.
            start("konfver=1\nmailhost=127.0.0.1\nmailport=" + port + "\nreportpassword=wrong");
            Thread worker = new Thread(() -> { throw new IllegalStateException("test crash"); });
            worker.start();
            worker.join();
            // Gives the failure path up to 100 steps, twice the success test's limit.
            for (int i = 0; i < 100 && !ShadowToast.showedToast("http log send ERROR"); i++) StartApp.step(100);
            assertTrue(ShadowToast.showedToast("http log send ERROR"));
            assertEquals(0, smtp.getReceivedMessages().length);
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void logLinesGoToTheCurrentLogAndSaveLogCopiesIt() throws Exception {
        start("konfver=1");
        Logger.LogRoger("door 1 opened");
        String current = read(new File(ext, "LOG/RACSPoint_current.txt"));
        // Each line is written after a prefix, ends with ":   " and then the text, and closes with
        // CRLF.
        assertTrue(current.contains(":   door 1 opened\r\n"));

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_savelog));
        File[] saved = null;
        // Saving is not finished when the click returns, so this polls every 100 ms, up to 50
        // times, until a non-empty file named with an 8-digit date and 6-digit time appears.
        for (int i = 0; i < 50 && (saved == null || saved.length == 0 || saved[0].length() == 0); i++) {
            Thread.sleep(100);
            saved = new File(ext, "LOG").listFiles((dir, name) -> name.matches("RACSPoint_\\d{8}_\\d{6}_generallog\\.txt"));
        }
        assertEquals(1, saved.length);
        assertTrue(read(saved[0]).startsWith(current)); // timers may have logged since

        // 512 × 1024 = 524288 characters, enough on its own to pass the 512 KB limit.
        String big = "x".repeat(512 * 1024);
        Logger.LogRoger(big); // past 512 KB: the current log becomes the old one
        // The oversized line itself is found in the _old file, so the rollover happens after the
        // line is written.
        assertTrue(read(new File(ext, "LOG/RACSPoint_current_old.txt")).contains(":   " + big + "\r\n"));
    }

    @Test
    public void chosenWirelessObjectsAreAppendedToTheirFiles() throws Exception {
        // Stored before start so the launch loads this object with value 21.5.
        new DBHelper(app).insertSDV(new SDVWireless(1, 0, "T", 1, "SDV 1", "Hall", "", "", "", "21.5", false, "AA:BB:CC:DD:EE:01", false, "FA:", false));
        int id = EPSOcontainer.MainObjectLast + 1;
        // the chosen object, and one chosen before its node was removed (one past the last object)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("prefloggerobj", new java.util.HashSet<>(java.util.Arrays.asList(String.valueOf(id), String.valueOf(id + 1)))).commit();
        start("konfver=1");
        // Waits for the second timer to set datestamp, which is part of the data file's name.
        for (int i = 0; i < 50 && SecondTickTimer.datestamp == null; i++) StartApp.step(100);

        // what the timer does at minutes 0, 15, 30 and 45
        assertTrue(DataLogger.getInstance().DataLogFactory());
        // Changes the object's value so the second logged line can be told apart from the first.
        EPSOcontainer.GetSDV(0).StatusValue("22.0");
        assertTrue(DataLogger.getInstance().DataLogFactory());
        // the logger's folder is fixed when the class loads (a timer of an earlier test may have loaded it)
        java.lang.reflect.Field folder = DataLogger.class.getDeclaredField("mLogFolder");
        folder.setAccessible(true);
        // The name is "0", then the object number, then the date stamp; for example, object 84
        // gives "084_" followed by the date stamp and ".txt".
        File file = new File((File) folder.get(DataLogger.getInstance()), "0" + id + "_" + SecondTickTimer.datestamp + ".txt");
        List<String> lines = Files.readAllLines(file.toPath());
        // One line per DataLogFactory call, so two calls give two lines.
        assertEquals(2, lines.size());
        // Pattern yyyyMMdd_HHmm;value, with the value as it was at the first call.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{8}_\\d{4};21\\.5"));
        assertTrue(lines.get(1).endsWith(";22.0"));
    }
}
