/*
 * Drives SettingsActivity through Robolectric as a user would: it taps rows of the preference
 * list, types into EditTextPreference dialogs and confirms them, clicks buttons and options-menu
 * items. It then checks what reached the stored preferences in settings, the static EPSOcontainer
 * state and the intents the activity started. Each test gets a fresh activity in @Before, after
 * AutoStartUp.apContext is pointed at the application and the container's I/O lists are
 * initialised; every helper then idles the main looper for half a second so dialogs, toasts and
 * posted work settle. Slot dialogs and the file and QR screens are built from the intents the
 * activity fires, with the settings screen paused meanwhile. One test also starts a separate SOAP
 * server process.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import pl.renrevan.mctreader.FileManager.FileActivity;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.Utils.Utils;

/** The settings screen as the user reaches it: preferences, widget slots, password and the tools menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void start() {
        // Files the app writes, such as output markers and the camera-off picture, go under
        // /data/prfs, so the folder must exist before the screen opens.
        new File("/data/prfs").mkdirs();
        AutoStartUp.apContext = ctx; // what the running service holds
        EPSOcontainer.InitIO();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // idleFor also moves the looper clock 500 ms forward, so work posted with a delay inside
        // that window runs too, not only work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private PreferenceFragment pane() {
        // The preference pane is the fragment placed in laygensettings; the cast fails if
        // something else is shown there.
        Fragment f = activity.getFragmentManager().findFragmentById(R.id.laygensettings);
        return (PreferenceFragment) f;
    }

    /** Taps the row of a preference in the list shown on the screen. */
    private void tap(String key) {
        // Finds the row by its preference key, wherever it sits in the adapter, and clicks it as
        // the list would: depending on the preference this opens a text or list dialog or flips a
        // checkbox.
        ListView list = (ListView) pane().getView().findViewById(android.R.id.list);
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, a.getItemId(i));
                idle();
                return;
            }
        }
        fail("no row " + key);
    }

    private static AlertDialog dialog() {
        // The latest AlertDialog anywhere in the run, so callers open the dialog they want just
        // before asking for it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void typeInto(String key, String text) {
        tap(key);
        // The EditText belongs to the preference, so the text set here is what OK stores.
        EditText e = ((EditTextPreference) pane().findPreference(key)).getEditText();
        e.setText(text);
        ok(dialog());
    }

    private void menu(int id) {
        // Builds a throwaway menu anchored on the settings button, lets the activity fill it from
        // onCreateOptionsMenu and then selects the item as a real tap would.
        PopupMenu popup = new PopupMenu(activity, activity.msett_button_sett);
        Menu m = popup.getMenu();
        activity.onCreateOptionsMenu(m);
        // Fails at once if the activity does not put this item in its menu.
        assertNotNull(m.findItem(id));
        activity.onOptionsItemSelected(m.findItem(id));
        idle();
    }

    @Test
    public void generalPreferencesPersistWhatIsTyped() {
        assertTrue(pane() instanceof generalpreferencesfragment);
        typeInto("ownerid", "Hall 3");
        assertEquals("Hall 3", settings.getPref("ownerid", ctx));
        assertEquals("Hall 3", pane().findPreference("ownerid").getSummary());
        typeInto("prefintegrationserverpassword", "secret");
        assertEquals("secret", settings.getPref("prefintegrationserverpassword", ctx));
        // The password summary shows asterisks, here six for the six letters, and never the stored
        // text.
        assertEquals("******", pane().findPreference("prefintegrationserverpassword").getSummary());
        tap("skintype");
        // Position 1 of the skin list is the Dark entry; the click stores it at once.
        dialog().getListView().performItemClick(null, 1, 1); // Dark
        idle();
        assertEquals("Dark", settings.getPref("skintype", ctx));
        assertEquals("Dark", ((ListPreference) pane().findPreference("skintype")).getEntry());
        // A checkbox row flips on a tap, so one tap from the default stores true.
        tap("prefsettQRaddclass_prefix");
        assertTrue(settings.getBoolPref("prefsettQRaddclass_prefix", ctx));

        // leaving the screen takes the QR class switch and the typed slot comments over
        Utils.AddClass = false;
        activity.msettiocomment5.setText("Gate");
        activity.onBackPressed();
        assertTrue(Utils.AddClass);
        assertEquals("Gate", settings.getPref("settwidtext5", ctx));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void credentialIsPickedFromTheIntegrationServer() throws Exception {
        // Runs the server program from its source file with the java launcher; the arguments ask
        // for a free port and a sixty-second run, and the output and error streams are merged so
        // the first line can be read.
        Process server = new ProcessBuilder("java", "stubs/hosts/soapserver/SoapServer.java", "--port", "0", "--seconds", "60")
                .redirectErrorStream(true).start();
        try {
            // The first printed line ends in ":" and the port; the part after the last colon
            // becomes the port preference. Example: "...:40123" gives "40123".
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            typeInto("prefintegrationserverip", "127.0.0.1");
            typeInto("prefintegrationserverport", line.substring(line.lastIndexOf(':') + 1));
            typeInto("prefintegrationserverlogin", "operator");
            typeInto("prefintegrationserverpassword", "secret");
            tap("prefintegrationservercredential");
            ListView rows = ((generalpreferencesfragment) pane()).credentialsListView;
            // The credential list is filled in the background; the loop waits up to 200 × 50 ms,
            // ten seconds, idling the looper each round so the posted result can land.
            for (int i = 0; i < 200 && rows.getAdapter() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            // Two rows come back; picking row 1 stores its id "11" and shows its text as the
            // summary.
            assertEquals(2, rows.getAdapter().getCount());
            assertEquals("Service card", rows.getAdapter().getItem(1));
            rows.performItemClick(null, 1, 1);
            assertEquals("11", settings.getPref("prefintegrationservercredential", ctx));
            assertEquals("Service card", pane().findPreference("prefintegrationservercredential").getSummary());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void rgbCorrectionTakesTwoHexDigits() {
        // Each case is typed text and stored value: "abc" is cut to two characters and stored
        // upper case, a single "7" is padded to "07".
        String[][] cases = {{"abc", "AB"}, {"7", "07"}};
        for (String[] c : cases) {
            tap("prefSettRGBCorrection");
            EditText e = ((EditTextPreference) pane().findPreference("prefSettRGBCorrection")).getEditText();
            e.setText("");
            // split("") yields one-character strings, so the field's filter sees each key
            // separately, as from a keyboard.
            for (String ch : c[0].split("")) e.append(ch); // typed key by key
            ok(dialog());
            assertEquals(c[1], settings.getPref("prefSettRGBCorrection", ctx));
            assertEquals(c[1], pane().findPreference("prefSettRGBCorrection").getSummary());
        }
        tap("prefSettRGBCorrection");
        EditText e = ((EditTextPreference) pane().findPreference("prefSettRGBCorrection")).getEditText();
        e.setText("");
        // 'g' is not a hex digit and never enters the field; OK on the empty field shows the
        // empty-value toast and keeps "07".
        e.append("g");
        assertEquals("", e.getText().toString());
        ok(dialog());
        assertEquals(ctx.getString(R.string.value_cannot_be_empty_message), ShadowToast.getTextOfLatestToast());
        assertEquals("07", settings.getPref("prefSettRGBCorrection", ctx));
    }

    @Test
    public void loggerObjectsAreTheEnvironmentalSensorsWhileTheLoggerIsOn() {
        // SDVList is static and shared across tests, so it is cleared here and again at the end.
        EPSOcontainer.SDVList().clear();
        EPSOcontainer.SDVList().add(sdv("TEM1", "Temperature", "hall"));
        EPSOcontainer.SDVList().add(sdv("OUT1", "Relay", "door"));
        EPSOcontainer.SDVList().add(sdv("HIG1", "Humidity", "attic"));
        // After two reopenings the entries still name each sensor once.
        for (int i = 0; i < 2; i++) { // the screen is opened twice
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            activity = controller.get();
            idle();
        }
        // The objects row exists only while the logger switch is on.
        assertNull(pane().findPreference("prefloggerobj"));
        tap("prefenvironmentallogger");
        MultiSelectListPreference objects = (MultiSelectListPreference) pane().findPreference("prefloggerobj");
        assertNotNull(objects);
        // Only the temperature and humidity devices are offered, each labelled by description and
        // comment; their values 81 and 83 follow their list positions 0 and 2.
        assertEquals(Arrays.asList("Temperature hall", "Humidity attic"), Arrays.asList(objects.getEntries()));
        assertEquals(Arrays.asList("81", "83"), Arrays.asList(objects.getEntryValues()));
        tap("prefloggerobj");
        // Position 1 of the offered list is the humidity sensor, so only "83" is saved.
        dialog().getListView().performItemClick(null, 1, 1);
        ok(dialog());
        assertEquals(java.util.Collections.singleton("83"), settings.getSetStringPref("prefloggerobj", ctx));
        tap("prefenvironmentallogger");
        assertNull(pane().findPreference("prefloggerobj"));
        EPSOcontainer.SDVList().clear();
    }

    private static SDVWireless sdv(String name, String desc, String comment) {
        return new SDVWireless(1, 1, "SDV", 1, name, desc, "", "", comment, "NO", false, "AA:BB", false, "", false);
    }

    /** Opens the slot's dialog with the add button and returns it started as Android would. */
    private <T extends android.app.Activity> ActivityController<T> add(int slot, boolean output, Class<T> dialogClass) {
        activity.findViewById(R.id.sett_button_widget).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.laywidsettings).getVisibility());
        // Radio and button ids are looked up by name, such as radiotypein1 or buttonadd2, so the
        // slot number picks the row.
        int radio = activity.getResources().getIdentifier((output ? "radiotypeout" : "radiotypein") + slot, "id", ctx.getPackageName());
        activity.findViewById(radio).performClick();
        activity.findViewById(activity.getResources().getIdentifier("buttonadd" + slot, "id", ctx.getPackageName())).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(dialogClass.getName(), started.getComponent().getClassName());
        // The settings screen is paused while the dialog runs, as Android would do; backFrom
        // resumes it, and the slot row is checked after that resume.
        controller.pause();
        ActivityController<T> d = Robolectric.buildActivity(dialogClass, started).setup();
        idle();
        return d;
    }

    private void backFrom(ActivityController<?> d) {
        // The dialog is torn down fully before the settings screen resumes, so the screen reads
        // what the dialog saved.
        d.pause().stop().destroy();
        controller.resume();
        idle();
    }

    private void remove(int slot) {
        activity.findViewById(activity.getResources().getIdentifier("buttonremove" + slot, "id", ctx.getPackageName())).performClick();
        ok(dialog());
    }

    @Test
    public void inputSlotIsAddedShownAndRemoved() {
        ActivityController<dialogin> d = add(1, false, dialogin.class);
        Spinner list = (Spinner) d.get().findViewById(R.id.spinnersettinputlist);
        // choose_in then holds the picked input's number as text, used below for the status
        // checks.
        list.setSelection(1);
        idle();
        String input = d.get().choose_in;
        // The picked input is still OF until the slot is saved; saving marks it NO and removing
        // the slot sets it back to OF.
        assertEquals("OF", EPSOcontainer.GetInputStatus(Integer.parseInt(input)));
        ((EditText) d.get().findViewById(R.id.settinputcomment)).setText("Door");
        d.get().findViewById(R.id.add_button).performClick();
        assertTrue(d.get().isFinishing());
        backFrom(d);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.laywidsettings).getVisibility());
        assertEquals("Door", activity.msettiocomment1.getText().toString());
        assertEquals(View.VISIBLE, activity.mlaytextviews1.getVisibility());
        assertFalse(activity.mradiotypein1.isEnabled());
        // Saving an input slot stores its type "0" and the input number; removing an output slot
        // below stores "200".
        assertEquals("0", settings.getPref("settwidtype1", ctx));
        assertEquals(input, settings.getPref("settwidinpnumber1", ctx));
        assertEquals("NO", EPSOcontainer.GetInputStatus(Integer.parseInt(input)));

        remove(1);
        assertFalse(settings.getBoolPref("settwidact1", ctx));
        assertEquals("OF", EPSOcontainer.GetInputStatus(Integer.parseInt(input)));
        assertEquals(View.INVISIBLE, activity.mlaytextviews1.getVisibility());
        assertTrue(activity.mradiotypein1.isEnabled());
    }

    @Test
    public void removingAnOutputSlotFreesItsOwnOutput() {
        ActivityController<dialogout> d = add(2, true, dialogout.class);
        Spinner list = (Spinner) d.get().findViewById(R.id.spinnersettoutputlist);
        list.setSelection(2);
        idle();
        int output = Integer.parseInt(d.get().choose_out);
        ((EditText) d.get().findViewById(R.id.settoutputcomment)).setText("Lamp");
        d.get().findViewById(R.id.add_button).performClick();
        backFrom(d);
        // A marker file named after the output's number exists while a slot uses it, and removing
        // the slot deletes it.
        File marker = new File("/data/prfs/out" + output + ".dat");
        assertEquals("NO", EPSOcontainer.GetOutputStatus(output));
        assertTrue(marker.exists());
        assertEquals("Lamp", activity.msettiocomment2.getText().toString());
        assertTrue(activity.mradiotypeout2.isChecked());

        remove(2);
        assertEquals("OF", EPSOcontainer.GetOutputStatus(output));
        assertFalse(marker.exists());
        assertEquals("200", settings.getPref("settwidtype2", ctx));
    }

    @Test
    public void slotDialogsOfferNoAddWhileNothingIsFree() {
        // Marks inputs and outputs 1..32 as used so neither dialog finds a free one; the finally
        // sets them back to OF because the container is static.
        for (int i = 1; i <= 32; i++) {
            EPSOcontainer.SetInputStatus(i, "NO");
            EPSOcontainer.SetOutputStatus(i, "NO");
        }
        try {
            ActivityController<dialogin> in = add(1, false, dialogin.class);
            assertFalse(in.get().findViewById(R.id.add_button).isEnabled());
            backFrom(in);
            ActivityController<dialogout> out = add(2, true, dialogout.class);
            assertFalse(out.get().findViewById(R.id.add_button).isEnabled());
            backFrom(out);
        } finally {
            for (int i = 1; i <= 32; i++) {
                EPSOcontainer.SetInputStatus(i, "OF");
                EPSOcontainer.SetOutputStatus(i, "OF");
            }
        }
    }

    private void changePassword(String old, String new1, String new2) {
        activity.findViewById(R.id.sett_button_changepass).performClick();
        // The password entry is a plain Dialog; the messages about the outcome come as
        // AlertDialogs checked afterwards.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit1)).setText(old);
        ((EditText) d.findViewById(R.id.edit2)).setText(new1);
        ((EditText) d.findViewById(R.id.edit3)).setText(new2);
        d.findViewById(R.id.dialogokbutton).performClick();
        idle();
        // The entry dialog closes on OK whether or not the change succeeds.
        assertFalse(d.isShowing());
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndTwoEqualNewOnes() {
        // The stored password starts as "admin", and a mismatch leaves it unchanged.
        assertEquals("admin", settings.getPref("password", ctx));
        changePassword("wrong", "1234", "1234");
        assertEquals(ctx.getString(R.string.passwrong), shadowOf(dialog()).getMessage().toString());
        changePassword("admin", "1234", "4321");
        assertEquals(ctx.getString(R.string.passmiss), shadowOf(dialog()).getMessage().toString());
        assertEquals("admin", settings.getPref("password", ctx));
        changePassword("admin", "1234", "1234");
        assertEquals("1234", settings.getPref("password", ctx));
        assertEquals(ctx.getString(R.string.passchangeok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsOpenTheOtherScreens() {
        // Pairs of button id and expected activity class; two of them belong to other apps and are
        // named by string.
        Object[][] buttons = {
            {R.id.sett_button_syssett, "com.android.settings.Settings"},
            {R.id.sett_button_md70sett, "pl.renrevan.md70settings.SettingsActivity"},
            {R.id.sett_button_wireless, WirelessActivity.class.getName()},
            {R.id.sett_button_automationnodes, AutomationNodesActivity.class.getName()}};
        for (Object[] b : buttons) {
            activity.findViewById((Integer) b[0]).performClick();
            assertEquals(b[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        menu(R.id.action_finish);
        // Finish starts the home screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        menu(R.id.action_genqr);
        assertEquals(QRActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void defaultSettingsResetThePreferencesButNotThePassword() {
        typeInto("ownerid", "Hall 3");
        // Stored directly, since the check is that resetting to defaults keeps the password.
        settings.putPref("skintype", "Green", ctx);
        settings.putPref("password", "1234", ctx);
        menu(R.id.action_default);
        assertEquals("", settings.getPref("ownerid", ctx));
        assertEquals("Light", settings.getPref("skintype", ctx));
        assertEquals("1234", settings.getPref("password", ctx));
    }

    @Test
    public void aboutAndLicenceDialogsShowTheirTexts() {
        menu(R.id.action_about);
        String about = shadowOf(dialog()).getMessage().toString();
        // The about text starts with the version label, a newline, the version and another
        // newline.
        assertTrue(about, about.startsWith(ctx.getString(R.string.ver_appver) + "\n1.2.2.104\n"));
        assertTrue(about.contains(ctx.getString(R.string.ver_wifiname)));
        menu(R.id.action_licence);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("LICENCE"));
        assertEquals(ctx.getString(R.string.action_licence), shadowOf(dialog()).getTitle().toString());
        menu(R.id.action_history);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("1.2.2.104"));
        menu(R.id.action_third_party_licences);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("ZXing"));
    }

    @Test
    public void skinSwitchRestylesTheScreen() {
        settings.putPref("skintype", "Dark", ctx);
        menu(R.id.action_recreate);
        // Recreate replaces the activity held by the controller, so the new instance is fetched
        // again.
        activity = controller.get();
        idle();
        assertEquals(ctx.getResources().getColor(R.color.colorAccentdark), activity.msett_button_sett.getCurrentTextColor());
        assertEquals(ctx.getResources().getColor(R.color.RACStitletextcolordark), activity.msett_button_widget.getCurrentTextColor());
    }

    @Test
    public void chosenPhotoBecomesTheCameraOffPictureUntilSwitchedOff() throws Exception {
        // Three bytes are enough, since only the copy to the picture path is checked.
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        folder.mkdirs();
        Files.write(new File(folder, "gate.png").toPath(), new byte[] {1, 2, 3});
        menu(R.id.action_photochoose);
        Intent started = shadowOf(activity).getNextStartedActivity();
        FileActivity files = Robolectric.buildActivity(FileActivity.class, started).setup().get();
        pick(files, "Pictures");
        pick(files, "gate.png");
        assertTrue(files.isFinishing());
        File picture = new File("/data/prfs/racspointcam.png");
        // The chosen file is copied byte for byte to racspointcam.png under /data/prfs.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(picture.toPath()));

        // The first tap turns the switch on and keeps the picture; the second turns it off and
        // deletes it.
        tap("settcameraoffimage");
        assertTrue(picture.exists());
        tap("settcameraoffimage");
        assertFalse(picture.exists());

        // With the folder moved away both taps must run without throwing, and the switch ends off.
        File prfs = new File("/data/prfs"), aside = new File("/data/prfs.aside");  // the folder gone
        assertTrue(prfs.renameTo(aside));
        try {
            tap("settcameraoffimage");
            tap("settcameraoffimage");
        } finally {
            // Moved back in the finally so later tests find the folder.
            aside.renameTo(prfs);
        }
        assertFalse(settings.getBoolPref("settcameraoffimage", ctx));
    }

    private static void pick(FileActivity files, String name) {
        ListView list = (ListView) files.findViewById(R.id.filelist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no row " + name);
    }

    @Test
    public void photoCleanShowsTheBufferAndTrimsItToTheLimit() throws Exception {
        File photos = Files.createTempDirectory("Photo").toFile();
        // Three empty photo files against a limit of 2, typed as a preference and also set on
        // settings.photomax.
        for (int i = 1; i <= 3; i++) new File(photos, "2026010" + i + ".jpg").createNewFile();
        String dir = settings.fullphotodirectory;
        settings.fullphotodirectory = photos.getPath();
        typeInto("prefdebugmaxphoto", "2");
        settings.photomax = 2;
        menu(R.id.action_photoclean);
        String mess = shadowOf(dialog()).getMessage().toString();
        assertTrue(mess, mess.startsWith(ctx.getString(R.string.Bufforconains) + ": 3 "));
        assertTrue(mess.endsWith(ctx.getString(R.string.BuffroPhotoClean2)));
        ok(dialog());
        // Deletion runs off the main thread; each loop waits up to two seconds, first for the
        // count to drop and then for photodelprogress to clear.
        for (int i = 0; i < 100 && photos.list().length > 2; i++) Thread.sleep(20);
        for (int i = 0; i < 100 && Utils.photodelprogress; i++) Thread.sleep(20);
        // The file first in name order is deleted and the two later names remain.
        assertEquals(Arrays.asList("20260102.jpg", "20260103.jpg"), Arrays.asList(sorted(photos.list())));
        // While photodelprogress is set the menu item only shows the in-progress toast.
        Utils.photodelprogress = true;
        menu(R.id.action_photoclean);
        assertEquals(ctx.getString(R.string.cleainingphotoprogress), ShadowToast.getTextOfLatestToast());
        Utils.photodelprogress = false;
        // A missing photo folder is reported as holding 0 files.
        settings.fullphotodirectory = new File(photos, "none").getPath(); // no photo folder yet
        menu(R.id.action_photoclean);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(ctx.getString(R.string.Bufforconains) + ": 0 "));
        settings.fullphotodirectory = dir;
    }

    private static String[] sorted(String[] a) {
        Arrays.sort(a);
        return a;
    }

    @Test
    public void updateCheckComparesTheServerVersion() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check shows the no-connection toast, and update without a
        // downloaded package shows nofileupdate.
        shadowOf(cm).setActiveNetworkInfo(null);
        menu(R.id.action_checkupdate);
        assertEquals(ctx.getString(R.string.nointernetconnection), ShadowToast.getTextOfLatestToast());
        menu(R.id.action_update);
        assertEquals(ctx.getString(R.string.nofileupdate), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        File index = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "index.txt");
        index.getParentFile().mkdirs();
        // Each check queues a download of index.txt; the test then writes its content and sends
        // the completion broadcast. "garbage" cannot be read, 104 matches the build in the about
        // text, 105 starts the package download.
        String[][] cases = {{"garbage", "indexfail"}, {"104", "nonewversion"}, {"105", "startdownload"}};
        int requests = 0;
        for (String[] c : cases) {
            menu(R.id.action_checkupdate);
            assertEquals(++requests, shadowOf(dm).getRequestCount());
            Files.write(index.toPath(), c[0].getBytes()); // the index arrives
            ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            idle();
            assertEquals(c[1], SettingsActivity.updatestatus);
        }
        // The 105 case queued one more request, the package; its completion sets "success".
        assertEquals(++requests, shadowOf(dm).getRequestCount()); // the package download
        ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("success", SettingsActivity.updatestatus);
    }

    @Test
    public void rebootUsesThePowerManager() {
        ShadowBuild.setVersionIncremental("2"); // never the Runtime.exec("reboot") path
        menu(R.id.action_reboot);
        // One reboot through the PowerManager.
        assertEquals(1, shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }

    @Test
    public void generatedQrCodeIsReadBackUnderTheConfiguredKey() throws Exception {
        String key = settings.qrkey;
        // A known 16-character key so the scanned content can be decrypted below; the old key is
        // put back at the end.
        settings.qrkey = "0123456789ABCDEF";
        QRActivity qr = Robolectric.buildActivity(QRActivity.class).setup().get();
        ((EditText) qr.findViewById(R.id.qrInput)).setText("4000/8120/1234567");
        // The QR image is made from the text field; its pixels are fed to the QR reader of the
        // library to get the encoded text back.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertFalse(text.contains("1234567")); // encrypted
        // cdival is primed with "NO:"; onRead decrypts the text with the key and leaves "NO:", the
        // text and "/N".
        EPSOcontainer.cdival = "NO:";
        new QRCode().onRead(text); // as the camera screen hands it on
        assertEquals("NO:4000/8120/1234567/N", EPSOcontainer.cdival);
        settings.qrkey = key;
    }
}
