/*
 * Keeps home-screen widgets, each showing the description, icon and background of one SDV input,
 * with settings read from SharedPreferences under keys suffixed by the widget id. onUpdate redraws
 * every widget of this provider, always with the "off" icon. set() redraws only the widgets bound
 * to a given input number and picks the on or off icon from EPSOcontainer.GetSDVInputValue.
 * updateAppWidget applies the configured title and then runs a full onUpdate. onDeleted clears
 * per-widget settings through SDVinputwidgetConfigureActivity helpers, while seticon and setcolor
 * turn the stored index strings into drawables and colors.
 */
package pl.renrevan.mctreader.SDVwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;

/**
 * AppWidget provider showing the state of a single SDV input.
 */
public class SDVinputwidget extends AppWidgetProvider {



    /**
     * Name of the SharedPreferences file read for every widget; each key below gets the widget id
     * appended, so widget 42's input number is stored under "appwidget_inputnumber42".
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVinputwidget";
    /**
     * Key prefix for the description text; "appwidget_42" stays distinct from the longer keys
     * because they continue with letters before the id.
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Key prefix for the input number, stored as a string and compared as a string in set().
     */
    private static final String PREF_PREFIX_KEY_INPUTNUMBER = "appwidget_inputnumber";
    /**
     * Key prefix for the icon index "0" to "15" that seticon understands.
     */
    private static final String PREF_PREFIX_KEY_INPUTICO = "appwidget_inputico";
    /**
     * Key prefix for the color index "0" to "8" that setcolor understands.
     */
    private static final String PREF_PREFIX_KEY_INPUTCOL = "appwidget_inputcol";


