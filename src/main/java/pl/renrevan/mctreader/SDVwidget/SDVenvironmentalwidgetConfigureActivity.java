/*
 * Lets the user pick one environmental sensor for a new widget and stores the choice, the title,
 * an icon id and a colour in the preferences file the widget provider reads. onCreate builds three
 * parallel arrays from the sensor list, or from fixed samples in demo mode, and feeds the labels
 * to a spinner; the spinner's selection sets choose_in and prefills the title. The add button
 * saves everything, derives the icon id from the sensor name prefix, has the provider draw the
 * widget, and returns RESULT_OK with the widget id. If the add button is never used, the host gets
 * the RESULT_CANCELED set at the start. The static helpers write, read and remove single keys, and
 * the provider shares them.
 */
package pl.renrevan.mctreader.SDVwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pl.renrevan.mctreader.EPSOcomm;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.settings;

public class SDVenvironmentalwidgetConfigureActivity extends Activity {

    /**
     * These must equal the provider's file name and key prefixes, since both classes work on the
     * same entries.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVenvironmentalwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_ENVIRONMENTALNUMBER = "appwidget_environmentalnumber";
    private static final String PREF_PREFIX_KEY_INPUTICO = "appwidget_environmentalico";
    private static final String PREF_PREFIX_KEY_INPUTCOL = "appwidget_environmentalcol";
    String[] spinnerValues = new String[]{"Blur", "NFS", "GTA IV", "Racing", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"};
    String[] spinnerValuesColors = new String[]{"Blur", "NFS", "GTA IV", "Racing", "Blur", "NFS", "GTA IV", "Racing", ""};
    EditText mAppWidgetText;
    int[] total_images = {R.drawable.w1b, R.drawable.w2b, R.drawable.w3b, R.drawable.w4b, R.drawable.w5b, R.drawable.w6b, R.drawable.w7b, R.drawable.w8b, R.drawable.w9b, R.drawable.w10b, R.drawable.w11b, R.drawable.w12b, R.drawable.w13b, R.drawable.w14b, R.drawable.w15b, R.drawable.w16b}; //images
    /**
     * Icon id saved for the widget; it stays "0" unless the chosen sensor's name starts with one
     * of the five known prefixes.
     */
    String choose_icon = "0";
    /**
     * Indexed by row position in MyAdapterColor.
     */
    int[] total_colors = {R.drawable.viso_transparent, R.drawable.viso_white, R.drawable.viso_orange, R.drawable.viso_pink, R.drawable.viso_red, R.drawable.viso_green, R.drawable.viso_turquoise, R.drawable.viso_blue, R.drawable.viso_darkblue};
    String choose_color = "0";
    /**
     * spinnerinputlist, inlist and commentslist are parallel arrays: entry i holds a sensor's
     * label, its 1-based position in the full sensor list as a string, and its comment.
     */
    String[] spinnerinputlist = null;
    String[] inlist = null;
    /**
     * Sensor number saved for the widget, in the form list position plus MainObjectLast plus one.
     */
    String choose_in = "1";
    String[] inlisttype = null;
    String[] commentslist = null;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent lacks the id, and onCreate then
     * finishes the activity.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = SDVenvironmentalwidgetConfigureActivity.this;

            String comment_name;
            String widgetText = mAppWidgetText.getText().toString();

            // An empty title is stored as "", which loadTitlePref returns as is, so the widget
            // shows no title rather than the default string.
            if (Utils.isEmptyString(widgetText))
                widgetText = "";
            saveTitlePref(context, mAppWidgetId, widgetText);

            saveInputNumberPref(context, mAppWidgetId, choose_in);

            List<SDVWireless> sDVWireless = EPSOcontainer.SDVList();
            SDVWireless item;

            // Outside demo mode the name comes from the sensor list; in demo mode it comes from
            // the spinner labels instead.
            if (!Utils.demoMode) {
                // This reverses the encoding of choose_in: with MainObjectLast 200 and choose_in
                // "203", it reads list item 2, the third sensor.
                item = sDVWireless.get(Integer.parseInt(choose_in) - EPSOcontainer.MainObjectLast - 1);
                comment_name = item.Name();
            } else
                comment_name = spinnerinputlist[Integer.parseInt(choose_in) - 281];


            // Each prefix sets its own id and the prefixes cannot overlap, so at most one branch
            // applies; the provider draws only ids "1" to "4", so a "GST" sensor keeps the
            // layout's default icon and background.
            if (comment_name.startsWith("TEM")) {
                choose_icon = String.valueOf(1);
            }
            if (comment_name.startsWith("HIG")) {
                choose_icon = String.valueOf(2);
            }

