/*
 * Checks with Robolectric that the dialogkonferror activity, once set up, shows an alert with the
 * configuration-failure title and message that cannot be cancelled, and that the activity starts
 * finishing only after its positive button is clicked.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The configuration-error screen: a message that only OK closes. */
@RunWith(RobolectricTestRunner.class)
public class dialogkonferrorTest {

    @Test
    public void showsTheErrorUntilOk() {
        Application app = RuntimeEnvironment.getApplication();
        dialogkonferror a = Robolectric.buildActivity(dialogkonferror.class).setup().get();
        // getLatestAlertDialog returns the last dialog Robolectric recorded as shown, so this
        // relies on setup() having shown it during the activity's lifecycle.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.servicekonffail), shadowOf(d).getTitle().toString());
        assertEquals(app.getString(R.string.servicekonffailmessage), shadowOf(d).getMessage().toString());
        assertFalse(shadowOf(d).isCancelable());
        assertFalse(a.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the finishing check after it
        // sees the handler's effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
