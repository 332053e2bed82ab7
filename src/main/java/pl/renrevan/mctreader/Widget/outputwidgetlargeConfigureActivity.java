/*
 * Lets the user set up one instance of the large output widget: pick an output whose status is
 * "OF", an icon, a colour and a title. onCreate scans outputs 1 to 32 into two parallel arrays,
 * one of output numbers and one of spinner labels. The spinner selection writes choose_out, which
 * commentupdate uses to prefill the title field. The add button saves every choice to
 * SharedPreferences under keys ending in the widget id, redraws the widget, broadcasts a status
 * request for the output and returns RESULT_OK with the same widget id. The static helpers save,
 * load and delete those per-widget preferences.
 */
package pl.renrevan.mctreader.Widget;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import pl.renrevan.mctreader.BroadcastSender;
import pl.renrevan.mctreader.EPSOcomm;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.iowidgetchange;
import pl.renrevan.mctreader.settings;

/**
 * The configuration screen for the {@link outputwidgetlarge outputwidgetlarge} AppWidget.
 */
public class outputwidgetlargeConfigureActivity extends Activity {

    /**
     * Only the length of this array matters: MyAdapter draws an image for each row and never shows
     * this text. Its 16 entries must stay in step with total_images.
     */
    String[] spinnerValues={"Blur","NFS","GTA IV","Racing","5","6","7","8","9","10","11","12","13","14","15","16"};
    /**
     * Nine entries to match the nine drawables in total_colors. The labels are never displayed.
     */
    String[] spinnerValuesColors={"Blur","NFS","GTA IV","Racing","Blur","NFS","GTA IV","Racing",""};

    /**
     * Indexed by the icon spinner position, so the saved icon choice "3" refers to R.drawable.w4b.
     */
    int[] total_images = { R.drawable.w1b, R.drawable.w2b, R.drawable.w3b, R.drawable.w4b, R.drawable.w5b, R.drawable.w6b,R.drawable.w7b,R.drawable.w8b,R.drawable.w9b,R.drawable.w10b,R.drawable.w11b,R.drawable.w12b,R.drawable.w13b,R.drawable.w14b,R.drawable.w15b,R.drawable.w16b};
    /**
     * Position of the icon spinner, as a string. It stays "0" until the add button is pressed.
     */
    String  choose_iconout="0";

    /**
     * Indexed by the colour spinner position; position 0 is the transparent background.
     */
    int[] total_colors = { R.drawable.viso_transparent,R.drawable.viso_white,
            R.drawable.viso_orange,R.drawable.viso_pink,R.drawable.viso_red,R.drawable.viso_green,
            R.drawable.viso_turquoise,R.drawable.viso_blue,R.drawable.viso_darkblue};
    String  choose_color="0";

    /**
     * Each preference key is a prefix plus the widget id. For widget 12 the keys are
     * "appwidget_12", "appwidget_outputnumber12", "appwidget_outputico12" and
     * "appwidget_outputcol12", all in this one preferences file.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.Widget.outputwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_OUTPUTNUMBER = "appwidget_outputnumber";
    private static final String PREF_PREFIX_KEY_OUTPUTICO = "appwidget_outputico";
    private static final String PREF_PREFIX_KEY_OUTPUTCOL = "appwidget_outputcol";
    /**
     * spinneroutputlist holds the labels shown to the user and outlist holds the output numbers,
     * row for row. Each starts as a single " " so a spinner built before any output is found still
     * has one row.
     */
    String[] spinneroutputlist = {" "};
    String[] outlist = {" "};
    /**
     * Output number chosen in the output spinner. It is set from outlist whenever the selection
     * changes.
     */
    String choose_out="1";

