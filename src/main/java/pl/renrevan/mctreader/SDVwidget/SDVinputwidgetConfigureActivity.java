/*
 * Lets the user set up one SDV input AppWidget: an SDV object, a title, an icon and a colour,
 * saved under the widget's id. onCreate builds three parallel arrays from EPSOcontainer.SDVList,
 * keeping only the objects that listed accepts, and wires three spinners whose choices land in
 * choose_in, choose_icon and choose_color. The add button writes the title and those three
 * choices, refreshes the widget and returns its id. objectPrefix, configureLayout, objectSpinner,
 * updateWidget, prefsName and the key getters can be overridden, so a subclass reuses the whole
 * flow with its own layout and its own widget update.
 */
package pl.renrevan.mctreader.SDVwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pl.renrevan.mctreader.EPSOcomm;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.settings;

/**
 * Configuration screen for the {@link SDVinputwidget} AppWidget. It lists the SDV objects whose
 * description starts with "IN" and stores the title, the input number (the digits after "IN"),
 * the icon and the colour under the widget id.
 */
public class SDVinputwidgetConfigureActivity extends Activity {

    /**
     * The preference file shared with the widget side, which reads the title through
     * loadTitlePref.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVinputwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Each key gets the widget id appended, for example "appwidget_inputnumber17" for widget 17.
     */
    private static final String PREF_PREFIX_KEY_INPUTNUMBER = "appwidget_inputnumber";
    private static final String PREF_PREFIX_KEY_INPUTICO = "appwidget_inputico";
    private static final String PREF_PREFIX_KEY_INPUTCOL = "appwidget_inputcol";

    /**
     * Labels for the icon spinner. MyAdapter shows only the drawable at the same index in
     * total_images, so both arrays need the same length, 16 here.
     */
    String[] spinnerValues = {"Blur", "NFS", "GTA IV", "Racing", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"};
    /**
     * Labels for the colour spinner, paired by index with the nine total_colors drawables.
     */
    String[] spinnerValuesColors = {"Blur", "NFS", "GTA IV", "Racing", "Blur", "NFS", "GTA IV", "Racing", ""};
    int[] total_images = {R.drawable.w1b, R.drawable.w2b, R.drawable.w3b, R.drawable.w4b, R.drawable.w5b, R.drawable.w6b, R.drawable.w7b, R.drawable.w8b, R.drawable.w9b, R.drawable.w10b, R.drawable.w11b, R.drawable.w12b, R.drawable.w13b, R.drawable.w14b, R.drawable.w15b, R.drawable.w16b};
    int[] total_colors = {R.drawable.viso_transparent, R.drawable.viso_white, R.drawable.viso_orange, R.drawable.viso_pink, R.drawable.viso_red, R.drawable.viso_green, R.drawable.viso_turquoise, R.drawable.viso_blue, R.drawable.viso_darkblue};
    /**
     * The index of the chosen icon, kept as a string; "0" stays if the spinner never reports a
     * choice.
     */
    String choose_icon = "0";
    String choose_color = "0";

    String[] spinnerinputlist = null;
    String[] inlist = null;
    String[] commentslist = null;
    /**
     * The number taken from the chosen object's description, saved as the input number.
     */
    String choose_in = "";
    /**
     * Stays INVALID until it is read from the launching intent at the end of onCreate.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText mAppWidgetText;

    /** The prefix objects are listed by: "IN" here, "OUT" for outputs. */
    String objectPrefix() {
        return "IN";
    }

    boolean listed(SDVWireless o) {
        // Only objects whose description begins with the prefix are offered.
        return o.Description().startsWith(objectPrefix());
    }

    int configureLayout() {
        return R.layout.sdvinputwidget_configure;
    }

    int objectSpinner() {
        return R.id.spinnerinputlist;
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SDVinputwidget.updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    String prefsName() {
        return PREFS_NAME;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = SDVinputwidgetConfigureActivity.this;

            String text = mAppWidgetText.getText().toString();
            // A text that Utils.isEmptyString rejects is stored as an empty title.
            if (Utils.isEmptyString(text)) text = "";
            // Stored before updateWidget, which reads them back.
            saveTitlePref(context, mAppWidgetId, text);
            savePrefs();

            updateWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId);

            // The host reads the id from this result to learn which widget was set up, and then
            // keeps that widget.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set first, so that leaving the screen in any way other than add reports a cancelled
        // setup and the host drops the widget.
        setResult(RESULT_CANCELED);
        String skintype = settings.getPref("skintype", getApplicationContext());
        // With no stored skin, Light is used; a value that matches none of the four names keeps
        // the default theme.
        if (settings.isEmptyString(skintype)) skintype = "Light";
        // Themes are applied before setContentView because they only affect views inflated after
        // them.
        if (skintype.equals("Dark")) setTheme(R.style.RACSDialog_dark);
        if (skintype.equals("Light")) setTheme(R.style.RACSDialog);
        if (skintype.equals("Blue")) setTheme(R.style.RACSDialog_blue);
        if (skintype.equals("Green")) setTheme(R.style.RACSDialog_green);

        setContentView(configureLayout());
        mAppWidgetText = (EditText) findViewById(R.id.appwidget_text);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);

        // Parallel arrays: row i shows spinnerinputlist[i], stores inlist[i], titles commentslist[i].
        List<SDVWireless> m = EPSOcontainer.SDVList();
        for (SDVWireless o : m) {
            if (listed(o)) {
                // The number is the description after the prefix, with spaces removed: "IN 12"
                // gives " 12" and then "12".
                String number = o.Description().substring(objectPrefix().length()).replace(" ", "");
                // The arrays start null, and the first listed object creates them. Each later
                // object is joined on through EPSOcomm.joinStringarray, so index i names the same
                // object in all three arrays.
                if (spinnerinputlist != null) {
                    spinnerinputlist = EPSOcomm.joinStringarray(spinnerinputlist, new String[]{o.Description() + " " + o.Comment()});
                    inlist = EPSOcomm.joinStringarray(inlist, new String[]{number});
                    commentslist = EPSOcomm.joinStringarray(commentslist, new String[]{o.Comment()});
                } else {
                    spinnerinputlist = new String[]{o.Description() + " " + o.Comment()};
                    inlist = new String[]{number};
                    commentslist = new String[]{o.Comment()};
                }
            }
        }

        // With no listed object there is nothing to configure: a custom toast says so and the
        // screen closes, still reporting a cancelled setup.
        if (spinnerinputlist == null) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(getString(R.string.noSDVtochoose));
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            finish();
            return;
        }

