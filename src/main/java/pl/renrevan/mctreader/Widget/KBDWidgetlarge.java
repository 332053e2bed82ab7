/*
 * Keyboard shortcut widget using the kbdwidgetlarge layout, working like KBDWidget. onUpdate gives
 * the icon of every placed instance a broadcast back to this class with no action and with the
 * widget id as an extra. onReceive treats that as a tap: it calls close on a new SettingsActivity,
 * calls terminalclose on a new TerminalActivity, and then opens KBDActivity in a new task. Any
 * broadcast with an action is handed to the base provider.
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

public class KBDWidgetlarge extends AppWidgetProvider {


    /**
     * Sends a text layout for one widget, then reruns onUpdate through a new instance over all
     * instances. That pass replaces the layout with one that carries the click handler.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

    	if (Utils.debug) Log.w("################### KBD widget", "updateAppWidget");
		RemoteViews remoteViews=new RemoteViews(context.getPackageName(), R.layout.kbdwidgetlarge);
		
        CharSequence widgetText = "tset";
        
        remoteViews.setTextViewText(R.id.KBDappwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        
    	
		KBDWidgetlarge mp = new KBDWidgetlarge();
		Intent intent = new Intent(context, KBDWidgetlarge.class);
	    mp.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, KBDWidgetlarge.class)));
    }
    
    /**
     * The passed ids are ignored. Every instance registered for this provider is rebuilt from the
     * manager's own list.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
  		ComponentName thisWidget = new ComponentName(context, KBDWidgetlarge.class);
    	if (Utils.debug) Log.w("################### KBD widget", "updateAppWidget");
		
        // Clicking the icon sends a broadcast back to this provider
        for (int widId :  appWidgetManager.getAppWidgetIds(thisWidget) ) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.kbdwidgetlarge);
            Intent intent = new Intent(context, KBDWidgetlarge.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widId);
            // The widget id is the request code so that each instance's PendingIntent stays
            // separate and delivers its own id rather than the first widget's.
            PendingIntent pi = PendingIntent.getBroadcast(context, widId, intent, 0);
            rv.setOnClickPendingIntent(R.id.KBDWidgetIcon, pi);
            appWidgetManager.updateAppWidget(widId, rv);
        }
	}
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Utils.debug) Log.w("################### KBD widget", "onReceive");
		final String action = intent.getAction();
		// Only the click intents from onUpdate lack an action, so this branch handles taps.
		// Missing extras make the tap a no-op.
		if (action == null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int currentwidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if (Utils.debug) Log.w("################### KBD widget", "onReceive klawiatura w\u0142\u0105czona");
				
				new SettingsActivity().close();
				new TerminalActivity().terminalclose();
				Intent i = new Intent(context, KBDActivity.class);
				// Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
		else{
			// Broadcasts with an action, such as widget updates, are dispatched by
			// AppWidgetProvider to the matching callback.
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
