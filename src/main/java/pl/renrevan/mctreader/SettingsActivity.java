/*
 * Drives the settings screen: onCreate themes the activity from the stored skin name and binds the
 * section buttons and the sixteen widget-slot rows, then onResume redraws each slot from stored
 * preferences and picks which section to show. Section buttons either swap the fragment in
 * laygensettings while collapsing or expanding the slot panel, or start other activities; five of
 * them are recoloured so the chosen one carries the accent. Each slot keeps its state under
 * preference keys ending in its number (settwidactN, settwidtypeN, settwidtextN and the input and
 * output numbers); add buttons pass the slot number to dialogin or dialogout through static
 * fields, and remove buttons clear the keys after a confirmation. The options menu covers
 * defaults, about and licence texts, a DownloadManager update check whose receivers publish
 * results through static status fields, reboot and photo cleanup. Leaving through back stores the
 * slot comments and two flags before finishing.
 */
package pl.renrevan.mctreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pl.renrevan.mctreader.FileManager.FileActivity;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsNetworkHelper;
import pl.renrevan.mctreader.server.UtilsScreenHelper;

public class SettingsActivity extends AppCompatActivity {
    Menu mMenu;
    ActionBar actionBar;
    Button msett_button_md70sett, msett_button_syssett, msett_button_widget, msett_button_wireless;
    Button msett_button_changepass, msett_button_sett, msett_button_automationnodes;
    /**
     * Resolved once in onCreate from the skin. cRACStitletextcolor is the normal text and title
     * color, ccolorAccent marks the selected section and the usable button of each slot, and
     * ctextColorSecondary greys the controls of occupied slots. A skin name none of the branches
     * handle leaves all three at 0.
     */
    int cRACStitletextcolor, ctextColorSecondary, ccolorAccent;
    /**
     * Skin name from the "skintype" preference. It is static, so every instance of this activity
     * shares it. onCreate falls back to "Light" when the stored value is empty, and each highlight
     * block reads it from storage again.
     */
    private static String skin;
    /**
     * Password checked by opendialog and dialog_pass. It is loaded once in onCreate, which stores
     * and uses "admin" when nothing is saved yet.
     */
    String pass = "";
    /**
     * Polled by the timer thread every 100 ms. opendialog sets it true on a correct password, so
     * the countdown ends without closing the activity.
     */
    boolean timerstop = false;

    private timer mtimer;

    /**
     * Slot panel (laywidsettings). The widget section shows it at MATCH_PARENT height. The general
     * section and onResume hide it and set its height to 0, so it gives its space back to the
     * preference fragment.
     */
    LinearLayout mlayout;
    /**
     * One row per slot holding that slot's comment field. A row is visible only while its slot is
     * active.
     */
    LinearLayout mlaytextviews1, mlaytextviews2, mlaytextviews3, mlaytextviews4, mlaytextviews5, mlaytextviews6;
    LinearLayout mlaytextviews7, mlaytextviews8, mlaytextviews9, mlaytextviews10;
    LinearLayout mlaytextviews11, mlaytextviews12, mlaytextviews13, mlaytextviews14, mlaytextviews15, mlaytextviews16;
    /**
     * One add button per slot, clickable only while the slot is free.
     */
    Button mbuttonadd1, mbuttonadd2, mbuttonadd3, mbuttonadd4;
    Button mbuttonadd5, mbuttonadd6, mbuttonadd7, mbuttonadd8;
    Button mbuttonadd9, mbuttonadd10, mbuttonadd11, mbuttonadd12;
    Button mbuttonadd13, mbuttonadd14, mbuttonadd15, mbuttonadd16;
    /**
     * One remove button per slot, clickable only while the slot is active.
     */
    Button mbuttonremove1, mbuttonremove2, mbuttonremove3, mbuttonremove4;
    Button mbuttonremove5, mbuttonremove6, mbuttonremove7, mbuttonremove8;
    Button mbuttonremove9, mbuttonremove10, mbuttonremove11, mbuttonremove12;
    Button mbuttonremove13, mbuttonremove14, mbuttonremove15, mbuttonremove16;
    /**
     * In/out choice per slot. The add listeners read it before starting a dialog activity. While
     * the slot is active, both radios are disabled and set from settwidtypeN.
     */
    RadioButton mradiotypein1, mradiotypeout1, mradiotypein2, mradiotypeout2, mradiotypein3, mradiotypeout3, mradiotypein4, mradiotypeout4;
    RadioButton mradiotypein5, mradiotypeout5, mradiotypein6, mradiotypeout6, mradiotypein7, mradiotypeout7, mradiotypein8, mradiotypeout8;
    RadioButton mradiotypein9, mradiotypeout9, mradiotypein10, mradiotypeout10, mradiotypein11, mradiotypeout11, mradiotypein12, mradiotypeout12;
    RadioButton mradiotypein13, mradiotypeout13, mradiotypein14, mradiotypeout14, mradiotypein15, mradiotypeout15, mradiotypein16, mradiotypeout16;
    /**
     * setactivelaywid raises disableswitch for the length of a redraw and lowers it at the end.
     * onResume redraws the slots when widgettoupdate is true, and every assignment in this class
     * sets it to true.
     */
    boolean widgettoupdate = true,disableswitch = false;
    /**
     * Comment fields per slot. They are filled from settwidtextN for active slots and written back
     * to the same keys by savecomments.
     */
    EditText msettiocomment1, msettiocomment2, msettiocomment3, msettiocomment4;
    EditText msettiocomment5, msettiocomment6, msettiocomment7, msettiocomment8;
    EditText msettiocomment9, msettiocomment10, msettiocomment11, msettiocomment12;
    EditText msettiocomment13, msettiocomment14, msettiocomment15, msettiocomment16;

    /**
     * Slot number, 1 to 16, for dialogin and dialogout. The Intents started by dialog_in and
     * dialog_out carry no extras, so the number travels only through these static fields.
     */
    public static int inputfullnumber;
    public static int outputfullnumber;
    /**
     * Version code parsed from the downloaded index file once its download completes. tryinstall
     * treats 0 as a failed parse.
     */
    int serverVersion = 0;
    /**
     * Result of the last update step, set by tryinstall and its receiver: "indexfail",
     * "nonewversion", "startdownload" or "success". showtoast is set true together with each of
     * them.
     */
    public static String updatestatus = "";
    public static Boolean showtoast = false;
    /**
     * When true, onResume opens the widget section instead of the general one. onResume then
     * clears it, so it affects a single resume.
     */
    public static boolean returnwidget = false;
    boolean gensett = false;

    /**
     * Highlights the system-settings button with the accent and resets the other four
     * highlightable buttons. It then launches the platform Settings activity by explicit package
     * and class name.
     */
    View.OnClickListener OnClickListener_msett_button_syssett = new View.OnClickListener() {
        public void onClick(View v) {
            // onClick already runs on the UI thread, so runOnUiThread executes this block at once,
            // before the Intent below is sent.
            runOnUiThread(new Runnable() {
                public void run() {
                    skin = settings.getPref("skintype", getApplicationContext());
                    msett_button_widget.setTextColor(cRACStitletextcolor);
                    msett_button_sett.setTextColor(cRACStitletextcolor);
                    msett_button_syssett.setTextColor(ccolorAccent);
                    msett_button_md70sett.setTextColor(cRACStitletextcolor);
                    msett_button_changepass.setTextColor(cRACStitletextcolor);
                }
            });
            Logger.LogRoger("SettingActivity start system settings");
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings");
            startActivity(intent);
        }
    };

