/*
 * Configuration screen shown when an RGB widget is placed: it lists the wireless outputs whose
 * name starts with OUT and whose default function starts with 0010, and lets the user pick one, a
 * colour and a title, all stored in shared preferences keyed by widget id. The add button saves
 * title, output number and colour, redraws the widget through SDVRGBwidget.updateAppWidget and
 * returns RESULT_OK with the widget id; leaving any other way keeps RESULT_CANCELED. The static
 * save, load and delete helpers use the same file and key prefixes that SDVRGBwidget reads when
 * drawing and handling taps.
 */
package pl.renrevan.mctreader.SDVwidget;

import android.app.Activity;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;

import java.util.List;

import pl.renrevan.mctreader.EPSOcomm;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.settings;

public class SDVRGBConfigureActivity extends Activity implements ColorPickerDialogFragment.ColorPickerDialogListener{

    /**
     * Must match the file name and prefixes in SDVRGBwidget, or the widget reads nothing back;
     * each key is prefix plus widget id, e.g. "appwidget_rgbcol" with id 12 gives
     * "appwidget_rgbcol12".
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVrgbwidget";

    private static final String PREF_PREFIX_KEY_COL = "appwidget_rgbcol";
    private static final String PREF_PREFIX_KEY_ICO = "appwidget_rgbico";
    private static final String PREF_PREFIX_KEY_RGBNUMBER = "appwidget_rgbnumber";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the launching intent; onCreate finishes the
     * activity when no valid id arrives.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    android.widget.EditText mAppWidgetText;


    /**
     * Current colour as "#RRGGBB", the form Color.parseColor accepts and the form saved under the
     * colour key.
     */
    String RGBcolor="#00FFFF";



    SurfaceView RGBView;
    /**
     * Parallel arrays filled in onCreate: entry i of the spinner labels, the 1-based list
     * positions and the comments all describe the same output.
     */
    String [] spinnerinputlist=null;
    String [] inlist=null;
    String [] inlisttype=null;
    String [] commentslist=null;
    /**
     * Output number saved for the widget: after a spinner selection it is the 1-based list
     * position plus EPSOcontainer.MainObjectLast, kept as a string.
     */
    String choose_in="1";

    SeekBar seekred;
    SeekBar seekgreen;
    SeekBar seekblue;
     View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = SDVRGBConfigureActivity.this;

            // When the button is clicked, store the string locally
            String widgetText = mAppWidgetText.getText().toString();
            if(Utils.isEmptyString(widgetText))widgetText="";
            // Saving the title before updateAppWidget matters, since that method reads it back
            // through loadTitlePref and would otherwise show the default resource text.
            saveTitlePref(context, mAppWidgetId, widgetText);

            saveInputNumberPref(context, mAppWidgetId, choose_in);

            EPSOcontainer.SDVList();

            saveInputColPref(context, mAppWidgetId, RGBcolor);

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Colour and output number are written first because updateAppWidget ends by running
            // onUpdate for every widget of this provider, which reads those keys.
            SDVRGBwidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // RESULT_OK together with the original id tells the host to keep the placed widget.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };



    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        String theme=settings.getPref("skintype",getApplicationContext());
        if(settings.isEmptyString(theme)) theme="Light";

        // setTheme runs before setContentView so the chosen dialog style applies to the inflated
        // views; an unknown theme name leaves the manifest theme in place.
        if(theme.equals("Dark")) setTheme(R.style.RACSDialog_dark);
        if(theme.equals("Light")) setTheme(R.style.RACSDialog);
        if(theme.equals("Blue")) setTheme(R.style.RACSDialog_blue);
        if(theme.equals("Green")) setTheme(R.style.RACSDialog_green);

        setContentView(R.layout.sdvrgbwidgetconfigure);


        RGBView =(SurfaceView) findViewById(R.id.RGBView);

