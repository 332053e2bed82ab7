/*
 * Shows a full-screen text display whose row count and font size come from the static
 * EPSOcontainer.lcd6lines, and rebuilds its text whenever a local "SerialapiBroadcast" broadcast
 * arrives. A long press on the layout or the Back key opens a password dialog, and the right
 * password opens SettingsActivity. The dialog closes itself after ten seconds without typing.
 * System bars are kept hidden by a visibility listener and by a delayed re-hide when the window
 * regains focus. While resumed, the activity marks the display as enabled and takes over screen
 * brightness, then restores the saved brightness on pause.
 */
package pl.renrevan.mctreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsSoundPoolHelper;
import pl.renrevan.mctreader.server.UtilsScreenHelper;

public class LcdActivity extends Activity {

    private final int WAIT_TIME=2500;
    private TextView mLCD;
    private LinearLayout mLay;

    /**
     * Password read from preferences just before each dialog opens; the OK button compares the
     * typed text against it.
     */
    String pass="";

    UtilsSoundPoolHelper mSoundPoolHelper;
    int mSoundBeep;

    /**
     * Set to false whenever the dialog is opened and to true when the password is accepted.
     */
    boolean timerstop=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sound pool of one stream; the beep is loaded once here and its id kept in mSoundBeep
        // for the long-press handler.
        mSoundPoolHelper = new UtilsSoundPoolHelper(1, this);
        mSoundBeep=mSoundPoolHelper.load(this, R.raw.beep_1x_50ms, 1);
        // The theme is chosen before setContentView so it applies to the inflated layout; an empty
        // preference means Light, and an unrecognised value leaves the manifest theme in place.
        String skintype = settings.getPref("skintype", getApplicationContext());
        if (settings.isEmptyString(skintype)){skintype="Light";}
        if (skintype.equals("Dark")) {setTheme(R.style.AppTheme_Dark);}
        if (skintype.equals("Light")) {setTheme(R.style.AppTheme);}
        if (skintype.equals("Blue")) {setTheme(R.style.AppTheme_Blue);}
        if (skintype.equals("Green")) {setTheme(R.style.AppTheme_Green);}
        if (skintype.equals("LightBlue")) {setTheme(R.style.AppThemeLightBlue);}


        setContentView(R.layout.activity_lcd);
        mLCD = (TextView) findViewById(R.id.LCDActvitytextView);
        mLay= (LinearLayout) findViewById(R.id.LCDActivityLayout);

