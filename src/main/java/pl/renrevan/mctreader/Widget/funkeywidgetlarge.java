/*
 * Home-screen widget provider for the large function-key widget; it draws each widget instance
 * from the preferences that the configure screen saved, and turns taps into key presses. onUpdate
 * redraws every instance of this provider: it shows the title, the icon (custom or built-in "off")
 * and the background colour, marks the widget's key as used in iowidgetchange.funuse, and attaches
 * a tap broadcast that has no action. onReceive treats such an actionless intent as a tap: it
 * queues the key code with EPSOcontainer.KBDadd, asks for a beep, and shows the "on" icon for 200
 * ms before going back to "off". onDeleted removes the title and key number and frees the key.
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

//------------------------------------------------------------------------------------------------//
public class funkeywidgetlarge extends AppWidgetProvider {
//------------------------------------------------------------------------------------------------//
	private static final String PREFS_NAME = "pl.renrevan.mctreader.Widget.funkeywidget";
	/**
	 * The same preferences file and prefixes as funkeywidgetConfigureActivity. A key is the prefix
	 * followed by the widget id.
	 */
	private static final String PREF_PREFIX_KEY = "appwidget_";
	private static final String PREF_PREFIX_KEY_FUNKEYNUMBER = "appwidget_funkeynumber";
	private static final String PREF_PREFIX_KEY_FUNKEYCOL = "appwidget_funkeycol";
	private static final String PREF_PREFIX_KEY_FUNKEYICO = "appwidget_funkeyico";
//------------------------------------------------------------------------------------------------//

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

      // An explicit intent with no action. onReceive uses the missing action to recognise a tap.
      Intent intent = new Intent(context, funkeywidgetlarge.class);
		

     	final int N = appWidgetManager.getAppWidgetIds(new ComponentName(context, funkeywidgetlarge.class)).length;
		
		for (int i = 0; i < N; i++) {

			if (Utils.debug) Log.w("################### Input widget - ", "onUpdate");
			
			int appWidgetId = appWidgetManager.getAppWidgetIds(new ComponentName(context, funkeywidgetlarge.class))[i];

         // Read some info from the saved settings to check if there is an other functionkey on screen
         SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
         String functionkey = prefs.getString(PREF_PREFIX_KEY_FUNKEYNUMBER + appWidgetId, null);
			
			if (!isEmptyString(functionkey)) {
				// A stored "12" sets funuse[11], so the configure screen stops offering F12 to
				// other widgets.
				int numer = Integer.parseInt(functionkey);
				iowidgetchange.funuse[numer - 1] = true;
			}

         RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.funkeywidgetlarge);
			// A title that was never saved gives null here, and the text view is set to that null.
			String titlePrefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
         views.setTextViewText(R.id.appwidget_text, titlePrefix);

			// Rebuilds the shared icon lists before Utils.setCustomIcon runs below.
			funkeywidgetlargeConfigureActivity.populateIconsFromDirectory(context);

         String cicon = prefs.getString(PREF_PREFIX_KEY_FUNKEYICO + appWidgetId, null);
         String ccolor = prefs.getString(PREF_PREFIX_KEY_FUNKEYCOL + appWidgetId, null);




         if (cicon == null) {
				// With no saved icon code, the built-in "off" drawable is used.
				seticon("off", views);
			} else {
            Utils.setCustomIcon(cicon, "off", views, context,"L");
         }

         //--------------------------------------------------------------------------------------------//
         setcolor(ccolor, views);
         // The same Intent object is reused, and its extra is overwritten with each widget's id.
         intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);


         //--------------------------------------------------------------------------------------------//
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
			// PendingIntent matching ignores extras, so the widget id is used as the request code.
			// Without it, every instance would share one PendingIntent that carries the last id.
			views.setOnClickPendingIntent(R.id.Widget, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

	}
	//--------------------------------------------------------------------------------------------//
	private static boolean isEmptyString(String text) {
		// Treats null, blank text and the literal text "null" (after trimming) as empty.
		return (text == null || text.trim().equals("null") || text.trim().length() <= 0);
	}
//------------------------------------------------------------------------------------------------//
private void seticon(String what, RemoteViews views) {
	if (what.equals("on")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.funkey_on_large);
	if (what.equals("off")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.funkey_off_large);
}

