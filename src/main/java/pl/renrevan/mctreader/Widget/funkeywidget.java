/*
 * Function-key widget: each instance shows a title, icon and background colour read from
 * per-widget shared preferences. A tap queues a key code built from that widget's function-key
 * number. onUpdate rebuilds every instance and marks its stored number as taken in
 * iowidgetchange.funuse. onReceive handles taps by queuing the code through EPSOcontainer.KBDadd,
 * requesting a beep and flashing the icon. onDeleted releases the number and removes preferences
 * through funkeywidgetConfigureActivity.
 */
package pl.renrevan.mctreader.Widget;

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
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.iowidgetchange;

public class funkeywidget extends AppWidgetProvider {

	/**
	 * Keys are completed by appending the widget id. For example, widget 12 keeps its title under
	 * appwidget_12 and its number under appwidget_funkeynumber12.
	 */
	private static final String PREF_PREFIX_KEY   = "appwidget_";
	private static final String PREF_PREFIX_KEY_FUNKEYNUMBER = "appwidget_funkeynumber";
	private static final String PREF_PREFIX_KEY_FUNKEYICO = "appwidget_funkeyico";
	private static final String PREF_PREFIX_KEY_FUNKEYCOL = "appwidget_funkeycol";
	/**
	 * Name of the shared-preferences file holding every per-widget key above.
	 */
	private static final String PREFS_NAME = "pl.renrevan.mctreader.Widget.funkeywidget";



	/**
	 * Ignores appWidgetIds and re-queries the manager, so every instance is rebuilt each time. A
	 * widget with no stored values gets a null title, the built-in off icon and the transparent
	 * colour.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		ComponentName thisWidget = new ComponentName(context, funkeywidget.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int appWidgetId : allWidgetIds) {
			if (Utils.debug) Log.w("################### Input widget - ","onUpdate");

			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
			String fnumber = prefs.getString(PREF_PREFIX_KEY_FUNKEYNUMBER + appWidgetId, null);
			// Mark the function key number as taken by a widget
			if (!isEmptyString(fnumber)){
				int numer = Integer.parseInt(fnumber);
				iowidgetchange.funuse[numer-1] = true;
			}
			// Get the layout for the App Widget and attach an on-click listener
			// to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.funkeywidget);
			String titlePrefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
			views.setTextViewText(R.id.appwidget_text, titlePrefix);
			// Called before setCustomIcon reads the stored icon name, here and in onReceive.
			funkeywidgetConfigureActivity.populateIconsFromDirectory(context);
			String ikonkaico = prefs.getString(PREF_PREFIX_KEY_FUNKEYICO + appWidgetId, null);
			String ikonkacol = prefs.getString(PREF_PREFIX_KEY_FUNKEYCOL + appWidgetId, null);
			if (ikonkaico == null){
				seticon("off", views);
			}
			else{ 
				Utils.setCustomIcon(ikonkaico , "off", views, context, "S");
			}
			
			setcolor(ikonkacol, views);

			// Clicking the widget sends a broadcast back to this provider
			Intent intent = new Intent(context, funkeywidget.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The widget id as request code keeps one PendingIntent per instance. Otherwise
			// intents differing only in extras would share the first widget's id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
			views.setOnClickPendingIntent(R.id.Widget, pendingIntent);


			// Tell the widget manager
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Treats null, the text "null" and blank text as empty, all compared after trimming. For
	 * example, " null " and "   " are empty, while "3" is not.
	 */
	private static boolean isEmptyString(String text) {
	    return (text == null || text.trim().equals("null") || text
	        .trim().length() <= 0);
	}
	
