/*
 * Adapts the SDV input configuration screen to outputs by overriding the hooks of
 * SDVinputwidgetConfigureActivity: the description prefix, an extra list filter, the layout and
 * spinner, the preference file and keys, and which widget is redrawn. The static helpers read and
 * delete the entries stored per widget id in the PREFS_NAME file, so the widget side can use them
 * without an activity. SDVoutputwidgetLargeConfigureActivity inherits every hook except
 * updateWidget, so both screens write to this one file.
 */
package pl.renrevan.mctreader.SDVwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.R;

/**
 * Configuration screen for the {@link SDVoutputwidget} AppWidget. It lists the SDV objects whose
 * description starts with "OUT", leaving out the RGB ones (default function "0010..."), and stores
 * the title, the output number (the digits after "OUT"), the icon and the colour.
 */
public class SDVoutputwidgetConfigureActivity extends SDVinputwidgetConfigureActivity {

    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVoutputwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Each of these three keys gets the widget id appended, so every placed widget has its own
     * number, icon and colour entry.
     */
    private static final String PREF_PREFIX_KEY_OUTPUTNUMBER = "appwidget_outputnumber";
    private static final String PREF_PREFIX_KEY_OUTPUTICO = "appwidget_outputico";
    private static final String PREF_PREFIX_KEY_OUTPUTCOL = "appwidget_outputcol";

    @Override
    String objectPrefix() {
        return "OUT";
    }

    @Override
    boolean listed(SDVWireless o) {
        // Takes the superclass's test and also drops any object whose default function starts with
        // "0010", so an object must pass both checks to reach the spinner.
        return super.listed(o) && !o.DefaultFunction().startsWith("0010");
    }

    @Override
    int configureLayout() {
        return R.layout.sdvoutputwidget_configure;
    }

    @Override
    int objectSpinner() {
        return R.id.spinneroutputlist;
    }

    @Override
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SDVoutputwidget.updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    String prefsName() {
        return PREFS_NAME;
    }

    @Override
    String numberKey() {
        return PREF_PREFIX_KEY_OUTPUTNUMBER;
    }

    @Override
    String icoKey() {
        return PREF_PREFIX_KEY_OUTPUTICO;
    }

    @Override
    String colKey() {
        return PREF_PREFIX_KEY_OUTPUTCOL;
    }

    static String loadTitlePref(Context context, int appWidgetId) {
        // Looks up PREF_PREFIX_KEY plus the id, so widget 7 reads "appwidget_7". A widget with no
        // saved title shows the appwidget_text string resource.
        String prefix = context.getSharedPreferences(PREFS_NAME, 0).getString(PREF_PREFIX_KEY + appWidgetId, null);
        return prefix != null ? prefix : context.getString(R.string.appwidget_text);
    }

    static void deleteTitlePref(Context context, int appWidgetId) {
        // commit writes synchronously, so the entry is gone before this returns.
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(PREF_PREFIX_KEY + appWidgetId).commit();
    }

    static void deleteInputNumberPref(Context context, int appWidgetId) {
        // Removes only the output-number entry of this widget from the output preference file.
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId).commit();
    }

    static void deleteInputIcoPref(Context context, int appWidgetId) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId).commit();
    }
}