    /**
     * Stays INVALID_APPWIDGET_ID if the launching intent carries no id, and onCreate then finishes
     * at once.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText mAppWidgetText;
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        final Context context = outputwidgetlargeConfigureActivity.this;
        if (Utils.isEmptyString(choose_out)) return; // no free output: nothing to place
        // The choices are the spinners' selected rows.
        choose_iconout=String.valueOf(((Spinner) findViewById(R.id.spinner_show)).getSelectedItemPosition());
        choose_color=String.valueOf(((Spinner) findViewById(R.id.spinner_color)).getSelectedItemPosition());
        // When the button is clicked, store the string locally
        String widgetText = mAppWidgetText.getText().toString();
        // Every preference is written with commit before updateWidget runs, so any read of them
        // during the redraw sees the new values.
        saveTitlePref(context, mAppWidgetId, widgetText);
        saveOutputNumberPref(context, mAppWidgetId, choose_out);
        if (Utils.debug) Log.w("################### wybrana ikona",choose_iconout);
        saveOutputIcoPref(context, mAppWidgetId, choose_iconout);
        saveOutputColPref(context, mAppWidgetId, choose_color);


        // It is the responsibility of the configuration activity to update the app widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidget(context, appWidgetManager, mAppWidgetId);
            //change ico widget
            iowidgetchange.outuse(choose_out,true);
            // Sends a status request for the newly placed output.
            sendbroadcast(true,choose_out);
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The widget host needs the same id back with RESULT_OK, or it drops the placement.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        // Starts out as RESULT_CANCELED, so leaving by back or by the missing-id exit cancels the
        // placement.
        super.onCreate(icicle);
            // Set the result to CANCELED.  This will cause the widget host to cancel
            // out of the widget placement if they press the back button.
            setResult(RESULT_CANCELED);


        //theme support
            String choose_theme = settings.getPref("skintype", getApplicationContext());
            // An empty skin preference is treated as "Light". A value that matches none of the
            // four names keeps the activity's manifest theme.
            if (settings.isEmptyString(choose_theme)) {
                choose_theme = "Light";
            }
            // setTheme has to run before setContentView, or the views are inflated with the old
            // theme.
            if (choose_theme.equals("Dark")) setTheme(R.style.RACSDialog_dark);
            if (choose_theme.equals("Light")) setTheme(R.style.RACSDialog);
            if (choose_theme.equals("Blue")) setTheme(R.style.RACSDialog_blue);
            if (choose_theme.equals("Green")) setTheme(R.style.RACSDialog_green);


            // The layout comes from configureLayout, which a subclass can override to reuse this
            // setup with another screen.
            setContentView(configureLayout());
        mAppWidgetText = (EditText)findViewById(R.id.appwidget_text);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);


            //skan wyjść
            int index = 0;
            // These flags make sure only the first free output overwrites the placeholder in slot
            // 0. Every later output is appended after it.
            boolean firstload=true;
            boolean firstshow=true;
            // index is incremented before it is used, so the outputs checked are 1 to 32.
            while (index < 32) {
                index++;
                //jeśli wyjście przypisane to dodaj do tablicy
                if (EPSOcontainer.GetOutputStatus(index).equals("OF"))
                {
                    // Example: if outputs 3 and 7 are "OF", outlist becomes {"3"} and then
                    // {"3","7"}.
                    if ((outlist.length==1)&&(firstload)) {outlist[0]=String.valueOf(index);firstload=false;}
                    else {
                        String[] outnumber=new String[1]; outnumber[0]=String.valueOf(index);
                        outlist=EPSOcomm.joinStringarray(outlist,outnumber);
                    }
                    //jeśli jest coś w polu komentarza
                    if ( EPSOcontainer.GetOutputComment(index)!=" ") {
                    String[] outlabel=new String[1];
                        outlabel[0]=EPSOcontainer.GetOutputDescription(index);
                    // The label row is built the same way as outlist, so label row n always
                    // belongs to output outlist[n].
                    if ((spinneroutputlist.length==1)&&(firstshow)) {spinneroutputlist=outlabel;firstshow=false;}
                    else spinneroutputlist = EPSOcomm.joinStringarray(spinneroutputlist, outlabel);
                    }
                    else{ //jeśli nie ma komentarza
                        String[] outlabel=new String[1];
                        // With no description, the label is the localised output string followed
                        // by the number, such as the prefix plus "7".
                        outlabel[0]=getString(R.string.output) + String.valueOf(index);

                        if ((spinneroutputlist.length==1)&&(firstshow)) {spinneroutputlist=outlabel;firstshow=false;}
                        else spinneroutputlist = EPSOcomm.joinStringarray(spinneroutputlist, outlabel);
                    }
                    }
            };

        // The icon and colour spinners are not tied to a listener. The click handler reads their
        // selected positions when the add button is pressed.
        Spinner spinner_icons= (Spinner) findViewById(R.id.spinner_show);
        Spinner spinner_colors=(Spinner) findViewById(R.id.spinner_color);

        //hidekeyboard
        spinner_icons.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)	outputwidgetlargeConfigureActivity.this.getSystemService(outputwidgetlargeConfigureActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(outputwidgetlargeConfigureActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning false lets the spinner still handle the touch and open after the
                // keyboard is hidden.
                return false;
            }});


        // The layout id passed here is not used for drawing, since MyAdapter inflates its own row
        // view.
        spinner_icons.setAdapter(new MyAdapter(this, R.layout.spinner_image_style, spinnerValues));

        spinner_colors.setAdapter(new MyAdapterColor(this, R.layout.spinner_image_style, spinnerValuesColors));
        //hidekeyboard
        spinner_colors.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)	outputwidgetlargeConfigureActivity.this.getSystemService(outputwidgetlargeConfigureActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(outputwidgetlargeConfigureActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }});


            // adapter dla spinnera  wyjsc
            ArrayAdapter spinnerArrayAdapteroutputs = new ArrayAdapter(
                    this, R.layout.spinner_style,	spinneroutputlist);
            // The spinner's rows are the labels. The matching output number is looked up in
            // outlist by the row.
            Spinner spinneroutputs = (Spinner) findViewById(R.id.spinneroutputlist);
            spinneroutputs.setAdapter(spinnerArrayAdapteroutputs);
            spinneroutputs.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager)	outputwidgetlargeConfigureActivity.this.getSystemService(outputwidgetlargeConfigureActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(outputwidgetlargeConfigureActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return false;
                }});

            spinneroutputs.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            // For an ArrayAdapter the item id is the row position, so with outlist
                            // {"3","7"} choosing row 1 sets choose_out to "7".
                            choose_out =String.valueOf(outlist[(int)id]);
                            commentupdate();
                        }
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Falls back to the first free output in slot 0.
                            choose_out=String.valueOf(outlist[0]);
                }
                    });


            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mAppWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            // If they gave us an intent without the widget id, just bail.
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Returning here skips commentupdate. The result is still RESULT_CANCELED.
                finish();
                return;
            }


        // Prefills the title with the comment of the output selected at start-up.
        commentupdate();



    }

    /**
     * Package-private hook that returns the layout passed to setContentView.
     */
    int configureLayout() {
        return R.layout.outputwidgetlarge_configure;
    }

