/*
 * Draws and drives the RGB home-screen widget: each instance shows a title, background colour and
 * on/off icon read from the preference keys SDVRGBConfigureActivity writes per widget id. onUpdate
 * and updateAppWidget redraw every instance and attach a tap PendingIntent that broadcasts back to
 * this provider with the widget id and no action. onReceive treats those action-less intents as
 * taps and toggles the chosen output through EPSOcontainer between the saved colour and black,
 * while set redraws only the widgets bound to one output. onDeleted clears a widget's keys and
 * broadcasts an off command for its output.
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
import pl.renrevan.mctreader.BroadcastSender;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;

public class SDVRGBwidget extends AppWidgetProvider {
    /**
     * Must match the file name and prefixes in SDVRGBConfigureActivity, since both classes share
     * the same preference file.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVrgbwidget";
    private static final String PREF_PREFIX_KEY =             "appwidget_";
    private static final String PREF_PREFIX_KEY_COL =             "appwidget_rgbcol";
    private static final String PREF_PREFIX_KEY_ICO =             "appwidget_rgbico";
    private static final String PREF_PREFIX_KEY_RGBNUMBER =             "appwidget_rgbnumber";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVRGBwidget.class))) {
            if(Utils.debug)    Log.w("################### RGB widget - ", "onUpdate");
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String numberinput = prefs.getString(PREF_PREFIX_KEY_RGBNUMBER + appWidgetId, null);

            if (!Utils.isEmptyString(numberinput)) Integer.parseInt(numberinput);


            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvrgbwidget);

            String titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_text, titleValue);
            String Colstring = prefs.getString(PREF_PREFIX_KEY_COL + appWidgetId, null);

            // A full redraw always starts from the off icon; the actual output state appears only
            // after a tap or a call to set.
            seticon("off", views);
                    setcolor(Colstring, views);



            // Clicking the widget sends a broadcast back to this provider
            Intent broadcast = new Intent(context, SDVRGBwidget.class);
            broadcast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);


            // Using the widget id as request code keeps each instance's PendingIntent apart;
            // intents differing only in extras match, so a shared code would reuse the first
            // widget's id for all.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, broadcast, 0);

            views.setOnClickPendingIntent(R.id.Widget, pendingIntent);

            // Push widget update to surface with newly set prefix
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }


    /**
     * Redraws only widgets whose saved output number equals input as a string, so callers must
     * pass the same form the configure screen stores; a widget without a saved number is compared
     * as "0".
     */
    public void set(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,String input)
    {


        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVRGBwidget.class))) {




            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvrgbwidget);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

            String numberinput = prefs.getString(PREF_PREFIX_KEY_RGBNUMBER + appWidgetId, null);
            if (numberinput == null) numberinput = "0";
           if(numberinput.equals(input)) {

               // A zero value from EPSOcontainer shows the off icon, any other value the on icon.
               if(EPSOcontainer.GetSDVRGBOutputValue(Integer.parseInt(numberinput))==0) seticon("off",views);
               else  seticon("on",views);


               String titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
               views.setTextViewText(R.id.appwidget_text, titleValue);
               setcolor(prefs.getString(PREF_PREFIX_KEY_COL + appWidgetId, null), views);
               // The tap handler is attached again because a full RemoteViews update replaces the
               // previous one, click handler included.
               views.setOnClickPendingIntent(R.id.Widget, tap(context, appWidgetId));

               // Instruct the widget manager to update the widget
               AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
           }
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Utils.debug)  Log.w("################### input:", "onReceive");
        final String action = intent.getAction();

        // Taps arrive with no action; intents that carry one, such as the system's update, enable
        // and delete broadcasts, go to the base class, which dispatches them to onUpdate,
        // onEnabled and onDeleted.
        if (action == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

                String numberinput = prefs.getString(PREF_PREFIX_KEY_RGBNUMBER + appWidgetId, null);
                // A tap on a widget with no saved output number does nothing.
                if (numberinput == null) return;
                prefs.getString(PREF_PREFIX_KEY_ICO + appWidgetId, null);
                String Colstring = prefs.getString(PREF_PREFIX_KEY_COL + appWidgetId, null);
                if (Utils.isEmptyString(Colstring)) Colstring = "#000000";


                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvrgbwidget);
                views.setTextViewText(R.id.appwidget_text, prefs.getString(PREF_PREFIX_KEY + appWidgetId, null));
                setcolor(Colstring, views);
                views.setOnClickPendingIntent(R.id.Widget, tap(context, appWidgetId));

               // A nonzero value means the output is active; the tap then turns it off only if its
               // status equals "PT=" plus the saved colour without "#", e.g. "#00FFFF" compares
               // with "PT=00FFFF", otherwise it switches to the saved colour.
               if(EPSOcontainer.GetSDVRGBOutputValue(Integer.parseInt(numberinput))>0)
               {
                   // The beep request is sent as a local broadcast, and only when AutoStartUp
                   // holds an app context.
                   if(AutoStartUp.apContext!=null)  {
                       Intent in = new Intent("autostartwidget");
                       in.putExtra("generic", "beep");
                       LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(in);
                   }
                   if(EPSOcontainer.GetSDVRGBOutputStatusValue(Integer.parseInt(numberinput)).equals("PT="+Colstring.substring(1)) )
                   {
                       seticon("off",views);
                       // Off is expressed as the colour "#000000".
                       EPSOcontainer.SetSDVRGBOutputValue(Integer.parseInt(numberinput), "#000000");
                   }
                   else
                   {
                       seticon("on",views);
                       EPSOcontainer.SetSDVRGBOutputValue(Integer.parseInt(numberinput), Colstring);
                   }
                   AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                   appWidgetManager.updateAppWidget(appWidgetId, views);

               }
               else
               {
                   // An inactive output is switched on with the saved colour.
                   EPSOcontainer.SetSDVRGBOutputValue(Integer.parseInt(numberinput), Colstring);
                   seticon("on",views);
                   if(AutoStartUp.apContext!=null)  {
                       Intent in = new Intent("autostartwidget");
                       in.putExtra("generic", "beep");
                       LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(in);
                   }
                   AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                   appWidgetManager.updateAppWidget(appWidgetId, views);
               }



            }


        } else super.onReceive(context, intent);
    }

    /**
     * Pushes the bare layout to every instance when the first one is added, before any settings
     * are drawn.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, SDVRGBwidget.class);
        RemoteViews RV = new RemoteViews(context.getPackageName(), R.layout.sdvrgbwidget);

        appWidgetManager.updateAppWidget(thisWidget, RV);
        if(Utils.debug)   Log.w("################### input:", "onEnable");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            if(Utils.debug)    Log.w("################### inputwidget delete", String.valueOf(appWidgetIds[i]));
            SDVRGBConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String numberinput = prefs.getString(PREF_PREFIX_KEY_RGBNUMBER + appWidgetIds[i], null);

            if(numberinput==null)numberinput="0";
            SDVRGBConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            SDVRGBConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);

            if(!Utils.isEmptyString(numberinput))
            {
                // Turns off the output the deleted widget controlled.
                sendbroadcast(false,numberinput);


                SDVRGBConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
            }
        }
    }
/**
 * Called from onDeleted with on set to false, which sends "getstat" with "NNN;OF".
 */
