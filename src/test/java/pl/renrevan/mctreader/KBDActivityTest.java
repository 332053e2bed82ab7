/*
 * Exercises the PIN keypad KBDActivity with the controller link switched on. Each key is broadcast
 * to the controller, and a finished PIN is stored in EPSOcontainer.cdival and announced locally.
 * The tests also check the length limits, the star rule, the shuffled digit order, the key sound
 * and the idle close. setUp and tearDown set and restore static configuration in settings and
 * EPSOcontainer, because it outlives each activity and would leak into later tests. Controller
 * traffic is read back from the system broadcasts Robolectric recorded, and local
 * "autostartwidget" broadcasts are collected by a receiver registered for each test.
 */
package pl.renrevan.mctreader;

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
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The PIN keypad: keys to the controller, PIN rules, shuffled layout, key sound, idle close. */
@RunWith(RobolectricTestRunner.class)
public class KBDActivityTest {

    /**
     * The digit buttons in label order. labels() reads them in this order, so an unshuffled keypad
     * gives "1234567890".
     */
    private static final int[] DIGITS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
            R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button0};
    private Application app;
    /**
     * Collects the "generic" extra of each local autostartwidget broadcast, in the order they
     * arrive.
     */
    private final List<String> local = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            local.add(intent.getStringExtra("generic"));
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AutoStartUp.apContext = app; // what the running service holds
        new File(Environment.getExternalStorageDirectory(), "LOG").mkdirs(); // the service's log folder
        settings.UDPactive = true;   // keys and PIN go to the controller as broadcasts
        EPSOcontainer.kbdval = "";
        EPSOcontainer.cdival = "";
        EPSOcontainer.kbdsinglekey = true;  // configuration defaults the tests rely on
        EPSOcontainer.cdikbdminl = 4;
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("autostartwidget"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        settings.UDPactive = false;
        settings.keypadsound = false;
        // Restores 1 to 9 then 0, the order an unshuffled keypad shows, because the shuffle test
        // replaces kbdorder.
        EPSOcontainer.kbdorder = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
        EPSOcontainer.cdipinstarbegin = false;
        EPSOcontainer.cdikbdmaxl = 16;
    }

    /**
     * Returns the getsv extra of every broadcast sent with the Broad1 action, in sending order;
     * these are the lines sent to the controller.
     */
    private List<String> controllerGot() {
        List<String> got = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("pl.renrevan.RACS4NET.Broad1".equals(i.getAction())) got.add(i.getStringExtra("getsv"));
        return got;
    }

    private static String text(KBDActivity a) {
        return ((TextView) a.findViewById(R.id.commandtext)).getText().toString();
    }

    private static void press(KBDActivity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    private static String labels(KBDActivity a) {
        StringBuilder s = new StringBuilder();
        for (int id : DIGITS) s.append(((Button) a.findViewById(id)).getText());
        return s.toString();
    }

    @Test
    public void pinGoesToTheControllerKeyByKeyAndWhole() {
        settings.keypadsound = true;
        KBDActivity a = Robolectric.buildActivity(KBDActivity.class).setup().get();
        assertEquals("1234567890", labels(a));

        press(a, R.id.button1, R.id.button2, R.id.button3, R.id.button9, R.id.button0);
        assertEquals("12390", text(a));
        press(a, R.id.buttonback);
        assertEquals("1239", text(a));
        // keypadsound was switched on at the start of this test, so pressing the keys plays the
        // beep.
        assertTrue(shadowOf((SoundPool) a.mSoundPoolHelper).wasResourcePlayed(R.raw.beep_1x_50ms));
        press(a, R.id.buttonok);
        shadowOf(Looper.getMainLooper()).idle();

        // The lines are in sending order: one 073 line per digit holding the text so far, none for
        // the back key, then the 067 line carrying the entered PIN 1239, then a final 073 line.
        assertEquals(Arrays.asList("073;1", "073;12", "073;123", "073;1239", "073;12390",
                "067;NO:1000/0080/1239/N", "073;12390#"), controllerGot());
        // Exactly one local broadcast, carrying "cdi", is sent for the accepted PIN.
        assertEquals(Arrays.asList("cdi"), local);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pinLengthAndStarRules() {
        KBDActivity a = Robolectric.buildActivity(KBDActivity.class).setup().get();
        press(a, R.id.buttonstar);                 // leading star not allowed: not shown, key still sent
        press(a, R.id.button1, R.id.button2, R.id.button3);
        assertEquals("123", text(a));
        // keypadsound is off here, so no beep is played.
        assertFalse(shadowOf((SoundPool) a.mSoundPoolHelper).wasResourcePlayed(R.raw.beep_1x_50ms));
        press(a, R.id.buttonhash);                 // shorter than the minimum: no PIN
        assertEquals("", EPSOcontainer.cdival);
        // The keypad closes even though no PIN was taken.
        assertTrue(a.isFinishing());

        EPSOcontainer.cdipinstarbegin = true;
        // Allows a leading star and caps the PIN at 6 characters for the second keypad.
        EPSOcontainer.cdikbdmaxl = 6;
        a = Robolectric.buildActivity(KBDActivity.class).setup().get();
        press(a, R.id.buttonstar, R.id.button1, R.id.button2, R.id.button3, R.id.buttonstar,
                R.id.button4, R.id.button5, R.id.button6);
        assertEquals("*123*456", text(a));
        press(a, R.id.buttonhash);                 // longer than the maximum: the last digits are kept
        // The entered text "*123*456" is 8 characters long; the PIN keeps its last 6, "23*456".
        assertEquals("NO:1000/0080/23*456/N", EPSOcontainer.cdival);
        // The text field is cleared once the PIN is taken.
        assertEquals("", text(a));
    }

    @Test
    public void shuffledKeypadFollowsTheControllerOrder() {
        settings.putBoolPref("prefkeypadnum_scramble", true, app);
        KBDActivity a = Robolectric.buildActivity(KBDActivity.class).setup().get();
        press(a, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.buttonok);
        shadowOf(Looper.getMainLooper()).idle();

        // the accepted PIN reshuffles the order; the open keypad relabels, the next one keeps it
        byte[] order = EPSOcontainer.kbdorder.clone();
        byte[] sorted = order.clone();
        Arrays.sort(sorted);
        // Sorting proves that the new order is a permutation of the digits 0 to 9.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, sorted);
        StringBuilder expect = new StringBuilder();
        for (byte b : order) expect.append(b);
        assertEquals(expect.toString(), labels(a));
        // A keypad opened afterwards shows the same stored order, and its first button types
        // order[0], so a key sends its label, not its position.
        KBDActivity b = Robolectric.buildActivity(KBDActivity.class).setup().get();
        assertEquals(expect.toString(), labels(b));
        press(b, R.id.button1);
        assertEquals(String.valueOf(order[0]), text(b));

        settings.putBoolPref("prefkeypadnum_scramble", false, app);
        // With scramble off, a new keypad ignores kbdorder and shows 1 to 9 then 0.
        assertEquals("1234567890", labels(Robolectric.buildActivity(KBDActivity.class).setup().get()));
    }

    @Test
    public void closesAfterTwentyIdleSeconds() throws Exception {
        KBDActivity a = Robolectric.buildActivity(KBDActivity.class).setup().get();
        // mTimer is private, so reflection is used to start the idle count at 17 seconds instead
        // of waiting for it.
        Field timer = KBDActivity.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        timer.setInt(a, 17);                       // 17 seconds already idle
        // After 1.5 s the count is still below the close point, so the keypad stays open. The loop
        // below then waits up to 4 more seconds for the close.
        Thread.sleep(1500);
        assertFalse(a.isFinishing());
        for (int i = 0; i < 40 && !a.isFinishing(); i++) Thread.sleep(100);
        assertTrue(a.isFinishing());
    }

    /**
     * Counts the live threads whose class name ends in SecondTickTimerThread, to see whether the
     * keypad's timer thread has stopped.
     */
    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().endsWith("SecondTickTimerThread")).count();
    }

    @Test
    public void closedKeypadLetsItsTimerAndReceiverGo() throws Exception {
        // Taken first, because threads left by other tests may still be counted.
        long before = timers();
        ActivityController<KBDActivity> c = Robolectric.buildActivity(KBDActivity.class).setup();
        press(c.get(), R.id.buttoncancel);
        c.pause().stop().destroy();
        // A new order and a relabel broadcast are sent after destroy; the labels must stay as they
        // were.
        EPSOcontainer.kbdorder = new byte[]{0, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("SerialapiBroadcast"));
        assertEquals("1234567890", labels(c.get()));  // the closed keypad is not relabelled
        // Waits up to 3 seconds for the thread count to fall back to the baseline.
        for (int i = 0; i < 30 && timers() > before; i++) Thread.sleep(100);
        assertEquals(before, timers());
    }
}