    /**
     * Package-private hook. It redraws this widget through outputwidgetlarge.
     */
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        outputwidgetlarge.updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    private void commentupdate() {
        // The Runnable runs on the UI thread, because it changes the text of mAppWidgetText.
        runOnUiThread(new Runnable() {
            public void run() {
                // choose_out must hold a numeric output number. It starts at "1" and is then taken
                // from outlist, whose only row is " " when no output is free.
                if (Utils.isEmptyString(choose_out)) return;
                // The number parsed here indexes the output comment in EPSOcontainer, so it must
                // be between 1 and 32.
                int i=Integer.parseInt(choose_out);
                mAppWidgetText.setText(EPSOcontainer.GetOutputComment(i));
        }
    });}

    /**
     * Spinner adapter that shows only an icon per row, in both the closed spinner and its
     * drop-down list.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int textViewResourceId,   String[] objects) {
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
        public View getCustomView(int position, View convertView,ViewGroup parent) {
            LayoutInflater inflater=getLayoutInflater();
            // Inflates a new row each time instead of reusing convertView.
            View mySpinner=inflater.inflate(R.layout.spinner_image_style, parent, false);
            ImageView left_pic = (ImageView)mySpinner .findViewById(R.id.left_pic);
            // position can run up to the item count of spinnerValues, so total_images needs at
            // least that many entries.
            left_pic.setImageResource(total_images[position]);
            if (Utils.debug) Log.w("################### Output widget configure icon ", String.valueOf(position));
            return mySpinner;
        }
    }

    /**
     * Works like MyAdapter, but each row shows a colour swatch from total_colors instead of an
     * icon.
     */
    public class MyAdapterColor extends ArrayAdapter<String> {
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
        public View getCustomView(int position, View convertView,ViewGroup parent) {
            LayoutInflater inflater=getLayoutInflater();
            View mySpinner=inflater.inflate(R.layout.spinner_image_style, parent, false);
            ImageView left_pic = (ImageView)mySpinner .findViewById(R.id.left_pic);
            // position can run up to the nine entries of spinnerValuesColors, which total_colors
            // matches.
            left_pic.setImageResource(total_colors[position]);
            if (Utils.debug) Log.w("################### Output widget configure color ", String.valueOf(position));
            return mySpinner;
        }
    }