private void sendbroadcast(boolean on,String addr)
{

    // With on true nothing is sent.
    if(!on)
    {
        // address is sent 1-based, zero-padded to three digits
        String adr;
        // e.g. stored "12" becomes "13" and one pad gives "013"; "5" becomes "6" and needs both
        // pads to reach "006"; values of three or more digits go unpadded.
        adr=Integer.toString(Integer.parseInt(addr)+1);
        if(adr.length()<3) adr="0"+adr;
        if(adr.length()<3) adr="0"+adr;
        BroadcastSender bsender=new BroadcastSender();
        bsender.SendBroadcast("getstat", adr+";OF");
        if(Utils.debug)    Log.w("################### inputwidget delete send broadcast", adr+";OF");

    }

}
    /**
     * Called by the configure screen after saving: it first pushes just the title to this widget,
     * then runs onUpdate, which redraws every instance with title, colour, off icon and tap
     * handler, replacing that first push.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
       if(Utils.debug) Log.w("################### updateAppWidget", String.valueOf(appWidgetId));
        CharSequence widgetText = SDVRGBConfigureActivity.loadTitlePref(context, appWidgetId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvrgbwidget);
        views.setTextViewText(R.id.appwidget_text, widgetText);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // The provider methods used here keep no instance state, so a fresh instance can run
        // onUpdate directly.
        SDVRGBwidget widget = new SDVRGBwidget();
        Intent broadcast = new Intent(context, SDVRGBwidget.class);
        appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVRGBwidget.class));
        widget.onUpdate(context, appWidgetManager, appWidgetIds);

    }


    /**
     * Paints the widget root, falling back to black when no colour is saved; Color.parseColor
     * throws on malformed text, so the stored value must be in a form it accepts, such as
     * "#RRGGBB". The text stays black on any background.
     */
    private  void setcolor(String col,RemoteViews views)
    {
        if (Utils.isEmptyString(col)) col = "#000000";
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor(col));
            views.setTextColor(R.id.appwidget_text, Color.BLACK);
    }
    /**
     * Any state other than "on" or "off" leaves the icon as it is.
     */
    private  void seticon(String state,RemoteViews views)
    {
        if(state.equals("on"))
        {
            views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1b);                  }

        if(state.equals("off"))
        {
            views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1a);
        }
    }

    // The tap that onUpdate gives the widget: a broadcast to this provider with the widget's id.
    private PendingIntent tap(Context context, int appWidgetId) {
        Intent intent = new Intent(context, SDVRGBwidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Same request code and intent as onUpdate builds, so both give the same PendingIntent for
        // a given widget.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
    }
}
