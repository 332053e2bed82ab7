/*
 * Home screen provider for the logger widgets, reading the title and input number that the
 * configure activity writes into the shared preference file. onUpdate redraws every instance of
 * this provider with its stored title and a tap intent that broadcasts back to this class with the
 * widget id. onReceive treats such broadcasts, which carry no action, as taps: it sends a local
 * "autostartwidget" broadcast and opens ChartLineActivity with the stored number as "object". set
 * redraws only the instances whose stored number equals a given string, and onDeleted removes both
 * per-widget keys.
 */
package pl.renrevan.mctreader.SDVwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.AutoStartUp;
import pl.renrevan.mctreader.ChartLineActivity;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class SDVLoggerWidget extends AppWidgetProvider {

	/**
	 * Same file and key prefixes as SDVLoggerConfigureActivity; changing one side breaks the link.
	 */
	private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVlogconfwidget";
	private static final String PREF_PREFIX_KEY = "appwidget_";

	private static final String PREF_PREFIX_KEY_NUMBER = "appwidget_lognumber";


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Loops over every id the manager knows for this provider rather than the appWidgetIds
		// argument, so any update refreshes all instances.
		for (int i : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVLoggerWidget.class)) ) {

			if(Utils.debug)Log.w("################### logger widget - ", "onUpdate");
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
			String nom = prefs.getString(PREF_PREFIX_KEY_NUMBER + i, null);
			int zakres = 0;
			if(!Utils.isEmptyString(nom)){
				zakres = Integer.parseInt(nom);
			}
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.sdvloggerwidget);

			String prefix = prefs.getString(PREF_PREFIX_KEY + i, null);
			// A widget with no stored title gets null text.
			remoteViews.setTextViewText(R.id.appwidget_text, prefix);

			Intent intentet = new Intent(context, SDVLoggerWidget.class);
			intentet.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
			// Using the widget id as request code gives each instance its own PendingIntent.
			// Extras are not compared when matching PendingIntents, so a shared request code would
			// make every tap carry one id. The intent has no action, so the tap reaches the
			// null-action branch of onReceive.
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, i, intentet, 0);
			remoteViews.setOnClickPendingIntent(R.id.Widget, actionPendingIntent);

			appWidgetManager.updateAppWidget(i, remoteViews);

		}
		
	}

	/**
	 * Compares req as a string with each instance's stored number; an instance with no stored
	 * number matches "0".
	 */
	public void set(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String req){

		for (int i : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVLoggerWidget.class)) ) {

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.sdvloggerwidget);
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

			//wyciagamy numer zakresu kanalu
			String nom = prefs.getString(PREF_PREFIX_KEY_NUMBER + i, null);

			if(nom == null){
				nom = "0";
			}
			if(nom.equals(req)){

					String prefix = prefs.getString(PREF_PREFIX_KEY + i, null);

					remoteViews.setTextViewText(R.id.appwidget_text, prefix);
					Intent intentet = new Intent(context, SDVLoggerWidget.class);
					intentet.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
					remoteViews.setOnClickPendingIntent(R.id.Widget, PendingIntent.getBroadcast(context, i, intentet, 0));


					AppWidgetManager.getInstance(context).updateAppWidget(i, remoteViews);

			}

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Broadcasts from the widget manager carry an action and go to the base class; only the
		// tap intents built in onUpdate and set have none.
		if(intent.getAction() == null){
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
		        // The tap intents always put this extra with the widget id.
		        int i = (Integer) extras.get(AppWidgetManager.EXTRA_APPWIDGET_ID);
		        
		        // Add parameters to the Intent
		        Intent broadcast = new Intent("autostartwidget");
				broadcast.putExtra("generic", "beep");
				// Skipped when AutoStartUp.apContext has not been set.
				if (AutoStartUp.apContext != null) LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(broadcast);
			
				//wyciagamy z defaults numer zakresu
				SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
				String number = prefs.getString(PREF_PREFIX_KEY_NUMBER + i, null);
				if(number == null){
					number = "0";
				}
				// The stored number is the offset value chosen on the configure screen and is
				// passed on unchanged as "object"; a widget without one counts as "0", as in set().
				
				int pos = Integer.parseInt(number);
				 Intent myIntent = new Intent(context, ChartLineActivity.class);
				 Bundle mBundle = new Bundle();

				mBundle.putInt("object", pos);
				myIntent.putExtras(mBundle);
				// NEW_TASK is needed because a receiver context is not an activity.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);

		    }
		}else{
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Pushes the bare layout to all instances when the first one is added; titles and tap
		// intents arrive with the next onUpdate.
		final ComponentName thiswidget = new ComponentName(context, SDVLoggerWidget.class);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.sdvloggerwidget);
		AppWidgetManager mManager = AppWidgetManager.getInstance(context);
		mManager.updateAppWidget(thiswidget, remoteViews);

		if(Utils.debug)Log.w("################### input:", "onEnable");
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		for (int appWidgetId : appWidgetIds) {
			if(Utils.debug)Log.w("###################logger widget delete",String.valueOf(appWidgetId));
			SDVLoggerConfigureActivity.deleteTitlePref(context, appWidgetId);

			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
			// Read before the keys are removed so the value can still be passed on below.
			String ds = prefs.getString(PREF_PREFIX_KEY_NUMBER + appWidgetId, null);
			if(ds == null){
				ds = "0";
			}

			SDVLoggerConfigureActivity.deleteTitlePref(context, appWidgetId);
			SDVLoggerConfigureActivity.deleteInputNumberPref(context, appWidgetId);

			if(!Utils.isEmptyString(ds)){
				sendbroadcast(false,ds);
				SDVLoggerConfigureActivity.deleteInputNumberPref(context, appWidgetId);
			}

		}
	}

	/**
	 * Called by the configure activity after both keys are saved. It sets this instance's title,
	 * then runs onUpdate on a fresh provider, which redraws all instances and attaches their tap
	 * intents.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		CharSequence widgetText = SDVLoggerConfigureActivity.loadTitlePref(context, appWidgetId);
		// Construct the RemoteViews object
		if(Utils.debug)Log.w("################### updateAppWidget",String.valueOf(appWidgetId));
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvloggerwidget);
		views.setTextViewText(R.id.appwidget_text, widgetText);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
		SDVLoggerWidget widget = new SDVLoggerWidget();

		Intent intent = new Intent(context, SDVLoggerWidget.class);
		widget.onUpdate(context, AppWidgetManager.getInstance(context),  appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVLoggerWidget.class)) );
	}


	private void sendbroadcast(boolean send,String widgetText){
	}
}
