/*
 * Draws and maintains a home-screen widget that shows one configured output: a title, an icon
 * whose variant follows the output's state, and a background colour. Each of these is read from
 * SharedPreferences under a key built from a prefix and the widget id. onUpdate, set and
 * updateAppWidget redraw widgets from those preferences, with set and onReceive also asking
 * EPSOcontainer for the output's current value. onDeleted removes a widget's stored keys, calls
 * iowidgetchange.outuse and sends a "getstat" broadcast through BroadcastSender.
 */
package pl.renrevan.mctreader.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.BroadcastSender;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.iowidgetchange;

/**
 * Implementation of App Widget functionality.
 */
public class outputwidgetlarge extends AppWidgetProvider {


    /**
     * Each per-widget key is one of these prefixes followed by the widget id, so widget 7's output
     * number is stored under "appwidget_outputnumber7". The bare prefix holds the title; because
     * ids are numeric, "appwidget_7" cannot clash with the longer prefixes.
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_OUTPUTNUMBER = "appwidget_outputnumber";
    private static final String PREF_PREFIX_KEY_OUTPUTICO = "appwidget_outputico";
    private static final String PREF_PREFIX_KEY_OUTPUTCOL = "appwidget_outputcol";
    /**
     * Name of the SharedPreferences file that every method in this class reads, opened with mode
     * 0.
     */
    private static final String PREFS_NAME
            = "pl.renrevan.mctreader.Widget.outputwidget";


    /**
     * Ignores the ids passed in and redraws every instance of this provider, so one call refreshes
     * all of them.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, outputwidgetlarge.class));
        // Each pass builds a new RemoteViews and sends it with updateAppWidget, which replaces
        // whatever the widget showed before.
        for (int widgetID : allWidgetIds) {
if (Utils.debug)  {Log.w("################### Output widget - ","onUpdate");}
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String number = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + widgetID, null);
            // Only a widget with a stored number, one that is not blank or "null", reports status
            // "NO" to EPSOcontainer. The number must parse as an int.
            if (!isEmptyString(number)) {
                EPSOcontainer.SetOutputStatus(Integer.parseInt(number), "NO");
            }
            // Construct the RemoteViews
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.outputwidgetlarge);

            // Load the saved prefs
            String titlePrefix = prefs.getString(PREF_PREFIX_KEY + widgetID, null);
            remoteViews.setTextViewText(R.id.appwidget_text, titlePrefix);
            String icoi = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + widgetID, null);
            String col = prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + widgetID, null);

            // With no stored icon code, seticon is skipped and the layout's default image stays.
            // The code is checked first because seticon calls equals on it.
            if (icoi != null) {
                seticon(icoi,"off",remoteViews);
            }
            // setcolor is always called, even with a null code; per its own comment, that gives
            // the transparent, white-text look.
            setcolor(col,remoteViews);
            // Full update for this id. The title, icon and colour together make up the whole
            // visible state.
            appWidgetManager.updateAppWidget(widgetID, remoteViews);
        }
    }



    /**
     * True for null, for the literal text "null", and for text that is empty or all whitespace. "
     * null " also counts as empty because of trim.
     */
    private static boolean isEmptyString(String text) {
        return (text == null || text.trim().equals("null") || text.trim().length() <= 0);
    }

