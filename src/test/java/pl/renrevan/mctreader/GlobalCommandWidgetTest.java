/*
 * Tests the small and large global command widgets against a SoapStandIn server. It covers
 * configuring a widget from the server's command list, reporting an unreachable server, running a
 * command on tap through RunGlobalCommandService, and keeping the title, colour and tap handler
 * when the launcher rebuilds the view. Before each test, setUp points the connection prefs at the
 * server with the accepted login, marks no command as running in BlockCommandSingleton and fixes
 * the GUID. Widget settings live in one preferences file under keys ending in the widget id; the
 * tests write and read these keys directly. await idles the main looper while polling, because the
 * command list and the login results arrive from background work.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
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
import pl.renrevan.mctreader.soap.RunGlobalCommandService;
import pl.renrevan.mctreader.soap.SoapStandIn;

/** A command widget is configured from the server's list; a tap on it runs the command. */
@RunWith(RobolectricTestRunner.class)
public class GlobalCommandWidgetTest {
    /**
     * Static so that a single server serves every test in the class; it is started before the
     * first test and stopped after the last.
     */
    static SoapStandIn server;
    Application app;
    AppWidgetManager manager;
    SharedPreferences prefs;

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
        manager = AppWidgetManager.getInstance(app);
        // The tests seed and read per-widget keys in this file, each key ending in the widget id,
        // for example appwidget_commandid5 for widget 5.
        prefs = app.getSharedPreferences("pl.renrevan.mctreader.globalcommandwidget", 0);
        SoapStandIn.prefs(app, server.port, "secret");
        // Marks any earlier command as finished. Without this a tap only shows the blocking toast,
        // as the end of tapRunsTheCommandOncePerRun shows.
        BlockCommandSingleton.setServiceFinishedWork(true);
        Utils.setGUID(Utils.ZEROGUID);
    }

    /** Idles the main looper until the condition holds (AsyncTasks work on real threads). */
    private void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times with a 50 ms sleep, so it gives up after about 15 seconds and then
        // fails on the assert below.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void configureChoosesAServerCommand() throws Exception {
        // Each row pairs a provider class, its configure activity and its layout, so the same
        // steps check both widget sizes.
        Object[][] kinds = {{globalcommandwidget.class, globalcommandConfigureActivity.class, R.layout.globalwidget},
                {globalcommandwidgetlarge.class, globalcommandlargeConfigureActivity.class, R.layout.globalwidgetlarge}};
        for (Object[] kind : kinds) {
            // createWidget returns the new widget id, which is passed to the configure activity in
            // EXTRA_APPWIDGET_ID, as a launcher would pass it.
            int id = shadowOf(manager).createWidget((Class<? extends AppWidgetProvider>) kind[0], (Integer) kind[2]);
            Intent intent = new Intent(app, (Class<?>) kind[1]).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            final Activity activity = Robolectric.buildActivity((Class<? extends Activity>) kind[1], intent).setup().get();
            final Spinner commands = (Spinner) activity.findViewById(R.id.spinneroutputlist);
            // The command list fills from background work, so the test waits for the adapter
            // before counting its rows.
            await(() -> commands.getAdapter() != null);
            // The server offers three commands. Item 0 is "Open all doors", and selecting index 1
            // below must show "Lock all doors".
            assertEquals(3, commands.getAdapter().getCount());
            assertEquals("Open all doors", commands.getAdapter().getItem(0));

            commands.setSelection(1);
            ((Spinner) activity.findViewById(R.id.spinner_show)).setSelection(3);
            ((Spinner) activity.findViewById(R.id.spinner_color)).setSelection(6);
            // Gives the spinner selection callbacks 100 ms of main-looper time to update the
            // preview text before it is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int s : new int[]{R.id.spinner_show, R.id.spinner_color}) // the drop-down draws its first row
                ((Spinner) activity.findViewById(s)).getAdapter().getDropDownView(0, null, (Spinner) activity.findViewById(s));
            assertEquals("Lock all doors", ((TextView) activity.findViewById(R.id.appwidget_text)).getText().toString());

            // Saving stores four keys for this widget, all as strings. These are the command id
            // "2" for list index 1, the title, and the icon and colour indexes "3" and "6", which
            // match the spinner positions chosen above.
            activity.findViewById(R.id.add_button).performClick();
            assertEquals("2", prefs.getString("appwidget_commandid" + id, null));
            assertEquals("Lock all doors", prefs.getString("appwidget_" + id, null));
            assertEquals("3", prefs.getString("appwidget_comamndico" + id, null));
            assertEquals("6", prefs.getString("appwidget_commandcol" + id, null));
            // RESULT_OK together with finishing tells the launcher to keep the widget. getViewFor
            // then returns the views pushed for this id, which must carry the chosen title.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
            View shown = shadowOf(manager).getViewFor(id);
            assertEquals("Lock all doors", ((TextView) shown.findViewById(R.id.appwidget_text)).getText().toString());
        }
    }

    @Test
    public void configureWithoutServerSaysNoCommands() throws Exception {
        // closedPort gives a port that nothing listens on, so the command request fails and the
        // configure screen shows the commandsNotAvailable toast.
        SoapStandIn.prefs(app, SoapStandIn.closedPort(), "secret");
        int id = shadowOf(manager).createWidget(globalcommandwidget.class, R.layout.globalwidget);
        Robolectric.buildActivity(globalcommandConfigureActivity.class,
                new Intent(app, globalcommandConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        final String none = app.getString(R.string.commandsNotAvailable);
        await(() -> none.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tapRunsTheCommandOncePerRun() throws Exception {
        Class<?>[] providers = {globalcommandwidget.class, globalcommandwidgetlarge.class};
        int[] layouts = {R.layout.globalwidget, R.layout.globalwidgetlarge};
        for (int k = 0; k < 2; k++) {
            int id = shadowOf(manager).createWidget((Class<? extends AppWidgetProvider>) providers[k], layouts[k]);
            // Seeds what a configured widget holds: title "Doors", command id "1" and icon index
            // "0".
            prefs.edit().putString("appwidget_" + id, "Doors").putString("appwidget_commandid" + id, "1")
                    .putString("appwidget_comamndico" + id, "0").commit();
            // A fresh provider instance whose onReceive is called directly, as the system would
            // call it on a tap.
            AppWidgetProvider provider = (AppWidgetProvider) providers[k].newInstance();
            Intent tap = new Intent(app, providers[k]).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

            // wrong password: the run fails, and the next tap still starts a run
            SoapStandIn.prefs(app, server.port, "wrong");
            // The tap only starts RunGlobalCommandService, with the command id and widget title as
            // extras. The test then runs the service itself with handleIntent.
            provider.onReceive(app, tap);
            Intent run = shadowOf(app).getNextStartedService();
            assertEquals(RunGlobalCommandService.class.getName(), run.getComponent().getClassName());
            assertEquals("1", run.getStringExtra("commandID"));
            assertEquals("Doors", run.getStringExtra("widgetName"));
            Robolectric.buildIntentService(RunGlobalCommandService.class, run).create().handleIntent();
            // The run with the wrong password must leave the refused-login line on the server; the
            // next tap below must still start a service.
            assertEquals("login operator refused", server.next("login operator refused"));

            SoapStandIn.prefs(app, server.port, "secret");
            provider.onReceive(app, tap);
            run = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(RunGlobalCommandService.class, run).create().handleIntent();
            // With the accepted login, the server records a RUN of command 1 under the name "Open
            // all doors", item 0 of the command list.
            assertTrue(server.next("RUN").startsWith("RUN command 1 \"Open all doors\""));

            // while a command runs, a tap starts nothing and says so
            BlockCommandSingleton.setServiceFinishedWork(false);
            // With the busy flag cleared, the tap must start no service. The looper is idled so
            // that the toast is shown before it is read.
            provider.onReceive(app, tap);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals(app.getString(R.string.blockExecutingCommandAlert), ShadowToast.getTextOfLatestToast());
            // Sets the flag back so that the next widget kind in the loop can start a run.
            BlockCommandSingleton.setServiceFinishedWork(true);
        }
    }

    @Test
    public void tapKeepsTitleColourAndTapIntent() throws Exception {
        Class<?>[] providers = {globalcommandwidget.class, globalcommandwidgetlarge.class};
        int[] layouts = {R.layout.globalwidget, R.layout.globalwidgetlarge};
        for (int k = 0; k < 2; k++) {
            int id = shadowOf(manager).createWidget((Class<? extends AppWidgetProvider>) providers[k], layouts[k]);
            prefs.edit().putString("appwidget_" + id, "Doors").putString("appwidget_commandid" + id, "1")
                    .putString("appwidget_comamndico" + id, "0").putString("appwidget_commandcol" + id, "2").commit();
            AppWidgetProvider provider = (AppWidgetProvider) providers[k].newInstance();
            // onUpdate draws the widget from the seeded prefs, and onReceive then handles a tap.
            // The views left after both must still carry the title, colour and click listener.
            provider.onUpdate(app, manager, new int[]{id});
            provider.onReceive(app, new Intent(app, providers[k]).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

            // the launcher rebuilds the widget from the views it holds
            shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(id);
            View shown = shadowOf(manager).getViewFor(id);
            assertEquals("Doors", ((TextView) shown.findViewById(R.id.appwidget_text)).getText().toString());
            // Colour index "2" must give this background colour. It is read after the rebuild, so
            // it checks what the stored views hold rather than the live ones.
            assertEquals(0xFFFAB80C, ((ColorDrawable) shown.findViewById(R.id.Widget).getBackground()).getColor());
            // The click listener survives the rebuild, so a later tap still reaches the provider.
            assertTrue(shown.findViewById(R.id.Widget).hasOnClickListeners());
        }
    }
}
