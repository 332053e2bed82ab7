/*
 * Draws home-screen widgets that each show a configured output's title, on/off icon and background
 * colour, keeping per-widget settings in one SharedPreferences file under keys formed by a prefix
 * plus the widget id. onUpdate redraws every instance with the "off" icon and records status "NO"
 * for each bound output in EPSOcontainer, while set redraws only the widgets bound to one output
 * from its current value in EPSOcontainer. Intents without an action are handled in onReceive,
 * which swaps just the icon, and every other intent goes to the platform's dispatch. onDeleted
 * clears a removed widget's settings through outputwidgetConfigureActivity, then releases its
 * output through iowidgetchange and a "getstat" broadcast.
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

public class outputwidget extends AppWidgetProvider {
    /**
     * UPDATE - onUpdate() is called to update your App Widget (at the
     * interval you specify in its metadata) but also whenever a user re-adds
     * your App Widget
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The ids are fetched again from the manager, so every instance of this provider is
        // redrawn, not only those in appWidgetIds.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                outputwidget.class));
		/*
		 * for loop accounts for the fact that there might be more than one of
		 * your App Widgets in place - and you want to update them all
		 */
        for (int widgetId : ids) {
            if (Utils.debug)
                Log.w("################### Output widget - ", "onUpdate");

            // Mode 0 is Context.MODE_PRIVATE; every method here opens the file named by
            // PREFS_NAME.
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                    0);
            // For widget 12 the key is "appwidget_outputnumber12".
            String outid = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER
                    + widgetId, null);
            // The stored number must parse as an int, or parseInt throws and no widget after this
            // one is redrawn.
            if (!isEmptyString(outid)) {

                // Before the widget is drawn, the bound output's status is set to "NO" in
                // EPSOcontainer; the icon below is drawn "off" to match.
                EPSOcontainer.SetOutputStatus(Integer.parseInt(outid), "NO");
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.outputwidget);
            String titlePrefix = prefs.getString(PREF_PREFIX_KEY + widgetId,
                    null);
            remoteViews.setTextViewText(R.id.appwidget_text, titlePrefix);
            String ico = prefs
                    .getString(PREF_PREFIX_KEY_OUTPUTICO + widgetId, null);
            String col = prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + widgetId,
                    null);
            // With no stored icon the layout's default image stays; setcolor copes with a null
            // colour on its own.
            if (ico != null)
                seticon(ico, "off", remoteViews);
            setcolor(col, remoteViews);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

        }

    }

    private static boolean isEmptyString(String text) {
        // Whitespace-only text and the literal word "null" count as empty, so "  null " is treated
        // the same as a missing value.
        return (text == null || text.trim().equals("null") || text.trim()
                .length() <= 0);
    }


    /**
     * Only widgets whose stored output number equals outid are redrawn; appWidgetIds is not used
     * and outid must not be null.
     */
    public void set(Context context, AppWidgetManager appWidgetManager,
                    int[] appWidgetIds, String outid) {
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                outputwidget.class));
		/*
		 * for loop accounts for the fact that there might be more than one of
		 * your App Widgets in place - and you want to update them all
		 */
        for (int widgetId : ids) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.outputwidget);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                    0);
            String outid1 = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER
                    + widgetId, null);
            String ico = prefs
                    .getString(PREF_PREFIX_KEY_OUTPUTICO + widgetId, null);
            // This is a string comparison, so "05" does not match a stored "5".
            if (outid.equals(outid1)) {
                // The icon follows the output's current value: true draws the "on" image, false
                // the "off" image.
                if (EPSOcontainer.GetOutputValue(Integer.parseInt(outid1))) {
                    seticon(ico, "on", remoteViews);
                } else {
                    seticon(ico, "off", remoteViews);
                }
                String titlePrefix = prefs.getString(PREF_PREFIX_KEY + widgetId,
                        null);
                remoteViews.setTextViewText(R.id.appwidget_text, titlePrefix);
                // Title, icon and colour are all rebuilt because updateAppWidget replaces the
                // widget's whole view.
                setcolor(prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + widgetId, null), remoteViews);
                AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
            }

        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {


        // Intents carrying an action, including the platform's widget broadcasts, skip this branch
        // and go to super.
        if (intent.getAction() == null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {


                // If the extra is missing the id is INVALID_APPWIDGET_ID, and the preference keys
                // below are built with that value.
                int mAppWidgetId = extras.getInt(

                        AppWidgetManager.EXTRA_APPWIDGET_ID,

                        AppWidgetManager.INVALID_APPWIDGET_ID);
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                        0);
                String outid = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER
                        + mAppWidgetId, null);
                String ico = prefs
                        .getString(PREF_PREFIX_KEY_OUTPUTICO + mAppWidgetId, null);

                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.outputwidget);

                // A widget with no output number stored (not configured) is left as it is.
                if (isEmptyString(outid)) return;
                // The icon drawn is the opposite of the output's current value: a true value shows
                // "off" and a false value shows "on".
                if (EPSOcontainer.GetOutputValue(Integer.parseInt(outid))) {
                    seticon(ico, "off", views);
                    // A partial update changes only the icon, so the title and colour already on
                    // screen are kept.
                    AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(mAppWidgetId, views);
                } else {
                    seticon(ico, "on", views);
                    AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(mAppWidgetId, views);
                }
            }

        } else {
            // AppWidgetProvider.onReceive is what turns the update, deleted, enabled and disabled
            // broadcasts into calls to the methods in this class.
            super.onReceive(context, intent); // Important, do not remove
        }

    }


    /**
     * ENABLED - called when first App Widget is created (when more than one,
     * this isn't called again)
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);

        // Passing a ComponentName applies the empty layout to every instance of this provider at
        // once.
        appWidgetManager.updateAppWidget(new ComponentName(context,
                        outputwidget.class),
                new RemoteViews(context.getPackageName(), R.layout.outputwidget));
        if (Utils.debug) Log.w("################### output:", "onEnable");

        // Enter relevant functionality for when the first widget is created
    }

    /**
     * All preference keys below are followed by the widget id; the title key "appwidget_12" cannot
     * collide with the others because they all continue with "output" after the underscore.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.Widget.outputwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_OUTPUTNUMBER = "appwidget_outputnumber";
    private static final String PREF_PREFIX_KEY_OUTPUTICO = "appwidget_outputico";
    private static final String PREF_PREFIX_KEY_OUTPUTCOL = "appwidget_outputcol";

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            if (Utils.debug)
                Log.w("################### outputwidget delete",
                        String.valueOf(appWidgetId));

            // The title is removed for each deleted id; the output settings are touched only when
            // an output number was stored.
            outputwidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                    0);
            // The number is read before deleteOutputNumberPref runs, because it is still needed
            // for outuse and the broadcast.
            String outid = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER
                    + appWidgetId, null);
            if (!Utils.isEmptyString(outid)) {
                outputwidgetConfigureActivity.deleteOutputNumberPref(context,
                        appWidgetId);
                outputwidgetConfigureActivity.deleteOutputIcoPref(context,
                        appWidgetId);


                // Marks the output as no longer used by a widget, then sends the release message
                // built with reset false.
                iowidgetchange.outuse(outid, false);
                sendbroadcast(false, outid);

                outputwidgetConfigureActivity.deleteOutputNumberPref(context,
                        appWidgetId);
            }

        }
    }


    /**
     * Builds the payload as a three-digit zero-padded number plus a suffix. If reset is false, the
     * number is outid+34 with ";OF", so "5" gives "039;OF". If reset is true, it is outid+1 with
     * ";NO", so "5" gives "006;NO". Results of 1000 or more keep all four digits. outid must parse
     * as an int.
     */
    private void sendbroadcast(boolean reset, String outid) {
        // Both branches send with the same action and differ only in payload.
        String action = "getstat";

        if (!reset) {


            // Each length check adds at most one zero, so two checks bring a one-digit result to
            // three: 0+34 gives "34" and then "034".
            String sub = Integer.toString(Integer.parseInt(outid) + 34);
            if (sub.length() < 3) {
                sub = "0" + sub;
            }
            if (sub.length() < 3) {
                sub = "0" + sub;
            }
            sub = sub + ";OF";
            new BroadcastSender().SendBroadcast(action, sub);
            if (Utils.debug)
                Log.w("################### inputwidget delete send broadcast",
                        sub);

        }
        if (reset) {
            // With 5 this is 6, which the two checks below pad to "06" and then "006".
            String sub = Integer.toString(Integer.parseInt(outid) + 1);

            if (sub.length() < 3) {
                sub = "0" + sub;
            }
            if (sub.length() < 3) {
                sub = "0" + sub;
            }
            sub = sub + ";NO";
            new BroadcastSender().SendBroadcast(action, sub);
            if (Utils.debug)
                Log.w("################### inputwidget add send broadcast", sub);


        }
    }


    /**
     * Pushes the stored title to one widget, then runs a full onUpdate over all instances.
     */
    static void updateAppWidget(Context context,
                                AppWidgetManager appWidgetManager, int appWidgetId) {
        // The title comes from the configure activity's loader, not from the PREFS_NAME file read
        // elsewhere in this class.
        String titlePrefix = outputwidgetConfigureActivity.loadTitlePref(context,
                appWidgetId);
        if (Utils.debug) Log.w("################### updateAppWidget",
                String.valueOf(appWidgetId));
        // Construct the RemoteViews object

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.outputwidget);
        views.setTextViewText(R.id.appwidget_text, titlePrefix);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        outputwidget ow = new outputwidget();
        Intent intent = new Intent(context, inputwidget.class);
        // onUpdate redraws every instance from stored settings, replacing the view just pushed and
        // setting status "NO" for each bound output.
        ow.onUpdate(context, AppWidgetManager.getInstance(context),
                appWidgetManager.getAppWidgetIds(new ComponentName(context,
                        outputwidget.class)));
    }


    /**
     * Colour codes "0" to "8" each choose a background and a text colour; a null or empty code is
     * treated as "0".
     */
    private void setcolor(String col, RemoteViews views) {
        if (Utils.isEmptyString(col))
            col = "0";
        if (Utils.debug)
            Log.w("################### Output widget color ", String.valueOf(col));

        // Code "0" leaves the background transparent with white text.
        if (col.equals("0")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT);
            views.setTextColor(R.id.appwidget_text, Color.WHITE);

        }
        // Any code outside "0" to "8" sets nothing, so the layout's own background and text
        // colours stay.
        if (col.equals("1")) {
            views.setInt(R.id.Widget, "setBackgroundColor",
                    Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);

        }
        if (col.equals("2")) {
            views.setInt(R.id.Widget, "setBackgroundColor",
                    Color.parseColor("#FAB80C"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);

        }
        if (col.equals("3")) {
            views.setInt(R.id.Widget, "setBackgroundColor",
                    Color.parseColor("#EE7270"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);

        }
        if (col.equals("4")) {
            views.setInt(R.id.Widget, "setBackgroundColor",
                    Color.parseColor("#E84524"));
            // White text is used only for codes "0", "4" and "8"; every other code uses black.
            views.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
        if (col.equals("5")) {
            views.setInt(R.id.Widget, "setBackgroundColor",
                    Color.parseColor("#9CB61D"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);

        }
        if (col.equals("6")) {
            views.setInt(R.id.Widget, "setBackgroundColor",
                    Color.parseColor("#01A4B3"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);

        }
        if (col.equals("7")) {
            views.setInt(R.id.Widget, "setBackgroundColor",
                    Color.parseColor("#3ABAEC"));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);

        }
        if (col.equals("8")) {
            views.setInt(R.id.Widget, "setBackgroundColor",
                    Color.parseColor("#004F73"));
            views.setTextColor(R.id.appwidget_text, Color.WHITE);
        }

    }


    /**
     * Icon codes "0" to "15" map to drawables w1 to w16, with suffix "b" for "on" and "a" for
     * "off"; for example, "9" with "on" gives w10b.
     */
    private void seticon(String ico, String onoff, RemoteViews views) {

        // Only "on" and "off" are recognised; any other value, or an icon code outside "0" to
        // "15", leaves the current image unchanged.
        if (onoff.equals("on")) {
            if (ico.equals("0")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1b);
            }
            if (ico.equals("1")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2b);
            }
            if (ico.equals("2")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3b);
            }
            if (ico.equals("3")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4b);
            }
            if (ico.equals("4")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5b);
            }
            if (ico.equals("5")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6b);
            }
            if (ico.equals("6")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7b);
            }
            if (ico.equals("7")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8b);
            }
            if (ico.equals("8")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9b);
            }
            if (ico.equals("9")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10b);
            }
            if (ico.equals("10")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11b);
            }
            if (ico.equals("11")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12b);
            }
            if (ico.equals("12")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13b);
            }
            if (ico.equals("13")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14b);
            }
            if (ico.equals("14")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15b);
            }
            if (ico.equals("15")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16b);
            }
        }
        // The "off" branch uses the same code-to-number mapping as "on", so "0" gives w1a.
        if (onoff.equals("off")) {
            if (ico.equals("0")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1a);
            }
            if (ico.equals("1")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2a);
            }
            if (ico.equals("2")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3a);
            }
            if (ico.equals("3")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4a);
            }
            if (ico.equals("4")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5a);
            }
            if (ico.equals("5")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6a);
            }
            if (ico.equals("6")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7a);
            }
            if (ico.equals("7")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8a);
            }
            if (ico.equals("8")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9a);
            }
            if (ico.equals("9")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10a);
            }
            if (ico.equals("10")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11a);
            }
            if (ico.equals("11")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12a);
            }
            if (ico.equals("12")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13a);
            }
            if (ico.equals("13")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14a);
            }
            if (ico.equals("14")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15a);
            }
            if (ico.equals("15")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16a);
            }
        }


    }


}