    /**
     * The loop asks the manager for every id of this provider instead of using appWidgetIds, so
     * every placed widget is redrawn on each call.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVinputwidget.class))) {

            // Logging is gated on Utils.debug so release runs stay quiet.
            if(Utils.debug) Log.w("################### Output widget - ","onUpdate");

            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String InputNumber =  prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER+appWidgetId, null);
            Integer InputNumberInt = 0;

            // Parsing runs only for a non-empty value, because a widget with no stored number
            // returns null here; a stored value that is not an integer would throw
            // NumberFormatException.
            if (!Utils.isEmptyString(InputNumber)) {
            InputNumberInt = Integer.parseInt(InputNumber);
            }


            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvinputwidget);
            // Description stored under the bare prefix plus widget id; it may be null if never
            // saved.
            String input_input_desc = prefs.getString(PREF_PREFIX_KEY+appWidgetId, null);

            views.setTextViewText(R.id.appwidget_text, input_input_desc);

            String InputICO =  prefs.getString(PREF_PREFIX_KEY_INPUTICO+appWidgetId, null);
            String InputCOLOR =  prefs.getString(PREF_PREFIX_KEY_INPUTCOL+appWidgetId, null);
            // Without a stored icon index the layout's own icon stays, since seticon dereferences
            // its argument.
            if (InputICO!=null) {
                seticon( InputICO, "off", views);
            }
            // setcolor is called even when nothing is stored; a null index falls back to color
            // "0".
            setcolor(  InputCOLOR, views);
            /**
             * Instruct the widget manager to update the widget
             */
            appWidgetManager.updateAppWidget(appWidgetId, views);

        }


    }

    /**
     * Redraws only widgets whose stored input number equals inputnumber exactly as text, so "5"
     * does not match "05"; inputnumber must be non-null because equals is called on it.
     */
    public void set(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String inputnumber) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVinputwidget.class))) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvinputwidget);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String InputNumber =  prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER+appWidgetId, null);
            String InputICO =  prefs.getString(PREF_PREFIX_KEY_INPUTICO+appWidgetId, null);


            if(inputnumber.equals(InputNumber)) {
                // The stored number is parsed to query the live input state; a true value selects
                // the "on" icon and anything else "off".
                if (EPSOcontainer.GetSDVInputValue(Integer.parseInt(InputNumber)) == true) {
                    // The matched widget must have an icon index stored, since seticon calls
                    // equals on it.
                    seticon( InputICO, "on", views);
                } else {
                    seticon( InputICO, "off", views);
                }

                // Text and color are rebuilt as well because each update pushes a fresh
                // RemoteViews that replaces the previous content.
                String input_input_desc = prefs.getString(PREF_PREFIX_KEY+appWidgetId, null);

                views.setTextViewText(R.id.appwidget_text, input_input_desc);
                setcolor(prefs.getString(PREF_PREFIX_KEY_INPUTCOL+appWidgetId, null), views);

                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            }
        }

    }




    /**
     * Runs when the first widget of this provider is placed and pushes an empty layout to all
     * instances through the ComponentName overload.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, SDVinputwidget.class);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.sdvinputwidget);
        appWidgetManager.updateAppWidget(thisWidget, updateViews);
        if(Utils.debug) Log.w("################### output:","onEnable");

    }

    /**
     * For each removed id, the title is cleared first; the input-related entries are cleared only
     * when an input number was stored.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        int length = appWidgetIds.length;
        for (int i=0; i<length; i++) {
            if(Utils.debug) Log.w("################### outputwidget delete", String.valueOf(appWidgetIds[i]));
            SDVinputwidgetConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String InputNumber =  prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER+appWidgetIds[i], null);
            // The empty check skips widgets that never finished configuration.
            if(!Utils.isEmptyString(InputNumber)) {
                SDVinputwidgetConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
                SDVinputwidgetConfigureActivity.deleteInputIcoPref(context, appWidgetIds[i]);
                SDVinputwidgetConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
            }
        }
    }


    /**
     * Sets the title loaded by the configure activity on one widget, then runs onUpdate on a new
     * provider instance over all ids; that second pass rewrites the text from the PREF_PREFIX_KEY
     * entry and reapplies icon and color.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        //update widget
        String widgetText = SDVinputwidgetConfigureActivity.loadTitlePref(context, appWidgetId);
        if(Utils.debug) Log.w("################### updateAppWidget", String.valueOf(appWidgetId));

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvinputwidget);
        views.setTextViewText(R.id.appwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // refresh all widgets of this provider
        SDVinputwidget widget = new SDVinputwidget();

        Intent i = new Intent(context,  SDVinputwidget.class);
        widget.onUpdate(context,  AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVinputwidget.class)));

    }
    /**
     * Maps a color index string to a background and text color; null or empty becomes "0", which
     * gives a transparent background with white text. For example "2" gives #FAB80C with black
     * text, and "8" gives #004F73 with white text. A value outside "0" to "8" matches no branch,
     * so the layout's colors stay.
     */
    private void setcolor( String InputCOLOR, RemoteViews views){
        if(Utils.isEmptyString(InputCOLOR)) {InputCOLOR= "0";}
        if(Utils.debug) Log.w("################### Output widget color ", String.valueOf(InputCOLOR));
        if (InputCOLOR.equals("0")) {views.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT); views.setTextColor(R.id.appwidget_text, Color.WHITE);}
        if (InputCOLOR.equals("1")) {views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF")); views.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (InputCOLOR.equals("2")) {views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C")); views.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (InputCOLOR.equals("3")) {views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270")); views.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (InputCOLOR.equals("4")) {views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524")); views.setTextColor(R.id.appwidget_text, Color.WHITE);}
        if (InputCOLOR.equals("5")) {views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D")); views.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (InputCOLOR.equals("6")) {views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3")); views.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (InputCOLOR.equals("7")) {views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC")); views.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (InputCOLOR.equals("8")) {views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73")); views.setTextColor(R.id.appwidget_text, Color.WHITE);}

    }
    /**
     * Maps icon index n ("0" to "15") to drawable w(n+1) with suffix "b" for "on" and "a" for
     * "off", so "3" with "on" gives w4b. An unknown index or state matches nothing and leaves the
     * current icon; Inputicon must be non-null.
     */
    private void seticon( String Inputicon, String OnState, RemoteViews views){

        if (OnState.equals("on")) {
            if (Inputicon.equals("0")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1b);}
            if (Inputicon.equals("1")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2b);}
            if (Inputicon.equals("2")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3b);}
            if (Inputicon.equals("3")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4b);}
            if (Inputicon.equals("4")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5b);}
            if (Inputicon.equals("5")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6b);}
            if (Inputicon.equals("6")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7b);}
            if (Inputicon.equals("7")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8b);}
            if (Inputicon.equals("8")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9b);}
            if (Inputicon.equals("9")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10b);}
            if (Inputicon.equals("10")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11b);}
            if (Inputicon.equals("11")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12b);}
            if (Inputicon.equals("12")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13b);}
            if (Inputicon.equals("13")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14b);}
            if (Inputicon.equals("14")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15b);}
            if (Inputicon.equals("15")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16b);}
        }
        if (OnState.equals("off")) {
            if (Inputicon.equals("0")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1a);}
            if (Inputicon.equals("1")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2a);}
            if (Inputicon.equals("2")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3a);}
            if (Inputicon.equals("3")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4a);}
            if (Inputicon.equals("4")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5a);}
            if (Inputicon.equals("5")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6a);}
            if (Inputicon.equals("6")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7a);}
            if (Inputicon.equals("7")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8a);}
            if (Inputicon.equals("8")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9a);}
            if (Inputicon.equals("9")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10a);}
            if (Inputicon.equals("10")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11a);}
            if (Inputicon.equals("11")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12a);}
            if (Inputicon.equals("12")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13a);}
            if (Inputicon.equals("13")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14a);}
            if (Inputicon.equals("14")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15a);}
            if (Inputicon.equals("15")) {views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16a);}
        }

    }
}