	/**
	 * Only "on" and "off" change the image; any other value leaves the icon as it was.
	 */
	private void seticon(String ico, RemoteViews views) {
		
		if (ico.equals("on")){
			views.setImageViewResource(R.id.WidgetIcon, R.drawable.funkey_on );
		}
		if (ico.equals("off")){
			views.setImageViewResource(R.id.WidgetIcon, R.drawable.funkey_off );
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Utils.debug) Log.w("################### funkey widget:", "onReceive");
		final String action = intent.getAction();
		
		// Only the tap intents from onUpdate lack an action, so a null action means this widget
		// was tapped.
		if (action == null) {
				final Bundle extras = intent.getExtras();
				if (extras != null) {
					final int currentwidgetId = extras.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
					
					SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
					String fnumber = prefs.getString(PREF_PREFIX_KEY_FUNKEYNUMBER + currentwidgetId, null);
					

					// A widget with no stored number still queues a key code, built from 999, but
					// skips the beep and the icon flash below.
					if (Utils.isEmptyString(fnumber)) fnumber = "999";  
					String snumer = Utils.decimal2hex(Integer.parseInt(fnumber));
					// A one-character result gets a leading 0, so the text after ~S is at least
					// two characters.
					if (snumer.length()==1) snumer = "0"+snumer;
					EPSOcontainer.KBDadd("~S"+snumer);
					
					if (!fnumber.equals("999")){
						// The beep is skipped while AutoStartUp.apContext is null.
						if (AutoStartUp.apContext != null){
							// Ask the autostart receiver to beep
							Intent i = new Intent("autostartwidget");
							i.putExtra("generic", "beep");
							LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(i);
						}
						funkeywidgetConfigureActivity.populateIconsFromDirectory(context);
						RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.funkeywidget);
						 
							
							// Flash the icon "on" briefly, then back "off"
							String ikonkaico = prefs.getString(PREF_PREFIX_KEY_FUNKEYICO + currentwidgetId, null);
							if (ikonkaico == null){
								seticon("on", views);
							}
							else{
								Utils.setCustomIcon(ikonkaico , "on", views, context, "S");
							}
							// partiallyUpdateAppWidget changes only the icon, keeping the title,
							// colour and click handler applied by onUpdate.
							AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(currentwidgetId, views);
							try {
								// The 200 ms pause on the receiving thread sets how long the on
								// icon stays visible before the off icon is sent.
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (ikonkaico == null){
								seticon("off", views);
							}
							else{
								Utils.setCustomIcon(ikonkaico , "off", views, context, "S");
							}
							AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(currentwidgetId, views);
						
						
					}
					
				}
			}
			else{
				super.onReceive(context, intent);
			}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		// When the first instance is added, pushes a bare layout to all instances of this
		// provider. Title, icon, colour and click come later from onUpdate.
		AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, funkeywidget.class),new RemoteViews(context.getPackageName(), R.layout.funkeywidget)); 
		if (Utils.debug) Log.w("################### funkey:", "onEnable");
	}

	/**
	 * For each removed id, drops the title preference. When a function-key number was stored, it
	 * also releases that number through iowidgetchange.funuse(fnumber, false) and removes the
	 * number key.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// When the user deletes the widget, delete the preference associated with it.
		final int N = appWidgetIds.length;
		for (int i=0; i<N; i++) {
			if (Utils.debug) Log.w("################### funkeytwidget delete", String.valueOf(appWidgetIds[i]));
			funkeywidgetConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
			String fnumber = prefs.getString(PREF_PREFIX_KEY_FUNKEYNUMBER + appWidgetIds[i], null);
			if (!Utils.isEmptyString(fnumber)){
				iowidgetchange.funuse(fnumber, false);
				funkeywidgetConfigureActivity.deleteFNumberPref(context, appWidgetIds[i]);
				
			}
		}

	}

	/**
	 * Loads the title through funkeywidgetConfigureActivity and pushes it for one widget. It then
	 * runs onUpdate on a new instance over all instances, whose full layouts replace this one and
	 * re-read the title from PREFS_NAME.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {

		String titlePrefix = funkeywidgetConfigureActivity.loadTitlePref(context, appWidgetId);
		
		if (Utils.debug) Log.w("################### updateAppWidget", String.valueOf(appWidgetId));

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.funkeywidget);

		views.setTextViewText(R.id.appwidget_text, titlePrefix);


		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
		funkeywidget mp = new funkeywidget();
	    Intent intent = new Intent(context, funkeywidget.class);
	    mp.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, funkeywidget.class)));
	}

	/**
	 * Code 0, also used for null or blank, gives a transparent background with white text. Codes 1
	 * to 8 set fixed backgrounds with black or white text, and an unknown code changes nothing.
	 * For example, "4" gives the E84524 background with white text.
	 */
	private void setcolor(String color, RemoteViews views) {
		if (Utils.isEmptyString(color)) color = "0";
		if (color.equals("0")) views.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT);
		if (color.equals("0")) views.setTextColor(R.id.appwidget_text, Color.WHITE);
		
		if (color.equals("1")) views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF"));
		if (color.equals("1")) views.setTextColor(R.id.appwidget_text, Color.BLACK);
		
		if (color.equals("2")) views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C"));
		if (color.equals("2")) views.setTextColor(R.id.appwidget_text, Color.BLACK);       
		
		if (color.equals("3")) views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270"));
		if (color.equals("3")) views.setTextColor(R.id.appwidget_text, Color.BLACK);       
		
		if (color.equals("4")) views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524"));
		if (color.equals("4")) views.setTextColor(R.id.appwidget_text, Color.WHITE);       
		
		if (color.equals("5")) views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D"));
		if (color.equals("5")) views.setTextColor(R.id.appwidget_text, Color.BLACK);       
		
		if (color.equals("6")) views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3"));
		if (color.equals("6")) views.setTextColor(R.id.appwidget_text, Color.BLACK);       
		
		if (color.equals("7")) views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC"));
		if (color.equals("7")) views.setTextColor(R.id.appwidget_text, Color.BLACK);       
		
		if (color.equals("8")) views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73"));
		if (color.equals("8")) views.setTextColor(R.id.appwidget_text, Color.WHITE);
		
	}
}
