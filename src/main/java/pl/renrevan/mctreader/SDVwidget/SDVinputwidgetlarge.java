/*
 * Home-screen widget provider that draws each placed instance from its own SharedPreferences
 * entries: a title, an icon index, a background colour index and the number of the SDV input it is
 * bound to. onUpdate redraws every instance with the icon in its off state. set redraws only the
 * instances bound to one input number, choosing the on or off icon from
 * EPSOcontainer.GetSDVInputValue. setcolor and seticon turn the stored string indices into colours
 * and drawables. onDeleted clears an instance's entries through the configure activity's static
 * helpers, and updateAppWidget sets one title and then runs onUpdate for all instances.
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
public class SDVinputwidgetlarge extends AppWidgetProvider {
    /**
     * Keys are one of these prefixes with the widget id appended directly, so widget 42 uses
     * "appwidget_42" for its title and "appwidget_inputnumber42" for its input number. The bare
     * "appwidget_" prefix cannot collide with the longer ones, because an id made only of digits
     * never starts with "input".
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVinputwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_INPUTCOL = "appwidget_inputcol";
    private static final String PREF_PREFIX_KEY_INPUTICO = "appwidget_inputico";
    private static final String PREF_PREFIX_KEY_INPUTNUMBER = "appwidget_inputnumber";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVinputwidgetlarge.class))) {
            if (Utils.debug) Log.w("################### Output widget - ", "onUpdate");

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String inputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetId, null);
            int inputNumberInt=0;
            if(!Utils.isEmptyString(inputnumber))
                inputNumberInt= Integer.parseInt(inputnumber);

            // Get the layout for the App Widget
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvinputwidgetlarge);

            String text="";
            // The title is stored under the bare prefix key.
            text = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_text, text);

            String ico = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null);
            String wcol = prefs.getString(PREF_PREFIX_KEY_INPUTCOL + appWidgetId, null);

            // seticon calls equals on ico, so this check keeps instances with no stored icon from
            // reaching it. Those instances keep the layout's default image. onUpdate shows only
            // the off state; the on state appears only when set runs.
            if(ico!=null)
                seticon(ico, "off", views);

            // Unlike seticon, setcolor accepts null or empty and falls back to index "0".
            setcolor(wcol, views);
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Redraws only the instances bound to input inNumber, picking the on or off icon from the
     * current input value. inNumber must be non-null, and since it must equal the stored number, a
     * non-numeric inNumber never reaches parseInt.
     */
    public void set(Context context, AppWidgetManager appWidgetManager,
                                int[] appWidgetIds, String inNumber) {
        // As in onUpdate, the appWidgetIds argument is not used for iteration; each instance is
        // matched against inNumber instead.
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVinputwidgetlarge.class))) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvinputwidgetlarge);
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

            String inputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetId, null);
            String ico = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null);
            // Calling equals on inNumber means an instance with no stored number compares against
            // null, gets false and is skipped untouched.
            if(inNumber.equals(inputnumber)){

                // A true input value selects the drawables ending in "lb" and false selects those
                // ending in "la". For example, icon "0" shows w1lb when the input is set and w1la
                // when it is not.
                if(EPSOcontainer.GetSDVInputValue(Integer.parseInt(inputnumber)))
                    seticon(ico,"on", views);
                else
                    seticon(ico,"off", views);

                String text;
                text = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
                views.setTextViewText(R.id.appwidget_text, text);
                setcolor(prefs.getString(PREF_PREFIX_KEY_INPUTCOL + appWidgetId, null), views);
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Pushes the bare layout to every instance of this provider through the ComponentName
        // overload, with no title, icon or colour. Those are filled in by onUpdate or set.
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, SDVinputwidgetlarge.class);
        // get the Remoteview
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.sdvinputwidgetlarge);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
        if(Utils.debug) Log.w("################### output:", "onEnable" );
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        // Perform the operation for each widget being deleted
        for (int i=0; i<N; i++) {
            if(Utils.debug) Log.w("################### outputwidget delete", ""+appWidgetIds[i]);
            // The title entry is removed for every deleted id. The entries below are removed only
            // when an input number was stored.
            SDVinputwidgetLargeConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String inputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetIds[i], null);

            if(!Utils.isEmptyString(inputnumber)) {
                SDVinputwidgetLargeConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
                SDVinputwidgetLargeConfigureActivity.deleteInputIcoPref(context, appWidgetIds[i]);
                SDVinputwidgetLargeConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
            }
        }
    }

    /**
     * Sets the title of one instance from the configure activity's stored value, then redraws all
     * instances. onUpdate is an instance method, so a new provider object is created to call it
     * from this static context. onUpdate reads the title again from this provider's own
     * preferences and overwrites the text set here.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        String widgetText = SDVinputwidgetLargeConfigureActivity.loadTitlePref(context, appWidgetId);
        if(Utils.debug) Log.w("################### updateAppWidget", ""+appWidgetId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvinputwidgetlarge);
        views.setTextViewText(R.id.appwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        SDVinputwidgetlarge myWidget = new SDVinputwidgetlarge();
        Intent intent2 = new Intent(context, SDVinputwidgetlarge.class);
        myWidget.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVinputwidgetlarge.class)));
    }

    /**
     * Maps colour index "0" to "8" to a background colour and a contrasting text colour. The
     * indices are distinct, so at most one branch runs. Any other value, such as "9", changes
     * nothing and leaves the layout's defaults. For example, "4" sets background #E84524 with
     * white text, and "1" sets white with black text.
     */
    private void setcolor(String wcol, RemoteViews views){
        // A missing or empty index is treated as "0", which gives a transparent background with
        // white text.
        if(Utils.isEmptyString(wcol))
            wcol="0";

        if(Utils.debug) Log.w("################### Output widget color ", ""+wcol);
        if (wcol.equals("0")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT);
            views.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
        if (wcol.equals("1")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (wcol.equals("2")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (wcol.equals("3")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (wcol.equals("4")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524"));
            views.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
        if (wcol.equals("5")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (wcol.equals("6")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (wcol.equals("7")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (wcol.equals("8")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73"));
            views.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
    }

    /**
     * Maps icon index "0" to "15" onto drawables w1 to w16, so the drawable number is the index
     * plus one. The suffix is "lb" when typ is "on" and "la" when typ is "off". For example, ico
     * "3" with typ "on" gives w4lb. ico must be non-null. Any other ico or typ leaves the current
     * image in place.
     */
    private void seticon(String ico, String typ, RemoteViews views){
        if (typ.equals("on")) {
            if (ico.equals("0"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1lb);
            if (ico.equals("1"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2lb);
            if (ico.equals("2"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3lb);
            if (ico.equals("3"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4lb);
            if (ico.equals("4"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5lb);
            if (ico.equals("5"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6lb);
            if (ico.equals("6"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7lb);
            if (ico.equals("7"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8lb);
            if (ico.equals("8"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9lb);
            if (ico.equals("9"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10lb);
            if (ico.equals("10"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11lb);
            if (ico.equals("11"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12lb);
            if (ico.equals("12"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13lb);
            if (ico.equals("13"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14lb);
            if (ico.equals("14"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15lb);
            if (ico.equals("15"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16lb);
        }
        // Same index-plus-one mapping as the on branch, using the "la" drawables.
        if (typ.equals("off")) {
            if (ico.equals("0"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1la);
            if (ico.equals("1"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2la);
            if (ico.equals("2"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3la);
            if (ico.equals("3"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4la);
            if (ico.equals("4"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5la);
            if (ico.equals("5"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6la);
            if (ico.equals("6"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7la);
            if (ico.equals("7"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8la);
            if (ico.equals("8"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9la);
            if (ico.equals("9"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10la);
            if (ico.equals("10"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11la);
            if (ico.equals("11"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12la);
            if (ico.equals("12"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13la);
            if (ico.equals("13"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14la);
            if (ico.equals("14"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15la);
            if (ico.equals("15"))
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16la);
        }
    }

}
