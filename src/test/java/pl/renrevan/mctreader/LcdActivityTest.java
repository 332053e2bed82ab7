/*
 * Tests LcdActivity, which mirrors the controller's LCD rows, colours its text from the
 * termbacklight setting, raises screen brightness while shown and guards the settings screen with
 * a password dialog. The rows come from EPSOcontainer.lcd6r1 and lcd6r2 and are redrawn on a local
 * SerialapiBroadcast. lcd6enable follows the activity's resumed state. Brightness state is shared
 * through Utils.BrightnessControl and SecondTickTimer.mTouchTimer, so setUp and tearDown reset
 * these statics, along with the row fields, between tests.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import pl.renrevan.mctreader.Utils.Utils;

/** The LCD mirror: controller rows, text colour, brightness, password gate to the settings. */
@RunWith(RobolectricTestRunner.class)
public class LcdActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AutoStartUp.apContext = app; // what the running service holds
        new File(Environment.getExternalStorageDirectory(), "LOG").mkdirs(); // the service's log folder
        // One row by default; showsControllerRowsOnSerialBroadcast raises it to two.
        EPSOcontainer.lcd6lines = 1;
        EPSOcontainer.lcd6r1 = "";
        EPSOcontainer.lcd6r2 = "";
    }

    @After
    public void tearDown() {
        settings.keypadsound = false;
        EPSOcontainer.lcd6lines = 1;
        SecondTickTimer.mTouchTimer = 0;
        EPSOcontainer.lcd6enable = false;
        Utils.BrightnessControl = false;
    }

    /**
     * Stores the setting and then builds a new activity, so each call reads the colour that this
     * setting picks when the activity is set up.
     */
    private int textColor(String termbacklight) {
        settings.putPref("termbacklight", termbacklight, app);
        LcdActivity a = Robolectric.buildActivity(LcdActivity.class).setup().get();
        return ((TextView) a.findViewById(R.id.LCDActvitytextView)).getCurrentTextColor();
    }

    @Test
    public void showsControllerRowsOnSerialBroadcast() {
        EPSOcontainer.lcd6lines = 2;
        ActivityController<LcdActivity> c = Robolectric.buildActivity(LcdActivity.class).setup();
        // setup resumes the activity, which turns lcd6enable on; the pause below turns it off
        // again.
        assertTrue(EPSOcontainer.lcd6enable);

        // SerialPortAPI fills the rows from object 80, then sends this broadcast
        EPSOcontainer.lcd6r1 = "WELCOME";
        EPSOcontainer.lcd6r2 = "12:30";
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("SerialapiBroadcast"));
        // Idling delivers the local broadcast, which LocalBroadcastManager posts to the main
        // looper rather than delivering at once.
        shadowOf(Looper.getMainLooper()).idle();

        TextView lcd = c.get().findViewById(R.id.LCDActvitytextView);
        // With two rows, they are joined by a carriage return and line feed.
        assertEquals("WELCOME\r\n12:30", lcd.getText().toString());
        c.pause();
        assertFalse(EPSOcontainer.lcd6enable);
    }

    @Test
    public void backlightSettingPicksTextColour() {
        // "0" gives the default colour, which is only checked to differ from the green that "2"
        // gives.
        int dflt = textColor("0");
        assertEquals(app.getResources().getColor(R.color.RACSlcdtextcolor), textColor("1"));
        assertEquals(app.getResources().getColor(R.color.RACStitletextcolorgreen), textColor("2"));
        assertTrue(dflt != app.getResources().getColor(R.color.RACStitletextcolorgreen));
    }

    @Test
    public void brightnessSetWhileShownRestoredOnPauseAndOnTouch() throws Exception {
        // The brightness before the screen opens; pause must put back this 100.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        ActivityController<LcdActivity> c = Robolectric.buildActivity(LcdActivity.class).setup();
        assertTrue(Utils.BrightnessControl);
        // While the screen is shown, brightness is 255, the top of the SCREEN_BRIGHTNESS range.
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // the second timer dims the screen after 30 idle ticks; a touch brings it back
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 20);
        SecondTickTimer.mTouchTimer = 30;
        long t = SystemClock.uptimeMillis();
        // A touch-down event resets mTouchTimer to 0 and raises brightness back to 255 from the
        // dimmed 20.
        c.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, SecondTickTimer.mTouchTimer);

        c.pause();
        assertFalse(Utils.BrightnessControl);
        // Pausing clears BrightnessControl and restores the 100 saved before the screen opened.
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    /**
     * Opens the password dialog with a long press on the layout and types into its EditText
     * without confirming.
     */
    private AlertDialog longPressAndType(LcdActivity a, String typed) {
        a.findViewById(R.id.LCDActivityLayout).performLongClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        ((EditText) shadowOf(d).getView()).setText(typed);
        return d;
    }

    @Test
    public void passwordDialogGuardsSettings() {
        settings.keypadsound = true;
        settings.putPref("password", "", app);
        LcdActivity a = Robolectric.buildActivity(LcdActivity.class).setup().get();

        // empty field against the default password: refused, no settings screen
        AlertDialog d = longPressAndType(a, "");
        // With an empty stored password, opening the dialog stores "admin" as the password.
        assertEquals("admin", settings.getPref("password", app));
        // With keypadsound on, the beep has played by the time the dialog shows.
        assertTrue(shadowOf((SoundPool) a.mSoundPoolHelper).wasResourcePlayed(R.raw.beep_1x_50ms));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.reject), ShadowToast.getTextOfLatestToast());
        // A refused password starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Back opens the same dialog; the right password opens the settings
        a.onBackPressed();
        d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("admin");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.accept), ShadowToast.getTextOfLatestToast());
        // The right password starts the settings screen for a result.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void passwordDialogClosesTenSecondsAfterLastKey() {
        LcdActivity a = Robolectric.buildActivity(LcdActivity.class).setup().get();
        AlertDialog d = longPressAndType(a, "ad");
        // The field is edited at 8 s, then the looper runs 8 s more; 16 s after opening, the
        // dialog is still showing. 3 s later, 11 s after the last key, it has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        ((EditText) shadowOf(d).getView()).setText("adm");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(d.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(d.isShowing());
    }
}
