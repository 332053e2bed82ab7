/*
 * Configuration screen for one home-screen widget instance. It lists the objects from
 * EPSOcontainer.SDVList() whose Name starts with "OUT" and whose DefaultFunction starts with
 * "0010". The user picks one of them, a background color from an image spinner, and a title.
 * Pressing add writes the title, the object number and the color index to shared preferences keyed
 * by the widget id. It then redraws through SDVRGBConfWidget.updateAppWidget and returns RESULT_OK
 * with that id. The static preference helpers here are also called by the widget provider, so both
 * classes read and write the same keys.
 */
package pl.renrevan.mctreader.SDVwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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

public class SDVRGBConfConfigureActivity extends Activity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Spinner labels, each Description plus a space plus Comment; inlist and commentslist are
     * parallel arrays with the same index, and all three stay null until the first matching object
     * is found.
     */
    String[] spinnerinputlist = null;
    /**
     * Object numbers as strings, each the 1-based position of the object in SDVList.
     */
    String[] inlist = null;
    String[] inlisttype = null;
    String[] commentslist = null;
    /**
     * Number saved as the widget's output: it starts as "1" and each spinner selection replaces it
     * with the 1-based position plus MainObjectLast, e.g. the third object with MainObjectLast 20
     * gives "23".
     */
    String choose_in = "1";
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id, in which case onCreate
     * finishes.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText mAppWidgetText;
    SurfaceView RGBView;
    SeekBar seekred, seekgreen, seekblue;
    String RGBcolor = "#00FFFF";
    /**
     * Drawables indexed by color spinner position; the nine entries line up with
     * spinnerValuesColors and with categories "0" to "8" in SDVRGBConfWidget.setcolor.
     */
    int[] total_colors = new int[]{
            R.drawable.viso_transparent,
            R.drawable.viso_white,
            R.drawable.viso_orange,
            R.drawable.viso_pink,
            R.drawable.viso_red,
            R.drawable.viso_green,
            R.drawable.viso_turquoise,
            R.drawable.viso_blue,
            R.drawable.viso_darkblue,

    };
    String choose_color = "0";
    /**
     * File name and key prefixes must match those in SDVRGBConfWidget; each key is a prefix
     * followed by the widget id, e.g. "appwidget_rgbnumber" + 7 gives "appwidget_rgbnumber7".
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVrgbconfwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_RGBNUMBER = "appwidget_rgbnumber";
    private static final String PREF_PREFIX_KEY_RGBBACKGROUND = "rgbbackgroundcolor";

    /**
     * Only the count of these entries matters, since it sets how many rows the color spinner has;
     * getCustomView draws the image for a position and never shows the text.
     */
    String[] spinnerValuesColors = { "Blur","NFS","GTA IV","Racing","Blur","NFS","GTA IV","Racing", "" };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Reported until add succeeds, so pressing back or any early finish() reports a cancel to
        // the widget host.
        setResult(RESULT_CANCELED);
        // The theme is set before setContentView because it must be in place before the layout is
        // inflated; a skin value other than the four names keeps the default theme.
        String skintype = settings.getPref("skintype", getApplicationContext());
        if (settings.isEmptyString(skintype)) {
            skintype = "Light";
        }
        if (skintype.equals("Dark")) {
            setTheme(R.style.RACSDialog_dark);
        }
        if (skintype.equals("Light")) {
            setTheme(R.style.RACSDialog);
        }
        if (skintype.equals("Blue")) {
            setTheme(R.style.RACSDialog_blue);
        }
        if (skintype.equals("Green")) {
            setTheme(R.style.RACSDialog_green);
        }
        setContentView(R.layout.sdvrgbconfwidgetconfigure);
        mAppWidgetText = (EditText) findViewById(R.id.appwidget_text);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);
        List<SDVWireless> m = EPSOcontainer.SDVList(); // -> Objekt SDV
        for (SDVWireless o : m) {
            // Only matching objects go into the lists; m.indexOf(o) gives the position of the
            // first element equal to o.
            if (o.Name().startsWith("OUT") && o.DefaultFunction().startsWith("0010")) {
                // The append branch is tested before the create branch: in the reverse order, the
                // first match would be created and then appended a second time in the same pass.
                if (spinnerinputlist != null) {
                    spinnerinputlist = EPSOcomm.joinStringarray(spinnerinputlist, new String[]{o.Description() + " " + o.Comment()});
                    String[] objectNumber = new String[]{String.valueOf(m.indexOf(o) + 1)}; // + 1 preto ze lista zacina od 0 a objekty cislujem od 1
                    inlist = EPSOcomm.joinStringarray(inlist, objectNumber);
                    commentslist = EPSOcomm.joinStringarray(commentslist, new String[]{o.Comment()});
                }
                if (spinnerinputlist == null) { // Ak toto je prva hodnota
                    spinnerinputlist = new String[]{o.Description() + " " + o.Comment()};
                    inlist = new String[]{String.valueOf(m.indexOf(o) + 1)};
                    commentslist = new String[]{o.Comment()};
                }
            }
        }

        // With no matching object, a custom-layout toast is shown and the activity finishes with
        // the canceled result set above.
        if (spinnerinputlist == null) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(getString(R.string.noSDVtochoose));
            Toast toast = new Toast(this.getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            finish();
        }
        Spinner spinner = (Spinner)findViewById(R.id.rgboutput);
        if (spinnerinputlist != null) {// Spinner object
            // The first object's comment fills the title field as a default before any selection.
            commentupdate(commentslist[0]);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, spinnerinputlist);
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Touching the spinner hides the soft keyboard opened by the title field;
                    // returning false lets the spinner handle the touch as usual.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    return false;
                }});
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                    // For an ArrayAdapter, id equals the position, so it indexes the parallel
                    // arrays directly.
                    int c = Integer.parseInt(inlist[(int)id]) + EPSOcontainer.MainObjectLast;
                    choose_in = String.valueOf(c);
                    // Each selection overwrites the title field with that object's comment,
                    // replacing anything the user typed.
                    commentupdate(commentslist[(int)id]);
                }

                public void onNothingSelected(AdapterView<?> adapter) {
                    // With nothing selected, the first listed object is used.
                    int c = Integer.parseInt(inlist[0]) + EPSOcontainer.MainObjectLast;
                    choose_in = String.valueOf(c);
                }
            });

        }
        final Spinner spinner1 = (Spinner) findViewById(R.id.spinner_color);
        // Its rows show images only, so getSelectedItemPosition() is what identifies the chosen
        // color.
        spinner1.setAdapter(new MyAdapterColor(this, R.layout.spinner_image_style, spinnerValuesColors));
        spinner1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }});
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The host passes the id of the widget being placed as EXTRA_APPWIDGET_ID.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Sets the title field through runOnUiThread; when called from the UI thread, as in onCreate
     * and the selection callback, the text is set at once.
     */
    private void commentupdate(final String comment) {
        runOnUiThread(new Runnable() {
            public void run() {
                mAppWidgetText.setText(comment);
            }
        });
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = SDVRGBConfConfigureActivity.this;

            String titlevalue = mAppWidgetText.getText().toString();
            // A blank title is stored as "" rather than left absent, so loadTitlePref returns it
            // instead of the default string.
            if (Utils.isEmptyString(titlevalue)) {
                titlevalue = "";
            }
            saveTitlePref(context, mAppWidgetId, titlevalue);
            saveInputNumberPref(context, mAppWidgetId, choose_in);
            // The color index stored is the spinner position from 0 to 8, which setcolor reads as
            // a category string.
            saveInputColPref(context, mAppWidgetId, String.valueOf(((Spinner) findViewById(R.id.spinner_color)).getSelectedItemPosition()));
            EPSOcontainer.SDVList();

            // Preferences are committed synchronously before this call because the redraw reads
            // the title, number and color back from them.
            SDVRGBConfWidget.updateAppWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            // The host needs the same widget id with RESULT_OK to keep the widget it placed.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);

            finish();
        }


    };

    @Override
    public void onPause() {
        // The number and color are stored again on every pause, so a selection persists even if
        // the screen is left without pressing add; the title is saved only by add.
        saveInputNumberPref(SDVRGBConfConfigureActivity.this, mAppWidgetId, choose_in);
        saveInputColPref(SDVRGBConfConfigureActivity.this, mAppWidgetId, String.valueOf(((Spinner) findViewById(R.id.spinner_color)).getSelectedItemPosition()));
        super.onPause();
    }

    /**
     * Stores the chosen output number for one widget; commit() writes synchronously before
     * returning.
     */
    static void saveInputNumberPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_RGBNUMBER + appWidgetId, text);
        prefs.commit();

    }
    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadTitlePref(Context context, int appWidgetId) {
        // Returns a stored value, even an empty one, and falls back to R.string.appwidget_text
        // only when the key is absent.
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
     * Removes the title key for one widget id; called by the provider when widgets are deleted.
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

    /**
     * Stores the color spinner position as a string under the background key for one widget.
     */
    static void saveInputColPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_RGBBACKGROUND + appWidgetId, text);
        prefs.commit();
    }

    /**
     * Builds "#RRGGBB" from three seek bar values, padding single hex digits with a leading zero;
     * red 10, green 255 and blue 0 give "#0aff00", stored as "#0AFF00".
     */
    private void ChangeColor() {
        String colorString = "";
        String hexval = Integer.toHexString(seekred.getProgress());
        if (hexval.length() == 1) {
            hexval = "0" + hexval;
        }
        colorString = "#" + hexval;
        hexval = Integer.toHexString(seekgreen.getProgress());
        if (hexval.length() == 1) {
            hexval = "0" + hexval;
        }
        colorString += hexval;
        hexval = Integer.toHexString(seekblue.getProgress());
        if (hexval.length() == 1) {
            hexval = "0" + hexval;
        }
        colorString += hexval;
        RGBcolor = colorString.toUpperCase();
        RGBView.setBackgroundColor(Color.parseColor(colorString));
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // For an opaque color the formatted string is "#AARRGGBB", e.g. "#FF00FF00", and
        // substring(3) drops the '#' and the alpha, leaving "#00FF00".
        String colorString = "#" + colorToHexString(color).substring(3);
        RGBcolor = colorString;
        RGBView.setBackgroundColor(Color.parseColor(colorString));
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    private static String colorToHexString(int color) {
        // A negative int, as any opaque color is, prints as all eight hex digits, so alpha stays
        // in front.
        return String.format("#%06X", color);
    }

    /**
     * Color spinner adapter: both the closed spinner and its drop-down rows come from
     * getCustomView, which inflates a new row on each call and shows total_colors[position].
     */
    public class MyAdapterColor extends ArrayAdapter<String>{

        public MyAdapterColor(Context context, int textViewResourceId,   String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_image_style, parent,
                    false);
            ImageView left_icon = (ImageView) mySpinner
                    .findViewById(R.id.left_pic);
            left_icon.setImageResource(total_colors[position]);
            // Holds the position of the last row drawn, not necessarily the selected one; the
            // saved color comes from getSelectedItemPosition().
            choose_color = String.valueOf(position);
            if (Utils.debug) {
                Log.w("################### Input widget configure color ", String.valueOf(position));
            }
            return mySpinner;
        }
    }

}
