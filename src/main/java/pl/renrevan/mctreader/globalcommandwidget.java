/*
 * Home-screen widget that runs a stored command when tapped. Each widget's title, command ID, icon
 * code and color code live in one SharedPreferences file, under a key prefix plus the widget ID,
 * and are read or deleted here and through globalcommandConfigureActivity. onUpdate draws every
 * instance and attaches a click broadcast aimed back at this class with no action. onReceive tells
 * taps from system broadcasts by that missing action. On a tap it starts RunGlobalCommandService
 * if BlockCommandSingleton reports the previous run finished, then flashes the icon from its "on"
 * to its "off" image.
 */
package pl.renrevan.mctreader;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.soap.RunGlobalCommandService;

/**
 * Commands widget
 */
public class globalcommandwidget extends AppWidgetProvider {

    /**
     * Each key below gets the widget ID appended, so widget 17's command ID is stored under
     * "appwidget_commandid17".
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.globalcommandwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_COMMANDID = "appwidget_commandid";
    /**
     * The key text is used exactly as written, so changing its spelling would stop finding icon
     * codes already stored under it.
     */
    private static final String PREF_PREFIX_KEY_COMMANDICO = "appwidget_comamndico";
    private static final String PREF_PREFIX_KEY_COMMANDCOL = "appwidget_commandcol";
    
     /**
      * Replaced on every onReceive call, so it belongs to whichever thread delivered the latest
      * broadcast; it is used only to post the toast.
      */
     Handler handler;
    
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		 
		// The appWidgetIds argument is not used; every instance of this provider is looked up and
		// redrawn, which lets updateAppWidget refresh them all with one call.
		ComponentName thisWidget = new ComponentName(context, globalcommandwidget.class);
		
	    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    
	    for (int widgetId : allWidgetIds) {
	    	
	    	if (Utils.debug) {
	    		Log.w("################### Globalcommand widget - ", "onUpdate");
	    	}
	    	
	    	// Mode 0 is MODE_PRIVATE; lookups return null for widgets that were never configured.
	    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String commandID = prefs.getString(PREF_PREFIX_KEY_COMMANDID+widgetId, null);
            
	    	 RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
	                  R.layout.globalwidget);
	    	 
	    	 String title = prefs.getString(PREF_PREFIX_KEY+widgetId, null);
	    	 
	    	 remoteViews.setTextViewText(R.id.appwidget_text, title);
	    	
            
            String ico = prefs.getString(PREF_PREFIX_KEY_COMMANDICO+widgetId, null);
            String col = prefs.getString(PREF_PREFIX_KEY_COMMANDCOL+widgetId, null);
            
            // With no icon code stored, the icon set in the layout stays; a null color falls
            // through to code "0" inside setcolor.
            if (ico !=null ) {
            	seticon(ico, "off", remoteViews);
            }
            