        View.OnTouchListener hideKeyboard = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning false lets the spinner handle the touch as usual once the keyboard is
                // hidden.
                return false;
            }
        };

        // The first object is preselected, with its comment as the default title, in case no
        // selection event arrives.
        choose_in = inlist[0];
        mAppWidgetText.setText(commentslist[0]);
        Spinner spinner = (Spinner) findViewById(objectSpinner());
        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_style, spinnerinputlist));
        spinner.setOnTouchListener(hideKeyboard);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter ids equal positions, so id picks the same row in inlist and
                // commentslist. Choosing a row also replaces any title typed so far with that
                // object's comment.
                choose_in = inlist[(int) id];
                mAppWidgetText.setText(commentslist[(int) id]);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                choose_in = inlist[0];
            }
        });

        Spinner spinnerIcons = (Spinner) findViewById(R.id.spinner_show);
        spinnerIcons.setAdapter(new MyAdapter(this, R.layout.spinner_image_style, spinnerValues, total_images));
        spinnerIcons.setOnTouchListener(hideKeyboard);
        spinnerIcons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes total_images: for example, 3 stores "3", which stands for
                // w4b.
                choose_icon = String.valueOf(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Spinner spinnerColors = (Spinner) findViewById(R.id.spinner_color);
        spinnerColors.setAdapter(new MyAdapter(this, R.layout.spinner_image_style, spinnerValuesColors, total_colors));
        spinnerColors.setOnTouchListener(hideKeyboard);
        spinnerColors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                choose_color = String.valueOf(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid widget id the screen closes at once.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /** Number, icon and colour are kept even when the screen is left without add. */
    @Override
    public void onPause() {
        // inlist is null when onCreate ended early for lack of objects, and then nothing is
        // written.
        if (inlist != null) savePrefs();
        super.onPause();
    }

    private void savePrefs() {
        SharedPreferences.Editor prefs = getSharedPreferences(prefsName(), 0).edit();
        prefs.putString(numberKey() + mAppWidgetId, choose_in);
        prefs.putString(icoKey() + mAppWidgetId, choose_icon);
        prefs.putString(colKey() + mAppWidgetId, choose_color);
        // commit applies the edits before returning, so the widget update that follows a click
        // sees them.
        prefs.commit();
    }

    String numberKey() {
        return PREF_PREFIX_KEY_INPUTNUMBER;
    }

    String icoKey() {
        return PREF_PREFIX_KEY_INPUTICO;
    }

    String colKey() {
        return PREF_PREFIX_KEY_INPUTCOL;
    }

    void saveTitlePref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(prefsName(), 0).edit();
        // The title key is always PREF_PREFIX_KEY plus the id, while the file name comes from
        // prefsName.
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.commit();
    }

    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadTitlePref(Context context, int appWidgetId) {
        String prefix = context.getSharedPreferences(PREFS_NAME, 0).getString(PREF_PREFIX_KEY + appWidgetId, null);
        return prefix != null ? prefix : context.getString(R.string.appwidget_text);
    }

    static void deleteTitlePref(Context context, int appWidgetId) {
        // Removes only the title key; each of the other delete methods removes one more key of the
        // same widget.
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(PREF_PREFIX_KEY + appWidgetId).commit();
    }

    static void deleteInputNumberPref(Context context, int appWidgetId) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetId).commit();
    }

    static void deleteInputIcoPref(Context context, int appWidgetId) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(PREF_PREFIX_KEY_INPUTICO + appWidgetId).commit();
    }

    /** Spinner rows showing the drawable at each position. */
    public class MyAdapter extends ArrayAdapter<String> {
        /**
         * The drawables shown by position, one for each label in the adapter's objects.
         */
        final int[] images;

        public MyAdapter(Context context, int viewResourceId, String[] objects, int[] images) {
            super(context, viewResourceId, objects);
            this.images = images;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows and the closed spinner use the same picture-only row.
            return getCustomView(position, parent, images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent, images);
        }
    }

    private View getCustomView(int position, ViewGroup parent, int[] images) {
        // A new row is inflated on every call and convertView is not reused; only the picture is
        // set, so the labels are never shown.
        View row = getLayoutInflater().inflate(R.layout.spinner_image_style, parent, false);
        ((ImageView) row.findViewById(R.id.left_pic)).setImageResource(images[position]);
        return row;
    }
}