    /**
     * Uses the same highlight pattern, then starts the external md70 settings activity by explicit
     * component. Any exception from startActivity, for example when that package is not installed,
     * is caught and printed, and this screen stays as it was.
     */
    View.OnClickListener OnClickListener_msett_button_md70sett = new View.OnClickListener() {
        public void onClick(View v) {
            runOnUiThread(new Runnable() {
                public void run() {
                    skin = settings.getPref("skintype", getApplicationContext());
                    msett_button_widget.setTextColor(cRACStitletextcolor);
                    msett_button_sett.setTextColor(cRACStitletextcolor);
                    msett_button_syssett.setTextColor(cRACStitletextcolor);
                    msett_button_md70sett.setTextColor(ccolorAccent);
                    msett_button_changepass.setTextColor(cRACStitletextcolor);
                }
            });

            try {
                Logger.LogRoger("SettingActivity start md70 settings");
                Intent intent = new Intent();
                intent.setClassName("pl.renrevan.md70.settings", "pl.renrevan.md70settings.SettingsActivity");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the widget section. The slot panel is shown at full height, and laygensettings
     * receives an emptypreferencesfragment in place of the general preferences.
     */
    View.OnClickListener OnClickListener_msett_button_widget = new View.OnClickListener() {
        public void onClick(View v) {
            runOnUiThread(new Runnable() {
                public void run() {
                    skin = settings.getPref("skintype", getApplicationContext());
                    msett_button_widget.setTextColor(ccolorAccent);
                    msett_button_sett.setTextColor(cRACStitletextcolor);
                    msett_button_syssett.setTextColor(cRACStitletextcolor);
                    msett_button_md70sett.setTextColor(cRACStitletextcolor);
                    msett_button_changepass.setTextColor(cRACStitletextcolor);
                }
            });
            mlayout.setVisibility(View.VISIBLE);
            mlayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            // commit only schedules the replacement. The fragment swap runs later on the main
            // thread, after onClick has returned.
            getFragmentManager().beginTransaction()
                    .replace(R.id.laygensettings, new emptypreferencesfragment())
                    .commit();
        }
    };

    /**
     * Starts WirelessActivity without changing the highlight colors or the visible section.
     */
    View.OnClickListener OnClickListener_msett_button_wireless = new View.OnClickListener() {
        public void onClick(View v) {
            startActivity(new Intent(SettingsActivity.this, WirelessActivity.class));
        }
    };

    /**
     * Opens the general section. INVISIBLE alone would keep the panel's space in the layout, so
     * its height is also set to 0 before generalpreferencesfragment replaces whatever fragment
     * laygensettings held.
     */
    View.OnClickListener OnClickListener_msett_button_sett = new View.OnClickListener() {
        public void onClick(View v) {
            runOnUiThread(new Runnable() {
                public void run() {
                    skin = settings.getPref("skintype", getApplicationContext());
                    msett_button_widget.setTextColor(cRACStitletextcolor);
                    msett_button_sett.setTextColor(ccolorAccent);
                    msett_button_syssett.setTextColor(cRACStitletextcolor);
                    msett_button_md70sett.setTextColor(cRACStitletextcolor);
                    msett_button_changepass.setTextColor(cRACStitletextcolor);
                }
            });
            mlayout.setVisibility(View.INVISIBLE);
            mlayout.getLayoutParams().height = 0;
            getFragmentManager().beginTransaction()
                    .replace(R.id.laygensettings, new generalpreferencesfragment())
                    .commit();
        }
    };


    /**
     * Starts AutomationNodesActivity. Like the wireless button, it leaves the highlights and the
     * current section untouched.
     */
    View.OnClickListener OnClickListener_msett_button_automationnodes = new View.OnClickListener() {
        public void onClick(View v) {
            startActivity(new Intent(SettingsActivity.this, AutomationNodesActivity.class));
        }
    };

    /**
     * Highlights the password button and opens dialog_pass. The highlight stays after the dialog
     * closes until another section is chosen.
     */
    View.OnClickListener OnClickListener_msett_button_changepass = new View.OnClickListener() {
        public void onClick(View v) {
            runOnUiThread(new Runnable() {
                public void run() {
                    skin = settings.getPref("skintype", getApplicationContext());
                    msett_button_widget.setTextColor(cRACStitletextcolor);
                    msett_button_sett.setTextColor(cRACStitletextcolor);
                    msett_button_syssett.setTextColor(cRACStitletextcolor);
                    msett_button_md70sett.setTextColor(cRACStitletextcolor);
                    msett_button_changepass.setTextColor(ccolorAccent);
                }
            });
            dialog_pass();
        }
    };

    /**
     * switchtype is true when the "in" radio of slot 1 is not checked. Example: with "in" checked
     * it is false, so dialog_io calls dialog_in(1) and inputfullnumber becomes 1. With "out"
     * checked it is true, and dialog_out(1) sets outputfullnumber to 1 instead.
     */
    View.OnClickListener OnClickListener_mbuttonadd1 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein1.isChecked();
            dialog_io(switchtype, 1);
        }
    };

    /**
     * The listeners for slots 2 to 16 repeat slot 1 and differ only in which radio they read and
     * which number they pass on.
     */
    View.OnClickListener OnClickListener_mbuttonadd2 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein2.isChecked();
            dialog_io(switchtype, 2);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd3 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein3.isChecked();
            dialog_io(switchtype, 3);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd4 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein4.isChecked();
            dialog_io(switchtype, 4);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd5 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein5.isChecked();
            dialog_io(switchtype, 5);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd6 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein6.isChecked();
            dialog_io(switchtype, 6);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd7 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein7.isChecked();
            dialog_io(switchtype, 7);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd8 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein8.isChecked();
            dialog_io(switchtype, 8);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd9 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein9.isChecked();
            dialog_io(switchtype, 9);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd10 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein10.isChecked();
            dialog_io(switchtype, 10);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd11 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein11.isChecked();
            dialog_io(switchtype, 11);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd12 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein12.isChecked();
            dialog_io(switchtype, 12);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd13 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein13.isChecked();
            dialog_io(switchtype, 13);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd14 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein14.isChecked();
            dialog_io(switchtype, 14);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd15 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein15.isChecked();
            dialog_io(switchtype, 15);
        }
    };
    View.OnClickListener OnClickListener_mbuttonadd16 = new View.OnClickListener() {
        public void onClick(View v) {
            boolean switchtype = !mradiotypein16.isChecked();
            dialog_io(switchtype, 16);
        }
    };

    /**
     * The slot number is passed as a String because dialog_remove appends it directly to
     * preference keys; "1" gives "settwidact1". The other fifteen remove listeners differ only in
     * that number.
     */
    View.OnClickListener OnClickListener_mbuttonremove1 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("1");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove2 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("2");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove3 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("3");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove4 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("4");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove5 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("5");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove6 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("6");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove7 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("7");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove8 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("8");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove9 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("9");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove10 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("10");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove11 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("11");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove12 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("12");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove13 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("13");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove14 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("14");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove15 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("15");
        }
    };
    View.OnClickListener OnClickListener_mbuttonremove16 = new View.OnClickListener() {
        public void onClick(View v) {
            dialog_remove("16");
        }
    };

    /**
     * Thread that closes the activity after about 15 seconds (150 sleeps of 100 ms) unless
     * timerstop turns true first. On timeout it reports RESULT_CANCELED to the caller before
     * finishing.
     */
    private class timer extends Thread {
        timer() {

        }

        public void run() {
            // The thread is built without a Runnable, so the base run does nothing and the
            // countdown below is the whole body.
            super.run();
            for (int i = 0; i < 150; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (timerstop == true)
                    break;
            }
            // Checked again because the loop ends either through the break or after all 150
            // rounds. Only the second case finishes the activity.
            if (timerstop == false) {
                setResult(RESULT_CANCELED, new Intent());
                Logger.LogRoger("SettingActivity Access denied (canceled - timeout)");
                finish();
            }
        }
    }

    /**
     * onCreate sets up the theme and the views only. Slot states are filled later by
     * setactivelaywid, called from onResume, which the lifecycle runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skin = settings.getPref("skintype", getApplicationContext());
        // An empty stored name falls back to "Light". A name other than the five handled below
        // matches no branch, so the theme stays as declared, actionBar stays null and the three
        // color fields stay 0.
        if (settings.isEmptyString(skin)) {
            skin = "Light";
        }
        // Each skin branch picks its theme and its title and secondary text colors, paints the
        // action bar background, recolors the title and picks the accent. setTheme comes before
        // setContentView so the layout inflates with the skin's styles.
        if (skin.equals("Dark")) {
            this.setTheme(R.style.AppTheme_Dark);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolordark);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolorlight);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitledark)));
            // The title is wrapped in a Spannable so one ForegroundColorSpan running from 0 to the
            // title's length colors all of it. setTitle with the spanned text replaces the plain
            // title.
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentdark);
        }
        if (skin.equals("Light")) {
            this.setTheme(R.style.AppTheme);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorlight);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolordark);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlelight)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentlight);
        }
        // Blue and Green use their own secondary colors. Dark and Light swap the dark and light
        // title colors between the title and the secondary text.
        if (skin.equals("Blue")) {
            this.setTheme(R.style.AppTheme_Blue);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorblue);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolorsecondaryblue);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitleblue)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentblue);
        }
        if (skin.equals("Green")) {
            this.setTheme(R.style.AppTheme_Green);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorgreen);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolorsecondarygreen);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlegreen)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentgreen);
        }
        // LightBlue keeps its own title color and background but reuses the Light accent, with the
        // dark title color as its secondary.
        if (skin.equals("LightBlue")) {
            this.setTheme(R.style.AppThemeLightBlue);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorlightblue);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolordark);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlelightblue)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentlight);
        }
        setContentView(R.layout.activity_settings);
        // An empty stored password is replaced by "admin" and saved, so pass is non-empty once
        // onCreate ends.
        pass = settings.getPref("password", getApplicationContext());
        if (settings.isEmptyString(pass)) {
            pass = "admin";
            settings.putPref("password", "admin", getApplicationContext());
        }
        // The seven section buttons. All seven get listeners below, but only five take part in the
        // highlight.
        msett_button_md70sett = (Button) findViewById(R.id.sett_button_md70sett);
        msett_button_syssett = (Button) findViewById(R.id.sett_button_syssett);
        msett_button_widget = (Button) findViewById(R.id.sett_button_widget);
        msett_button_wireless = (Button) findViewById(R.id.sett_button_wireless);

        msett_button_changepass = (Button) findViewById(R.id.sett_button_changepass);
        msett_button_sett = (Button) findViewById(R.id.sett_button_sett);

        msett_button_automationnodes = (Button) findViewById(R.id.sett_button_automationnodes);


        // The listeners are instance fields initialised when the activity is constructed, so they
        // already exist when onCreate attaches them here.
        msett_button_syssett.setOnClickListener(OnClickListener_msett_button_syssett);
        msett_button_md70sett.setOnClickListener(OnClickListener_msett_button_md70sett);
        msett_button_widget.setOnClickListener(OnClickListener_msett_button_widget);
        msett_button_wireless.setOnClickListener(OnClickListener_msett_button_wireless);
        msett_button_changepass.setOnClickListener(OnClickListener_msett_button_changepass);
        msett_button_sett.setOnClickListener(OnClickListener_msett_button_sett);
        msett_button_automationnodes.setOnClickListener(OnClickListener_msett_button_automationnodes);

        // Looked up after setContentView, since findViewById needs the inflated layout.
        mlayout = (LinearLayout) findViewById(R.id.laywidsettings);

        // Each slot's add and remove buttons get a fixed listener; the listener, not the button,
        // carries the slot number.
        mbuttonadd1 = (Button) findViewById(R.id.buttonadd1);
        mbuttonadd1.setOnClickListener(OnClickListener_mbuttonadd1);
        mbuttonadd2 = (Button) findViewById(R.id.buttonadd2);
        mbuttonadd2.setOnClickListener(OnClickListener_mbuttonadd2);
        mbuttonadd3 = (Button) findViewById(R.id.buttonadd3);
        mbuttonadd3.setOnClickListener(OnClickListener_mbuttonadd3);
        mbuttonadd4 = (Button) findViewById(R.id.buttonadd4);
        mbuttonadd4.setOnClickListener(OnClickListener_mbuttonadd4);
        mbuttonadd5 = (Button) findViewById(R.id.buttonadd5);
        mbuttonadd5.setOnClickListener(OnClickListener_mbuttonadd5);
        mbuttonadd6 = (Button) findViewById(R.id.buttonadd6);
        mbuttonadd6.setOnClickListener(OnClickListener_mbuttonadd6);
        mbuttonadd7 = (Button) findViewById(R.id.buttonadd7);
        mbuttonadd7.setOnClickListener(OnClickListener_mbuttonadd7);
        mbuttonadd8 = (Button) findViewById(R.id.buttonadd8);
        mbuttonadd8.setOnClickListener(OnClickListener_mbuttonadd8);
        mbuttonadd9 = (Button) findViewById(R.id.buttonadd9);
        mbuttonadd9.setOnClickListener(OnClickListener_mbuttonadd9);
        mbuttonadd10 = (Button) findViewById(R.id.buttonadd10);
        mbuttonadd10.setOnClickListener(OnClickListener_mbuttonadd10);
        mbuttonadd11 = (Button) findViewById(R.id.buttonadd11);
        mbuttonadd11.setOnClickListener(OnClickListener_mbuttonadd11);
        mbuttonadd12 = (Button) findViewById(R.id.buttonadd12);
        mbuttonadd12.setOnClickListener(OnClickListener_mbuttonadd12);
        mbuttonadd13 = (Button) findViewById(R.id.buttonadd13);
        mbuttonadd13.setOnClickListener(OnClickListener_mbuttonadd13);
        mbuttonadd14 = (Button) findViewById(R.id.buttonadd14);
        mbuttonadd14.setOnClickListener(OnClickListener_mbuttonadd14);
        mbuttonadd15 = (Button) findViewById(R.id.buttonadd15);
        mbuttonadd15.setOnClickListener(OnClickListener_mbuttonadd15);
        mbuttonadd16 = (Button) findViewById(R.id.buttonadd16);
        mbuttonadd16.setOnClickListener(OnClickListener_mbuttonadd16);

        mbuttonremove1 = (Button) findViewById(R.id.buttonremove1);
        mbuttonremove1.setOnClickListener(OnClickListener_mbuttonremove1);
        mbuttonremove2 = (Button) findViewById(R.id.buttonremove2);
        mbuttonremove2.setOnClickListener(OnClickListener_mbuttonremove2);
        mbuttonremove3 = (Button) findViewById(R.id.buttonremove3);
        mbuttonremove3.setOnClickListener(OnClickListener_mbuttonremove3);
        mbuttonremove4 = (Button) findViewById(R.id.buttonremove4);
        mbuttonremove4.setOnClickListener(OnClickListener_mbuttonremove4);
        mbuttonremove5 = (Button) findViewById(R.id.buttonremove5);
        mbuttonremove5.setOnClickListener(OnClickListener_mbuttonremove5);
        mbuttonremove6 = (Button) findViewById(R.id.buttonremove6);
        mbuttonremove6.setOnClickListener(OnClickListener_mbuttonremove6);
        mbuttonremove7 = (Button) findViewById(R.id.buttonremove7);
        mbuttonremove7.setOnClickListener(OnClickListener_mbuttonremove7);
        mbuttonremove8 = (Button) findViewById(R.id.buttonremove8);
        mbuttonremove8.setOnClickListener(OnClickListener_mbuttonremove8);
        mbuttonremove9 = (Button) findViewById(R.id.buttonremove9);
        mbuttonremove9.setOnClickListener(OnClickListener_mbuttonremove9);
        mbuttonremove10 = (Button) findViewById(R.id.buttonremove10);
        mbuttonremove10.setOnClickListener(OnClickListener_mbuttonremove10);
        mbuttonremove11 = (Button) findViewById(R.id.buttonremove11);
        mbuttonremove11.setOnClickListener(OnClickListener_mbuttonremove11);
        mbuttonremove12 = (Button) findViewById(R.id.buttonremove12);
        mbuttonremove12.setOnClickListener(OnClickListener_mbuttonremove12);
        mbuttonremove13 = (Button) findViewById(R.id.buttonremove13);
        mbuttonremove13.setOnClickListener(OnClickListener_mbuttonremove13);
        mbuttonremove14 = (Button) findViewById(R.id.buttonremove14);
        mbuttonremove14.setOnClickListener(OnClickListener_mbuttonremove14);
        mbuttonremove15 = (Button) findViewById(R.id.buttonremove15);
        mbuttonremove15.setOnClickListener(OnClickListener_mbuttonremove15);
        mbuttonremove16 = (Button) findViewById(R.id.buttonremove16);
        mbuttonremove16.setOnClickListener(OnClickListener_mbuttonremove16);

        // Radio pairs per slot. The add listeners read only the "in" member, while setactivelaywid
        // sets and enables both members.
        mradiotypein1 = (RadioButton) findViewById(R.id.radiotypein1);
        mradiotypeout1 = (RadioButton) findViewById(R.id.radiotypeout1);

        mradiotypein2 = (RadioButton) findViewById(R.id.radiotypein2);
        mradiotypeout2 = (RadioButton) findViewById(R.id.radiotypeout2);

        mradiotypein3 = (RadioButton) findViewById(R.id.radiotypein3);
        mradiotypeout3 = (RadioButton) findViewById(R.id.radiotypeout3);

        mradiotypein4 = (RadioButton) findViewById(R.id.radiotypein4);
        mradiotypeout4 = (RadioButton) findViewById(R.id.radiotypeout4);

        mradiotypein5 = (RadioButton) findViewById(R.id.radiotypein5);
        mradiotypeout5 = (RadioButton) findViewById(R.id.radiotypeout5);

        mradiotypein6 = (RadioButton) findViewById(R.id.radiotypein6);
        mradiotypeout6 = (RadioButton) findViewById(R.id.radiotypeout6);

        mradiotypein7 = (RadioButton) findViewById(R.id.radiotypein7);
        mradiotypeout7 = (RadioButton) findViewById(R.id.radiotypeout7);

        mradiotypein8 = (RadioButton) findViewById(R.id.radiotypein8);
        mradiotypeout8 = (RadioButton) findViewById(R.id.radiotypeout8);

        mradiotypein9 = (RadioButton) findViewById(R.id.radiotypein9);
        mradiotypeout9 = (RadioButton) findViewById(R.id.radiotypeout9);

        mradiotypein10 = (RadioButton) findViewById(R.id.radiotypein10);
        mradiotypeout10 = (RadioButton) findViewById(R.id.radiotypeout10);

        mradiotypein11 = (RadioButton) findViewById(R.id.radiotypein11);
        mradiotypeout11 = (RadioButton) findViewById(R.id.radiotypeout11);

        mradiotypein12 = (RadioButton) findViewById(R.id.radiotypein12);
        mradiotypeout12 = (RadioButton) findViewById(R.id.radiotypeout12);

        mradiotypein13 = (RadioButton) findViewById(R.id.radiotypein13);
        mradiotypeout13 = (RadioButton) findViewById(R.id.radiotypeout13);

        mradiotypein14 = (RadioButton) findViewById(R.id.radiotypein14);
        mradiotypeout14 = (RadioButton) findViewById(R.id.radiotypeout14);

        mradiotypein15 = (RadioButton) findViewById(R.id.radiotypein15);
        mradiotypeout15 = (RadioButton) findViewById(R.id.radiotypeout15);

        mradiotypein16 = (RadioButton) findViewById(R.id.radiotypein16);
        mradiotypeout16 = (RadioButton) findViewById(R.id.radiotypeout16);

        // Comment fields and their rows. savecomments reads every field whatever the state of its
        // slot.
        msettiocomment1 = (EditText) findViewById(R.id.settiocomment1);
        msettiocomment2 = (EditText) findViewById(R.id.settiocomment2);
        msettiocomment3 = (EditText) findViewById(R.id.settiocomment3);
        msettiocomment4 = (EditText) findViewById(R.id.settiocomment4);
        msettiocomment5 = (EditText) findViewById(R.id.settiocomment5);
        msettiocomment6 = (EditText) findViewById(R.id.settiocomment6);
        msettiocomment7 = (EditText) findViewById(R.id.settiocomment7);
        msettiocomment8 = (EditText) findViewById(R.id.settiocomment8);
        msettiocomment9 = (EditText) findViewById(R.id.settiocomment9);
        msettiocomment10 = (EditText) findViewById(R.id.settiocomment10);
        msettiocomment11 = (EditText) findViewById(R.id.settiocomment11);
        msettiocomment12 = (EditText) findViewById(R.id.settiocomment12);
        msettiocomment13 = (EditText) findViewById(R.id.settiocomment13);
        msettiocomment14 = (EditText) findViewById(R.id.settiocomment14);
        msettiocomment15 = (EditText) findViewById(R.id.settiocomment15);
        msettiocomment16 = (EditText) findViewById(R.id.settiocomment16);

        mlaytextviews1 = (LinearLayout) findViewById(R.id.laytextviews1);
        mlaytextviews2 = (LinearLayout) findViewById(R.id.laytextviews2);
        mlaytextviews3 = (LinearLayout) findViewById(R.id.laytextviews3);
        mlaytextviews4 = (LinearLayout) findViewById(R.id.laytextviews4);
        mlaytextviews5 = (LinearLayout) findViewById(R.id.laytextviews5);
        mlaytextviews6 = (LinearLayout) findViewById(R.id.laytextviews6);
        mlaytextviews7 = (LinearLayout) findViewById(R.id.laytextviews7);
        mlaytextviews8 = (LinearLayout) findViewById(R.id.laytextviews8);
        mlaytextviews9 = (LinearLayout) findViewById(R.id.laytextviews9);
        mlaytextviews10 = (LinearLayout) findViewById(R.id.laytextviews10);
        mlaytextviews11 = (LinearLayout) findViewById(R.id.laytextviews11);
        mlaytextviews12 = (LinearLayout) findViewById(R.id.laytextviews12);
        mlaytextviews13 = (LinearLayout) findViewById(R.id.laytextviews13);
        mlaytextviews14 = (LinearLayout) findViewById(R.id.laytextviews14);
        mlaytextviews15 = (LinearLayout) findViewById(R.id.laytextviews15);
        mlaytextviews16 = (LinearLayout) findViewById(R.id.laytextviews16);
    }

    /**
     * Redraws all sixteen slot rows from storage. For slot N, a true settwidactN marks it
     * occupied: add is greyed and unclickable, remove is accented and clickable, and both radios
     * are disabled and checked from settwidtypeN. The comment is filled from settwidtextN and its
     * row is shown. Otherwise add is accented and clickable, remove is greyed and unclickable, the
     * radios are enabled in the normal color and the row is hidden. Called from onResume and from
     * both buttons of the remove dialog.
     */
    private void setactivelaywid() {
        disableswitch = true;
        Context context = getApplicationContext();



        // Slot 1. Slots 2 to 16 below repeat the same block with their own keys and views.
        if (settings.getBoolPref("settwidact1", getApplicationContext())) {
            mbuttonadd1.setTextColor(ctextColorSecondary);
            mbuttonremove1.setTextColor(ccolorAccent);
            mbuttonadd1.setClickable(false);
            mbuttonremove1.setClickable(true);
            mradiotypein1.setEnabled(false);
            mradiotypeout1.setEnabled(false);
            mradiotypein1.setTextColor(ctextColorSecondary);
            mradiotypeout1.setTextColor(ctextColorSecondary);
            mradiotypeout1.setTextColor(ctextColorSecondary);
            msettiocomment1.setText(settings.getPref("settwidtext1", context));
            mlaytextviews1.setVisibility(View.VISIBLE);
            // Type "0" selects input, and a stored "1" selects output. setChecked works on the
            // disabled radios, so the stored choice is shown even though it cannot be changed
            // here.
            if (settings.getPref("settwidtype1", getApplicationContext()).equals("0")) {
                mradiotypein1.setChecked(true);
                mradiotypeout1.setChecked(false);
            } else {
                mradiotypein1.setChecked(false);
                mradiotypeout1.setChecked(true);
            }
        } else {
            mbuttonadd1.setTextColor(ccolorAccent);
            mbuttonremove1.setTextColor(ctextColorSecondary);
            mbuttonadd1.setClickable(true);
            mbuttonremove1.setClickable(false);
            mradiotypein1.setEnabled(true);
            mradiotypeout1.setEnabled(true);
            mradiotypein1.setTextColor(cRACStitletextcolor);
            mradiotypeout1.setTextColor(cRACStitletextcolor);
            // INVISIBLE rather than GONE, so the hidden comment row keeps its space in the layout.
            // The field's text is not cleared here.
            mlaytextviews1.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact2", getApplicationContext())) {
            mbuttonadd2.setTextColor(ctextColorSecondary);
            mbuttonremove2.setTextColor(ccolorAccent);
            mbuttonadd2.setClickable(false);
            mbuttonremove2.setClickable(true);
            mradiotypein2.setEnabled(false);
            mradiotypeout2.setEnabled(false);
            mradiotypein2.setTextColor(ctextColorSecondary);
            mradiotypeout2.setTextColor(ctextColorSecondary);
            msettiocomment2.setText(settings.getPref("settwidtext2", context));
            mlaytextviews2.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype2", getApplicationContext()).equals("0")) {
                mradiotypein2.setChecked(true);
                mradiotypeout2.setChecked(false);
            } else {
                mradiotypein2.setChecked(false);
                mradiotypeout2.setChecked(true);
            }
        } else {
            mbuttonadd2.setTextColor(ccolorAccent);
            mbuttonremove2.setTextColor(ctextColorSecondary);
            mbuttonadd2.setClickable(true);
            mbuttonremove2.setClickable(false);
            mradiotypein2.setEnabled(true);
            mradiotypeout2.setEnabled(true);
            mradiotypein2.setTextColor(cRACStitletextcolor);
            mradiotypeout2.setTextColor(cRACStitletextcolor);
            mlaytextviews2.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact3", getApplicationContext())) {
            mbuttonadd3.setTextColor(ctextColorSecondary);
            mbuttonremove3.setTextColor(ccolorAccent);
            mbuttonadd3.setClickable(false);
            mbuttonremove3.setClickable(true);
            mradiotypein3.setEnabled(false);
            mradiotypeout3.setEnabled(false);
            mradiotypein3.setTextColor(ctextColorSecondary);
            mradiotypeout3.setTextColor(ctextColorSecondary);
            msettiocomment3.setText(settings.getPref("settwidtext3", context));
            mlaytextviews3.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype3", getApplicationContext()).equals("0")) {
                mradiotypein3.setChecked(true);
                mradiotypeout3.setChecked(false);
            } else {
                mradiotypein3.setChecked(false);
                mradiotypeout3.setChecked(true);
            }
        } else {
            mbuttonadd3.setTextColor(ccolorAccent);
            mbuttonremove3.setTextColor(ctextColorSecondary);
            mbuttonadd3.setClickable(true);
            mbuttonremove3.setClickable(false);
            mradiotypein3.setEnabled(true);
            mradiotypeout3.setEnabled(true);
            mradiotypein3.setTextColor(cRACStitletextcolor);
            mradiotypeout3.setTextColor(cRACStitletextcolor);
            mlaytextviews3.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact4", getApplicationContext())) {
            mbuttonadd4.setTextColor(ctextColorSecondary);
            mbuttonremove4.setTextColor(ccolorAccent);
            mbuttonadd4.setClickable(false);
            mbuttonremove4.setClickable(true);
            mradiotypein4.setEnabled(false);
            mradiotypeout4.setEnabled(false);
            mradiotypein4.setTextColor(ctextColorSecondary);
            mradiotypeout4.setTextColor(ctextColorSecondary);
            msettiocomment4.setText(settings.getPref("settwidtext4", context));
            mlaytextviews4.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype4", getApplicationContext()).equals("0")) {
                mradiotypein4.setChecked(true);
                mradiotypeout4.setChecked(false);
            } else {
                mradiotypein4.setChecked(false);
                mradiotypeout4.setChecked(true);
            }
        } else {
            mbuttonadd4.setTextColor(ccolorAccent);
            mbuttonremove4.setTextColor(ctextColorSecondary);
            mbuttonadd4.setClickable(true);
            mbuttonremove4.setClickable(false);
            mradiotypein4.setEnabled(true);
            mradiotypeout4.setEnabled(true);
            mradiotypein4.setTextColor(cRACStitletextcolor);
            mradiotypeout4.setTextColor(cRACStitletextcolor);
            mlaytextviews4.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact5", getApplicationContext())) {
            mbuttonadd5.setTextColor(ctextColorSecondary);
            mbuttonremove5.setTextColor(ccolorAccent);
            mbuttonadd5.setClickable(false);
            mbuttonremove5.setClickable(true);
            mradiotypein5.setEnabled(false);
            mradiotypeout5.setEnabled(false);
            mradiotypein5.setTextColor(ctextColorSecondary);
            mradiotypeout5.setTextColor(ctextColorSecondary);
            msettiocomment5.setText(settings.getPref("settwidtext5", context));
            mlaytextviews5.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype5", getApplicationContext()).equals("0")) {
                mradiotypein5.setChecked(true);
                mradiotypeout5.setChecked(false);
            } else {
                mradiotypein5.setChecked(false);
                mradiotypeout5.setChecked(true);
            }
        } else {
            mbuttonadd5.setTextColor(ccolorAccent);
            mbuttonremove5.setTextColor(ctextColorSecondary);
            mbuttonadd5.setClickable(true);
            mbuttonremove5.setClickable(false);
            mradiotypein5.setEnabled(true);
            mradiotypeout5.setEnabled(true);
            mradiotypein5.setTextColor(cRACStitletextcolor);
            mradiotypeout5.setTextColor(cRACStitletextcolor);
            mlaytextviews5.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact6", getApplicationContext())) {
            mbuttonadd6.setTextColor(ctextColorSecondary);
            mbuttonremove6.setTextColor(ccolorAccent);
            mbuttonadd6.setClickable(false);
            mbuttonremove6.setClickable(true);
            mradiotypein6.setEnabled(false);
            mradiotypeout6.setEnabled(false);
            mradiotypein6.setTextColor(ctextColorSecondary);
            mradiotypeout6.setTextColor(ctextColorSecondary);
            msettiocomment6.setText(settings.getPref("settwidtext6", context));
            mlaytextviews6.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype6", getApplicationContext()).equals("0")) {
                mradiotypein6.setChecked(true);
                mradiotypeout6.setChecked(false);
            } else {
                mradiotypein6.setChecked(false);
                mradiotypeout6.setChecked(true);
            }
        } else {
            mbuttonadd6.setTextColor(ccolorAccent);
            mbuttonremove6.setTextColor(ctextColorSecondary);
            mbuttonadd6.setClickable(true);
            mbuttonremove6.setClickable(false);
            mradiotypein6.setEnabled(true);
            mradiotypeout6.setEnabled(true);
            mradiotypein6.setTextColor(cRACStitletextcolor);
            mradiotypeout6.setTextColor(cRACStitletextcolor);
            mlaytextviews6.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact7", getApplicationContext())) {
            mbuttonadd7.setTextColor(ctextColorSecondary);
            mbuttonremove7.setTextColor(ccolorAccent);
            mbuttonadd7.setClickable(false);
            mbuttonremove7.setClickable(true);
            mradiotypein7.setEnabled(false);
            mradiotypeout7.setEnabled(false);
            mradiotypein7.setTextColor(ctextColorSecondary);
            mradiotypeout7.setTextColor(ctextColorSecondary);
            msettiocomment7.setText(settings.getPref("settwidtext7", context));
            mlaytextviews7.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype7", getApplicationContext()).equals("0")) {
                mradiotypein7.setChecked(true);
                mradiotypeout7.setChecked(false);
            } else {
                mradiotypein7.setChecked(false);
                mradiotypeout7.setChecked(true);
            }
        } else {
            mbuttonadd7.setTextColor(ccolorAccent);
            mbuttonremove7.setTextColor(ctextColorSecondary);
            mbuttonadd7.setClickable(true);
            mbuttonremove7.setClickable(false);
            mradiotypein7.setEnabled(true);
            mradiotypeout7.setEnabled(true);
            mradiotypein7.setTextColor(cRACStitletextcolor);
            mradiotypeout7.setTextColor(cRACStitletextcolor);
            mlaytextviews7.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact8", getApplicationContext())) {
            mbuttonadd8.setTextColor(ctextColorSecondary);
            mbuttonremove8.setTextColor(ccolorAccent);
            mbuttonadd8.setClickable(false);
            mbuttonremove8.setClickable(true);
            mradiotypein8.setEnabled(false);
            mradiotypeout8.setEnabled(false);
            mradiotypein8.setTextColor(ctextColorSecondary);
            mradiotypeout8.setTextColor(ctextColorSecondary);
            msettiocomment8.setText(settings.getPref("settwidtext8", context));
            mlaytextviews8.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype8", getApplicationContext()).equals("0")) {
                mradiotypein8.setChecked(true);
                mradiotypeout8.setChecked(false);
            } else {
                mradiotypein8.setChecked(false);
                mradiotypeout8.setChecked(true);
            }
        } else {
            mbuttonadd8.setTextColor(ccolorAccent);
            mbuttonremove8.setTextColor(ctextColorSecondary);
            mbuttonadd8.setClickable(true);
            mbuttonremove8.setClickable(false);
            mradiotypein8.setEnabled(true);
            mradiotypeout8.setEnabled(true);
            mradiotypein8.setTextColor(cRACStitletextcolor);
            mradiotypeout8.setTextColor(cRACStitletextcolor);
            mlaytextviews8.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact9", getApplicationContext())) {
            mbuttonadd9.setTextColor(ctextColorSecondary);
            mbuttonremove9.setTextColor(ccolorAccent);
            mbuttonadd9.setClickable(false);
            mbuttonremove9.setClickable(true);
            mradiotypein9.setEnabled(false);
            mradiotypeout9.setEnabled(false);
            mradiotypein9.setTextColor(ctextColorSecondary);
            mradiotypeout9.setTextColor(ctextColorSecondary);
            msettiocomment9.setText(settings.getPref("settwidtext9", context));
            mlaytextviews9.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype9", getApplicationContext()).equals("0")) {
                mradiotypein9.setChecked(true);
                mradiotypeout9.setChecked(false);
            } else {
                mradiotypein9.setChecked(false);
                mradiotypeout9.setChecked(true);
            }
        } else {
            mbuttonadd9.setTextColor(ccolorAccent);
            mbuttonremove9.setTextColor(ctextColorSecondary);
            mbuttonadd9.setClickable(true);
            mbuttonremove9.setClickable(false);
            mradiotypein9.setEnabled(true);
            mradiotypeout9.setEnabled(true);
            mradiotypein9.setTextColor(cRACStitletextcolor);
            mradiotypeout9.setTextColor(cRACStitletextcolor);
            mlaytextviews9.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact10", getApplicationContext())) {
            mbuttonadd10.setTextColor(ctextColorSecondary);
            mbuttonremove10.setTextColor(ccolorAccent);
            mbuttonadd10.setClickable(false);
            mbuttonremove10.setClickable(true);
            mradiotypein10.setEnabled(false);
            mradiotypeout10.setEnabled(false);
            mradiotypein10.setTextColor(ctextColorSecondary);
            mradiotypeout10.setTextColor(ctextColorSecondary);
            msettiocomment10.setText(settings.getPref("settwidtext10", context));
            mlaytextviews10.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype10", getApplicationContext()).equals("0")) {
                mradiotypein10.setChecked(true);
                mradiotypeout10.setChecked(false);
            } else {
                mradiotypein10.setChecked(false);
                mradiotypeout10.setChecked(true);
            }
        } else {
            mbuttonadd10.setTextColor(ccolorAccent);
            mbuttonremove10.setTextColor(ctextColorSecondary);
            mbuttonadd10.setClickable(true);
            mbuttonremove10.setClickable(false);
            mradiotypein10.setEnabled(true);
            mradiotypeout10.setEnabled(true);
            mradiotypein10.setTextColor(cRACStitletextcolor);
            mradiotypeout10.setTextColor(cRACStitletextcolor);
            mlaytextviews10.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact11", getApplicationContext())) {
            mbuttonadd11.setTextColor(ctextColorSecondary);
            mbuttonremove11.setTextColor(ccolorAccent);
            mbuttonadd11.setClickable(false);
            mbuttonremove11.setClickable(true);
            mradiotypein11.setEnabled(false);
            mradiotypeout11.setEnabled(false);
            mradiotypein11.setTextColor(ctextColorSecondary);
            mradiotypeout11.setTextColor(ctextColorSecondary);
            msettiocomment11.setText(settings.getPref("settwidtext11", context));
            mlaytextviews11.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype11", getApplicationContext()).equals("0")) {
                mradiotypein11.setChecked(true);
                mradiotypeout11.setChecked(false);
            } else {
                mradiotypein11.setChecked(false);
                mradiotypeout11.setChecked(true);
            }
        } else {
            mbuttonadd11.setTextColor(ccolorAccent);
            mbuttonremove11.setTextColor(ctextColorSecondary);
            mbuttonadd11.setClickable(true);
            mbuttonremove11.setClickable(false);
            mradiotypein11.setEnabled(true);
            mradiotypeout11.setEnabled(true);
            mradiotypein11.setTextColor(cRACStitletextcolor);
            mradiotypeout11.setTextColor(cRACStitletextcolor);
            mlaytextviews11.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact12", getApplicationContext())) {
            mbuttonadd12.setTextColor(ctextColorSecondary);
            mbuttonremove12.setTextColor(ccolorAccent);
            mbuttonadd12.setClickable(false);
            mbuttonremove12.setClickable(true);
            mradiotypein12.setEnabled(false);
            mradiotypeout12.setEnabled(false);
            mradiotypein12.setTextColor(ctextColorSecondary);
            mradiotypeout12.setTextColor(ctextColorSecondary);
            msettiocomment12.setText(settings.getPref("settwidtext12", context));
            mlaytextviews12.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype12", getApplicationContext()).equals("0")) {
                mradiotypein12.setChecked(true);
                mradiotypeout12.setChecked(false);
            } else {
                mradiotypein12.setChecked(false);
                mradiotypeout12.setChecked(true);
            }
        } else {
            mbuttonadd12.setTextColor(ccolorAccent);
            mbuttonremove12.setTextColor(ctextColorSecondary);
            mbuttonadd12.setClickable(true);
            mbuttonremove12.setClickable(false);
            mradiotypein12.setEnabled(true);
            mradiotypeout12.setEnabled(true);
            mradiotypein12.setTextColor(cRACStitletextcolor);
            mradiotypeout12.setTextColor(cRACStitletextcolor);
            mlaytextviews12.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact13", getApplicationContext())) {
            mbuttonadd13.setTextColor(ctextColorSecondary);
            mbuttonremove13.setTextColor(ccolorAccent);
            mbuttonadd13.setClickable(false);
            mbuttonremove13.setClickable(true);
            mradiotypein13.setEnabled(false);
            mradiotypeout13.setEnabled(false);
            mradiotypein13.setTextColor(ctextColorSecondary);
            mradiotypeout13.setTextColor(ctextColorSecondary);
            msettiocomment13.setText(settings.getPref("settwidtext13", context));
            mlaytextviews13.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype13", getApplicationContext()).equals("0")) {
                mradiotypein13.setChecked(true);
                mradiotypeout13.setChecked(false);
            } else {
                mradiotypein13.setChecked(false);
                mradiotypeout13.setChecked(true);
            }
        } else {
            mbuttonadd13.setTextColor(ccolorAccent);
            mbuttonremove13.setTextColor(ctextColorSecondary);
            mbuttonadd13.setClickable(true);
            mbuttonremove13.setClickable(false);
            mradiotypein13.setEnabled(true);
            mradiotypeout13.setEnabled(true);
            mradiotypein13.setTextColor(cRACStitletextcolor);
            mradiotypeout13.setTextColor(cRACStitletextcolor);
            mlaytextviews13.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact14", getApplicationContext())) {
            mbuttonadd14.setTextColor(ctextColorSecondary);
            mbuttonremove14.setTextColor(ccolorAccent);
            mbuttonadd14.setClickable(false);
            mbuttonremove14.setClickable(true);
            mradiotypein14.setEnabled(false);
            mradiotypeout14.setEnabled(false);
            mradiotypein14.setTextColor(ctextColorSecondary);
            mradiotypeout14.setTextColor(ctextColorSecondary);
            msettiocomment14.setText(settings.getPref("settwidtext14", context));
            mlaytextviews14.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype14", getApplicationContext()).equals("0")) {
                mradiotypein14.setChecked(true);
                mradiotypeout14.setChecked(false);
            } else {
                mradiotypein14.setChecked(false);
                mradiotypeout14.setChecked(true);
            }
        } else {
            mbuttonadd14.setTextColor(ccolorAccent);
            mbuttonremove14.setTextColor(ctextColorSecondary);
            mbuttonadd14.setClickable(true);
            mbuttonremove14.setClickable(false);
            mradiotypein14.setEnabled(true);
            mradiotypeout14.setEnabled(true);
            mradiotypein14.setTextColor(cRACStitletextcolor);
            mradiotypeout14.setTextColor(cRACStitletextcolor);
            mlaytextviews14.setVisibility(View.INVISIBLE);
        }
        if (settings.getBoolPref("settwidact15", getApplicationContext())) {
            mbuttonadd15.setTextColor(ctextColorSecondary);
            mbuttonremove15.setTextColor(ccolorAccent);
            mbuttonadd15.setClickable(false);
            mbuttonremove15.setClickable(true);
            mradiotypein15.setEnabled(false);
            mradiotypeout15.setEnabled(false);
            mradiotypein15.setTextColor(ctextColorSecondary);
            mradiotypeout15.setTextColor(ctextColorSecondary);
            msettiocomment15.setText(settings.getPref("settwidtext15", context));
            mlaytextviews15.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype15", getApplicationContext()).equals("0")) {
                mradiotypein15.setChecked(true);
                mradiotypeout15.setChecked(false);
            } else {
                mradiotypein15.setChecked(false);
                mradiotypeout15.setChecked(true);
            }
        } else {
            mbuttonadd15.setTextColor(ccolorAccent);
            mbuttonremove15.setTextColor(ctextColorSecondary);
            mbuttonadd15.setClickable(true);
            mbuttonremove15.setClickable(false);
            mradiotypein15.setEnabled(true);
            mradiotypeout15.setEnabled(true);
            mradiotypein15.setTextColor(cRACStitletextcolor);
            mradiotypeout15.setTextColor(cRACStitletextcolor);
            mlaytextviews15.setVisibility(View.INVISIBLE);
        }
        // Slot 16, the last one, follows the same rules as slot 1.
        if (settings.getBoolPref("settwidact16", getApplicationContext())) {
            mbuttonadd16.setTextColor(ctextColorSecondary);
            mbuttonremove16.setTextColor(ccolorAccent);
            mbuttonadd16.setClickable(false);
            mbuttonremove16.setClickable(true);
            mradiotypein16.setEnabled(false);
            mradiotypeout16.setEnabled(false);
            mradiotypein16.setTextColor(ctextColorSecondary);
            mradiotypeout16.setTextColor(ctextColorSecondary);
            msettiocomment16.setText(settings.getPref("settwidtext16", context));
            mlaytextviews16.setVisibility(View.VISIBLE);
            if (settings.getPref("settwidtype16", getApplicationContext()).equals("0")) {
                mradiotypein16.setChecked(true);
                mradiotypeout16.setChecked(false);
            } else {
                mradiotypein16.setChecked(false);
                mradiotypeout16.setChecked(true);
            }
        } else {
            mbuttonadd16.setTextColor(ccolorAccent);
            mbuttonremove16.setTextColor(ctextColorSecondary);
            mbuttonadd16.setClickable(true);
            mbuttonremove16.setClickable(false);
            mradiotypein16.setEnabled(true);
            mradiotypeout16.setEnabled(true);
            mradiotypein16.setTextColor(cRACStitletextcolor);
            mradiotypeout16.setTextColor(cRACStitletextcolor);
            mlaytextviews16.setVisibility(View.INVISIBLE);
        }

        // Both flags are restored only after all sixteen slots are drawn.
        widgettoupdate = true;
        disableswitch = false;
    }

    /**
     * Resolves R.attr.RACStextcolortitle in the given context's theme, following references, and
     * returns the raw data word, which for a color attribute is the packed ARGB value. If the
     * theme lacks the attribute, resolveAttribute fails and the data of the fresh TypedValue, 0,
     * is returned.
     */
    public static int getThemeAccentColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.RACStextcolortitle, value, true);
        return value.data;


    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reached from the action_recreate menu item. Running onCreate again re-reads the skin
     * preference, so a changed skin takes effect.
     */
    @Override
    public void recreate() {
        super.recreate();
    }

    /**
     * Each resume redraws the slots and collapses the slot panel, then chooses the section.
     * General preferences are the default; the widget section opens for one resume when
     * returnwidget is set.
     */
    protected void onResume() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (widgettoupdate) {
                    setactivelaywid();
                    widgettoupdate = true;
                }
            }
        });
        // Collapsed first so both branches start from the same state; the widget branch below
        // opens the panel again.
        mlayout.setVisibility(View.INVISIBLE);
        mlayout.getLayoutParams().height = 0;
        SecondTickTimer.mTouchTimer = 0;
        if (Utils.isMD70) {
            UtilsScreenHelper.setdefBrightness(getApplicationContext());
        }
        // The fragment is replaced on every resume, so coming back from another screen discards
        // the fragment instance that laygensettings held.
        if (!returnwidget) {
            runOnUiThread(new Runnable() {
                public void run() {
                    skin = settings.getPref("skintype", getApplicationContext());
                    msett_button_widget.setTextColor(cRACStitletextcolor);
                    msett_button_sett.setTextColor(ccolorAccent);
                    msett_button_syssett.setTextColor(cRACStitletextcolor);
                    msett_button_md70sett.setTextColor(cRACStitletextcolor);
                    msett_button_changepass.setTextColor(cRACStitletextcolor);
                }
            });
            getFragmentManager().beginTransaction()
                    .replace(R.id.laygensettings, new generalpreferencesfragment())
                    .commit();
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    skin = settings.getPref("skintype", getApplicationContext());
                    msett_button_widget.setTextColor(ccolorAccent);
                    msett_button_sett.setTextColor(cRACStitletextcolor);
                    msett_button_syssett.setTextColor(cRACStitletextcolor);
                    msett_button_md70sett.setTextColor(cRACStitletextcolor);
                    msett_button_changepass.setTextColor(cRACStitletextcolor);
                }
            });
            mlayout.setVisibility(View.VISIBLE);
            mlayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            getFragmentManager().beginTransaction()
                    .replace(R.id.laygensettings, new emptypreferencesfragment())
                    .commit();
            // Cleared so the next resume shows the general section again unless the flag is set
            // anew.
            returnwidget = false;
        }

        super.onResume();
        if (Utils.debug) {
            Log.w("################### SettingsActivity:", "ON RESUME");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent()); // before the base class finishes, which hands the result on
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing. The views are still reachable at
        // this point, so savecomments can read them. Utils.AddClass takes the
        // prefsettQRaddclass_prefix preference.
        Utils.AddClass = settings.getBoolPref("prefsettQRaddclass_prefix",getApplicationContext());
        // In this class, comment edits reach storage only through this path. Leaving by Home or
        // into another activity keeps them only in the fields.
        savecomments();

        // Passes the stored standalonemode flag to SecondTickTimer, so a change made in the
        // preferences takes effect when the user leaves by back.
        SecondTickTimer.setStandaloneMode(settings.getBoolPref("standalonemode", getApplicationContext()));

        finish();

    }

    /**
     * Writes the current text of all sixteen comment fields to settwidtext1 to settwidtext16. A
     * free slot's field keeps whatever it last showed, because setactivelaywid sets text only for
     * active slots, and that text is what gets stored.
     */
    private void savecomments() {
        Context context = getApplicationContext();
        settings.putPref("settwidtext1", String.valueOf(msettiocomment1.getText()), context);
        settings.putPref("settwidtext2", String.valueOf(msettiocomment2.getText()), context);
        settings.putPref("settwidtext3", String.valueOf(msettiocomment3.getText()), context);
        settings.putPref("settwidtext4", String.valueOf(msettiocomment4.getText()), context);
        settings.putPref("settwidtext5", String.valueOf(msettiocomment5.getText()), context);
        settings.putPref("settwidtext6", String.valueOf(msettiocomment6.getText()), context);
        settings.putPref("settwidtext7", String.valueOf(msettiocomment7.getText()), context);
        settings.putPref("settwidtext8", String.valueOf(msettiocomment8.getText()), context);
        settings.putPref("settwidtext9", String.valueOf(msettiocomment9.getText()), context);
        settings.putPref("settwidtext10", String.valueOf(msettiocomment10.getText()), context);
        settings.putPref("settwidtext11", String.valueOf(msettiocomment11.getText()), context);
        settings.putPref("settwidtext12", String.valueOf(msettiocomment12.getText()), context);
        settings.putPref("settwidtext13", String.valueOf(msettiocomment13.getText()), context);
        settings.putPref("settwidtext14", String.valueOf(msettiocomment14.getText()), context);
        settings.putPref("settwidtext15", String.valueOf(msettiocomment15.getText()), context);
        settings.putPref("settwidtext16", String.valueOf(msettiocomment16.getText()), context);
    }

    /**
     * Starts the update check. It deletes any index.txt left in the public Downloads folder, asks
     * DownloadManager to fetch a fresh copy to that path and registers receivers for the outcome.
     * On completion the receiver parses the version code and hands it to tryinstall.
     */
    private void checkupdate() {
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String fileName = destination + "index.txt";
        Uri pathto = Uri.parse("file://" + fileName);
        File file = new File(fileName);
        // Deleted first so the parse after completion reads the newly fetched file and not one
        // left at the same path.
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request requests = new DownloadManager.Request(
                Uri.parse("http://updates.example/md70/index.txt"));
        requests.setDescription(getString(R.string.download_index_desc));
        requests.setTitle(getString(R.string.app_name));
        requests.setDestinationUri(pathto);
        // get download service and enqueue file
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(requests);

        // Receives ACTION_DOWNLOAD_COMPLETE. It does not compare the download id, so the first
        // completion broadcast after registration triggers the parse.
        BroadcastReceiver mreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Utils.debug) {
                    Log.w("UpdateAPP", "onReceive ACTION_DOWNLOAD_COMPLETE");
                }
                serverVersion = Utils.getVersionCodefromIndexTXT();
                if (Utils.debug) {
                    Log.w("UpdateAPP", "on server version " + String.valueOf(serverVersion));
                }
                tryinstall(serverVersion);
                // Unregisters itself on the first delivery, so each check parses the index and
                // calls tryinstall once.
                unregisterReceiver(this);
            }
        };


        // Only logs, and unregisters itself on its first delivery.
        BroadcastReceiver merror = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Utils.debug) {
                    Log.w("UpdateAPP", "error ");
                }
                unregisterReceiver(this);
            }
        };

        // Registered after enqueue returns. Each receiver is removed only by its own onReceive.
        registerReceiver(mreceiver, new IntentFilter(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        );
        registerReceiver(merror, new IntentFilter(String.valueOf(DownloadManager.STATUS_FAILED)));
    }

    /**
     * Compares the server version code with this build's BuildConfig.VERSION_CODE. Example with
     * VERSION_CODE 12: 0 gives "indexfail", and 7 or 12 give "nonewversion". 13 deletes any old
     * racsp_update.apk in Downloads and enqueues the package download, reporting "startdownload"
     * and later "success".
     */
    void tryinstall(int serverVersion) {
        if (serverVersion == 0) {
            updatestatus = "indexfail";
            showtoast = true;
            if (Utils.debug) {
                Log.w("UpdateAPP", "indexfail");
            }
        } else if (serverVersion <= BuildConfig.VERSION_CODE) {
            updatestatus = "nonewversion";
            showtoast = true;
            if (Utils.debug) {
                Log.w("UpdateAPP", "nonewversion");
            }
        } else if (serverVersion > BuildConfig.VERSION_CODE) {
            updatestatus = "startdownload";
            showtoast = true;
            // Uses the same delete-then-enqueue order as checkupdate, applied to the package file.
            String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
            String fileName = destination + "racsp_update.apk";
            Uri pathto = Uri.parse("file://" + fileName);
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            DownloadManager.Request requests = new DownloadManager.Request(
                    Uri.parse("http://updates.example/md70/racsp_update.apk"));
            requests.setDescription(getString(R.string.download_file_desc));
            requests.setTitle(getString(R.string.app_name));
            requests.setDestinationUri(pathto);
            // get download service and enqueue file
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(requests);

            BroadcastReceiver mreceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Set by the first completion broadcast received after registration; the
                    // status of the download is not read.
                    updatestatus = "success";
                    showtoast = true;
                    unregisterReceiver(this);
                }
            };

            registerReceiver(mreceiver, new IntentFilter(
                            DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            );

        }
    }

    /**
     * Inflates the release menu and turns on the dividers between its item groups; returning true
     * lets the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_release, menu);
        MenuCompat.setGroupDividerEnabled(menu,true);
        return true;
    }

    /**
     * Every handled item returns true except action_reboot and action_photoclean. Those two fall
     * through to the base-class call at the end, as unknown items do.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_default) {
            // Resets the preferences through settings.DefaultPref. This branch itself refreshes
            // nothing on this screen.
            settings.DefaultPref(getApplicationContext());
            return true;
        }

        if (item.getItemId() == R.id.action_about) {
            dialog_ver();
            return true;
        }

        if (item.getItemId() == R.id.action_third_party_licences) {
            loadThirdPartyLicencesFileContent();
            return true;
        }

        // The licence and history items share fileNameDialog, differing only in the base asset
        // name and the title.
        if (item.getItemId() == R.id.action_licence) {
            fileNameDialog("licence",R.string.action_licence);
            return true;
        }

        if (item.getItemId() == R.id.action_history) {
            fileNameDialog("about",R.string.abouthistory);
            return true;
        }



        // Opens FileActivity with request code 1; QR generation below uses request code 0.
        if (item.getItemId() == R.id.action_photochoose) {
            startActivityForResult(new Intent(getApplicationContext(), FileActivity.class), 1);
            return true;
        }

        // Brings up the home screen with a MAIN/HOME intent. This activity is not finished.
        if (item.getItemId() == R.id.action_finish) {
            Logger.LogRoger("SettingActivity show launcher");
            Intent i = new Intent("android.intent.action.MAIN");
            i.addCategory("android.intent.category.HOME");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
            return true;
        }

        if (item.getItemId() == R.id.action_reboot) {
            Logger.LogRoger("SettingActivity reboot");
            // Build.VERSION.INCREMENTAL chooses the reboot method. A numeric value above 1, such
            // as "5", uses PowerManager.reboot. "1", "0" or a string that Utils.tryParseInt
            // rejects runs the shell command "reboot" instead, and an IOException from exec is
            // only printed.
            String vercode = Build.VERSION.INCREMENTAL;
            if (Utils.tryParseInt(vercode)) {
                if (Integer.parseInt(vercode) > 1) {
                    PowerManager pManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                    pManager.reboot(null);
                } else {
                    try {
                        Runtime.getRuntime().exec("reboot");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                try {
                    Runtime.getRuntime().exec("reboot");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (item.getItemId() == R.id.action_genqr) {
            Intent intent = new Intent(this, QRActivity.class);
            startActivityForResult(intent, 0);
            return true;
        } else if (item.getItemId() == R.id.action_recreate) {
            recreate();
            return true;
        } else if (item.getItemId() == R.id.action_savelog) {
            // An IOException from SaveLogRogernew is printed, and the item still counts as
            // handled.
            try {
                Logger.SaveLogRogernew();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else if (item.getItemId() == R.id.action_checkupdate) {
            // The check starts only with an active network that is connected or connecting;
            // otherwise a long toast is shown.
            if (isOnline()) {
                checkupdate();

            } else {
                android.widget.Toast.makeText(this, getString(R.string.nointernetconnection), android.widget.Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (item.getItemId() == R.id.action_update) {
            // Opens the downloaded package with the package-archive MIME type, launching it
            // through AutoStartUp.apContext with FLAG_ACTIVITY_NEW_TASK. Without the file a toast
            // is shown instead.
            if (new File("/sdcard/Download/racsp_update.apk").exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File("/sdcard/Download/racsp_update.apk")), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AutoStartUp.apContext.startActivity(intent);
            } else {
                android.widget.Toast.makeText(this, getString(R.string.nofileupdate), android.widget.Toast.LENGTH_LONG).show();
            }
            return true;
        }
        else if (item.getItemId() == R.id.action_photoclean) {
            Logger.LogRoger("SettingActivity photo clean");
            // Utils.photodelprogress blocks a second cleanup while one is running; the dialog then
            // decides whether to start one.
            if (!Utils.photodelprogress) {
                CleanPhotoDialog();

            } else {
                android.widget.Toast.makeText(this, getString(R.string.cleainingphotoprogress), android.widget.Toast.LENGTH_LONG).show();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when there is an active network that is connected or connecting.
     * getActiveNetworkInfo returns null when no network is active, which gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * About dialog listing the app version name, the Ethernet and Wi-Fi addresses, the Wi-Fi name
     * and several platform build fields. Each value sits under its label, with blank lines between
     * entries.
     */
    public void dialog_ver() {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(SettingsActivity.this);
        aDialog.setTitle(R.string.action_about);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;
        String[] wifiinfo = UtilsNetworkHelper.getWifiInfo(getApplicationContext());

        // Element 1 of the array from getWifiInfo is shown as the Wi-Fi name. Double quotes are
        // removed, since Android reports SSIDs in quotes.
        String wifissid = wifiinfo[1];
        wifissid = wifissid.replace("\"", "");

        aDialog.setMessage(
                getResources().getString(R.string.ver_appver) + "\n" + versionName + "\n\n" +
                        getResources().getString(R.string.ver_ethip) + "\n" + UtilsNetworkHelper.getlanIPAddress() + "\n\n" +
                        getResources().getString(R.string.ver_wifiip) + "\n" + UtilsNetworkHelper.getwifiIpAddress(getApplicationContext()) + "\n\n" +
                        getResources().getString(R.string.ver_wifiname) + "\n" + wifissid + "\n\n" +
                        getResources().getString(R.string.ver_ver) + "\n" + Build.VERSION.RELEASE + "\n\n" +
                        getResources().getString(R.string.ver_model) + "\n" + Build.MODEL.toString() + "\n\n" +
                        getResources().getString(R.string.ver_verinc) + "\n" + Build.VERSION.INCREMENTAL + "\n\n" +
                        getResources().getString(R.string.ver_id) + "\n" + Build.ID + "\n\n" +
                        getResources().getString(R.string.ver_serial) + "\n" + Build.SERIAL + "\n\n");

        aDialog.setCancelable(false);
        aDialog.setCancelable(false);
        // The OK listener is empty; the dialog closes through the button's default dismissal.
        aDialog.setPositiveButton(getString(R.string.dialogok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        aDialog.show();
    }

    /**
     * Password gate. A correct entry sets timerstop and RESULT_OK and keeps the activity open. A
     * wrong entry or Cancel reports RESULT_CANCELED and finishes. setCancelable(false) means only
     * the two buttons close it. The timeout path is the timer thread, which polls the same
     * timerstop flag.
     */
    public void opendialog() {

        AlertDialog.Builder adialog = new AlertDialog.Builder(SettingsActivity.this);
        adialog.setTitle(R.string.dialogsettpasstitle);
        adialog.setMessage(R.string.dialogsettpassmes);
        adialog.setCancelable(false);
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        // Masks the typed characters.
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        adialog.setView(input);
        adialog.setPositiveButton(getString(R.string.dialogok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();

                // Compared with the pass field loaded in onCreate.
                if (value.equals(pass)) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.accept), Toast.LENGTH_LONG).show();
                    Logger.LogRoger("SettingActivity Access granted");
                    timerstop = true;
                    setResult(RESULT_OK, new Intent());

                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.reject), Toast.LENGTH_LONG).show();
                    Logger.LogRoger("SettingActivity Access denied");
                    setResult(RESULT_CANCELED, new Intent());

                    finish();
                }
            }
        });
        adialog.setNegativeButton(getString(R.string.dialogcancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Logger.LogRoger("SettingActivity Access denied (canceled)");
                setResult(RESULT_CANCELED, new Intent());

                finish();
            }
        });
        adialog.show();
    }

    /**
     * Password-change dialog with fields for the current, new and repeated password. The current
     * entry must equal pass and the new entry must equal the repeat; only then is the new value
     * stored under "password". Each kind of failure opens its own error dialog.
     */
    public void dialog_pass() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogpassch);

        final EditText ed1 = (EditText) dialog.findViewById(R.id.edit1);
        final EditText ed2 = (EditText) dialog.findViewById(R.id.edit2);
        final EditText ed3 = (EditText) dialog.findViewById(R.id.edit3);

        TextView okbutton = (TextView) dialog.findViewById(R.id.dialogokbutton);
        okbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.debug) {
                    Log.w("################### SettingsActivity:dialog_pass", "checking current password");
                }
                String current = ed1.getText().toString();
                if (Utils.debug) {
                    Log.w("################### SettingsActivity:dialog_pass", "password entered");
                }
                String newpass = ed2.getText().toString();
                String repeated = ed3.getText().toString();
                // authenticate

                if (current.equals(pass)) {
                    // An empty new password that matches an empty repeat passes and is stored. On
                    // the next start, onCreate replaces an empty stored password with "admin".
                    if (newpass.equals(repeated)) {
                        settings.putPref("password", newpass, getApplicationContext());
                        Toast.makeText(SettingsActivity.this, getString(R.string.passchangeok), Toast.LENGTH_LONG).show();
                        Logger.LogRoger("SettingActivity Change password");
                    } else {
                        errordialog(R.string.passmiss);
                    }
                } else {
                    errordialog(R.string.passwrong);
                }
                // Dismissed on every path. errordialog opens a separate AlertDialog, so an error
                // stays visible after this dialog closes.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Modal error box. The message is a string resource id, and only OK closes it.
     */
    public void errordialog(int errormess) {
        AlertDialog.Builder adialog = new AlertDialog.Builder(SettingsActivity.this);
        adialog.setTitle(R.string.dialogerror);
        adialog.setMessage(errormess);
        adialog.setCancelable(false);
        adialog.setPositiveButton(getString(R.string.dialogok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }

                });
        adialog.show();
    }


    public void close() {
        if (Utils.debug) {
            Log.w("################### settings activity:", "terminalclose()");
        }
        finish();
    }

    /**
     * Confirms and then clears the slot named by numer. It reads the slot's type and both I/O
     * numbers first, deactivates the slot, sets its comment to a single space and sets the type
     * and input number to "200". The stored number is then passed with "OF" to
     * EPSOcontainer.SetInputStatus or SetOutputStatus, and the rows are redrawn. settwidoutnumberN
     * is left as stored.
     */
    private void dialog_remove(final String numer) {
        AlertDialog.Builder adialog = new AlertDialog.Builder(SettingsActivity.this);
        adialog.setTitle(R.string.dialogremoveconfirm);
        adialog.setCancelable(false);
        adialog.setPositiveButton(getString(R.string.dialogyes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Context context = getApplicationContext();
                        // Read before the writes below. Afterwards settwidtypeN is "200", which
                        // matches neither branch, so reading it later would skip the status call.
                        String widgettype = settings.getPref("settwidtype"+numer, context);
                        String in = settings.getPref("settwidinpnumber"+numer, context);
                        String out = settings.getPref("settwidoutnumber"+numer, context);

                        settings.putBoolPref("settwidact"+numer, false, context);
                        settings.putPref("settwidtext" +numer,  " ", context);
                        settings.putPref("settwidtype" +numer,  "200", context);
                        settings.putPref("settwidinpnumber" +numer,  "200", context);

                        // Example: slot 3 stored as type "0" with input number "5" calls
                        // SetInputStatus(5, "OF"); type "1" uses the output number instead.
                        // Integer.parseInt throws NumberFormatException if the stored number is
                        // not a decimal integer, and by then the keys above are already reset.
                        if (widgettype.equals("0")){
                            EPSOcontainer.SetInputStatus(Integer.parseInt(in), "OF");
                            if (Utils.debug) {
                                Log.w("################### dialog_remove:" + numer, "");
                            }
                        }

                        if (widgettype.equals("1")){
                            EPSOcontainer.SetOutputStatus(Integer.parseInt(out), "OF");
                        }

                        setactivelaywid();
                    }

                });
        // No also redraws the slot rows.
        adialog.setNegativeButton(getString(R.string.dialogno),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setactivelaywid();
                    }

                });
        adialog.show();
    }
    /**
     * Exactly one of the two is called: true starts dialogout and false starts dialogin.
     */
    private void dialog_io(boolean typeout, int i) {
        if (!typeout) {
            dialog_in(i);
        }
        if (typeout) {
            dialog_out(i);
        }
    }

    /**
     * The slot number is stored before startActivity, so it is already in place when dialogout
     * starts.
     */
    private void dialog_out(int i) {
        outputfullnumber = i;
        startActivity(new Intent(this, dialogout.class));
    }

    private void dialog_in(int i) {
        inputfullnumber = i;
        startActivity(new Intent(SettingsActivity.this, dialogin.class));
    }
    /**
     * Reads a whole asset file into a String with the platform default charset, which is UTF-8 on
     * Android. The buffer is sized by available() and filled by a single read. An IOException
     * makes the method return an empty string.
     */
    String LoadData(String inFile) {
        String tContents = "";

        try {
            InputStream stream = getAssets().open(inFile);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);
        } catch (IOException e) {
        }

        return tContents;

    }
    /**
     * Opens the licences asset once to test that it exists, then shows its text through LoadData.
     * If the asset is missing, the IOException skips setMessage and the dialog shows only its
     * title and OK.
     */
    void loadThirdPartyLicencesFileContent(){
        AlertDialog.Builder adialog = new AlertDialog.Builder(this);
        adialog.setTitle(R.string.action_third_party_licences);
        AssetManager assetManager = getResources().getAssets();
        try {
            assetManager.open("RACSP.licencje.OS.Android.txt");
            adialog.setMessage(LoadData("RACSP.licencje.OS.Android.txt"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        adialog.setCancelable(false);
        adialog.setPositiveButton(getString(R.string.dialogok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        adialog.show();
    }

    /**
     * Shows a localized asset text named fileName, then the lang_suffix string, then ".txt". If
     * opening it fails, fileName + "_en.txt" is loaded instead, so "about" falls back to
     * "about_en.txt". If that asset is missing too, LoadData gives an empty message.
     */
    void fileNameDialog(String fileName,int TitleID) {
        AlertDialog.Builder adialog = new AlertDialog.Builder(this);
        adialog.setTitle(TitleID);
        String lang = getString(R.string.lang_suffix);
        String localizedname=fileName+lang + ".txt";
        AssetManager assetManager = getResources().getAssets();
        try {
            assetManager.open(localizedname);
            adialog.setMessage(LoadData(localizedname));
        } catch (IOException ex) {
            ex.printStackTrace();
            adialog.setMessage(LoadData(fileName+"_en.txt"));
        }

        adialog.setCancelable(false);
        adialog.setPositiveButton(getString(R.string.dialogok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }

                });
        adialog.show();
    }

    /**
     * Counts the entries in the photo directory and picks a warning level against
     * settings.photomax. With photomax 100: 80 gives BuffroPhotoClean0, 120 gives
     * BuffroPhotoClean1 (below 150), and 150 or more gives BuffroPhotoClean2. OK starts
     * AutoStartUp.PhotoDelThread only when the count exceeds photomax. Cancel, back or an outside
     * tap just close the dialog.
     */
    void CleanPhotoDialog() {
        AlertDialog.Builder adialog = new AlertDialog.Builder(this);
        adialog.setTitle(R.string.CleanPhotoDialog);
        File directory = new File(settings.fullphotodirectory);
        File[] files = directory.listFiles();
        final int buffrp = files == null ? 0 : files.length; // no photo folder yet: no photos
        String mess = getString(R.string.Bufforconains) + ": " + String.valueOf(buffrp) + " " + getString(R.string.Bufforconains2) + "\n\n";
        if (buffrp <= settings.photomax) {
            mess = mess + getString(R.string.BuffroPhotoClean0);
        } else if (buffrp > settings.photomax && buffrp < (settings.photomax * 1.5)) {
            mess = mess + getString(R.string.BuffroPhotoClean1);
        } else {
            mess = mess + getString(R.string.BuffroPhotoClean2);
        }

        adialog.setMessage(mess);
        adialog.setCancelable(true);
        adialog.setNegativeButton(getString(R.string.dialogcancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        adialog.setPositiveButton(getString(R.string.dialogok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (buffrp > settings.photomax) {
                            new AutoStartUp.PhotoDelThread().start();
                        }
                    }

                });
        adialog.show();
    }

    /**
     * Posts a short toast through runOnUiThread, so it can be called from a background thread; on
     * the UI thread it shows at once.
     */
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                android.widget.Toast.makeText(SettingsActivity.this, toast, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }


}