            setcolor (col, remoteViews);
                  	    	 
	                
            // The explicit component and absent action are what onReceive checks to recognise a
            // tap.
            Intent inti = new Intent(context, globalcommandwidget.class);
            inti.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            
            // Using the widget ID as request code keeps one PendingIntent per widget, because
            // extras are ignored when the system compares intents. With flags 0 an existing
            // PendingIntent is reused as is.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId,
            		inti , 0);
            
            remoteViews.setOnClickPendingIntent(R.id.Widget, pendingIntent);
                    
	        // A full update replaces everything the widget showed before, so title, icon, color
	        // and click handler must all be set on this RemoteViews.
	        appWidgetManager.updateAppWidget(widgetId, remoteViews);
	        
	       
	    }
	}
	 
	
	
	/**
	 * Handles widget taps itself and passes every broadcast that carries an action to the base
	 * provider.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		handler = new Handler();
		
		if (Utils.debug) {
			Log.w("################### galobal widget:", "onReceive");
		}
		
		// widget klikniety lub wybrana ikona
		if (intent.getAction() == null) {
		
		 Bundle extras = intent.getExtras();
		 
		 if (extras != null) {
		  
	      // If the extra is missing, INVALID_APPWIDGET_ID is used; every preference lookup then
	      // returns null.
	      int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
	                AppWidgetManager.INVALID_APPWIDGET_ID);
	      
	      // pobierz ID komendy
	      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
	      String commandID = prefs.getString(PREF_PREFIX_KEY_COMMANDID+widgetId, null);
	      
	      String ico = prefs.getString(PREF_PREFIX_KEY_COMMANDICO+widgetId, null);
	      String title = prefs.getString(PREF_PREFIX_KEY+widgetId, null);
	      
	      // AutoStartUp.apContext is a static context; only when it is set does this send an
	      // in-process broadcast "autostartwidget" with "generic" set to "beep" to receivers
	      // registered with LocalBroadcastManager.
	      if(AutoStartUp.apContext!=null) {
				Intent genericintent = new Intent("autostartwidget");
				genericintent.putExtra("generic", "beep");
				LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(genericintent);
			}

		  // The singleton's flag decides whether the command may start; the service receives the
		  // stored command ID and the widget title as extras.
		  if (BlockCommandSingleton.isServiceFinishedWork()) {
	    	  Intent runIntent = new Intent(context, RunGlobalCommandService.class);
		      runIntent.putExtra("commandID", commandID);
		      runIntent.putExtra("widgetName", title);
			  context.startService(runIntent);
	      }	else {
			  // Otherwise the blockExecutingCommandAlert text is posted as a toast through the
			  // handler, and the flag is set to false.
			  handler.post(new DisplayToast(context, context.getResources().getString(R.string.blockExecutingCommandAlert)));
			  BlockCommandSingleton.setServiceFinishedWork(false);
		  }
	      
	      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.globalwidget);
      	seticon(ico, "on", views);
	      // A partial update merges only the icon change into what the widget already shows, so
	      // title, color and click handler set in onUpdate stay in place.
	      AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
	      
	      // odczekaj chwile zeby dac ikonie czas na zmiane i zmien ja na oryginalna
    	  try {
			// Blocks the receiving thread for 200 ms so the "on" image is shown before it is
			// switched back.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	      
	   
	      // The same RemoteViews is reused; the new image resource overrides the "on" one in the
	      // second partial update.
	      seticon(ico, "off", views);
	      AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
	      
		 }
	      
		}
		else { 
			// odbierz rozkazy systemowe
			super.onReceive(context, intent);
		}
	    
	}
	
	
	
    @Override
    public void onEnabled(Context context) {
            super.onEnabled(context);

            // Pushes the bare layout, with no title, icon, color or click handler, to every
            // instance of this provider; the content comes from the next onUpdate.
            AppWidgetManager gm = AppWidgetManager.getInstance(context);

            ComponentName cn = new ComponentName(context,
                            globalcommandwidget.class);
            gm.updateAppWidget(cn,
                            new RemoteViews(context.getPackageName(),
                                            R.layout.globalwidget));
            
            if (Utils.debug) {
            	Log.w("################### globalcommand:", "onEnable" );
            }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
            // For each removed widget ID, the title preference is always deleted. The command ID
            // and icon preferences are deleted only when a non-empty command ID is stored.
            final int N = appWidgetIds.length;
            for (int i=0; i<N; i++) {
            		
            	if (Utils.debug) {
            		Log.w("################### globalcommand delete", String.valueOf(appWidgetIds[i]));
            	}
            	
            	globalcommandConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            	
            	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
                String commandID = prefs.getString(PREF_PREFIX_KEY_COMMANDID+appWidgetIds[i], null);
                
                if(!Utils.isEmptyString(commandID)) {
                	globalcommandConfigureActivity.deleteCommandIDPref(context, appWidgetIds[i]);
                	globalcommandConfigureActivity.deleteCommandIcoPref(context, appWidgetIds[i]);
                	globalcommandConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
                }
                
            }
    }

    
    /**
     * Sets the stored title on one widget, then redraws every instance through onUpdate on a fresh
     * provider object. This is needed because only onUpdate adds the icon, color and click intent.
     */
    static void updateAppWidget(
            Context context,
            AppWidgetManager gm,
            int appWidgetId) {

    	// The title is loaded through the configuration activity's helper rather than read from
    	// this class's preferences directly.
    	String title = globalcommandConfigureActivity.loadTitlePref(context, appWidgetId);
    
    	
    	if (Utils.debug) {
    		Log.w("################### globalcommand updateAppWidget", String.valueOf(appWidgetId));
    	}
    	
	    RemoteViews views = new RemoteViews(context.getPackageName(),
	            R.layout.globalwidget);
	views.setTextViewText(R.id.appwidget_text, title);
	    
	    gm.updateAppWidget(appWidgetId, views);
	    
	    
	    globalcommandwidget myw = new globalcommandwidget();
	    Intent intent = new Intent(context, globalcommandwidget.class);
	    
	    // The ID array is passed, but onUpdate looks up all instances again on its own.
	    myw.onUpdate(context, AppWidgetManager.getInstance(context), gm.getAppWidgetIds(new ComponentName(context, globalcommandwidget.class)));
    }
	
	
	/**
	 * Maps color codes "0" to "8" to a background and text color on the root view. An empty or
	 * null code becomes "0", which gives a transparent background and white text. Any other code
	 * leaves both colors unchanged, for example "9" keeps whatever the layout or an earlier update
	 * set.
	 */
	private void setcolor(String color, RemoteViews rmv) {
		
    	 // This must run before the equals calls below, which would throw on a null color.
    	 if (Utils.isEmptyString(color)) {
    		 color = "0";
    	 }
    	 
    	 if (Utils.debug) {
    		 Log.w("################### globalcommand widget color ", String.valueOf(color));
    	 }
    	 
         if (color.equals("0")) {
        	 rmv.setInt(R.id.Widget,"setBackgroundColor", Color.TRANSPARENT);
        	 //tlo przezroczyste, czcionka biala
        	 rmv.setTextColor(R.id.appwidget_text, Color.WHITE);
         }
         if (color.equals("1")) {
        	 rmv.setInt(R.id.Widget,"setBackgroundColor",Color.parseColor("#FFFFFF"));
        	 rmv.setTextColor(R.id.appwidget_text, Color.BLACK);
         }
         
         if (color.equals("2")) {
        	 rmv.setInt(R.id.Widget,"setBackgroundColor",Color.parseColor("#FAB80C"));
        	 rmv.setTextColor(R.id.appwidget_text, Color.BLACK);
         }
         
         if (color.equals("3")) {
        	 rmv.setInt(R.id.Widget,"setBackgroundColor",Color.parseColor("#EE7270"));
        	 rmv.setTextColor(R.id.appwidget_text, Color.BLACK);
         }
         
         if (color.equals("4")) {
        	 // Codes "0", "4" and "8" use white text; the rest use black.
        	 rmv.setInt(R.id.Widget,"setBackgroundColor",Color.parseColor("#E84524"));
        	 rmv.setTextColor(R.id.appwidget_text, Color.WHITE);
         }
         
         if (color.equals("5")) {
        	 rmv.setInt(R.id.Widget,"setBackgroundColor",Color.parseColor("#9CB61D"));
        	 rmv.setTextColor(R.id.appwidget_text, Color.BLACK);
         }
         
         if (color.equals("6")) {
        	 rmv.setInt(R.id.Widget,"setBackgroundColor",Color.parseColor("#01A4B3"));
        	 rmv.setTextColor(R.id.appwidget_text, Color.BLACK);
         }
         
         if (color.equals("7")) {
        	 rmv.setInt(R.id.Widget,"setBackgroundColor",Color.parseColor("#3ABAEC"));
        	 rmv.setTextColor(R.id.appwidget_text, Color.BLACK);
         }
         
         if (color.equals("8")) {
        	 rmv.setInt(R.id.Widget,"setBackgroundColor",Color.parseColor("#004F73"));
        	 rmv.setTextColor(R.id.appwidget_text, Color.WHITE);
         }
		
	}
	
	
	
	/**
	 * Maps icon code n ("0" to "15") to drawable number n+1, using the "lb" set for "on" and the
	 * "la" set for "off". For example, code "3" gives w4lb when on and w4la when off. ico must not
	 * be null because equals is called on it. An unknown code or status leaves the icon as it was.
	 */
	private void seticon(String ico, String status, RemoteViews rmv) {
		     
    	 if (status.equals("on")) {
    		 if (ico.equals("0")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w1lb);
    		 }
    		 
    		 if (ico.equals("1")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w2lb);
    		 }
    		 
    		 if (ico.equals("2")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w3lb);
    		 }
    		 
    		 
    		 if (ico.equals("3")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w4lb);
    		 }
    		 
    		 if (ico.equals("4")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w5lb);
    		 }
    		 
    		 if (ico.equals("5")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w6lb);
    		 }
    		 
    		 
    		 if (ico.equals("6")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w7lb);
    		 }
    		 
    		 if (ico.equals("7")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w8lb);
    		 }
    		 
    		 
    		 if (ico.equals("8")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w9lb);
    		 }
    		 
    		 if (ico.equals("9")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w10lb);
    		 }
    		 
    		 if (ico.equals("10")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w11lb);
    		 }
    		 
    		 if (ico.equals("11")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w12lb);
    		 }
    		 
    		 if (ico.equals("12")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w13lb);
    		 }
    		 
    		 if (ico.equals("13")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w14lb);
    		 }
    		 
    		 if (ico.equals("14")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w15lb);
    		 }
    		 
    		 if (ico.equals("15")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w16lb);
    		 }
    		 
    	 }
    	 
    	 
    	 
    	 // This is checked separately from "on", so a status matching neither branch changes
    	 // nothing.
    	 if (status.equals("off")) {
    		 if (ico.equals("0")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w1la);
    		 }
    		 
    		 if (ico.equals("1")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w2la);
    		 }
    		 
    		 if (ico.equals("2")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w3la);
    		 }
    		 
    		 if (ico.equals("3")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w4la);
    		 }
    		 
    		 if (ico.equals("4")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w5la);
    		 }
    		 
    		 if (ico.equals("5")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w6la);
    		 }
    		 
    		 if (ico.equals("6")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w7la);
    		 }
    		 
    		 if (ico.equals("7")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w8la);
    		 }
    		 
    		 if (ico.equals("8")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w9la);
    		 }
    		 
    		 if (ico.equals("9")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w10la);
    		 }
    		 
    		 if (ico.equals("10")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w11la);
    		 }
    		 
    		 if (ico.equals("11")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w12la);
    		 }
    		 
    		 if (ico.equals("12")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w13la);
    		 }
    		 
    		 if (ico.equals("13")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w14la);
    		 }
    		 
    		 if (ico.equals("14")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w15la);
    		 }
    		 
    		 if (ico.equals("15")) { 
    			 rmv.setImageViewResource(R.id.WidgetIcon, R.drawable.w16la);
    		 }
    		 
    	 }
	}

}