        mAppWidgetText = (android.widget.EditText)findViewById(R.id.appwidget_text);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);
        // Shows the starting colour in the preview before the user picks anything.
        RGBView.setBackgroundColor(Color.parseColor(RGBcolor));

        RGBView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides any keyboard the title field opened, so it does not cover the picker
                // dialog.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);


                // Opens the picker with dialog id 0 and the current colour preselected; the choice
                // comes back through onColorSelected of the listener interface this activity
                // implements.
                ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(0, null,null,Color.parseColor(RGBcolor), false);
                colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
                colorPickerDialog.show(getFragmentManager(), "d");
            }
        });


        List<SDVWireless> sdv= EPSOcontainer.SDVList();

        for (SDVWireless SDV : sdv)
        {

            if(SDV.Name().startsWith("OUT"))
            {
                if( SDV.DefaultFunction().startsWith("0010"))
                {
                    // The append branch is tested before the create branch so that a match which
                    // just created the arrays is not appended a second time in the same pass.
                    if(spinnerinputlist!=null)
                    {
                        spinnerinputlist=EPSOcomm.joinStringarray(spinnerinputlist,new String[]{SDV.Description()+" "+SDV.Comment()});
                        // The stored number is the 1-based position in the full list, e.g. the
                        // third element gives "3", not its position among the matches.
                        String numb[]={String.valueOf(sdv.indexOf(SDV)+1)};
                        inlist=EPSOcomm.joinStringarray(inlist,numb);
                        commentslist=EPSOcomm.joinStringarray(commentslist,new String[]{SDV.Comment()});

                    }
                    if(spinnerinputlist==null)
                    {
                        spinnerinputlist=new String[]{SDV.Description()+" "+SDV.Comment()};
                        inlist=new String[]{String.valueOf(sdv.indexOf(SDV)+1)};
                        commentslist=new String[]{SDV.Comment()};

                    }
                }

            }

        }

        // With no matching output there is nothing to configure: a custom long toast explains why
        // and the activity finishes, still with RESULT_CANCELED.
        if(spinnerinputlist==null)
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) findViewById(R.id.toast_layout_root));

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(getString(R.string.noSDVtochoose));

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            finish();
        }

        Spinner  outpuSpin = (Spinner) findViewById(R.id.rgboutput);

        // finish() does not stop onCreate, so this guard keeps commentslist[0] and the adapter
        // from touching null arrays.
        if(spinnerinputlist!=null) {


            // Prefills the title with the first output's comment, matching the spinner's initial
            // selection.
            commentupdate(commentslist[0]);

            ArrayAdapter<String> adapterSpin = new ArrayAdapter<String>(this, R.layout.spinner_style, spinnerinputlist);
            outpuSpin.setAdapter(adapterSpin);
            outpuSpin.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    return false;
                }
            });

            outpuSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent,
                                           View itemSelected, int selectedItemPosition, long selectedId) {

                    // An ArrayAdapter's item id equals its position, so it indexes the parallel
                    // arrays; e.g. inlist entry "3" with MainObjectLast 10 stores "13".
                    choose_in= String.valueOf( Integer.parseInt(inlist[(int)selectedId])+ EPSOcontainer.MainObjectLast);
                    // Selecting an output replaces any typed title with that output's comment.
                    commentupdate(commentslist[(int)selectedId]);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // With no selection the first listed output is used.
                    choose_in= String.valueOf( Integer.parseInt(inlist[0])+ EPSOcontainer.MainObjectLast);


                }
            });
        }


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid widget id there is no widget to configure, so the activity ends.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }



    }
/**
 * Sets the title field on the UI thread; runOnUiThread runs it immediately when already on that
 * thread, as in onCreate and the spinner callback.
 */
private  void commentupdate(final String text)
{
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            mAppWidgetText.setText(text);
        }
    });
}
    @Override
    public void onPause()
    {
        // Saves output and colour whenever the activity pauses, so they persist even if the add
        // button is never pressed; the title is saved only by the add button.
        saveInputNumberPref(this, mAppWidgetId, choose_in);
        saveInputColPref(this, mAppWidgetId, RGBcolor);



        super.onPause();
    }






    // Write the prefix to the SharedPreferences object for this widget
    static void saveInputNumberPref(Context context, int appWidgetId, String text) {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the value is stored before the
        // widget provider reads it.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_RGBNUMBER + appWidgetId, text);
        prefs.commit();
        }
    static void saveInputColPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_COL + appWidgetId, text);
        prefs.commit();
         }





    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadTitlePref(Context context, int appWidgetId) {
        // A stored empty string is returned as is; only a missing key falls back to the
        // appwidget_text resource.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (prefix != null) {
            return prefix;
        } else {
            return context.getString(R.string.appwidget_text);
        }
    }
    // Write the prefix to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.commit();
    }

    /**
     * Removing a key that is absent has no effect, so these helpers can run for any widget id.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.commit();
    }
        static void deleteInputNumberPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_RGBNUMBER + appWidgetId);
        prefs.commit();
    }
    static void deleteInputIcoPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_ICO + appWidgetId);
        prefs.commit();
    }






    /**
     * Builds "#RRGGBB" from three slider values, each padded to two hex digits; e.g. red 255,
     * green 10, blue 0 give "ff", "0a", "00", then "#FF0A00" after upper-casing.
     */
    private void ChangeColor()
    {
        String rr= Integer.toHexString(seekred.getProgress());
        if(rr.length()==1) rr="0"+rr;

        String gg= Integer.toHexString(seekgreen.getProgress());
        if(gg.length()==1) gg="0"+gg;

        String bb= Integer.toHexString(seekblue.getProgress());
        if(bb.length()==1) bb="0"+bb;
        RGBcolor="#"+rr+gg+bb;
        RGBcolor=RGBcolor.toUpperCase();

         RGBView.setBackgroundColor(Color.parseColor(RGBcolor));
    }
    /**
     * Receives the picker's choice; opaque blue 0xFF0000FF formats as "#FF0000FF", so substring(3)
     * leaves "0000FF" and the field becomes "#0000FF".
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        // drop the alpha byte ("#AA" prefix) and keep RRGGBB
        RGBcolor="#"+colorToHexString(color).substring(3);
        // The trimmed value repaints the preview and is what onPause or the add button later
        // saves.
        RGBView.setBackgroundColor(Color.parseColor(RGBcolor));
    }

    /**
     * Dismissing the dialog without a choice leaves the current colour unchanged.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }



    /**
     * %06X prints at least six upper-case hex digits and never truncates, and a negative int
     * prints as its unsigned value, so an opaque colour yields eight digits.
     */
    private static String colorToHexString(int color) {
        return String.format("#%06X", color);
    }
}