            if (comment_name.startsWith("PRS")) {
                choose_icon = String.valueOf(3);
            }
            if (comment_name.startsWith("LUX")) {
                choose_icon = String.valueOf(4);
            }
            if (comment_name.startsWith("GST")) {
                choose_icon = String.valueOf(5);
            }

            // These are saved before the provider is called because updateAppWidget reads the icon
            // id and the title from the preferences file.
            saveInputIcoPref(context, mAppWidgetId, choose_icon);
            saveInputColPref(context, mAppWidgetId, choose_color);

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            SDVenvironmentalwidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // RESULT_OK together with the id tells the host to keep the placed widget.
            setResult(RESULT_OK, resultValue);
            finish();

        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
        // The theme must be set before setContentView so the inflated views use it; an empty
        // setting means "Light", and an unknown name leaves the manifest theme in place.
        String theme = settings.getPref("skintype", getApplicationContext());
        if (settings.isEmptyString(theme)) theme = "Light";

        if (theme.equals("Dark")) setTheme(R.style.RACSDialog_dark);
        if (theme.equals("Light")) setTheme(R.style.RACSDialog);
        if (theme.equals("Blue")) setTheme(R.style.RACSDialog_blue);
        if (theme.equals("Green")) setTheme(R.style.RACSDialog_green);

