/*
 * Camera shortcut widget built on the camera_widgetlarge layout, working like CameraWidget.
 * onUpdate binds the icon of every placed instance to a broadcast with no action and with the
 * widget id as an extra. onReceive answers that broadcast by starting CameraActivity in a new
 * task. It passes all other broadcasts to the base provider, so system update requests reach
 * onUpdate.
 */
package pl.renrevan.mctreader.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.CameraActivity;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class CameraWidgetLarge extends AppWidgetProvider {


    /**
     * Sets the text on one widget, then reruns onUpdate through a new instance. That pass rebuilds
     * every instance from a fresh layout, restoring the click while replacing the text just set.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

    	if (Utils.debug) Log.w("################### camera widget", "updateAppWidget");
		RemoteViews remoteViews=new RemoteViews(context.getPackageName(), R.layout.camera_widgetlarge);
		
        CharSequence widgetText = "test";
        
        remoteViews.setTextViewText(R.id.appwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        
    	
		CameraWidgetLarge mp = new CameraWidgetLarge();
		Intent intent = new Intent(context, CameraWidgetLarge.class);
	    mp.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, CameraWidgetLarge.class)));
    }
    
    /**
     * The appWidgetIds argument is not used. Every instance of this provider found by the manager
     * is rebuilt.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
  		ComponentName thisWidget = new ComponentName(context, CameraWidgetLarge.class);
    	if (Utils.debug) Log.w("################### camera widget", "updateAppWidget");
		
        // Clicking the icon sends a broadcast back to this provider
        for (int widId :  appWidgetManager.getAppWidgetIds(thisWidget) ) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.camera_widgetlarge);
            Intent intent = new Intent(context, CameraWidgetLarge.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widId);
            // Using the widget id as request code keeps one PendingIntent per instance, because
            // intents that differ only in extras would otherwise resolve to the same
            // PendingIntent.
            PendingIntent pi = PendingIntent.getBroadcast(context, widId, intent, 0);
            rv.setOnClickPendingIntent(R.id.WidgetIcon, pi);
            appWidgetManager.updateAppWidget(widId, rv);
        }
	}
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Utils.debug) Log.w("################### camera widget", "onReceive");
		final String action = intent.getAction();
		// A null action marks the tap broadcast from onUpdate. An action-less intent without
		// extras does nothing.
		if (action == null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int currentwidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if (Utils.debug) Log.w("################### camera widget", "onReceive camera w\u0142\u0105czona");
				
				Intent i = new Intent(context, CameraActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver
				// context.
				context.startActivity(i);
				
			}
		}
		else{
			// System broadcasts such as the update request carry an action, and AppWidgetProvider
			// dispatches them to onUpdate, onDeleted, onEnabled or onDisabled.
			super.onReceive(context, intent);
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
}