    /**
     * Also runs after finish(), so the output number and icon are saved again there. The title and
     * colour are not saved here.
     */
    @Override
    public void onPause()
    {
        // The value is stored under mAppWidgetId as it stands, even when no add click has
        // happened.
        saveOutputNumberPref(this, mAppWidgetId, choose_out);
        saveOutputIcoPref(this, mAppWidgetId, choose_iconout);
        super.onPause();
    }

    /**
     * Does nothing when output is false. Otherwise it turns the output number into a three-digit,
     * zero-padded code and sends it with "getstat".
     */
    private void sendbroadcast(boolean output, String outid) {
    if (output)  {

    // Adds 34 to the output number. Example: output 1 becomes 35, and output 32 becomes 66.
    outid = Integer.toString(Integer.parseInt(outid) + 34);
    // Two padding steps are enough to reach three digits, so "35" becomes "035". The largest
    // value, 66, also gets one leading zero.
    if (outid.length() < 3) outid = "0" + outid;
    if (outid.length() < 3) outid = "0" + outid;
    // The message sent is the code followed by ";NO", for example "035;NO".
    new BroadcastSender().SendBroadcast("getstat", outid + ";NO");
    if (Utils.debug) Log.w("################### add send broadcast", outid + ";NO");
    }
    }

    // Write the prefix to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, String text) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously on the calling thread.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        // A second save for the same widget id replaces the earlier title.
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.commit();
    }
    // Write the output number to the SharedPreferences object for this widget
    static void saveOutputNumberPref(Context context, int appWidgetId, String text) {
        // The output number is kept as the string that was chosen, such as "7".
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, text);
        prefs.commit();
    }
    // Write the output ico to the SharedPreferences object for this widget
    static void saveOutputIcoPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId, text);
        prefs.commit();
    }
    // Write the output color to the SharedPreferences object for this widget
    static void saveOutputColPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_OUTPUTCOL + appWidgetId, text);
        prefs.commit();
        if (Utils.debug) Log.w("################### Output widget save color ", String.valueOf(text));
    }

    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadTitlePref(Context context, int appWidgetId) {
        // A title is saved for each widget id, so several placed widgets keep separate titles.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (prefix != null) {
            return prefix;
        } else {
            // If this widget has no saved title, the string resource appwidget_text is returned
            // instead.
            return context.getString(R.string.appwidget_text);
        }
    }

    /**
     * Clears the title stored for this widget id. The delete helpers all follow the same key
     * scheme as the save helpers.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.commit();
    }
    static void deleteOutputNumberPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId);
        prefs.commit();
    }
    static void deleteOutputIcoPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId);
        prefs.commit();
    }
}
