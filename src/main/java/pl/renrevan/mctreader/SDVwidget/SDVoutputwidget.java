/*
 * An Android home-screen widget provider that shows one switchable output as a label, a background
 * colour and an on/off icon, all read from per-widget SharedPreferences keys built from a prefix
 * plus the widget id. A tap comes back to onReceive as an explicit broadcast with no action and
 * the widget id as an extra. onReceive flips that output's value in EPSOcontainer between 0 and 1,
 * redraws the icon, and sends a local "beep" broadcast when AutoStartUp.apContext is set. set
 * redraws only the widgets bound to a given output, using the stored value; setoff redraws every
 * widget with the off icon; onDeleted removes preferences and broadcasts an off command for the
 * output. Every redraw builds a fresh RemoteViews, so label, colour, icon and tap handler are set
 * again each time.
 */
package pl.renrevan.mctreader.SDVwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.AutoStartUp;
import pl.renrevan.mctreader.BroadcastSender;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;

public class SDVoutputwidget extends AppWidgetProvider {

    /**
     * All per-widget values live in this one preferences file, each under a prefix followed by the
     * decimal widget id; for example, widget 42's output number is stored under
     * "appwidget_outputnumber42".
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVoutputwidget";
    /**
     * Key for the widget label. It shares the "appwidget_" start with the other keys, but the rest
     * of the key is only digits, so "appwidget_42" cannot clash with "appwidget_outputnumber42".
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * The output number is stored as a string. It is used directly as the index into
     * EPSOcontainer, and sendbroadcast adds one to it before sending.
     */
    private static final String PREF_PREFIX_KEY_OUTPUTNUMBER = "appwidget_outputnumber";
    /**
     * Colour code, read by setcolor; "0" through "8" have a meaning there.
     */
    private static final String PREF_PREFIX_KEY_OUTPUTCOL = "appwidget_outputcol";
    /**
     * Icon code, read by seticon; "0" through "15" have a meaning there.
     */
    private static final String PREF_PREFIX_KEY_OUTPUTICO = "appwidget_outputico";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // The ids passed in are replaced by every placed instance of this provider, so each call
        // redraws all widgets, not only the ones the system named.
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVoutputwidget.class));

        for (int appWidgetId : appWidgetIds) {
            if (Utils.debug) Log.w("################### Input widget - ", "onUpdate");


            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String outputnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);

            if (!Utils.isEmptyString(outputnumber)) {
                Integer.parseInt(outputnumber);
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidget);
            String widgetText = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_text, widgetText);

            String ico = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId, null);
            String col = prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + appWidgetId, null);

            // onUpdate always draws the off picture, whatever EPSOcontainer holds; set and
            // onReceive are the ones that draw the on picture.
            if (ico != null) seticon(ico, "off", views);
            // setcolor handles a missing colour itself, so no null check is needed here.
            setcolor(col, views);

            Intent into = new Intent(context, SDVoutputwidget.class);
            into.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget id is used as the request code so that each widget gets its own
            // PendingIntent. PendingIntents that differ only in their extras are treated as the
            // same one, so a shared request code would reuse the first widget's id. The intent has
            // no action, which is how onReceive recognises a tap.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, into, 0);
            views.setOnClickPendingIntent(R.id.Widget, pendingIntent);


            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

        }
    }

    /**
     * Resets the display of every widget to its off icon, label and colour without changing any
     * value in EPSOcontainer.
     */
    public void setoff(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVoutputwidget.class));

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidget);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);
            String ico = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId, null);

            // With no stored icon code, ico is null and seticon throws; catching it lets the
            // label, colour and tap handler still be applied.
            try {
                seticon(ico, "off", views);
            } catch (Exception e) {
            }

            if (Utils.debug) Log.w("################### Input widget setoff: ", String.valueOf(appWidgetId));
            String widgetText = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_text, widgetText);
            setcolor(prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + appWidgetId, null), views);
            views.setOnClickPendingIntent(R.id.Widget, tap(context, appWidgetId));
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            if (Utils.debug)
                Log.w("################### Input widget setoff/set label ", widgetText);

        }
    }

    /**
     * Redraws only the widgets whose stored output number equals outNumber as a string, so "5" and
     * "05" do not match. For example, with outNumber "3", a widget that stores "3", and
     * GetSDVOutputValue(3) returning 1, the on picture is shown. A value of 0 shows the off
     * picture. Widgets bound to other outputs are left untouched.
     */
    public void set(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String outNumber) {
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVoutputwidget.class));

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidget);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String outputnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);
            String ico = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId, null);


            // Checking for null first keeps equals from being called on a widget that was never
            // configured.
            if (outputnumber != null && outputnumber.equals(outNumber)) {
                if (EPSOcontainer.GetSDVOutputValue(Integer.parseInt(outputnumber)) == 0) {
                    seticon(ico, "off", views);
                } else {
                    seticon(ico, "on", views);
                }

                String widgetText = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
                views.setTextViewText(R.id.appwidget_text, widgetText);
                setcolor(prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + appWidgetId, null), views);
                views.setOnClickPendingIntent(R.id.Widget, tap(context, appWidgetId));
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);

            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Utils.debug) Log.w("################### input:", "onReceive");
        // Only taps built by onUpdate or tap arrive with a null action. Any intent with an action,
        // such as the system update, delete or enable broadcasts, goes to super, which dispatches
        // it to onUpdate, onDeleted or onEnabled.
        if (intent.getAction() == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // If the extra is missing, the id falls back to INVALID_APPWIDGET_ID. No keys
                // exist for that id, so the early return below ends the tap.
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String outputnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);
                String ico = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId, null);
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidget);
                // A widget with no stored output number is not configured yet, so its tap is
                // ignored and nothing is redrawn.
                if (outputnumber == null) return;
                views.setTextViewText(R.id.appwidget_text, prefs.getString(PREF_PREFIX_KEY + appWidgetId, null));
                setcolor(prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + appWidgetId, null), views);
                views.setOnClickPendingIntent(R.id.Widget, tap(context, appWidgetId));


                // Toggles the output. Any value above 0 becomes 0 and shows the off icon; 0 or
                // less becomes 1 and shows the on icon. For example, a value of 1 is stored as 0
                // and icon code "2" then shows w3a. Only the tapped widget is redrawn; other
                // widgets bound to the same output keep their old icon until set is called for
                // that output.
                if (EPSOcontainer.GetSDVOutputValue(Integer.parseInt(outputnumber)) > 0) {
                    seticon(ico, "off", views);
                    // LocalBroadcastManager delivers only inside this process, to receivers
                    // registered for the "autostartwidget" action. Without apContext the beep is
                    // skipped, but the toggle still happens.
                    if (AutoStartUp.apContext != null) {
                        Intent in = new Intent("autostartwidget");
                        in.putExtra("generic", "beep");
                        LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(in);
                    }
                    EPSOcontainer.SetSDVOutputValue(Integer.parseInt(outputnumber), 0);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                } else {
                    EPSOcontainer.SetSDVOutputValue(Integer.parseInt(outputnumber), 1);
                    seticon(ico, "on", views);
                    if (AutoStartUp.apContext != null) {
                        Intent in = new Intent("autostartwidget");
                        in.putExtra("generic", "beep");
                        LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(in);
                    }
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Runs when the first instance is placed. It pushes the bare layout, with no label, colour,
     * icon or tap handler, to every instance of this provider.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, SDVoutputwidget.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidget);
        widgetManager.updateAppWidget(widgetComponent, remoteViews);
        if (Utils.debug) Log.w("################### input:", "onEnable");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            if (Utils.debug)
                Log.w("################### inputwidget delete", String.valueOf(appWidgetIds[i]));
            // The title is cleared for every deleted widget. The output number and icon are
            // cleared, and the off command sent, only when an output number was stored.
            SDVoutputwidgetConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String outputnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetIds[i], null);
            if (!Utils.isEmptyString(outputnumber)) {
                // Sends the off command so that the removed widget's output is also switched off
                // outside the app.
                sendbroadcast(false, outputnumber);
                SDVoutputwidgetConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
                SDVoutputwidgetConfigureActivity.deleteInputIcoPref(context, appWidgetIds[i]);
            }

        }
    }

    /**
     * Does nothing when on is true. For off, it turns the zero-based number into a one-based one
     * padded to three digits. For example, stored "4" becomes 5, then "005", and the payload
     * "005;OF" is sent with "getstat". A non-numeric string makes parseInt throw.
     */
    private void sendbroadcast(boolean on, String outputnumber) {
        if (!on) {

            // one-based output number, zero-padded to three digits
            outputnumber = Integer.toString((Integer.parseInt(outputnumber) + 1));
            // Two padding steps bring one- and two-digit numbers up to three digits; "99" becomes
            // 100 and stays as it is.
            if (outputnumber.length() < 3) outputnumber = "0" + outputnumber;
            if (outputnumber.length() < 3) outputnumber = "0" + outputnumber;
            new BroadcastSender().SendBroadcast("getstat", outputnumber + ";OF");
            if (Utils.debug)
                Log.w("################### inputwidget delete send broadcast", outputnumber + ";OF");
        }
    }

    /**
     * First pushes the label loaded by the configure activity into the given widget. It then runs
     * onUpdate on a new provider instance, which redraws every widget of this provider with its
     * stored label, colour, icon and tap handler.
     */
    static void updateAppWidget(final Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        CharSequence widgetText = SDVoutputwidgetConfigureActivity.loadTitlePref(context, appWidgetId);
        if (Utils.debug)
            Log.w("################### updateAppWidget", String.valueOf(appWidgetId));
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidget);

        views.setTextViewText(R.id.appwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        SDVoutputwidget widget = new SDVoutputwidget();
        new Intent(context, SDVoutputwidget.class);
        widget.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVoutputwidget.class)));
    }

    /**
     * Empty or null counts as "0", which gives a transparent background with white text. Codes "1"
     * to "8" pick a fixed background with black or white text; for example, "4" gives #E84524 with
     * white text. Any other code leaves both colours as the layout sets them.
     */
    private void setcolor(String col, RemoteViews v1) {

        if (Utils.isEmptyString(col)) col = "0";
        if (col.equals("0")) {
            v1.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT);
            v1.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
        if (col.equals("1")) {
            v1.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF"));
            v1.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("2")) {
            v1.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C"));
            v1.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("3")) {
            v1.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270"));
            v1.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("4")) {
            v1.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524"));
            v1.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
        if (col.equals("5")) {
            v1.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D"));
            v1.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("6")) {
            v1.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3"));
            v1.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("7")) {
            v1.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC"));
            v1.setTextColor(R.id.appwidget_text, Color.BLACK);
        }
        if (col.equals("8")) {
            v1.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73"));
            v1.setTextColor(R.id.appwidget_text, Color.WHITE);
        }
    }


    /**
     * Maps icon code n from 0 to 15 to drawable w(n+1) with suffix b for "on" or suffix a for
     * "off"; for example, "2" with "on" selects w3b. An unknown code or status sets no image. A
     * null ico throws NullPointerException.
     */
    private void seticon(String ico, String iconstatus, RemoteViews v1) {
        if (iconstatus.equals("on")) {
            if (ico.equals("0")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w1b);
            if (ico.equals("1")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w2b);
            if (ico.equals("2")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w3b);
            if (ico.equals("3")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w4b);
            if (ico.equals("4")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w5b);
            if (ico.equals("5")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w6b);
            if (ico.equals("6")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w7b);
            if (ico.equals("7")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w8b);
            if (ico.equals("8")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w9b);
            if (ico.equals("9")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w10b);
            if (ico.equals("10")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w11b);
            if (ico.equals("11")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w12b);
            if (ico.equals("12")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w13b);
            if (ico.equals("13")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w14b);
            if (ico.equals("14")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w15b);
            if (ico.equals("15")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w16b);

        }
        if (iconstatus.equals("off")) {
            if (ico.equals("0")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w1a);
            if (ico.equals("1")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w2a);
            if (ico.equals("2")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w3a);
            if (ico.equals("3")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w4a);
            if (ico.equals("4")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w5a);
            if (ico.equals("5")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w6a);
            if (ico.equals("6")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w7a);
            if (ico.equals("7")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w8a);
            if (ico.equals("8")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w9a);
            if (ico.equals("9")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w10a);
            if (ico.equals("10")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w11a);
            if (ico.equals("11")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w12a);
            if (ico.equals("12")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w13a);
            if (ico.equals("13")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w14a);
            if (ico.equals("14")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w15a);
            if (ico.equals("15")) v1.setImageViewResource(R.id.WidgetIcon, R.drawable.w16a);
        }
    }

    // The tap that onUpdate gives the widget: a broadcast to this provider with the widget's id.
    private PendingIntent tap(Context context, int appWidgetId) {
        Intent intent = new Intent(context, SDVoutputwidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Building the same intent with the same request code gives an equivalent PendingIntent.
        // This matters because each redraw starts from a fresh RemoteViews with no click handler,
        // so re-attaching it keeps taps working for that widget.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
    }
}