        setContentView(R.layout.sdvenvironmentalwidget_configure);
        mAppWidgetText = (EditText) findViewById(R.id.appwidget_text);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);

        List<SDVWireless> sDVWireless = EPSOcontainer.SDVList();

        for (SDVWireless item : sDVWireless) {
            // Only sensors whose name starts with one of these five prefixes are offered; each
            // label joins the description and the comment, as in "TEM1 Temperature".
            if (item.Name().startsWith("TEM") || item.Name().startsWith("HIG") || item.Name().startsWith("PRS") || item.Name().startsWith("LUX") || item.Name().startsWith("GST")) {
                // This append branch must stay before the creating branch: if it came after, the
                // first match would be created and then appended a second time.
                if (spinnerinputlist != null) {
                    String[] tempList = new String[]{item.Description() + " " + item.Comment()};
                    spinnerinputlist = EPSOcomm.joinStringarray(spinnerinputlist, tempList);
                    // Stores the 1-based position in the full sensor list, not in the filtered
                    // spinner list; MainObjectLast is added later, on selection.
                    String[] tempList2 = new String[]{String.valueOf(sDVWireless.indexOf(item) + 1)};
                    inlist = EPSOcomm.joinStringarray(inlist, tempList2);

                    String[] tempList3 = new String[]{item.Comment()};
                    commentslist = EPSOcomm.joinStringarray(commentslist, tempList3);
                }
                if (spinnerinputlist == null) {
                    spinnerinputlist = new String[]{item.Description() + " " + item.Comment()};
                    inlist = new String[]{String.valueOf(sDVWireless.indexOf(item) + 1)};

                    commentslist = new String[]{item.Comment()};
                }
            }
        }
        if (spinnerinputlist == null) {
            if (!Utils.demoMode) {
                View toastView;
                LayoutInflater inflater = getLayoutInflater();
                toastView = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView text = (TextView) toastView.findViewById(R.id.text);
                text.setText(getString(R.string.noSDVtochoose));
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastView);
                toast.show();

                // finish() does not end this method, so execution continues; spinnerinputlist is
                // still null, so the spinner setup below is skipped.
                finish();
            } else {
                // Demo mode fills the three arrays with four sample sensors, one for each icon the
                // provider can draw.
                spinnerinputlist = new String[]{"TEM1 Temperature"};
                inlist = new String[]{"201"};
                commentslist = new String[]{"Temperature"};

                String[] tempList = new String[]{"HIG1 Humidity"};
                spinnerinputlist = EPSOcomm.joinStringarray(spinnerinputlist, tempList);
                String[] tempList2 = new String[]{"202"};
                inlist = EPSOcomm.joinStringarray(inlist, tempList2);
                String[] tempList3 = new String[]{"Humidity"};
                commentslist = EPSOcomm.joinStringarray(commentslist, tempList3);

                tempList = new String[]{"PRS1 Pressure"};
                spinnerinputlist = EPSOcomm.joinStringarray(spinnerinputlist, tempList);
                tempList2 = new String[]{"203"};
                inlist = EPSOcomm.joinStringarray(inlist, tempList2);
                tempList3 = new String[]{"Pressure"};
                commentslist = EPSOcomm.joinStringarray(commentslist, tempList3);

                tempList = new String[]{"LUX1 Illuminance"};
                spinnerinputlist = EPSOcomm.joinStringarray(spinnerinputlist, tempList);
                tempList2 = new String[]{"204"};
                inlist = EPSOcomm.joinStringarray(inlist, tempList2);
                tempList3 = new String[]{"Illuminance"};
                commentslist = EPSOcomm.joinStringarray(commentslist, tempList3);
            }
        }

        Spinner spinner = (Spinner) findViewById(R.id.environmentalsensor);

        // Application of the Array to the Spinner

        if (spinnerinputlist != null) {
            // Prefills the title with the first sensor's comment, to match the spinner's initial
            // row.
            commentupdate(commentslist[0]);
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_style, spinnerinputlist);
            spinner.setAdapter(adapter);

            spinner.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard the title field may have opened; returning false
                    // lets the spinner still handle the touch.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    return false;
                }
            });

            spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // For an ArrayAdapter the id equals the row position, so it indexes the
                    // parallel arrays; with inlist "3" and MainObjectLast 200, choose_in becomes
                    // "203".
                    int num = Integer.parseInt(inlist[(int) id]) + EPSOcontainer.MainObjectLast;
                    choose_in = String.valueOf(num);
                    // Choosing a sensor overwrites any title typed so far with that sensor's
                    // comment.
                    commentupdate(commentslist[(int) id]);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // With nothing selected, the first sensor in the list is used.
                    int num = Integer.parseInt(inlist[0]) + EPSOcontainer.MainObjectLast;
                    choose_in = String.valueOf(num);
                }
            });

        }

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Ending here leaves the RESULT_CANCELED set at the start of onCreate, so the host
            // drops the widget.
            finish();
        }

    }

    /**
     * Posts the text change through runOnUiThread, so it can be called from any thread.
     */
    private void commentupdate(final String s) {
        runOnUiThread(new Runnable() {
            public void run() {
                mAppWidgetText.setText(s);
            }
        });
    }

    /**
     * Runs on every pause, including after finish() in the add button handler and when the user
     * backs out, and writes the current sensor number, icon and colour for mAppWidgetId; only the
     * add button writes the title.
     */
    public void onPause() {
        final Context context = SDVenvironmentalwidgetConfigureActivity.this;

        saveInputNumberPref(context, mAppWidgetId, choose_in);
        saveInputIcoPref(context, mAppWidgetId, choose_icon);
        saveInputColPref(context, mAppWidgetId, choose_color);
        super.onPause();
    }

    // Write the prefix to the SharedPreferences object for this widget
    static void saveInputNumberPref(Context context, int appWidgetId, String text) {

        // commit() writes synchronously, so a read that follows at once, such as the provider's
        // redraw in the add button handler, sees the new value.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_ENVIRONMENTALNUMBER + appWidgetId, text);
        prefs.commit();
    }

    // Write the prefix to the SharedPreferences object for this widget
    static void saveInputIcoPref(Context context, int appWidgetId, String text) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, text);
        prefs.commit();
    }

    // Write the prefix to the SharedPreferences object for this widget
    static void saveInputColPref(Context context, int appWidgetId, String text) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_INPUTCOL + appWidgetId, text);
        prefs.commit();
    }

    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadTitlePref(Context context, int appWidgetId) {
        String prefix = null;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

        // A stored empty string is returned as is; only a missing key falls back to the resource
        // string.
        prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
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
     * The provider's onDeleted calls this; the number and icon keys are removed only through the
     * separate helpers below.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.commit();
    }

    static void deleteInputNumberPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_ENVIRONMENTALNUMBER + appWidgetId);
        prefs.commit();
    }

    static void deleteInputIcoPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_INPUTICO + appWidgetId);
        prefs.commit();
    }

    /**
     * Spinner adapter that shows a colour swatch from total_colors in both the closed view and the
     * drop-down view.
     */
    private class MyAdapterColor extends ArrayAdapter<String> {
        public MyAdapterColor(Context context, int textViewResourceId, String[] objects) {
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

        /**
         * Inflates a new row on every call without reusing convertView; position must be below
         * nine, the number of entries in total_colors.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_image_style, parent, false);

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.left_pic);
            left_icon.setImageResource(total_colors[position]);

            // Each row built sets choose_color to its own position, so the value saved is that of
            // the row built most recently.
            choose_color = String.valueOf(position);

            if (Utils.debug)
                Log.w("################### Input widget configure color ", String.valueOf(position));

            return mySpinner;
        }

    }

}
