/*
 * Launcher widget that opens the keyboard screen. onUpdate attaches to the KBDWidgetIcon view of
 * every placed instance a broadcast back to this class, with no action and with the widget id as
 * an extra. onReceive reads that broadcast as a tap. It first calls close on a new
 * SettingsActivity and terminalclose on a new TerminalActivity, then starts KBDActivity in a new
 * task. Broadcasts that have an action go to the base provider.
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

import pl.renrevan.mctreader.KBDActivity;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.SettingsActivity;
import pl.renrevan.mctreader.TerminalActivity;
import pl.renrevan.mctreader.Utils.Utils;

public class KBDWidget extends AppWidgetProvider {


    /**
     * Writes the text into one widget, then runs onUpdate on a new instance over all instances so
     * the click is attached again. That later full update replaces the layout sent here.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

    	if (Utils.debug) Log.w("################### KBD widget", "updateAppWidget");
		RemoteViews remoteViews=new RemoteViews(context.getPackageName(), R.layout.kbdwidget);
		
        CharSequence widgetText = "tset";
        
        remoteViews.setTextViewText(R.id.KBDappwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        
    	
		KBDWidget mp = new KBDWidget();
		Intent intent = new Intent(context, KBDWidget.class);
	    mp.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, KBDWidget.class)));
    }
    
    /**
     * Rebuilds every instance found through the manager, whatever ids were passed in, each from a
     * fresh kbdwidget layout.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
  		ComponentName thisWidget = new ComponentName(context, KBDWidget.class);
    	if (Utils.debug) Log.w("################### KBD widget", "updateAppWidget");
		
        // Clicking the icon sends a broadcast back to this provider
        for (int widId :  appWidgetManager.getAppWidgetIds(thisWidget) ) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.kbdwidget);
            Intent intent = new Intent(context, KBDWidget.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widId);
            // Each widget id is its own request code, so every instance keeps a separate
            // PendingIntent with its own id extra instead of sharing the first one created.
            PendingIntent pi = PendingIntent.getBroadcast(context, widId, intent, 0);

            rv.setOnClickPendingIntent(R.id.KBDWidgetIcon, pi);
            appWidgetManager.updateAppWidget(widId, rv);
        }
	}
    
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// The tap intent from onUpdate is the only one without an action. An action-less intent
		// without extras is ignored.
		if (action == null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int currentwidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if (Utils.debug) Log.w("################### KBD widget", "onReceive klawiatura w\u0142\u0105czona");
				
				new SettingsActivity().close();
				new TerminalActivity().terminalclose();
				Intent i = new Intent(context, KBDActivity.class);
				// A receiver context has no task of its own, so the new-task flag is needed to
				// start the activity.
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
