/*
 * Places each widget kind through ShadowAppWidgetManager, runs its configure screen with
 * Robolectric, taps the views the provider set, and checks EPSOcontainer state, the saved
 * SharedPreferences, the RACS4NET broadcasts and the widget views. setUp resets EPSOcontainer with
 * InitIO, sets RS485 address 0x21 and UDP mode, records local autostartwidget broadcasts, and
 * gives a SerialPortAPI a byte buffer as its output. controller() and poll() turn UDP mode off
 * only for the frame they hand over, so the answer written to that buffer is what they return.
 * Most helpers idle the main looper after acting, so posted work has finished before the
 * assertions run.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import pl.renrevan.mctreader.Widget.CameraWidget;
import pl.renrevan.mctreader.Widget.CameraWidgetLarge;
import pl.renrevan.mctreader.Widget.KBDWidget;
import pl.renrevan.mctreader.Widget.KBDWidgetlarge;
import pl.renrevan.mctreader.Widget.funkeywidget;
import pl.renrevan.mctreader.Widget.funkeywidgetConfigureActivity;
import pl.renrevan.mctreader.Widget.funkeywidgetlarge;
import pl.renrevan.mctreader.Widget.funkeywidgetlargeConfigureActivity;
import pl.renrevan.mctreader.Widget.inputwidget;
import pl.renrevan.mctreader.Widget.inputwidgetConfigureActivity;
import pl.renrevan.mctreader.Widget.inputwidgetlarge;
import pl.renrevan.mctreader.Widget.inputwidgetlargeConfigureActivity;
import pl.renrevan.mctreader.Widget.lcdwidget;
import pl.renrevan.mctreader.Widget.lcdwidget78;
import pl.renrevan.mctreader.Widget.lcdwidget79;
import pl.renrevan.mctreader.Widget.outputwidget;
import pl.renrevan.mctreader.Widget.outputwidgetConfigureActivity;
import pl.renrevan.mctreader.Widget.outputwidgetlarge;
import pl.renrevan.mctreader.Widget.outputwidgetlargeConfigureActivity;

/**
 * Home-screen widgets placed through Robolectric's AppWidgetManager as a launcher does: the widget is
 * created, its configure screen runs, taps go to the provider, deletion frees the bound object. The
 * controller is played by frames handed to SerialPortAPI as its read thread does.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    private AppWidgetManager mgr;
    private ShadowAppWidgetManager widgets;
    /**
     * Every local autostartwidget intent in arrival order; beeps() counts the sound requests in
     * it.
     */
    private final List<Intent> local = new ArrayList<Intent>();
    private SerialPortAPI serial;
    /**
     * The terminal's answers to controller frames collect here instead of on a serial port.
     */
    private ByteArrayOutputStream line;

    static {
        StartApp.pngAsStream(); // Android's URL.getContent() of a PNG file
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AutoStartUp.apContext = app;
        mgr = AppWidgetManager.getInstance(app);
        widgets = shadowOf(mgr);
        EPSOcontainer.InitIO();
        // The address that controller() and poll() write into their frames; tearDown sets it back
        // to 1.
        settings.rs485id = 0x21;
        settings.UDPactive = true;
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("autostartwidget"));
        serial = new SerialPortAPI();
        line = new ByteArrayOutputStream();
        // Whatever the terminal writes back goes to memory, where the helpers read it.
        serial.mOutputStream = line;
        // Creates the folder that holds the widgets' .dat files when it is absent.
        new File("/data/prfs").mkdirs();
    }

    @After
    public void tearDown() {
        settings.UDPactive = false;
        settings.rs485id = 1;
        AutoStartUp.apContext = null;
    }

    /** The controller's frame: 'M', address, '1' write / '3' read, 0, length, parameter (CRC skipped). */
    private String controller(char op, String param) {
        // UDP mode is off only while the frame is parsed and is turned back on before returning.
        settings.UDPactive = false;
        // Resetting first makes the returned text only this frame's answer.
        line.reset();
        byte[] p = param.getBytes();
        // Seven bytes beyond the parameter: five of header plus two trailing zero bytes. For
        // "23:SV:1" (7 bytes) the frame is 14 bytes: 'M', 0x21, '1', 0, 7, the seven characters,
        // then two zeros; f[3] stays 0 from array creation.
        byte[] f = new byte[p.length + 7];
        f[0] = 'M';
        f[1] = settings.rs485id;
        f[2] = (byte) op;
        f[4] = (byte) p.length;
        System.arraycopy(p, 0, f, 5, p.length);
        serial.parse_receivedEPSO3(f, f.length, true);
        idle();
        settings.UDPactive = true;
        return line.toString();
    }

    private String poll() {
        settings.UDPactive = false;
        line.reset();
        // A poll is two bytes, '?' and the address; unlike controller(), it does not idle the
        // looper.
        serial.parse_receivedEPSO3(new byte[]{'?', settings.rs485id}, 2, false);
        settings.UDPactive = true;
        return line.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<? extends Activity> screen;

    private Activity configure(Class<? extends Activity> cls, int id) {
        Intent i = new Intent(app, cls).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the screen through create, start and resume; the controller is kept so
        // add() can destroy it.
        screen = Robolectric.buildActivity(cls, i).setup();
        return screen.get();
    }

    private static void choose(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // The selection listener is posted, so the looper must idle before the choice takes
        // effect.
        idle();
    }

    private void add(Activity a, int id, String title) {
        ((TextView) a.findViewById(R.id.appwidget_text)).setText(title);
        a.findViewById(R.id.add_button).performClick();
        idle();
        // A placed widget ends its screen with RESULT_OK and hands back the same widget id.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The screen is closed in full so the next configure() starts from a fresh one.
        screen.pause().stop().destroy();
    }

    private void tap(int id, int view) {
        // Clicks the view as inflated from the provider's remote views, which fires the pending
        // intent set on it.
        widgets.getViewFor(id).findViewById(view).performClick();
        idle();
    }

    private void delete(Class<? extends AppWidgetProvider> provider, int id) {
        // An explicit broadcast to the provider, as the launcher sends when the widget is removed.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
    }

    private String lastBroad1(String key) {
        String v = null;
        // All broadcasts are scanned in order, keeping the last value of the key; the result is
        // null when none carries it.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("pl.renrevan.RACS4NET.Broad1".equals(i.getAction()) && i.hasExtra(key)) v = i.getStringExtra(key);
        return v;
    }

    private int beeps() {
        int n = 0;
        for (Intent i : local) if ("beep".equals(i.getStringExtra("generic"))) n++;
        return n;
    }

    private int icon(int id) {
        ImageView v = widgets.getViewFor(id).findViewById(R.id.WidgetIcon);
        // The drawable resource id the icon was created from, so icons are compared by resource.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.appwidget_text)).getText().toString();
    }

    private int background(int id) {
        // The cast fails the test if the background is not a plain colour.
        return ((ColorDrawable) widgets.getViewFor(id).findViewById(R.id.Widget).getBackground()).getColor();
    }

    /** The launcher rebuilds the widget from the views it holds: title, colour and tap intent are there. */
    private void rebuilt(int id, String title, int colour, boolean tappable) {
        // Reapplies the widget's stored remote views to a fresh view, so only what the provider
        // put into them survives.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals(title, text(id));
        assertEquals(colour, background(id));
        assertEquals(tappable, widgets.getViewFor(id).findViewById(R.id.Widget).hasOnClickListeners());
    }

    /** An intent without action for one widget, as its tap sends. */
    private void noAction(Class<? extends AppWidgetProvider> provider, int id) throws Exception {
        // A fresh provider instance receives the intent directly, with no looper step in between.
        provider.newInstance().onReceive(app, new Intent(app, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    /** The number of the free ("OF") item at the given row of a configure screen's list. */
    private static int free(boolean output, int row) {
        for (int n = 1; n <= 32; n++) {
            String s = output ? EPSOcontainer.GetOutputStatus(n) : EPSOcontainer.GetInputStatus(n);
            // row-- compares the old value, so row counts down over free items: with items 1 to 3
            // free and row 1, item 1 brings row to 0 and item 2 is returned; the error is thrown
            // when fewer than row + 1 items are free.
            if (s.equals("OF") && row-- == 0) return n;
        }
        throw new AssertionError("no free item");
    }

    @Test
    public void outputWidgetsShowWhatTheControllerWritesAndFreeTheirOutputOnDelete() throws Exception {
        // Columns: provider, layout, configure screen, icon when off, icon when on.
        Object[][] kinds = {
                {outputwidget.class, R.layout.outputwidget, outputwidgetConfigureActivity.class, R.drawable.w4a, R.drawable.w4b},
                {outputwidgetlarge.class, R.layout.outputwidgetlarge, outputwidgetlargeConfigureActivity.class, R.drawable.w4la, R.drawable.w4lb}};
        for (Object[] k : kinds) {
            @SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) k[0];
            int id = widgets.createWidget(provider, (Integer) k[1]);
            Activity a = configure((Class<? extends Activity>) k[2], id);
            // Computed before choosing so that n is the item at list position 1.
            int n = free(true, 1);
            choose(a, R.id.spinneroutputlist, 1);
            choose(a, R.id.spinner_show, 3);
            choose(a, R.id.spinner_color, 2);
            add(a, id, "Gate " + n);

            assertEquals("NO", EPSOcontainer.GetOutputStatus(n));
            assertTrue(new File("/data/prfs/out" + n + ".dat").exists());
            // The register number is n + 34 in three digits; for n = 2 that is "036;NO".
            assertEquals(String.format("%03d;NO", n + 34), lastBroad1("getstat"));
            assertEquals("Gate " + n, text(id));
            assertEquals(0xFFFAB80C, background(id));
            assertEquals(k[3], icon(id));
            noAction(provider, id); // a tap's intent: the icon alone changes
            // An output widget carries no tap intent in its remote views.
            rebuilt(id, "Gate " + n, 0xFFFAB80C, false);

            // the controller switches the output on, then off; AutoStartUp's receiver hands it to setout
            AutoStartUp service = Robolectric.buildService(AutoStartUp.class).get();
            // The register is n + 34 in hex, e.g. "24:SV:1" for n = 2; the answer must contain
            // "E00".
            assertTrue(controller('1', String.format("%02X:SV:1", n + 34)).contains("E00"));
            assertTrue(EPSOcontainer.GetOutputValue(n));
            service.setout(String.valueOf(n));
            assertEquals(k[4], icon(id));
            assertEquals("Gate " + n, text(id));
            rebuilt(id, "Gate " + n, 0xFFFAB80C, false);
            assertEquals(k[4], icon(id));
            controller('1', String.format("%02X:SV:0", n + 34));
            service.setout(String.valueOf(n));
            assertEquals(k[3], icon(id));
            // A read of the same register answers with its status "NO:".
            assertTrue(controller('3', String.format("%02X:SV", n + 34)).contains("NO:"));

            delete(provider, id);
            assertEquals("OF", EPSOcontainer.GetOutputStatus(n));
            assertFalse(new File("/data/prfs/out" + n + ".dat").exists());
            assertEquals(String.format("%03d;OF", n + 34), lastBroad1("getstat"));
            // Deletion also drops the widget's saved output number.
            assertNull(app.getSharedPreferences("pl.renrevan.mctreader.Widget.outputwidget", 0)
                    .getString("appwidget_outputnumber" + id, null));
        }
    }

    @Test
    public void outputWidgetsNotYetConfiguredIgnoreAnIntentWithoutAction() throws Exception {
        int small = widgets.createWidget(outputwidget.class, R.layout.outputwidget);
        int large = widgets.createWidget(outputwidgetlarge.class, R.layout.outputwidgetlarge);
        noAction(outputwidget.class, small);
        noAction(outputwidgetlarge.class, large);
        // Both widgets were never configured, so the intent leaves their text empty.
        assertEquals("", text(small));
        assertEquals("", text(large));
    }

    @Test
    public void inputWidgetsToggleOrPulseTheirInputForTheControllersPollAndFreeItOnDelete() {
        // small: bistable, large: monostable
        Object[][] kinds = {
                {inputwidget.class, R.layout.inputwidget, inputwidgetConfigureActivity.class, false, R.drawable.w6a, R.drawable.w6b},
                {inputwidgetlarge.class, R.layout.inputwidgetlarge, inputwidgetlargeConfigureActivity.class, true, R.drawable.w6la, R.drawable.w6lb}};
        for (Object[] k : kinds) {
            @SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) k[0];
            boolean mono = (Boolean) k[3];
            int id = widgets.createWidget(provider, (Integer) k[1]);
            Activity a = configure((Class<? extends Activity>) k[2], id);
            // The third free input, matching list position 2.
            int n = free(false, 2);
            choose(a, R.id.spinnerinputlist, 2);
            choose(a, R.id.spinner_show, 5);
            choose(a, R.id.spinner_color, 8);
            ((CheckBox) a.findViewById(R.id.switchbimono)).setChecked(mono);
            add(a, id, "Door " + n);

            assertEquals("NO", EPSOcontainer.GetInputStatus(n));
            // For inputs the register is n + 1, e.g. "004;NO" for n = 3.
            assertEquals(String.format("%03d;NO", n + 1), lastBroad1("getstat"));
            assertEquals("Door " + n, text(id));
            assertEquals(0xFF004F73, background(id));
            assertEquals(k[4], icon(id));
            poll(); // the controller collects earlier changes
            // Change flags are cleared so the next poll reports only the tap.
            for (int i = 1; i <= 32; i++) EPSOcontainer.SetInputChange(i, false);

            int beeps = beeps();
            tap(id, R.id.Widget);
            assertEquals(beeps + 1, beeps());
            rebuilt(id, "Door " + n, 0xFF004F73, true);
            assertTrue(EPSOcontainer.GetInputChange(n));
            // The input's object is sent as the character whose code is n + 1.
            String object = String.valueOf((char) (n + 1));
            assertTrue(poll().contains(object));
            // A monostable input shows a pulse and keeps its idle icon; a bistable one stays AL
            // until a second tap switches it back.
            if (mono) {
                assertTrue(EPSOcontainer.GetInputValue(n).startsWith("NO/AL"));
                assertEquals(k[4], icon(id));
            } else {
                assertTrue(EPSOcontainer.GetInputValue(n).startsWith("AL"));
                assertEquals(k[5], icon(id));
                tap(id, R.id.Widget);
                assertTrue(EPSOcontainer.GetInputValue(n).startsWith("NO/AL"));
                assertEquals(k[4], icon(id));
            }

            delete(provider, id);
            assertEquals("OF", EPSOcontainer.GetInputStatus(n));
            assertEquals(String.format("%03d;OF", n + 1), lastBroad1("getstat"));
            // Deletion also drops the widget's saved input number.
            assertNull(app.getSharedPreferences("pl.renrevan.mctreader.Widget.inputwidget", 0)
                    .getString("appwidget_inputnumber" + id, null));
        }
    }

    @Test
    public void inputWidgetsRestoreTheirInputFromTheDaysFileAtTenPastTwo() throws Exception {
        int small = widgets.createWidget(inputwidget.class, R.layout.inputwidget);
        // n is taken by the small widget, so the second free(false, 0) returns a different input
        // m.
        int n = free(false, 0);
        add(configure(inputwidgetConfigureActivity.class, small), small, "Alarm");
        int large = widgets.createWidget(inputwidgetlarge.class, R.layout.inputwidgetlarge);
        int m = free(false, 0);
        add(configure(inputwidgetlargeConfigureActivity.class, large), large, "Siren");
        EPSOcontainer.SetInputValue(n, "NO");
        EPSOcontainer.SetInputValue(m, "NO");

        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone where it is now 14:10 (the inputs stay), then one where it is 2:10 (they come back)
            for (int hour : new int[]{14, 2}) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // The current UTC time of day in ms, seconds ignored. With UTC at 09:47 (35220000)
                // and an hour of 2, the offset is 7800000 - 35220000 = -27420000, making the local
                // clock read 2:10.
                long now = c.get(Calendar.HOUR_OF_DAY) * 3600000L + c.get(Calendar.MINUTE) * 60000L;
                TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 3600000L + 10 * 60000L) - now), "W"));
                // Thirty-two characters, one per input, with '1' at positions n and m.
                char[] bits = "00000000000000000000000000000000".toCharArray();
                bits[n - 1] = '1';
                bits[m - 1] = '1';
                // The file name is built from the date in the shifted zone plus "_0209".
                File day = new File(Environment.getExternalStorageDirectory(), new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_0209.dat");
                FileWriter w = new FileWriter(day);
                w.write(new String(bits) + "\n");
                w.close();
                // Both providers get an update broadcast naming both widget ids.
                for (Class<?> provider : new Class<?>[]{inputwidget.class, inputwidgetlarge.class})
                    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            .setComponent(new ComponentName(app, provider))
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{small, large}));
                idle();
                if (hour == 14) {
                    // At 14:10 the file is left unused and both inputs stay NO.
                    assertEquals("NO", EPSOcontainer.GetInputValue(n));
                    assertEquals("NO", EPSOcontainer.GetInputValue(m));
                }
            }
        } finally {
            TimeZone.setDefault(zone);
        }
        // After the 2:10 round both inputs are AL and both widgets show their alarm icons.
        assertEquals("AL", EPSOcontainer.GetInputValue(n));
        assertEquals(R.drawable.w1b, icon(small));
        assertEquals("AL", EPSOcontainer.GetInputValue(m));
        assertEquals(R.drawable.w1lb, icon(large));
    }

    @Test
    public void functionKeyWidgetsQueueTheirKeyForTheControllerAndFlash() {
        EPSOcontainer.F_enable[10] = true;
        EPSOcontainer.F_desc[10] = "Lights";
        EPSOcontainer.F_enable[200] = true;
        EPSOcontainer.F_desc[200] = "Heating";
        Object[][] kinds = {
                {funkeywidget.class, R.layout.funkeywidget, funkeywidgetConfigureActivity.class, 10, "0A"},
                {funkeywidgetlarge.class, R.layout.funkeywidgetlarge, funkeywidgetlargeConfigureActivity.class, 200, "C8"}};
        for (Object[] k : kinds) {
            @SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) k[0];
            int key = (Integer) k[3];
            int id = widgets.createWidget(provider, (Integer) k[1]);
            Activity a = configure((Class<? extends Activity>) k[2], id);
            // the icons folder is seeded with FK001 and FK002
            assertTrue(new File(Environment.getExternalStorageDirectory(), "RACSPointIcons/FK002.png").exists());
            Spinner keys = a.findViewById(R.id.spinnerfunkeylist);
            int row = -1;
            // The key is looked up by its label "F" + number, because the list's order is not
            // fixed by the test.
            for (int i = 0; i < keys.getCount(); i++) if (keys.getItemAtPosition(i).equals("F" + key)) row = i;
            choose(a, R.id.spinnerfunkeylist, row);
            // Choosing a key fills the title with its description.
            assertEquals(k == kinds[0] ? "Lights" : "Heating", ((TextView) a.findViewById(R.id.appwidget_text)).getText().toString());
            choose(a, R.id.spinner_show_icons_id, 1);
            choose(a, R.id.spinner_color, 5);
            add(a, id, "Key " + key);

            assertEquals("Key " + key, text(id));
            assertEquals(0xFF9CB61D, background(id));
            ImageView ico = widgets.getViewFor(id).findViewById(R.id.WidgetIcon);
            // The icon is a bitmap loaded from the icons folder and shown at full alpha.
            assertTrue(ico.getDrawable() instanceof BitmapDrawable);
            assertEquals(255, ico.getImageAlpha());
            // a key on a widget is no longer offered
            Spinner again = configure((Class<? extends Activity>) k[2], id + 1000).findViewById(R.id.spinnerfunkeylist);
            for (int i = 0; i < again.getCount(); i++) assertFalse(again.getItemAtPosition(i).equals("F" + key));

            int beeps = beeps();
            tap(id, R.id.Widget);
            assertEquals(beeps + 1, beeps());
            // The tap appends "~S" and the key's hex number to the keypad value and broadcasts it.
            assertTrue(EPSOcontainer.kbdval.endsWith("~S" + k[4]));
            assertTrue(lastBroad1("getsv").endsWith("~S" + k[4]));
            assertEquals(255, ((ImageView) widgets.getViewFor(id).findViewById(R.id.WidgetIcon)).getImageAlpha());
            rebuilt(id, "Key " + key, 0xFF9CB61D, true);
            // A read of register 0x49 hands the queued key to the controller, which empties
            // kbdval.
            assertTrue(controller('3', "49:SV").contains("NO:~S" + k[4]));
            assertEquals("", EPSOcontainer.kbdval);

            delete(provider, id);
            // Deletion frees the key's slot at index key - 1.
            assertFalse(iowidgetchange.funuse[key - 1]);
        }
    }

    @Test
    public void keypadAndCameraWidgetsOpenTheirScreens() {
        Object[][] kinds = {
                {KBDWidget.class, R.layout.kbdwidget, R.id.KBDWidgetIcon, KBDActivity.class},
                {KBDWidgetlarge.class, R.layout.kbdwidgetlarge, R.id.KBDWidgetIcon, KBDActivity.class},
                {CameraWidget.class, R.layout.camera_widget, R.id.WidgetIcon, CameraActivity.class},
                {CameraWidgetLarge.class, R.layout.camera_widgetlarge, R.id.WidgetIcon, CameraActivity.class}};
        for (Object[] k : kinds) {
            @SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) k[0];
            int id = widgets.createWidget(provider, (Integer) k[1]);
            tap(id, (Integer) k[2]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(((Class<?>) k[3]).getName(), started.getComponent().getClassName());
            // The flag is required when an activity is started from a context that is not an
            // activity.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void lcdWidgetsShowTheRowsTheControllerWrites() throws Exception {
        int out = widgets.createWidget(outputwidget.class, R.layout.outputwidget);
        int lcd3 = widgets.createWidget(lcdwidget.class, R.layout.lcdwidget);
        int lcd4 = widgets.createWidget(lcdwidget78.class, R.layout.lcdwidget78);
        EPSOcontainer.lcd5text = "ready";
        int lcd5 = widgets.createWidget(lcdwidget79.class, R.layout.lcdwidget79);
        assertEquals("ready", text(lcd5));
        assertEquals("", text(out));

        AutoStartUp service = Robolectric.buildService(AutoStartUp.class).get();
        // Each write must be accepted with "E00"; per the asserts below, "@1" text ends up as the
        // first row and "@6" text as the last.
        assertTrue(controller('1', "4D:SV:@1Hello").contains("E00"));
        assertTrue(controller('1', "4E:SV:@6World").contains("E00"));
        assertTrue(controller('1', "4F:SV:@1Open door 3").contains("E00"));
        // Text without a row prefix is rejected with "E30".
        assertTrue(controller('1', "4F:SV:no row").contains("E30"));
        // Even with an empty id array, each set call is expected to redraw the placed widget.
        int[] ids = {};
        new lcdwidget().set(service, mgr, ids);
        new lcdwidget78().set(service, mgr, ids);
        new lcdwidget79().set(service, mgr, ids);
        assertTrue(text(lcd3).startsWith("Hello\r\n"));
        assertTrue(text(lcd4).endsWith("\r\nWorld"));
        assertEquals("Open door 3", text(lcd5));
        // The output widget is not touched by the LCD writes.
        assertEquals("", text(out));
        // an intent without action redraws the one widget it names
        EPSOcontainer.lcd5text = "Closed";
        noAction(lcdwidget79.class, lcd5);
        assertEquals("Closed", text(lcd5));
    }

    /** Each row of the spinner drawn, as its measuring or its drop-down does. */
    private static void drawRows(Activity a, int spinner) {
        Spinner s = a.findViewById(spinner);
        // Passing null as the convert view makes the adapter build a new view for each row.
        for (int i = 0; i < s.getCount(); i++) s.getAdapter().getDropDownView(i, null, s);
    }

    @Test
    public void configureScreensSaveTheSelectedIconAndColourNotTheLastRowDrawn() {
        EPSOcontainer.F_enable[7] = true;
        // Columns: provider, layout, screen, icon spinner, preferences file suffix, icon key,
        // colour key, icon value expected to be saved.
        Object[][] kinds = {
                {outputwidget.class, R.layout.outputwidget, outputwidgetConfigureActivity.class, R.id.spinner_show, "outputwidget", "outputico", "outputcol", "1"},
                {outputwidgetlarge.class, R.layout.outputwidgetlarge, outputwidgetlargeConfigureActivity.class, R.id.spinner_show, "outputwidget", "outputico", "outputcol", "1"},
                {inputwidget.class, R.layout.inputwidget, inputwidgetConfigureActivity.class, R.id.spinner_show, "inputwidget", "inputico", "inputcol", "1"},
                {inputwidgetlarge.class, R.layout.inputwidgetlarge, inputwidgetlargeConfigureActivity.class, R.id.spinner_show, "inputwidget", "inputico", "inputcol", "1"},
                {funkeywidget.class, R.layout.funkeywidget, funkeywidgetConfigureActivity.class, R.id.spinner_show_icons_id, "funkeywidget", "funkeyico", "funkeycol", "002"},
                {funkeywidgetlarge.class, R.layout.funkeywidgetlarge, funkeywidgetlargeConfigureActivity.class, R.id.spinner_show_icons_id, "funkeywidget", "funkeyico", "funkeycol", "002"}};
        for (Object[] k : kinds) {
            @SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) k[0];
            int id = widgets.createWidget(provider, (Integer) k[1]);
            Activity a = configure((Class<? extends Activity>) k[2], id);
            choose(a, (Integer) k[3], 1);
            choose(a, R.id.spinner_color, 2);
            // All rows are drawn after choosing, so the saved values must come from the selection
            // and not from the last row drawn.
            drawRows(a, (Integer) k[3]);
            drawRows(a, R.id.spinner_color);
            add(a, id, "Row");
            SharedPreferences p = app.getSharedPreferences("pl.renrevan.mctreader.Widget." + k[4], 0);
            // Position 1 is saved as "1" for input and output widgets and as "002" for function
            // keys.
            assertEquals(k[7], p.getString("appwidget_" + k[5] + id, null));
            assertEquals("2", p.getString("appwidget_" + k[6] + id, null));
            delete(provider, id);
        }
    }

    @Test
    public void functionKeyScreensListTheIconsOnAStorageRootOfAnyDepthAndOpenWithoutTheFolder() throws Exception {
        // A storage root three folders deep inside a temporary folder.
        File root = new File(RuntimeEnvironment.getTempDirectory().create("sd").toFile(), "storage/emulated/0");
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        for (Class<? extends Activity> screen : new Class[]{funkeywidgetConfigureActivity.class, funkeywidgetlargeConfigureActivity.class}) {
            Field folder = screen.getDeclaredField("mFolderRACSPointIcons"); // resolved when the class loads
            // The field is static, so it is read and written with a null instance and restored in
            // finally.
            folder.setAccessible(true);
            Object was = folder.get(null);
            try {
                folder.set(null, new File(root, "RACSPointIcons"));
                // The two seeded icons are listed.
                assertEquals(2, ((Spinner) configure(screen, 1).findViewById(R.id.spinner_show_icons_id)).getCount());
                folder.set(null, new File(root, "missing/RACSPointIcons")); // cannot be made nor listed
                assertEquals(0, ((Spinner) configure(screen, 2).findViewById(R.id.spinner_show_icons_id)).getCount());
            } finally {
                folder.set(null, was);
            }
        }
    }

    @Test
    public void inputAndOutputScreensOpenWithNoFreeItemAndPlaceNothing() {
        // Index 0 is unused, so item n keeps its saved statuses at was[n].
        String[][] was = new String[33][];
        for (int n = 1; n <= 32; n++) {
            was[n] = new String[]{EPSOcontainer.GetInputStatus(n), EPSOcontainer.GetOutputStatus(n)};
            // Marking every item "NO" leaves the configure screens with no free item to offer.
            EPSOcontainer.SetInputStatus(n, "NO");
            EPSOcontainer.SetOutputStatus(n, "NO");
        }
        try {
            for (Class<? extends Activity> screen : new Class[]{inputwidgetConfigureActivity.class, inputwidgetlargeConfigureActivity.class,
                    outputwidgetConfigureActivity.class, outputwidgetlargeConfigureActivity.class}) {
                Activity a = configure(screen, 1);
                a.findViewById(R.id.add_button).performClick();
                idle();
                // With nothing to place, the screen stays open and the result stays
                // RESULT_CANCELED.
                assertFalse(a.isFinishing());
                assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            }
        } finally {
            // Restored in finally so the next test sees the statuses from before.
            for (int n = 1; n <= 32; n++) {
                EPSOcontainer.SetInputStatus(n, was[n][0]);
                EPSOcontainer.SetOutputStatus(n, was[n][1]);
            }
        }
    }
}
