/*
 * Home-screen widget provider that shows a stored title on a stored background color and, when
 * tapped, opens RGBPickerActivity for the widget's output number. All settings come from the
 * shared preference file written by SDVRGBConfConfigureActivity, keyed by widget id. onUpdate
 * redraws every instance of the provider, and set redraws only instances whose stored number
 * matches. Taps arrive as broadcasts with no action, carrying the widget id, which onReceive turns
 * into a beep request and a picker launch. updateAppWidget is the entry point the configure screen
 * calls after saving.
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
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.RGBPickerActivity;
import pl.renrevan.mctreader.Utils.Utils;

public class SDVRGBConfWidget extends AppWidgetProvider {
    /**
     * File name and key prefixes must stay identical to those in SDVRGBConfConfigureActivity, or
     * the two sides would read different entries.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVrgbconfwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_RGBNUMBER = "appwidget_rgbnumber";
    private static final String PREF_PREFIX_KEY_RGBBACKGROUND = "rgbbackgroundcolor";
    public static final String ACTION_WIDGET_CLICKED = "pl.renrevan.mctreader.SDVrgbconfwidget.CLICKED_";
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        ComponentName thisWidget = new ComponentName(context, SDVRGBConfWidget.class);
        // Ids are fetched for the whole provider rather than taken from appWidgetIds, so each call
        // redraws every instance whatever ids were passed.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            if (Utils.debug) {
                Log.w("################### RGB widget - ", "onUpdate");
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String widgetNumber = prefs.getString(PREF_PREFIX_KEY_RGBNUMBER + widgetId, null);

            int WidgetsNumber = 0;
            if (!Utils.isEmptyString(widgetNumber)) {
                WidgetsNumber = Integer.parseInt(widgetNumber);
            }
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(), R.layout.sdvrgbconfwidget);

            String s = prefs.getString(PREF_PREFIX_KEY + widgetId, null);
            remoteViews.setTextViewText(R.id.appwidget_text, s);
            // Get Color
            s = prefs.getString(PREF_PREFIX_KEY_RGBBACKGROUND + widgetId, null);
            // The stored spinner position picks the background and text color.
            setcolor(s, remoteViews);
            // An explicit intent with no action is what onReceive treats as a tap; the extra key
            // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, which onReceive
            // reads.
            Intent active = new Intent(context, SDVRGBConfWidget.class);
            active.putExtra("appWidgetId", widgetId);
            // Using the widget id as request code keeps one PendingIntent per instance, since
            // intents that differ only in extras would share the same PendingIntent.
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,widgetId,active,0);
            remoteViews.setOnClickPendingIntent(R.id.Widget, actionPendingIntent);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

        }
    }

    /**
     * Redraws only the instances whose stored number equals rgbNumber, e.g. "23" refreshes every
     * widget configured for output 23; the appWidgetIds argument is not consulted.
     */
    public void set(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String rgbNumber) {

        // Perform this loop procedure for each App Widget that belongs to this provider
        ComponentName thisWidget = new ComponentName(context, SDVRGBConfWidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(), R.layout.sdvrgbconfwidget);

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String widgetNumber = prefs.getString(PREF_PREFIX_KEY_RGBNUMBER + widgetId, null);
            // Widgets with no stored number compare as "0" against rgbNumber.
            if (widgetNumber == null) {
                widgetNumber = "0";
            }
            if (widgetNumber.equals(rgbNumber)) {
                String s = prefs.getString(PREF_PREFIX_KEY + widgetId, null);
                remoteViews.setTextViewText(R.id.appwidget_text, s);
                setcolor(prefs.getString(PREF_PREFIX_KEY_RGBBACKGROUND + widgetId, null), remoteViews);
                Intent active = new Intent(context, SDVRGBConfWidget.class);
                active.putExtra("appWidgetId", widgetId);
                remoteViews.setOnClickPendingIntent(R.id.Widget, PendingIntent.getBroadcast(context, widgetId, active, 0));
                AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Standard widget broadcasts such as update and delete are routed to the provider
        // callbacks here; a tap intent has no action and gets no handling from it.
        super.onReceive(context, intent);
        if (intent.getAction() == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The id comes from the extra put on the click intent in onUpdate or set.
                int AppWidgetID = (Integer) extras.get(AppWidgetManager.EXTRA_APPWIDGET_ID);
                Intent b = new Intent("autostartwidget");
                b.putExtra("generic", "beep");
                // Asks for a beep through a local broadcast on the application context held by
                // AutoStartUp, while the service holds one.
                if (AutoStartUp.apContext != null) LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(b);
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
                String widgetNumber = prefs.getString(PREF_PREFIX_KEY_RGBNUMBER + AppWidgetID, null);
                if (widgetNumber == null) return;

                // The stored number is the 1-based SDV position plus MainObjectLast, as saved by
                // the configure screen. A widget without one (not configured yet) opens no picker.
                int rgbNumber = Integer.parseInt(widgetNumber);
                // The output's current status value goes to the picker as "val", with the number
                // as "key".
                String value = EPSOcontainer.GetSDVRGBOutputStatusValue(rgbNumber);
                Intent active = new Intent(context, RGBPickerActivity.class);
                Bundle extra = new Bundle();
                extra.putInt("key", rgbNumber);
                extra.putString("val", value);
                active.putExtras(extra);
                // A new task flag is needed to start an activity from a receiver context.
                active.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(active);

            }
        } else {
            super.onReceive(context, intent);
        }
    }

    private void sendbroadcast(boolean enabled,String widgetNumber) {

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Pushes a bare layout to every instance of this provider when the first one is added.
        AppWidgetManager.getInstance(context)
                .updateAppWidget(new ComponentName(context, SDVRGBConfWidget.class), new RemoteViews(context.getPackageName(), R.layout.sdvrgbconfwidget));
        if (Utils.debug) {
            Log.w("################### input:", "onEnable");
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            if (Utils.debug) {
                Log.w("################### rgb conf widget delete", String.valueOf(appWidgetIds[i]));
            }
            SDVRGBConfConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String widgetNumber = prefs.getString(PREF_PREFIX_KEY_RGBNUMBER + appWidgetIds[i], null);
            // A missing number is treated as "0", as in set.
            if (widgetNumber == null) {
                widgetNumber = "0";
            }
            SDVRGBConfConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            SDVRGBConfConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
            if (!Utils.isEmptyString(widgetNumber)) {
                sendbroadcast(false, widgetNumber);
                SDVRGBConfConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
            }

        }
    }

    /**
     * Called by the configure screen after saving: it first draws the title alone for the given
     * id, then runs onUpdate on a new provider instance so every widget gets its title, color and
     * click intent.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        CharSequence widgetText = SDVRGBConfConfigureActivity.loadTitlePref(context, appWidgetId);
        if (Utils.debug) {
            Log.w("################### updateAppWidget", String.valueOf(appWidgetId));
        }
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvrgbconfwidget);
        views.setTextViewText(R.id.appwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Instance of BroadcastReceiver class.
        SDVRGBConfWidget widget = new SDVRGBConfWidget();
        Intent x = new Intent(context, SDVRGBConfWidget.class);
        widget.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVRGBConfWidget.class)));
    }

    /**
     * Maps a color index string to a background and a contrasting text color; null or empty counts
     * as "0", which is transparent with white text, and "4" gives #E84524 with white text. Any
     * value other than "0" to "8" leaves the layout as it is.
     */
    private void setcolor(String category, RemoteViews updateviews) {
        if (Utils.isEmptyString(category)) {
            category = "0";
        }
        if (category.equals("0")) {
            updateviews.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT);
            updateviews.setTextColor(R.id.appwidget_text,Color.WHITE);
        }
        if (category.equals("1")) {
            updateviews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF" ));
            updateviews.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (category.equals("2")) {
            updateviews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C" ));
            updateviews.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (category.equals("3")) {
            updateviews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270" ));
            updateviews.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (category.equals("4")) {
            updateviews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524" ));
            updateviews.setTextColor(R.id.appwidget_text,Color.WHITE);
        }
        if (category.equals("5")) {
            updateviews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D" ));
            updateviews.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (category.equals("6")) {
            updateviews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3" ));
            updateviews.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (category.equals("7")) {
            updateviews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC" ));
            updateviews.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (category.equals("8")) {
            updateviews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73" ));
            updateviews.setTextColor(R.id.appwidget_text,Color.WHITE);
        }
    }
}
