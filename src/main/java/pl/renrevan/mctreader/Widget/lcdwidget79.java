package pl.renrevan.mctreader.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;

/**
 * App widget provider that shows the text held in EPSOcontainer.lcd5text. The text lives in that
 * static field, so a redraw shows whatever was last stored there.
 */
public class lcdwidget79 extends AppWidgetProvider {
    /**
     * UPDATE - onUpdate() is called to update your App Widget (at the
     * interval you specify in its metadata) but also whenever a user re-adds
     * your App Widget
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                lcdwidget79.class));
		/*
		 * for loop accounts for the fact that there might be more than one of
		 * your App Widgets in place - and you want to update them all
		 */
        for (int widgetId : ids) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.lcdwidget79);
            remoteViews.setTextViewText(R.id.appwidget_text, EPSOcontainer.lcd5text);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Intents without an action are addressed to this provider directly. They carry the widget
        // id in the extras and never reach the framework dispatch below.
        if (intent.getAction() == null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {


                int mAppWidgetId = extras.getInt(

                        AppWidgetManager.EXTRA_APPWIDGET_ID,

                        AppWidgetManager.INVALID_APPWIDGET_ID);
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.lcdwidget79);
                settext(views);
                AppWidgetManager.getInstance(context).updateAppWidget(mAppWidgetId, views);
            }

        } else {
            // The base class turns the system widget actions into onUpdate, onEnabled, onDeleted
            // and onDisabled calls. Without this call those callbacks stop firing.
            super.onReceive(context, intent); // Important, do not remove
        }

    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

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

        appWidgetManager.updateAppWidget(new ComponentName(context,
                        lcdwidget79.class),
                new RemoteViews(context.getPackageName(), R.layout.lcdwidget79));
        if (Utils.debug) Log.w("################### LCD:", "onEnable");

        // Enter relevant functionality for when the first widget is created
    }

    /**
     * DISABLED - called when last App Widget is deleted off the homescreen.
     */
    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Draws one instance with the fixed string resource rather than lcd5text, using this
     * provider's own layout.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        CharSequence widgetText = context.getString(R.string.appwidget_text);
        // Construct the RemoteViews object

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lcdwidget79);
        views.setTextViewText(R.id.appwidget_text, widgetText);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }


    private void settext(RemoteViews views) {

        views.setTextViewText(R.id.appwidget_text, EPSOcontainer.lcd5text);


    }

    /**
     * Redraws every lcdwidget79 instance with the current lcd5text. The ids come from the manager,
     * so the appWidgetIds argument does not limit which instances change. Call this after lcd5text
     * changes, since nothing in this class watches the field.
     */
    public void set(Context context, AppWidgetManager appWidgetManager,
                    int[] appWidgetIds) {
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                lcdwidget79.class));
		/*
		 * for loop accounts for the fact that there might be more than one of
		 * your App Widgets in place - and you want to update them all
		 */
        for (int widgetId : ids) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.lcdwidget79);
            remoteViews.setTextViewText(R.id.appwidget_text, EPSOcontainer.lcd5text);
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
        }

    }


}