    /**
     * Redraws only the widgets whose stored output number equals the given number. Widgets without
     * a stored number never match, because equals against null is false. The appWidgetIds argument
     * is not used; the ids come from the manager.
     */
    public void set(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds, String number) {

        // Perform this loop procedure for each App Widget that belongs to this provider
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, outputwidgetlarge.class));
        for ( int widgetID : allWidgetIds ) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.outputwidgetlarge);

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String lnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + widgetID, null);
            String icoi = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + widgetID, null);

                // String comparison, so "5" and "05" are treated as different outputs.
                if (number.equals(lnumber)) {

                    // The current value from EPSOcontainer picks the icon variant: true shows the
                    // "on" drawable and false the "off" drawable. Title and colour are reapplied
                    // because this is a full update.
                    if (EPSOcontainer.GetOutputValue(Integer.parseInt(lnumber)) == true) {
                        seticon(icoi,"on",views);
                    } else {
                        seticon(icoi,"off",views);
                    }
                    // Set the text
                    CharSequence widgetText = prefs.getString(PREF_PREFIX_KEY + widgetID, null);
                    views.setTextViewText(R.id.appwidget_text, widgetText);
                    setcolor(prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + widgetID, null), views);
                    // Tell the AppWidgetManager to perform an update on the current app widget
                    AppWidgetManager.getInstance(context).updateAppWidget(widgetID, views);
                }
            }
        }

    /**
     * Intents with an action, such as the standard widget update broadcasts, go to the superclass,
     * which dispatches them to onUpdate, onDeleted and onEnabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action toggle the icon of the given widget
        if (intent.getAction() == null) {
            Bundle extras = intent.getExtras();
            if(extras!=null) {
                // A missing id defaults to INVALID_APPWIDGET_ID. Nothing is stored under that key,
                // so the number is null and the method returns.
                int mAppWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);


                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
                String number = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + mAppWidgetId, null);
                String icoi = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + mAppWidgetId, null);
                // Returns before parseInt, so an unconfigured widget never throws here.
                if (isEmptyString(number)) return; // not configured: no output to show

                RemoteViews views2be = new RemoteViews(context.getPackageName(), R.layout.outputwidgetlarge);

                // The icon shown is the opposite of the stored value: a true output gets the "off"
                // drawable and a false one gets "on". EPSOcontainer itself is not changed here.
                if (EPSOcontainer.GetOutputValue(Integer.parseInt(number)) == true) {
                    if (Utils.debug) {Log.w("################### Wyj\u015bcie numer:", String.valueOf(number));}
                    if (Utils.debug) {Log.w("################### Wyj\u015bcie ikona:", icoi);}
                    seticon(icoi,"off",views2be);
                    // A partial update changes only the icon and keeps the title and colour
                    // already shown. A full update would blank them, since this RemoteViews holds
                    // nothing else.
                    AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(mAppWidgetId, views2be);
                } else {
                    seticon(icoi,"on",views2be);
                    AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(mAppWidgetId, views2be);
                }
            }
        } else {
            // Anything with an action falls back to the standard AppWidgetProvider handling.
            super.onReceive(context, intent);

        }
    }

    /**
     * Pushes a bare layout, with no title, icon or colour, to every instance of this provider
     * through its ComponentName.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, outputwidgetlarge.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.outputwidgetlarge);
        appWidgetManager.updateAppWidget(componentName, remoteViews);

            if (Utils.debug) {Log.w("################### output:", "onEnable");}
    }
    /**
     * The output number is read after deleteTitlePref runs, and is then used for the cleanup
     * below.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            if (Utils.debug) {Log.w("################### outputwidget delete", String.valueOf(appWidgetId));}
            outputwidgetlargeConfigureActivity.deleteTitlePref(context, appWidgetId);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String number = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);
            // Only widgets with a stored output number release that output and send the broadcast;
            // the rest lose only their title preference.
            if (!Utils.isEmptyString(number)) {
                outputwidgetlargeConfigureActivity.deleteOutputNumberPref(context, appWidgetId);
                outputwidgetlargeConfigureActivity.deleteOutputIcoPref(context, appWidgetId);
                // Called with the number as a string and false, after the number and icon
                // preferences are deleted.
                iowidgetchange.outuse(number,false);
                sendbroadcast(false,number);
                outputwidgetlargeConfigureActivity.deleteOutputNumberPref(context, appWidgetId);
            }
        }
    }
    /**
     * Builds a three-digit code from the output number and sends it with action "getstat". When
     * add is false, the offset is 34 and the suffix is ";OF"; when true, the offset is 1 and the
     * suffix is ";NO". Within this class it is called only from onDeleted, with add false.
     */
    private  void sendbroadcast(boolean add, String num)
    {
        if (!add) {
            // Three-digit, zero-padded output code
            String buildStr= Integer.toString(Integer.parseInt(num)+34);
            // The two checks pad to at most three characters: "5" gives 5+34=39, then "039", so
            // the payload is "039;OF". Results of 1000 or more stay four digits.
            if (buildStr.length()<3) { buildStr= "0"+ buildStr;}
            if (buildStr.length()<3) { buildStr= "0"+ buildStr;}
            new BroadcastSender().SendBroadcast("getstat", buildStr+";OF");
            if (Utils.debug) {Log.w("################### inputwidget delete send broadcast", buildStr+";OF");}
        }
        if (add == true) {
            // Example: "5" gives 5+1=6, padded to "006", so the payload is "006;NO".
            String buildStr= Integer.toString(Integer.parseInt(num)+1);
            if (buildStr.length()<3) { buildStr= "0"+ buildStr;}
            if (buildStr.length()<3) { buildStr= "0"+ buildStr;}
            new BroadcastSender().SendBroadcast("getstat", buildStr+";NO");
            if (Utils.debug) {Log.w("################### inputwidget add send broadcast", buildStr+";NO");}
        }
    }
    /**
     * First sets only the title loaded by the configure activity on the given widget.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        CharSequence widgetText = outputwidgetlargeConfigureActivity.loadTitlePref(context, appWidgetId);
        if (Utils.debug) {Log.w("################### updateAppWidget", String.valueOf(appWidgetId));}
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.outputwidgetlarge);
        views.setTextViewText(R.id.appwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // A new provider instance is needed because this method is static and onUpdate is an
        // instance method. onUpdate then redraws every instance of this provider, this one
        // included, with title, icon and colour, replacing the title-only view just sent.
        final outputwidgetlarge widget = new outputwidgetlarge();

        Intent intent = new Intent(context, inputwidget.class);
        widget.onUpdate(context, AppWidgetManager.getInstance(context),
                appWidgetManager.getAppWidgetIds(new ComponentName(context, outputwidgetlarge.class)));

    }

    /**
     * Null, blank or "null" selects colour "0": a transparent background with white text. Codes
     * outside "0" to "8" leave the layout's own colours.
     */
    private void setcolor(String col, RemoteViews views) {
        // Blank or missing colour codes become "0" before the comparisons below.
        if (Utils.isEmptyString(col)) {
            col = "0";
        }
        if (Utils.debug) {Log.w("################### Output widget color ", String.valueOf(col));}
        // At most one block matches, since each compares the same string. For example, "4" gives
        // background #E84524 with white text, and "1" gives white with black text.
        if (col.equals("0")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT);
            views.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
        if (col.equals("1")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("2")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("3")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("4")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524"));
            views.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
        if (col.equals("5")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("6")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("7")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("8")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73"));
            views.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
    }
    /**
     * Icon codes "0" to "15" map to drawables w1 to w16: status "on" uses the "lb" set and "off"
     * the "la" set, so "3" with "on" gives w4lb. Any other code, or a status other than "on" or
     * "off", sets no image and leaves the current one. icoi must be non-null.
     */
    private void seticon(String icoi,String status,RemoteViews views) {
        if (status.equals("on")) {
            if (icoi.equals("0")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w1lb);
}
            if (icoi.equals("1")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w2lb);
            }
            if (icoi.equals("2")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w3lb);
            }
            if (icoi.equals("3")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w4lb);
            }
            if (icoi.equals("4")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w5lb);
            }

            if (icoi.equals("5")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w6lb);
            }
            if (icoi.equals("6")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w7lb);
            }
            if (icoi.equals("7")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w8lb);
            }
            if (icoi.equals("8")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w9lb);
            }
            if (icoi.equals("9")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w10lb);
            }
            if (icoi.equals("10")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w11lb);
            }
            if (icoi.equals("11")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w12lb);
            }

            if (icoi.equals("12")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w13lb);
            }
            if (icoi.equals("13")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w14lb);
            }
            if (icoi.equals("14")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w15lb);
            }
            if (icoi.equals("15")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w16lb);
            }
        }
        // Same code-to-drawable mapping as the "on" block above, using the "la" set.
        if (status.equals("off")) {
            if (icoi.equals("0")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w1la);
            }
            if (icoi.equals("1")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w2la);
            }
            if (icoi.equals("2")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w3la);
            }
            if (icoi.equals("3")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w4la);
            }
            if (icoi.equals("4")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w5la);
            }

            if (icoi.equals("5")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w6la);
            }
            if (icoi.equals("6")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w7la);
            }
            if (icoi.equals("7")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w8la);
            }
            if (icoi.equals("8")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w9la);
            }
            if (icoi.equals("9")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w10la);
            }
            if (icoi.equals("10")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w11la);
            }
            if (icoi.equals("11")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w12la);
            }
            if (icoi.equals("12")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w13la);
            }
            if (icoi.equals("13")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w14la);
            }
            if (icoi.equals("14")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w15la);
            }
            if (icoi.equals("15")) {
                views.setImageViewResource(R.id.WidgetIcon,R.drawable.w16la);
            }

        }

    }

}
