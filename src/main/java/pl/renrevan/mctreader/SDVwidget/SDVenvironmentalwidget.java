/*
 * Draws and refreshes home-screen widgets that each show one environmental sensor reading. Each
 * widget's values come from one preferences file shared with the configure activity, stored under
 * a key prefix followed by the widget id. onUpdate and updateAppWidget paint the title, icon and
 * background from the stored icon id. set pushes a live value to every widget whose stored sensor
 * number matches, and rebuilds the same look, because each update replaces the whole view. A tap
 * comes back as a broadcast with no action, which onReceive turns into a chart activity launch
 * carrying the icon id; broadcasts that have an action go to the base provider, which dispatches
 * them to onUpdate and onDeleted.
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
import android.util.Log;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.ChartLineActivity;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;

public class SDVenvironmentalwidget extends AppWidgetProvider {

    /**
     * These names must match SDVenvironmentalwidgetConfigureActivity's constants letter for
     * letter, since both classes read and write the same entries in the same file.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVenvironmentalwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Per-widget keys are the prefix followed by the widget id: id 7 gives "appwidget_7" for the
     * title and "appwidget_environmentalnumber7" for the sensor, and the digits of the id keep the
     * two key sets apart.
     */
    private static final String PREF_PREFIX_KEY_ENVIRONMENTALNUMBER = "appwidget_environmentalnumber";
    private static final String PREF_PREFIX_KEY_INPUTICO = "appwidget_environmentalico";
    private static final String PREF_PREFIX_KEY_INPUTCOL = "appwidget_environmentalcol";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;

        if (Utils.debug)
            Log.w("################### SDVenvironmentalwidget widget", "updateAppWidget");

        // This redraws every instance the manager holds for this provider, not only the ids passed
        // in, so one update broadcast repaints them all.
        ComponentName thisWidget = new ComponentName(context, SDVenvironmentalwidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : allWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvenvironmentalwidget);
            String icon_id;
            CharSequence widgetText = SDVenvironmentalwidgetConfigureActivity.loadTitlePref(context, appWidgetId);
            views.setTextViewText(R.id.appwidget_text, widgetText);
            // Mode 0 is MODE_PRIVATE.
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            icon_id = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null);
            // A widget with no saved icon id is drawn as icon "1".
            if (icon_id == null) {
                icon_id = "1";
            }

            // The four checks are exclusive by value; any other id, such as "0" or "5", matches
            // none and leaves the layout's own icon and background.
            if (icon_id.equals("1")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w101);
                views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC")); //light blue

                // In demo mode a sample reading fills the value line; otherwise the line keeps the
                // layout's text until set supplies a reading.
                if (Utils.demoMode)
                    views.setTextViewText(R.id.appwidget_text_memo, "20.5°C");
            }
            if (icon_id.equals("2")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w102);
                views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C")); //yellow

                if (Utils.demoMode)
                    views.setTextViewText(R.id.appwidget_text_memo, "27%");
            }
            if (icon_id.equals("3")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w103);
                views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC"));

                if (Utils.demoMode)
                    views.setTextViewText(R.id.appwidget_text_memo, "1020hPa");
            }
            if (icon_id.equals("4")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w104);
                views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC")); //light blue

                if (Utils.demoMode)
                    views.setTextViewText(R.id.appwidget_text_memo, "225Lx");
            }

            // A click broadcasts back to this provider with the widget id
            Intent intent = new Intent(context, SDVenvironmentalwidget.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // Using the widget id as the request code keeps one PendingIntent per widget; intents
            // that differ only in extras would otherwise share one, and every widget would report
            // the first id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

            // The tap target is the background view, so a touch anywhere on the widget fires the
            // broadcast.
            views.setOnClickPendingIntent(R.id.Widgetbackround, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            // Only the title key is removed; the sensor number, icon and colour keys stay in the
            // file.
            SDVenvironmentalwidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created

    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled

    }

    /**
     * Pushes a live reading to each widget whose stored sensor number equals sensorNumber,
     * compared as strings. sensorNumber must not be null. Widgets with no stored number never match.
     */
    public void set(Context context, AppWidgetManager appWidgetManager,
                    int[] appWidgetIds, String sensorNumber) {
        String statusoutputnumber;

        ComponentName thisWidget = new ComponentName(context, SDVenvironmentalwidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : allWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvenvironmentalwidget);


            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            // The stored number is parsed with Integer.parseInt below, so it must be numeric.
            statusoutputnumber = prefs.getString(PREF_PREFIX_KEY_ENVIRONMENTALNUMBER + appWidgetId, null);

            if (sensorNumber.equals(statusoutputnumber)) {
                SDVWireless item;
                // Sensor numbers are the list position plus MainObjectLast plus one, as the
                // configure activity stores them, so subtracting both gives the position back:
                // with MainObjectLast 200, number "203" reads GetSDV(2).
                item = EPSOcontainer.GetSDV(Integer.parseInt(statusoutputnumber) - EPSOcontainer.MainObjectLast - 1);

                // The unit comes from the description prefix: a "TEM" sensor reading "21.4" shows
                // "21.4°C", "HIG" adds "%", and any other prefix shows the bare value.
                if (item.Description().startsWith("TEM")) {
                    views.setTextViewText(R.id.appwidget_text_memo, item.StatusValue() + "°C");
                } else if (item.Description().startsWith("HIG")) {
                    views.setTextViewText(R.id.appwidget_text_memo, item.StatusValue() + "%");
                } else {
                    views.setTextViewText(R.id.appwidget_text_memo, item.StatusValue());
                }
                // The update replaces the whole widget, so title, icon, colour and tap of onUpdate
                // come along (icons "1" to "4"; a missing one counts as "1").
                views.setTextViewText(R.id.appwidget_text, SDVenvironmentalwidgetConfigureActivity.loadTitlePref(context, appWidgetId));
                String icon = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, "1");
                int[] icons = {R.drawable.w101, R.drawable.w102, R.drawable.w103, R.drawable.w104};
                // The pattern admits exactly one digit from 1 to 4, which keeps the parse and the
                // index into icons in range; "2" maps to icons[1].
                if (icon.matches("[1-4]")) {
                    views.setImageViewResource(R.id.WidgetIcon, icons[Integer.parseInt(icon) - 1]);
                    views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor(icon.equals("2") ? "#FAB80C" : "#3ABAEC"));
                }
                Intent intent = new Intent(context, SDVenvironmentalwidget.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                views.setOnClickPendingIntent(R.id.Widgetbackround, PendingIntent.getBroadcast(context, appWidgetId, intent, 0));

                // Instruct the widget manager to update the widget
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            }


        }


    }


    /**
     * Only broadcasts without an action, such as the tap intents built above, are handled here.
     */
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (Utils.debug)
                android.util.Log.w("################### KBD widget", "onReceive log ENV ");
        }
        if (intent.getAction() == null) {
            if (Utils.debug)
                android.util.Log.w("################### KBD widget", "onReceive log ENV intent.getAction()==null");
            // Tap intents carry the widget id as an extra; when there are no extras, nothing
            // happens.
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // If the extra is absent the id is INVALID_APPWIDGET_ID, and the icon lookup below
                // then falls back to "1".
                int appWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                if (Utils.debug)
                    android.util.Log.w("################### KBD widget", "onReceive logextras!=null");
                Intent intent2 = new Intent(context, ChartLineActivity.class);
                // This flag is required because the activity is started from a receiver context,
                // which has no task of its own.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle xtras = new Bundle();
                // Without a saved icon id the widget counts as icon "1", as onUpdate draws it.
                xtras.putInt("iconr", Integer.parseInt(context.getSharedPreferences(PREFS_NAME, 0).getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, "1")));
                // ChartLineActivity receives the icon id as an int under "iconr"; a stored value
                // that is not numeric makes parseInt throw.
                intent2.putExtras(xtras);
                context.startActivity(intent2);

            }
        } else {
            if (Utils.debug)
                android.util.Log.w("################### env widget", "super.onReceive");
            // Update, delete, enable and disable broadcasts carry actions, and the base class
            // dispatches them to the callbacks above.
            super.onReceive(context, intent);
        }
    }

    /**
     * Draws one widget with the same title, icon and demo rules as onUpdate. The configure
     * activity calls it after saving the preferences, and unlike onUpdate it attaches no tap
     * action.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        String icon_id;

        CharSequence widgetText = SDVenvironmentalwidgetConfigureActivity.loadTitlePref(context, appWidgetId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvenvironmentalwidget);
        views.setTextViewText(R.id.appwidget_text, widgetText);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        icon_id = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null);
        if (icon_id == null) {
            icon_id = "1";
        }
        if (icon_id.equals("1")) {
            views.setImageViewResource(R.id.WidgetIcon, R.drawable.w101);
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC")); //light blue

            if (Utils.demoMode)
                views.setTextViewText(R.id.appwidget_text_memo, "20.5°C");
        }
        if (icon_id.equals("2")) {
            views.setImageViewResource(R.id.WidgetIcon, R.drawable.w102);
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C")); //yellow

            if (Utils.demoMode)
                views.setTextViewText(R.id.appwidget_text_memo, "27%");
        }
        if (icon_id.equals("3")) {
            views.setImageViewResource(R.id.WidgetIcon, R.drawable.w103);
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC"));

            if (Utils.demoMode)
                views.setTextViewText(R.id.appwidget_text_memo, "1020hPa");
        }
        if (icon_id.equals("4")) {
            views.setImageViewResource(R.id.WidgetIcon, R.drawable.w104);
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC")); //light blue

            if (Utils.demoMode)
                views.setTextViewText(R.id.appwidget_text_memo, "225Lx");
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