//------------------------------------------------------------------------------------------------//
@Override
public void onReceive(Context context, final Intent intent) {
	if (Utils.debug) Log.w("################### funkey widget:", "onReceive");
	// Taps come from the actionless PendingIntent. System broadcasts carry an action and go to
	// super, which dispatches them to onUpdate, onDeleted or onEnabled.
	if (intent.getAction() == null) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
			String functionkey = prefs.getString(PREF_PREFIX_KEY_FUNKEYNUMBER + id, null);
      // A widget with no saved key uses "999". This still queues a code below but skips the beep
      // and the flash.
      if (Utils.isEmptyString(functionkey)) functionkey = "999";

			// Key 5 gives hex "5", which is padded to "05", so "~S05" is queued. "999" gives three
			// hex digits, which are added without padding.
			String hex = Utils.decimal2hex(Integer.parseInt(functionkey));

			EPSOcontainer.KBDadd("~S" + ((hex.length() == 1) ? "0" + hex : hex));
			if (!functionkey.equals("999")) {
				//---------------------------------------------------------//////////////////////////////
				if (AutoStartUp.apContext != null) {
					Intent haptic = new Intent("autostartwidget");
					haptic.putExtra("generic", "beep");
					LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(haptic);
				}
				//---------------------------------------------------------//////////////////////////////
				funkeywidgetlargeConfigureActivity.populateIconsFromDirectory(context);

				// Construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.funkeywidgetlarge);
				String cicon = prefs.getString(PREF_PREFIX_KEY_FUNKEYICO + id, null);

				if (cicon == null) {
					seticon("on", views);
				} else {
               Utils.setCustomIcon(cicon, "on", views, context,"L");
            }

				// Instruct the widget manager to update the widget
				AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(id, views);
				try {
					// Blocks the receiver thread between the "on" and "off" updates.
					// partiallyUpdateAppWidget changes only the icon and keeps the title, colour
					// and click intent.
					Thread.sleep(200); // keep the "on" icon visible briefly
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (cicon == null) {
					seticon("off", views);
				} else {
               Utils.setCustomIcon(cicon, "off", views, context,"L");
            }

            // Same views object, now set back to the "off" icon.
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(id, views);
         }
		}
	} else {
		super.onReceive(context, intent);
	}
}
//------------------------------------------------------------------------------------------------//
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
      ComponentName cn = new ComponentName(context, funkeywidgetlarge.class);
      RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.funkeywidgetlarge);
		// Pushes the bare layout to every instance of this provider when the first one is added.
		mgr.updateAppWidget(cn, rv);
      if (Utils.debug) Log.w("################### funkey:", "onEnable");
	}
//------------------------------------------------------------------------------------------------//
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
         if (Utils.debug) Log.w("################### funkeytwidget delete", String.valueOf(appWidgetIds[i]));
         // Only the title and key-number preferences are removed here. The colour and icon keys
         // stay in the file.
         funkeywidgetlargeConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
		 // Read some info from the saved settings to check if there is an other functionkey on screen
         SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
         // The key number must be read before deleteFNumberPref removes it, because it is needed
         // to free the key in funuse.
         String functionkey = prefs.getString(PREF_PREFIX_KEY_FUNKEYNUMBER + appWidgetIds[i], null);
			if (!Utils.isEmptyString(functionkey)) {
			 iowidgetchange.funuse(functionkey, false);
			 funkeywidgetlargeConfigureActivity.deleteFNumberPref(context, appWidgetIds[i]);
			}
		}
	}
	//------------------------------------------------------------------------------------------------//
static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

   // Falls back to the default title resource when no title is stored.
   CharSequence widgetText = funkeywidgetlargeConfigureActivity.loadTitlePref(context, appWidgetId);
   if (Utils.debug) {
      Log.w("################### updateAppWidget", String.valueOf(appWidgetId));
   }

   RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.funkeywidgetlarge);
   // First sets only the title for this widget. onUpdate then redraws the full content of every
   // instance.
   views.setTextViewText(R.id.appwidget_text, widgetText);
   appWidgetManager.updateAppWidget(appWidgetId, views);

   funkeywidgetlarge widget = new funkeywidgetlarge();
   Intent intent = new Intent(context, funkeywidgetlarge.class);



   // Runs onUpdate on a new provider instance with all ids of this provider. onUpdate asks the
   // manager for the ids again anyway.
   widget.onUpdate(context, AppWidgetManager.getInstance(context),
      appWidgetManager.getAppWidgetIds(new ComponentName(context, funkeywidgetlarge.class)));

}

	//------------------------------------------------------------------------------------------------//
	private void setcolor(String ccolor, RemoteViews views) {

      // A missing colour means "0". Each code matches a position in the configure screen's colour
      // spinner. Any value outside "0" to "8" leaves the layout's own background and text colour.
      if (Utils.isEmptyString(ccolor)) ccolor = "0";

		if (ccolor.equals("0")) {
			// Code "0" gives a transparent background with white text. Each later code sets a
			// solid background and a text colour chosen to contrast with it.
			views.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT);
			views.setTextColor(R.id.appwidget_text, Color.WHITE);
		}

		if (ccolor.equals("1")) {
			views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.appwidget_text, Color.BLACK);
		}

		if (ccolor.equals("2")) {
			views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C"));
			views.setTextColor(R.id.appwidget_text, Color.BLACK);
		}

		if (ccolor.equals("3")) {
			views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270"));
			views.setTextColor(R.id.appwidget_text, Color.BLACK);
		}

		if (ccolor.equals("4")) {
			views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524"));
			views.setTextColor(R.id.appwidget_text, Color.WHITE);
		}

		if (ccolor.equals("5")) {
			views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D"));
			views.setTextColor(R.id.appwidget_text, Color.BLACK);

		}

		if (ccolor.equals("6")) {
			views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3"));
			views.setTextColor(R.id.appwidget_text, Color.BLACK);
		}

		if (ccolor.equals("7")) {
			views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC"));
			views.setTextColor(R.id.appwidget_text, Color.BLACK);
		}

		if (ccolor.equals("8")) {
			views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73"));
			views.setTextColor(R.id.appwidget_text, Color.WHITE);
		}

	}
	//------------------------------------------------------------------------------------------------//
}
