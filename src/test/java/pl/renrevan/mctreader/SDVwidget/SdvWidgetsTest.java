/*
 * Drives the wireless-object widgets through ShadowAppWidgetManager. Each widget is placed with
 * createWidget, its configure activity is run with that widget id, and the views the manager holds
 * are then checked (text, icon resource, background colour, click listeners) after taps, node
 * reports and relay calls. Before each test, nodes stores four node-1 objects in the database,
 * loads them into EPSOcontainer and records every "autostartwidget" local broadcast; forget clears
 * the static list and context afterwards. The helpers drive the UI: select sets a spinner and
 * forces a layout pass, picker finds the colour dialog's controls, and logged writes
 * DataLogger-style files for ChartLineActivity to read.
 */
package pl.renrevan.mctreader.SDVwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import pl.renrevan.mctreader.AutoStartUp;
import pl.renrevan.mctreader.ChartLineActivity;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.RGBPickerActivity;
import pl.renrevan.mctreader.database.DBHelper;
import pl.renrevan.mctreader.settings;
import pl.renrevan.mctreader.server.MyServer;

/**
 * The wireless-object widgets driven as Android drives them: a configure screen per widget, taps
 * as the widget's PendingIntent delivers them, and live values from node reports. Objects (list
 * index + 81 = object number): IN34 (81), OUT38 (82), RGB OUT39 (83), TEM1 (84), all on node 1.
 * Live values go the program's way: the node's request to the HTTP server, the local broadcast,
 * then AutoStartUp's relay to the widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class SdvWidgetsTest {

    private Application app;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;
    /**
     * Every intent received on "autostartwidget", in arrival order, kept across the whole test;
     * local(extra) picks values out of it.
     */
    private final List<Intent> local = new ArrayList<>();

    @Before
    public void nodes() {
        app = RuntimeEnvironment.getApplication();
        // Set here and cleared in forget, so code that reads this static context finds the test
        // application.
        AutoStartUp.apContext = app;
        DBHelper db = new DBHelper(app);
        // The function field decides which screen lists an object: 00010000 appears only on the
        // input screen, 00020000 on the output screen, 00100000 on the RGB screen and 00300000 on
        // the environmental screen, as the rows assertions below show.
        db.insertSDV(object(1, "INP 34", "IN34", "00010000", "Door", "NO"));
        db.insertSDV(object(2, "OUT 38", "OUT38", "00020000", "Light", "NO"));
        db.insertSDV(object(3, "OUT 39", "OUT39", "00100000", "Strip", "NO"));
        db.insertSDV(object(4, "TEM 1", "TEM1", "00300000", "Hall", "20.0"));
        EPSOcontainer.PreinitSDV();
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
        // Local broadcasts are delivered through the main looper, so local() idles it before
        // reading the list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("autostartwidget"));
    }

    /** The objects and the service context are static: later test classes start without them. */
    @After
    public void forget() {
        EPSOcontainer.SDVList().clear();
        AutoStartUp.apContext = null;
    }

    private static SDVWireless object(int id, String name, String desc, String function, String comment, String value) {
        // Every object has the same node number 1 and MAC "AABBCCDDEEFF", which node() sends, so
        // requests are matched to these objects.
        return new SDVWireless(1, id, "WiFi", id, name, desc, function, "01", comment, value, true, "AABBCCDDEEFF", false, "RE:", false);
    }

    /** One request of node 1 to the app's HTTP server (on a free port), as a Wi-Fi node sends it. */
    private static String node(String query) throws IOException {
        // A new server on a freshly chosen port for each request; it is stopped in finally so a
        // failed request still releases the port.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        MyServer server = new MyServer(port);
        server.start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                    + "/macsdv?mac=AABBCCDDEEFF&mode=epso&" + query).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            server.stop();
        }
    }

    private static AutoStartUp relay() {
        // Built without create(), so onCreate does not run; tests call its widget methods
        // directly, in place of AutoStartUp acting on the broadcast.
        return Robolectric.buildService(AutoStartUp.class).get();
    }

    private void idle() {
        // Runs every task already queued on the main looper, including broadcast delivery and view
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> local(String extra) {
        idle();
        List<String> values = new ArrayList<>();
        for (Intent i : local) if (i.getStringExtra(extra) != null) values.add(i.getStringExtra(extra));
        return values;
    }

    private <T extends Activity> T configure(Class<T> screen, int id) {
        ActivityController<T> c = Robolectric.buildActivity(screen,
                new Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        idle();
        return c.get();
    }

    /**
     * A Spinner reports a new selection to its listener during layout, so after setSelection the
     * decor view is measured 800 wide and up to 1200 high, laid out, and the looper is idled
     * before and after.
     */
    private void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        View root = a.getWindow().getDecorView();
        root.requestLayout();
        idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 800, root.getMeasuredHeight());
        idle();
    }

    private static List<String> rows(Activity a, int spinner) {
        Spinner s = a.findViewById(spinner);
        List<String> rows = new ArrayList<>();
        // String.valueOf of each adapter item gives the labels compared below, such as "IN34
        // Door".
        for (int i = 0; i < s.getCount(); i++) rows.add(String.valueOf(s.getItemAtPosition(i)));
        return rows;
    }

    private static void add(Activity a) {
        // A configure screen must set RESULT_OK and finish; the later view checks need the widget
        // drawn by this click.
        a.findViewById(R.id.add_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    private void tap(AppWidgetProvider provider, Class<?> type, int id) {
        // Calls onReceive directly with the provider's own class and the widget id, which is what
        // the widget's tap delivers; no action is set.
        provider.onReceive(app, new Intent(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    private View view(int id, int child) {
        // The shadow keeps the view it built for this id from the last RemoteViews update.
        return widgets.getViewFor(id).findViewById(child);
    }

    private String text(int id, int child) {
        return ((TextView) view(id, child)).getText().toString();
    }

    private int icon(int id) {
        // Compares the drawable's source resource id, so the asserts name R.drawable entries
        // rather than bitmaps.
        return shadowOf(((ImageView) view(id, R.id.WidgetIcon)).getDrawable()).getCreatedFromResId();
    }

    private int background(int id) {
        // Assumes the widget's background was set as a plain colour; any other drawable fails the
        // cast.
        return ((ColorDrawable) view(id, R.id.Widget).getBackground()).getColor();
    }

    /** The views of the colour picker dialog the screen opened: three sliders, then OK. */
    private static List<View> picker(Activity a) {
        // The dialog is added by a fragment transaction, so pending ones are run before looking it
        // up by tag "d".
        a.getFragmentManager().executePendingTransactions();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("d");
        assertNotNull("colour picker shown", d);
        List<View> all = new ArrayList<>();
        collect(d.getView(), all);
        // shown and pick index into this list: 0 to 2 are the sliders in tree order, and 3 is the
        // first button.
        List<View> controls = new ArrayList<>();
        for (View v : all) if (v instanceof SeekBar) controls.add(v);
        for (View v : all) if (v instanceof Button) controls.add(v);
        return controls;
    }

    private static List<Integer> shown(List<View> picker) {
        List<Integer> rgb = new ArrayList<>();
        // For example, a colour of #00FF00 reads as [0, 255, 0].
        for (int i = 0; i < 3; i++) rgb.add(((SeekBar) picker.get(i)).getProgress());
        return rgb;
    }

    private static void pick(List<View> picker, int r, int g, int b) {
        ((SeekBar) picker.get(0)).setProgress(r);
        ((SeekBar) picker.get(1)).setProgress(g);
        ((SeekBar) picker.get(2)).setProgress(b);
        // The button is clicked after all three sliders are set; for example, 0x12, 0x34, 0x56
        // later reads as "PT=123456".
        picker.get(3).performClick();
    }

    private static void collect(View v, List<View> all) {
        // Depth first, each parent before its children, so slider order follows the layout.
        all.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), all);
        }
    }

    @Test
    public void inputWidgetIsConfiguredAndFollowsTheNode() throws IOException {
        // createWidget gives a new id bound to this provider and layout, with nothing stored yet.
        int id = widgets.createWidget(SDVinputwidget.class, R.layout.sdvinputwidget);
        Activity a = configure(SDVinputwidgetConfigureActivity.class, id);
        // Only the input object appears; the other three are filtered out by their function code.
        assertEquals(List.of("IN34 Door"), rows(a, R.id.spinnerinputlist));
        assertEquals("Door", ((TextView) a.findViewById(R.id.appwidget_text)).getText().toString());
        // Show choice 3 and colour choice 2 give the w4a icon and the background asserted below.
        select(a, R.id.spinner_show, 3);
        select(a, R.id.spinner_color, 2);
        add(a);
        assertEquals("Door", text(id, R.id.appwidget_text));
        assertEquals(R.drawable.w4a, icon(id));
        assertEquals(0xFFFAB80C, background(id));

        // The node reports the input active; AutoStartUp hands the number on to the widget.
        node("dir=write&obj=1&val=AL");
        // Object 1 of node 1 is IN34, so the broadcast's SDVinput extra is the input number 34.
        assertEquals(List.of("34"), local("SDVinput"));
        relay().SDVsetin("34");
        // The icon switches to w4b and the title stays, so the update redraws the widget in full.
        assertEquals(R.drawable.w4b, icon(id));
        assertEquals("Door", text(id, R.id.appwidget_text));
    }

    @Test
    public void largeInputWidgetUsesItsOwnScreenAndLargeIcons() {
        int id = widgets.createWidget(SDVinputwidgetlarge.class, R.layout.sdvinputwidgetlarge);
        Activity a = configure(SDVinputwidgetLargeConfigureActivity.class, id);
        select(a, R.id.spinner_show, 1);
        add(a);
        assertEquals(R.drawable.w2la, icon(id));
        // Sets object 1 to "AL" directly in the container, without the HTTP round trip.
        EPSOcontainer.FromSDV(1, 1, "AL", false);
        relay().SDVsetin("34");
        assertEquals(R.drawable.w2lb, icon(id));
    }

    @Test
    public void outputWidgetTapTogglesTheObjectTheNodeReads() throws IOException {
        int id = widgets.createWidget(SDVoutputwidget.class, R.layout.sdvoutputwidget);
        Activity a = configure(SDVoutputwidgetConfigureActivity.class, id);
        // RGB outputs (default function 0010...) belong to the RGB widgets.
        assertEquals(List.of("OUT38 Light"), rows(a, R.id.spinneroutputlist));
        add(a);
        assertEquals(R.drawable.w1a, icon(id));

        tap(new SDVoutputwidget(), SDVoutputwidget.class, id);
        // The tap changes output 38 in the container; the node only sees it on its next read.
        assertEquals(1, EPSOcontainer.GetSDVOutputValue(38));
        node("dir=read&obj=2"); // a node's first contact is answered with a request for all its values
        String read = node("dir=read&obj=2");
        // The reply carries "AL" for the toggled output, and the widget's icon follows it.
        assertTrue(read, read.contains("AL"));
        assertEquals(R.drawable.w1b, icon(id));
        // Each tap sends one "beep" local broadcast.
        assertEquals(List.of("beep"), local("generic"));

        tap(new SDVoutputwidget(), SDVoutputwidget.class, id);
        // A second tap takes the object back to "NO" and the icon back to w1a.
        assertEquals("NO", EPSOcontainer.FromSDVGetValue(1, 2));
        assertEquals(R.drawable.w1a, icon(id));
    }

    @Test
    public void largeOutputWidgetTogglesToo() {
        int id = widgets.createWidget(SDVoutputwidgetlarge.class, R.layout.sdvoutputwidgetlarge);
        Activity a = configure(SDVoutputwidgetLargeConfigureActivity.class, id);
        add(a);
        tap(new SDVoutputwidgetlarge(), SDVoutputwidgetlarge.class, id);
        assertEquals(1, EPSOcontainer.GetSDVOutputValue(38));
        assertEquals(R.drawable.w1lb, icon(id));
        widgets.createWidget(SDVoutputwidgetlarge.class, R.layout.sdvoutputwidgetlarge);  // placed, not configured yet
        relay().SDVsetout("38");  // a node reports the output
        // The configured widget keeps its on icon even though an unconfigured instance of the same
        // provider exists.
        assertEquals(R.drawable.w1lb, icon(id));

        // Removed from the home screen: its settings go and, in UDP mode, the companion app hears of it.
        settings.UDPactive = true;
        try {
            new SDVoutputwidgetlarge().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        } finally {
            settings.UDPactive = false;
        }
        // The first broadcast the app sent, captured by the shadow application.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("pl.renrevan.RACS4NET.Broad1", sent.getAction());
        assertEquals("039;OF", sent.getStringExtra("getstat"));
        android.content.SharedPreferences prefs = app.getSharedPreferences("pl.renrevan.mctreader.SDVoutputwidget", 0);
        // After deletion, neither of this id's keys is left in the provider's preferences.
        assertFalse(prefs.contains("appwidget_" + id) || prefs.contains("appwidget_outputnumber" + id));
    }

    @Test
    public void environmentalWidgetShowsTheReadingAndOpensTheChart() {
        int id = widgets.createWidget(SDVenvironmentalwidget.class, R.layout.sdvenvironmentalwidget);
        Activity a = configure(SDVenvironmentalwidgetConfigureActivity.class, id);
        assertEquals(List.of("TEM1 Hall"), rows(a, R.id.environmentalsensor));
        add(a);
        assertEquals(R.drawable.w101, icon(id));
        // With no colour choice made, the environmental widget gets this background.
        assertEquals(0xFF3ABAEC, background(id));

        EPSOcontainer.FromSDV(1, 4, "21.5", false);
        // Object 4 sits at list index 3, so its number is 3 + 81 = 84.
        assertEquals(List.of("84"), local("SDVenvironmental"));
        relay().SDVsetEnvironmental("84");
        // The relay shows the stored reading with "°C" appended.
        assertEquals("21.5°C", text(id, R.id.appwidget_text_memo));

        tap(new SDVenvironmentalwidget(), SDVenvironmentalwidget.class, id);
        Intent chart = shadowOf(app).getNextStartedActivity();
        assertEquals(ChartLineActivity.class.getName(), chart.getComponent().getClassName());
        // The tap passes icon type 1 to the chart as "iconr".
        assertEquals(1, chart.getIntExtra("iconr", 0));
        // Only the sensor type comes along: object 0, which has no log file.
        Activity c = Robolectric.buildActivity(ChartLineActivity.class, chart).setup().get();
        assertEquals(app.getString(R.string.envchartnodata), ((TextView) c.findViewById(R.id.textView)).getText().toString());
    }

    /** A file of DataLogger's for object obj3, days ago, with lines HHmm;value. */
    private static void logged(String obj3, int daysAgo, String... lines) throws IOException {
        // Builds the date as yyyyMMdd for today minus daysAgo; each line becomes
        // "yyyyMMdd_0800;20.5" and so on, in DATA_LOG/obj3_date.txt.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        String date = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        File folder = new File(Environment.getExternalStorageDirectory(), "DATA_LOG");
        folder.mkdirs();
        StringBuilder text = new StringBuilder();
        for (String line : lines) text.append(date).append('_').append(line).append('\n');
        Files.writeString(new File(folder, obj3 + "_" + date + ".txt").toPath(), text);
    }

    /** The chart's points as hours since the range's first midnight = value, and the text above it. */
    private static String chart(Activity c) {
        StringBuilder shown = new StringBuilder(((TextView) c.findViewById(R.id.textView)).getText());
        // Only the first line series is read; each point is appended as " | x=y".
        for (PointValue p : ((LineChartView) c.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues()) {
            shown.append(" | ").append(p.getX()).append('=').append(p.getY());
        }
        return shown.toString();
    }

    @Test
    public void loggerWidgetOpensTheChartOfItsObject() throws IOException {
        // Three days of object 84 plus one file of object 81, which must not reach 84's chart.
        logged("084", 0, "0800;20.5", "1000;---", "1230;22.0");  // "---": the node was silent
        logged("084", 3, "1000;18.0", "1100;---");
        logged("084", 20, "1015;25.0");
        logged("081", 0, "0900;99.0");
        int id = widgets.createWidget(SDVLoggerWidget.class, R.layout.sdvloggerwidget);
        add(configure(SDVLoggerConfigureActivity.class, id));
        assertEquals("Hall", text(id, R.id.appwidget_text));
        tap(new SDVLoggerWidget(), SDVLoggerWidget.class, id);
        assertEquals(List.of("beep"), local("generic"));
        Intent chart = shadowOf(app).getNextStartedActivity();
        assertEquals(ChartLineActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(84, chart.getIntExtra("object", 0));

        Activity c = Robolectric.buildActivity(ChartLineActivity.class, chart).setup().get();
        // Day view: today's 08:00 becomes x 8.0 and 12:30 becomes 12.5; the "---" line at 10:00
        // gives no point, and min, max and current come from the two points left.
        assertEquals("Min 20.5, max 22.0, current 22.0 | 8.0=20.5 | 12.5=22.0", chart(c));
        // The Y axis must leave room for labels at least four characters long.
        assertTrue(((LineChartView) c.findViewById(R.id.chart)).getLineChartData().getAxisYLeft().getMaxLabelChars() >= "21.8".length());
        c.findViewById(R.id.buttonweek).performClick();
        // The week range begins at midnight six days ago: three days ago at 10:00 is 3 × 24 + 10 =
        // 82, and today at 08:00 is 6 × 24 + 8 = 152.
        assertEquals("Min 18.0, max 22.0, current 22.0 | 82.0=18.0 | 152.0=20.5 | 156.5=22.0", chart(c));
        c.findViewById(R.id.buttonmonth).performClick();
        // The month range begins at midnight thirty days ago: twenty days ago at 10:15 is 10 × 24
        // + 10.25 = 250.25, and today at 08:00 is 30 × 24 + 8 = 728.
        assertEquals("Min 18.0, max 25.0, current 22.0 | 250.25=25.0 | 658.0=18.0 | 728.0=20.5 | 732.5=22.0", chart(c));
        LineChartView view = c.findViewById(R.id.chart);
        // Points are hidden until the points button is pressed.
        assertFalse(view.getLineChartData().getLines().get(0).hasPoints());
        c.findViewById(R.id.buttonPoints).performClick();
        assertTrue(view.getLineChartData().getLines().get(0).hasPoints());
        // A copy of the full range is taken before zooming, and reset must bring the current
        // viewport back to exactly that.
        Viewport whole = new Viewport(view.getMaximumViewport());
        view.setCurrentViewport(new Viewport(600, 30, 700, 10));
        c.findViewById(R.id.buttonReset).performClick();
        assertEquals(whole, view.getCurrentViewport());

        // A pressure node: every reading above 999 hPa, in a range narrow enough for labels like 1013.340
        logged("085", 0, "0700;1013.2", "0800;1013.35", "0900;1013.28", "1000;1013.25");
        logged("085", 2, "1200;1012.9");
        Activity p = Robolectric.buildActivity(ChartLineActivity.class, new Intent(chart).putExtra("object", 85)).setup().get();
        // The header shows one decimal, so the max 1013.35 reads as 1013.3, while the points keep
        // the values as logged.
        assertEquals("Min 1013.2, max 1013.3, current 1013.3 | 7.0=1013.2 | 8.0=1013.35 | 9.0=1013.28 | 10.0=1013.25", chart(p));
        assertTrue(((LineChartView) p.findViewById(R.id.chart)).getLineChartData().getAxisYLeft().getMaxLabelChars() >= "1013.340".length());
        p.findViewById(R.id.buttonweek).performClick();
        // Two days ago at 12:00, in a week starting six days ago, gives 4 × 24 + 12 = 108.
        assertEquals("Min 1012.9, max 1013.3, current 1013.3 | 108.0=1012.9 | 151.0=1013.2 | 152.0=1013.35 | 153.0=1013.28 | 154.0=1013.25", chart(p));
    }

    @Test
    public void rgbWidgetSwitchesThePickedColourOnAndOff() {
        int id = widgets.createWidget(SDVRGBwidget.class, R.layout.sdvrgbwidget);
        // Touch mode on, so focus behaves as it does on a device.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);  // as a device
        Activity a = configure(SDVRGBConfigureActivity.class, id);
        assertEquals(List.of("OUT39 Strip"), rows(a, R.id.rgboutput));
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());  // the window's own focus, as a device reports it
        // Clicking the colour view opens the picker dialog.
        a.findViewById(R.id.RGBView).performClick();
        pick(picker(a), 0xFF, 0x80, 0x00);
        add(a);
        // The slider picks FF, 80 and 00 come back as 0xFFFF8000.
        assertEquals(0xFFFF8000, background(id));

        tap(new SDVRGBwidget(), SDVRGBwidget.class, id);
        // The first tap writes the picked colour to object 83 and broadcasts its number under
        // SDVrgb.
        assertEquals("PT=FF8000", EPSOcontainer.GetSDVRGBOutputStatusValue(83));
        assertEquals(List.of("83"), local("SDVrgb"));
        assertEquals(R.drawable.w1b, icon(id));

        tap(new SDVRGBwidget(), SDVRGBwidget.class, id);
        // The second tap switches the object to "NO".
        assertEquals("NO", EPSOcontainer.GetSDVRGBOutputStatusValue(83));
        assertEquals(R.drawable.w1a, icon(id));
    }

    @Test
    public void rgbConfWidgetOpensThePickerWhoseColourGoesToTheObject() {
        int id = widgets.createWidget(SDVRGBConfWidget.class, R.layout.sdvrgbconfwidget);
        add(configure(SDVRGBConfConfigureActivity.class, id));
        // Stored as "#00FF00", read back as "PT=00FF00", which is what the tap hands to the
        // picker.
        EPSOcontainer.SetSDVRGBOutputValue(83, "#00FF00");

        tap(new SDVRGBConfWidget(), SDVRGBConfWidget.class, id);
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(RGBPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(83, picker.getIntExtra("key", 0));
        assertEquals("PT=00FF00", picker.getStringExtra("val"));

        Activity p = Robolectric.buildActivity(RGBPickerActivity.class, picker).setup().get();
        List<View> dialog = picker(p);
        // The picker opens on the object's current colour, parsed from "PT=00FF00".
        assertEquals("opens on the object's colour", List.of(0, 255, 0), shown(dialog));
        pick(dialog, 0x12, 0x34, 0x56);
        // Picking writes the colour straight to object 83, and the picker finishes.
        assertEquals("PT=123456", EPSOcontainer.GetSDVRGBOutputStatusValue(83));
        assertTrue(p.isFinishing());
    }

    @Test
    public void pickerLeftWithoutChoiceKeepsTheObjectAndCloses() {
        Intent picker = new Intent(app, RGBPickerActivity.class).putExtra("key", 83).putExtra("val", "NO");
        Activity p = Robolectric.buildActivity(RGBPickerActivity.class, picker).setup().get();
        // With value "NO" there is no colour to parse, so the sliders start at 0, 255, 255.
        assertEquals("default colour #00FFFF", List.of(0, 255, 255), shown(picker(p)));
        ((DialogFragment) p.getFragmentManager().findFragmentByTag("d")).getDialog().cancel();
        idle();
        assertTrue(p.isFinishing());
        assertEquals("NO", EPSOcontainer.GetSDVRGBOutputStatusValue(83));
    }

    @Test
    public void rgbConfWidgetRedrawsOnlyItsOwnInstances() {
        int own = widgets.createWidget(SDVRGBConfWidget.class, R.layout.sdvrgbconfwidget);
        add(configure(SDVRGBConfConfigureActivity.class, own));
        // A widget of the other RGB provider exists too, so set must tell the two apart.
        widgets.createWidget(SDVRGBwidget.class, R.layout.sdvrgbwidget);
        ((TextView) view(own, R.id.appwidget_text)).setText("");
        // Null ids: set finds its own instances itself.
        new SDVRGBConfWidget().set(app, manager, null, "83");
        assertEquals("Strip", text(own, R.id.appwidget_text));
    }

    /** Title, background and tap intent of a widget as a device shows it. */
    private void kept(int id, String title, int colour, int tapped) {
        assertEquals(title, text(id, R.id.appwidget_text));
        assertEquals(colour, background(id));
        // Passing 0 skips the click check, as for input widgets, which have no tap intent here.
        if (tapped != 0) assertTrue("tap intent", view(id, tapped).hasOnClickListeners());
    }

    /** A widget placed and configured with colour 2 (orange); its id. */
    private int coloured(Class<? extends AppWidgetProvider> type, int layout, Class<? extends Activity> screen) {
        int id = widgets.createWidget(type, layout);
        Activity a = configure(screen, id);
        select(a, R.id.spinner_color, 2);
        add(a);
        return id;
    }

    @Test
    public void liveValuesAndTapsKeepTitleColourAndTapIntent() {
        widgets.setAlwaysRecreateViewsDuringUpdate(true);  // a device's host draws each update from its views alone
        int in = coloured(SDVinputwidget.class, R.layout.sdvinputwidget, SDVinputwidgetConfigureActivity.class);
        int inLarge = coloured(SDVinputwidgetlarge.class, R.layout.sdvinputwidgetlarge, SDVinputwidgetLargeConfigureActivity.class);
        int out = coloured(SDVoutputwidget.class, R.layout.sdvoutputwidget, SDVoutputwidgetConfigureActivity.class);
        int outLarge = coloured(SDVoutputwidgetlarge.class, R.layout.sdvoutputwidgetlarge, SDVoutputwidgetLargeConfigureActivity.class);
        int env = widgets.createWidget(SDVenvironmentalwidget.class, R.layout.sdvenvironmentalwidget);
        add(configure(SDVenvironmentalwidgetConfigureActivity.class, env));
        int conf = widgets.createWidget(SDVRGBConfWidget.class, R.layout.sdvrgbconfwidget);
        add(configure(SDVRGBConfConfigureActivity.class, conf));
        int rgb = widgets.createWidget(SDVRGBwidget.class, R.layout.sdvrgbwidget);
        add(configure(SDVRGBConfigureActivity.class, rgb));
        int log = widgets.createWidget(SDVLoggerWidget.class, R.layout.sdvloggerwidget);
        add(configure(SDVLoggerConfigureActivity.class, log));

        EPSOcontainer.FromSDV(1, 1, "AL", false);
        relay().SDVsetin("34");
        kept(in, "Door", 0xFFFAB80C, 0);
        kept(inLarge, "Door", 0xFFFAB80C, 0);
        tap(new SDVoutputwidget(), SDVoutputwidget.class, out);
        kept(out, "Light", 0xFFFAB80C, R.id.Widget);
        tap(new SDVoutputwidgetlarge(), SDVoutputwidgetlarge.class, outLarge);
        kept(outLarge, "Light", 0xFFFAB80C, R.id.Widget);
        relay().SDVsetout("38");
        kept(out, "Light", 0xFFFAB80C, R.id.Widget);
        kept(outLarge, "Light", 0xFFFAB80C, R.id.Widget);
        EPSOcontainer.FromSDV(1, 4, "21.5", false);
        relay().SDVsetEnvironmental("84");
        assertEquals("21.5°C", text(env, R.id.appwidget_text_memo));
        kept(env, "Hall", 0xFF3ABAEC, R.id.Widgetbackround);
        new SDVRGBConfWidget().set(app, manager, null, "83");
        // The RGB conf widget, configured without a colour, has background colour value 0.
        kept(conf, "Strip", 0, R.id.Widget);
        tap(new SDVRGBwidget(), SDVRGBwidget.class, rgb);
        // Without a pick, the RGB widget's background is 0xFF00FFFF, the same value as the
        // picker's default.
        kept(rgb, "Strip", 0xFF00FFFF, R.id.Widget);
        new SDVRGBwidget().set(app, manager, null, "83");
        kept(rgb, "Strip", 0xFF00FFFF, R.id.Widget);
        new SDVLoggerWidget().set(app, manager, null, "84");
        assertEquals("Hall", text(log, R.id.appwidget_text));
        assertTrue("tap intent", view(log, R.id.Widget).hasOnClickListeners());
    }

    @Test
    public void tapsOnWidgetsWithoutStoredObjectDoNotCrash() {
        tap(new SDVoutputwidget(), SDVoutputwidget.class, widgets.createWidget(SDVoutputwidget.class, R.layout.sdvoutputwidget));
        tap(new SDVRGBwidget(), SDVRGBwidget.class, widgets.createWidget(SDVRGBwidget.class, R.layout.sdvrgbwidget));
        tap(new SDVRGBConfWidget(), SDVRGBConfWidget.class, widgets.createWidget(SDVRGBConfWidget.class, R.layout.sdvrgbconfwidget));
        // None of the three unconfigured taps starts an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The logger widget counts a missing number as "0", as its other methods do: a chart without data.
        tap(new SDVLoggerWidget(), SDVLoggerWidget.class, widgets.createWidget(SDVLoggerWidget.class, R.layout.sdvloggerwidget));
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("object", -1));
        // The environmental widget counts a missing icon as "1", as it draws it: the temperature chart.
        tap(new SDVenvironmentalwidget(), SDVenvironmentalwidget.class, widgets.createWidget(SDVenvironmentalwidget.class, R.layout.sdvenvironmentalwidget));
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("iconr", 0));

        // An RGB widget without a stored colour counts it as black, as its drawing does: the tap switches off.
        int rgb = widgets.createWidget(SDVRGBwidget.class, R.layout.sdvrgbwidget);
        add(configure(SDVRGBConfigureActivity.class, rgb));
        // The stored colour is removed after configuring, so the tap finds none.
        app.getSharedPreferences("pl.renrevan.mctreader.SDVrgbwidget", 0).edit().remove("appwidget_rgbcol" + rgb).commit();
        EPSOcontainer.SetSDVRGBOutputValue(83, "#FF8000");
        tap(new SDVRGBwidget(), SDVRGBwidget.class, rgb);
        assertEquals("NO", EPSOcontainer.GetSDVRGBOutputStatusValue(83));
    }

    @Test
    public void rgbConfWidgetTakesTheColourPickedNotTheLastRowDrawn() {
        int id = widgets.createWidget(SDVRGBConfWidget.class, R.layout.sdvrgbconfwidget);
        Activity a = configure(SDVRGBConfConfigureActivity.class, id);
        select(a, R.id.spinner_color, 2);
        Spinner colours = a.findViewById(R.id.spinner_color);
        // Builds a drop-down view for every row after the selection; the widget must still get
        // colour choice 2.
        for (int i = 0; i < colours.getCount(); i++) colours.getAdapter().getDropDownView(i, null, colours);  // the drop-down opened once more
        add(a);
        assertEquals(0xFFFAB80C, background(id));
    }

    @Test
    public void screensWithoutMatchingObjectsSayItAndClose() {
        // With the list empty, no object can match the screen.
        EPSOcontainer.SDVList().clear();
        // Any id works here, because the screen closes before using it.
        Activity a = configure(SDVoutputwidgetConfigureActivity.class, 5);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // The toast uses a custom view, so its text is read from R.id.text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(app.getString(R.string.noSDVtochoose), toast.getText().toString());
    }
}
