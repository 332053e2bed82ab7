/*
 * Provides a launcher widget whose icon opens the camera screen. onUpdate gives every placed
 * instance a click that broadcasts an intent with no action back to this class. onReceive treats
 * that broadcast as a tap and starts CameraActivity. It hands every other broadcast to the base
 * class, which routes system widget events to onUpdate and the other callbacks.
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

public class CameraWidget extends AppWidgetProvider {


    /**
     * Pushes a text-only layout for one widget, then runs onUpdate on a new provider instance over
     * all instances of this class so the click is attached again. That second pass sends a fresh
     * layout, replacing the one just sent.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

    	if (Utils.debug) Log.w("################### camera widget", "updateAppWidget");
		RemoteViews remoteViews=new RemoteViews(context.getPackageName(), R.layout.camera_widget);
		
        CharSequence widgetText = "tset";
        
        remoteViews.setTextViewText(R.id.appwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        
    	
		CameraWidget mp = new CameraWidget();
		Intent intent = new Intent(context, CameraWidget.class);
	    mp.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, CameraWidget.class)));
    }
    
    /**
     * Ignores the appWidgetIds argument and asks the manager for the ids again, so every instance
     * of this provider is rebuilt on each call.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
  		ComponentName thisWidget = new ComponentName(context, CameraWidget.class);
    	if (Utils.debug) Log.w("################### camera widget", "updateAppWidget");
		
        // Clicking the icon sends a broadcast back to this provider
        for (int widId :  appWidgetManager.getAppWidgetIds(thisWidget) ) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.camera_widget);
            Intent intent = new Intent(context, CameraWidget.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widId);
            // The widget id serves as the request code so each instance gets its own
            // PendingIntent. Extras alone do not make pending intents distinct, so a shared code
            // would return one intent carrying the first widget's id.
            PendingIntent pi = PendingIntent.getBroadcast(context, widId, intent, 0);
            rv.setOnClickPendingIntent(R.id.WidgetIcon, pi);
            appWidgetManager.updateAppWidget(widId, rv);
        }
	}
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Utils.debug) Log.w("################### camera widget", "onReceive");
		final String action = intent.getAction();
		// Only the click intents built in onUpdate have no action, so a null action means the icon
		// was tapped. Such an intent without extras is ignored.
		if (action == null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int currentwidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if (Utils.debug) Log.w("################### camera widget", "onReceive camera w\u0142\u0105czona");
				
				Intent i = new Intent(context, CameraActivity.class);
				// Needed because the activity is started from a receiver's context rather than
				// from an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				
			}
		}
		else{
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