        mLay.setOnLongClickListener(mOnClickSettListener);
        // Font size shrinks as the row count grows, e.g. 6 rows get 64sp and 8 rows 38sp; modes 9
        // and 10 show a single row at 400sp and 250sp, and any other value keeps the layout's
        // size.
        switch (EPSOcontainer.lcd6lines){
            case 1: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 150);break;}
            case 2: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 110);break;}
            case 3: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 84);break;}
            case 4: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 84);break;}
            case 5: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);break;}
            case 6: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);break;}
            case 7: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);break;}
            case 8: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);break;}
            case 9: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 400);break;}
            case 10: {mLCD.setTextSize(TypedValue.COMPLEX_UNIT_SP, 250);break;}
        }

        if (Utils.debug) {Log.w("################### lcd activity", "oncreate");}

        //set text color
        String termbacklight= settings.getPref("termbacklight", getApplicationContext());
        // An empty preference becomes "0", which, like any value other than "1" or "2", keeps the
        // layout's text colour.
        if (settings.isEmptyString(termbacklight)){termbacklight="0";}
        if (termbacklight.equals("1")) {mLCD.setTextColor(getResources().getColor(R.color.RACSlcdtextcolor));}
        if (termbacklight.equals("2")) {mLCD.setTextColor(getResources().getColor(R.color.RACStitletextcolorgreen));}


        // Each broadcast rebuilds the text from the static rows through SetLCD, which is not
        // called anywhere else, so the display shows no rows until the first broadcast arrives.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Utils.debug) {Log.w("################### TerminalActivity:","BROADCAST_ACTION");}
                SetLCD();
            }
        }, new IntentFilter("SerialapiBroadcast"));


        final View decorView = getWindow().getDecorView();
        // Hide the status and navigation bars.
        decorView.setSystemUiVisibility(hiddenBarsFlags());

        // If the status bar is shown again, hide the system bars again
        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The listener reapplies the hidden-bar flags whenever the system reports the
                // fullscreen flag cleared, for example after a swipe reveals the bars.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(hiddenBarsFlags());
                }
            }
        });

    }

    /**
     * Sticky immersive mode: hides the status and navigation bars and lays the content out as if
     * they were absent, so the text does not shift when the bars briefly reappear.
     */
    public static int hiddenBarsFlags(){
        //hidden status and navigation bar
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;}


    /**
     * Joins the first N static rows with CRLF, where N is lcd6lines; e.g. 3 gives lcd6r1, CRLF,
     * lcd6r2, CRLF, lcd6r3. Modes 9 and 10 show only the first row, matching their large font
     * sizes in onCreate.
     */
    private void SetLCD(){
        switch (EPSOcontainer.lcd6lines){
            case 1: {mLCD.setText(EPSOcontainer.lcd6r1);break;}
            case 2: {mLCD.setText(EPSOcontainer.lcd6r1+"\r\n"+EPSOcontainer.lcd6r2);break;}
            case 3: {mLCD.setText(EPSOcontainer.lcd6r1+"\r\n"+EPSOcontainer.lcd6r2+"\r\n"+EPSOcontainer.lcd6r3);break;}
            case 4: {mLCD.setText(EPSOcontainer.lcd6r1+"\r\n"+EPSOcontainer.lcd6r2+"\r\n"+EPSOcontainer.lcd6r3+"\r\n"+EPSOcontainer.lcd6r4);break;}
            case 5: {mLCD.setText(EPSOcontainer.lcd6r1+"\r\n"+EPSOcontainer.lcd6r2+"\r\n"+EPSOcontainer.lcd6r3+"\r\n"+EPSOcontainer.lcd6r4+"\r\n"+EPSOcontainer.lcd6r5);break;}
            case 6: {mLCD.setText(EPSOcontainer.lcd6r1+"\r\n"+EPSOcontainer.lcd6r2+"\r\n"+EPSOcontainer.lcd6r3+"\r\n"+EPSOcontainer.lcd6r4+"\r\n"+EPSOcontainer.lcd6r5+"\r\n"+EPSOcontainer.lcd6r6);break;}
            case 7: {mLCD.setText(EPSOcontainer.lcd6r1+"\r\n"+EPSOcontainer.lcd6r2+"\r\n"+EPSOcontainer.lcd6r3+"\r\n"+EPSOcontainer.lcd6r4+"\r\n"+EPSOcontainer.lcd6r5+"\r\n"+EPSOcontainer.lcd6r6+"\r\n"+EPSOcontainer.lcd6r7);break;}
            case 8: {mLCD.setText(EPSOcontainer.lcd6r1+"\r\n"+EPSOcontainer.lcd6r2+"\r\n"+EPSOcontainer.lcd6r3+"\r\n"+EPSOcontainer.lcd6r4+"\r\n"+EPSOcontainer.lcd6r5+"\r\n"+EPSOcontainer.lcd6r6+"\r\n"+EPSOcontainer.lcd6r7+"\r\n"+EPSOcontainer.lcd6r8);break;}
            case 9: {mLCD.setText(EPSOcontainer.lcd6r1);break;}
            case 10: {mLCD.setText(EPSOcontainer.lcd6r1);break;}
        }
    }

    private void playSound(int mSound){
        mSoundPoolHelper.play(mSound);
    }

    /**
     * Beeps if keypad sound is on, reloads the password and stores a default in preferences when
     * it is empty, then opens the dialog. Returning true consumes the long click.
     */
    View.OnLongClickListener mOnClickSettListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (settings.keypadsound) {
                playSound(mSoundBeep);
            }
            pass= settings.getPref("password", getApplicationContext());
            if (settings.isEmptyString(pass)){pass="admin";settings.putPref("password",pass, getApplicationContext());}
            timerstop=false;
            opendialog();
            return true;
        }
    };

    /**
     * Builds the password dialog with a masked single-line field. On OK, a match shows a toast,
     * logs access and starts SettingsActivity with request code 1; a mismatch logs the denial and
     * dismisses. Cancel only logs.
     */
    void opendialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialogsettpasstitle);
        builder.setMessage(R.string.dialogsettpassmes);

        // Set up the input
        final EditText input = new EditText(this);
        // Specify the type of input expected
        input.setSingleLine();
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.dialogok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString().equals(pass)) {
                    Toast.makeText(LcdActivity.this, getString(R.string.accept), Toast.LENGTH_LONG).show();
                    Logger.LogRoger("SettingActivity Access granted");
                    timerstop=true;
                    startActivityForResult(new Intent(LcdActivity.this, SettingsActivity.class), 1);
                } else {
                    Toast.makeText(LcdActivity.this, getString(R.string.reject), Toast.LENGTH_LONG).show();
                    Logger.LogRoger("SettingActivity Access denied");
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dialogcancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.LogRoger("SettingActivity Access denied (canceled)");
            }
        });

        // The dialog is created and shown before the timer is set up because the runnable and the
        // dismiss listener both act on this instance.
        final AlertDialog dialog = builder.create();
        dialog.show();

        //set dialog timer to close
        final Handler handler  = new Handler();
        // Closes the dialog if it is still showing when the delay runs out.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // However the dialog closes (OK, Cancel, timeout), the pending runnable is removed so it
        // does not stay queued after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }});

        // Initial ten-second window for typing.
        handler.postDelayed(runnable, 10000);
        // Each text change restarts the countdown; e.g. a key typed 8 seconds after opening moves
        // the automatic close to 18 seconds after opening.
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 10000);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Every message, whatever its code, hides the system UI; only message 0 is posted and removed
     * in this class.
     */
    private final Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSystemUI();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Utils.debug) {Log.w("################### lcd activity", "onWindowFocusChanged");}
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(hiddenBarsFlags());
        // On regaining focus, e.g. after the dialog closes, the bars are hidden again 300 ms
        // later; losing focus cancels any pending hide so it does not run while another window is
        // on top.
        if (hasFocus) {
            delayedHide(300);
        } else {
            mHideHandler.removeMessages(0);
        }
    }

    /**
     * Uses non-sticky IMMERSIVE plus LOW_PROFILE, unlike hiddenBarsFlags, which uses
     * IMMERSIVE_STICKY.
     */
    private void hideSystemUI() {
        // Set the IMMERSIVE flag.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void delayedHide(int delayMillis) {
        // Removing the pending message first means rapid focus changes leave only one hide queued.
        mHideHandler.removeMessages(0);
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * super is not called, so Back never closes the activity; it opens the same password dialog as
     * a long press, without the beep.
     */
    @Override
    public void onBackPressed() {
        pass= settings.getPref("password", getApplicationContext());
        if (settings.isEmptyString(pass)){pass="admin";settings.putPref("password","admin", getApplicationContext());}
        timerstop=false;
        opendialog();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Set true here and false in onPause, so it is true only while the activity is in the
        // foreground.
        EPSOcontainer.lcd6enable=true;
        try {
            // Saves the current system brightness for onPause to restore; if the setting is
            // missing, the stack trace is printed and BrightnessControl keeps its previous value.
            Utils.curBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Utils.BrightnessControl=true;
        } catch (Settings.SettingNotFoundException e) {e.printStackTrace();}
        // Restarts the idle-touch count and applies the default brightness on every resume.
        SecondTickTimer.mTouchTimer=0;
        UtilsScreenHelper.setdefBrightness(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        EPSOcontainer.lcd6enable=false;
        //turn off brightness control and restore the saved brightness
        Utils.BrightnessControl=false;
        // Restores the brightness saved in onResume, using the application context held by
        // AutoStartUp.
        UtilsScreenHelper.setBrightness(Utils.curBrightnessValue,AutoStartUp.apContext);
    }

    //restore default brightness on touch after 30 ticks without touch
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // The counter is zeroed on every touch, and the event is still passed on so views handle
        // it as usual.
        if (SecondTickTimer.mTouchTimer>=30) UtilsScreenHelper.setdefBrightness(AutoStartUp.apContext);
        SecondTickTimer.mTouchTimer=0;
        return super.dispatchTouchEvent(ev);
    }

}
