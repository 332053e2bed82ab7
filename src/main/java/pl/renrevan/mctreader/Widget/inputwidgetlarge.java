/*
 * Drives home-screen widgets that each show one numbered input with a title, a background colour
 * and an on/off icon, all read from one shared-preferences file keyed by widget id. A tap comes
 * back as an action-less broadcast carrying the widget id. onReceive then toggles the input
 * through iowidgetchange, or for a mono widget switches it on and off again after 200 ms, requests
 * a beep and pushes fresh views. onUpdate resets each configured input's status in EPSOcontainer
 * and redraws every instance in its off state. In a short nightly window it also reads a dated
 * file from external storage to mark alerted inputs. onDeleted removes a widget's stored settings
 * and broadcasts its input as off, while setcolor and seticon turn stored index strings into
 * colours and drawables.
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
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.renrevan.mctreader.AutoStartUp;
import pl.renrevan.mctreader.BroadcastSender;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.iowidgetchange;

/**
 * Implementation of App Widget functionality.
 */



public class inputwidgetlarge extends AppWidgetProvider {

    String input = "";
    boolean on;
    /**
     * Every per-widget value lives in this one file under a prefix with the widget id appended, so
     * widget 7's input number is stored as appwidget_inputnumber7.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.Widget.inputwidget";

    /**
     * Title key; "appwidget_" plus the id, e.g. appwidget_7, which cannot collide with the longer
     * prefixes below because those continue with letters.
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Input number stored as a string and parsed with Integer.parseInt wherever it is used as a
     * number.
     */
    private static final String PREF_PREFIX_KEY_INPUTNUMBER = "appwidget_inputnumber";
    /**
     * Icon index as a string, "0" to "15" being the values seticon draws.
     */
    private static final String PREF_PREFIX_KEY_INPUTICO = "appwidget_inputico";
    /**
     * Background colour index as a string, "0" to "8" being the values setcolor knows.
     */
    private static final String PREF_PREFIX_KEY_INPUTCOL = "appwidget_inputcol";
    /**
     * Holds "true" for a momentary input that pulses on then off, otherwise "false"; a missing
     * value counts as "false".
     */
    private static final String PREF_PREFIX_KEY_INPUTMONO = "appwidget_inputmono";

    private static final String ACTION_CLICK = "ACTION_CLICK";
    private static final String SYNC_CLICKED = "automaticWidgetSyncButtonClick";
    public static String WIDGET_BUTTON="pl.renrevan.mctreader.WIDGET_BUTTON";


    /**
     * Ignores the appWidgetIds argument and asks the manager for every id of this provider, so
     * each call redraws all instances, not just the ones the system named.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, inputwidgetlarge.class))) {

           if(Utils.debug) Log.w("################### Input widget - ","onUpdate");

            // Get the value of input number from shared preferences
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            // Null when the widget has not been configured with an input.
            final String savedinputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetId, null);
            // Uses the local isEmptyString, so a stored literal "null" is skipped the same as a
            // missing value.
            if(!isEmptyString(savedinputnumber)) {
                // The stored value must parse as an int here; only the EPSOcontainer call below is
                // inside the try.
                int inputnumber = Integer.parseInt(savedinputnumber);
                try {
                    // Each update resets this input's status to "NO" before it is drawn off, so an
                    // earlier alert mark does not carry over.
                    EPSOcontainer.SetInputStatus(inputnumber, "NO");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inputwidgetlarge);


            final String item = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_text, item);

            //set input icon
          final String inputico = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null);
            final String inputcol = prefs.getString(PREF_PREFIX_KEY_INPUTCOL + appWidgetId, null);
            // Icon is drawn off by default; skipped when no icon is stored because seticon calls
            // equals on it.
            if (inputico != null) seticon(inputico,"off",views);



            //check alert input
            final Calendar c = Calendar.getInstance();
            int m = c.get(Calendar.MINUTE);
            // Calendar.HOUR_OF_DAY is the 24-hour field, so this two-minute window matches at 2:10
            // and 2:11 at night only. Updates outside it skip the file check entirely.
            if(c.get(Calendar.HOUR_OF_DAY)==2&&(m==10||m==11)&&!isEmptyString(savedinputnumber))
            {
                // Parsed again because this block is reached on its own condition, independent of
                // the earlier status reset.
                int inputnumber=Integer.parseInt(savedinputnumber);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // File name is today's date as yyyyMMdd followed by "_0209", then ".dat", in the
                // root of external storage.
                String str_date = sdf.format(new Date())+"_0209";
                File config = new File(Environment.getExternalStorageDirectory().getPath(), str_date+".dat");
                if(config.exists())
                {
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(config));
                        // Only the first line of the file is read.
                        String str= br.readLine();
                        if(str!=null) {
                            // The line must be exactly 32 characters, one per input; input n reads
                            // the character at index n-1, so input 1 reads the first character and
                            // input 32 the last, which keeps valid input numbers within 1 to 32.
                            if (str.length() == 32 && str.substring(inputnumber-1, inputnumber).equals("1")&&inputico!=null) {
                                // A "1" marks the input as alerted in EPSOcontainer and switches
                                // its icon to the on drawable for this redraw.
                                EPSOcontainer.SetInputValue(inputnumber, "AL");
                                Log.e("###############dupa", String.valueOf(inputnumber));
                              seticon(inputico,"on",views);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Colour is applied on every update, falling back to transparent with white text when
            // no colour is stored.
            setcolor(inputcol, views);




            // Explicit intent to this provider with no action, which is exactly what onReceive's
            // null-action branch treats as a tap.
            Intent intent = new Intent(context, inputwidgetlarge.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget id is used as the request code because PendingIntents differing only in
            // extras would otherwise be merged, leaving every instance with one id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
            views.setOnClickPendingIntent(R.id.Widget, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
/**
 * True for null, blank, or the text "null" after trimming, so " null " counts as empty.
 */
private static boolean isEmptyString(String string) {
    if (string == null || string.trim().equals("null")
            || string.trim().length() <= 0)
        return true;
    return false;
}

    /**
     * Like onUpdate it ignores the passed ids and acts on every instance: icon off, input reported
     * off to iowidgetchange, title restored.
     */
    public void setoff(Context context, AppWidgetManager appWidgetManager,
                       int[] appWidgetIds) {

        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, inputwidgetlarge.class))) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inputwidgetlarge);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            final String savedinputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetId, null);
            final String inputico = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null);
            seticon(inputico,"off",views);
            iowidgetchange.inp(savedinputnumber, false);
            if(Utils.debug) Log.w("################### Input widget setoff: ",  String.valueOf(appWidgetId));
            final String item = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_text, item);
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            if(Utils.debug) Log.w("################### Input widget setoff/set label ", item);
        }
    }

    /**
     * Same reset as setoff, but only for widgets whose stored number equals inputnumber as a
     * string, so "5" does not match "05".
     */
    public void disbleinput(Context context, AppWidgetManager appWidgetManager,
                            String inputnumber){

        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, inputwidgetlarge.class))) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inputwidgetlarge);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            final String savedinputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetId, null);
            final String inputico = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null);

            if(savedinputnumber.equals(inputnumber)) {
                seticon(inputico, "off", views);
                iowidgetchange.inp(savedinputnumber, false);
                if (Utils.debug)
                    Log.w("################### Input widget setoff: ", String.valueOf(appWidgetId));
                final String item = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
                views.setTextViewText(R.id.appwidget_text, item);
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
                if (Utils.debug) Log.w("################### Input widget setoff/set label ", item);
            }
        }
    }





    /**
     * Taps arrive with a null action and are handled here; every other intent, including the
     * framework's update and delete broadcasts, goes to super, which dispatches to onUpdate,
     * onDeleted and onEnabled.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(Utils.debug) Log.w("################### input:", "onReceive");

        if(intent.getAction()==null){
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // A tap without the extra yields INVALID_APPWIDGET_ID, whose preference lookups return
            // null and fall through to the "100" case below.
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String str = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetId, null);
            // "100" is the marker for no configured input; the check at the tap branch then skips
            // all work, so nothing is pushed.
            if(Utils.isEmptyString(str)) str="100";
           String inputico = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null);
            String mono = prefs.getString(PREF_PREFIX_KEY_INPUTMONO + appWidgetId, null);
            // Only "false" and "true" lead anywhere below; any other stored value leaves the tap
            // without effect.
            if(Utils.isEmptyString(mono)) mono="false";
           final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inputwidgetlarge);
            // The views replace the widget's, so they carry title, colour and tap intent too.
            views.setTextViewText(R.id.appwidget_text, prefs.getString(PREF_PREFIX_KEY + appWidgetId, null));
            setcolor(prefs.getString(PREF_PREFIX_KEY_INPUTCOL + appWidgetId, null), views);
            views.setOnClickPendingIntent(R.id.Widget, PendingIntent.getBroadcast(context, appWidgetId,
                    new Intent(context, inputwidgetlarge.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
            // Both branches below push views, since these views built from scratch would otherwise
            // never reach the widget.
            if(!str.equals("100")) {

                if(mono.equals("false")) {
                    // The one-argument inp is read as the current state: true means the tap
                    // switches the input off, false means it switches it on.
                    if (iowidgetchange.inp(str)) {
                        seticon(inputico,"off",views);

                        // The beep request goes over LocalBroadcastManager only when
                        // AutoStartUp.apContext has been set; otherwise the toggle happens
                        // silently.
                        if (AutoStartUp.apContext != null) {
                            Intent intent1 = new Intent("autostartwidget");
                            intent1.putExtra("generic", "beep");
                            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent1);
                        }
                        // State is changed after the icon is chosen, and the views are pushed last
                        // so the widget shows the new state.
                        iowidgetchange.inp(str, false);
                        appWidgetManager.updateAppWidget(appWidgetId, views);

                    } else {
                        // Switching on records the state before the icon changes, the reverse
                        // order from the off branch, with the same end result.
                        iowidgetchange.inp(str, true);
                        seticon(inputico,"on",views);
                        if (AutoStartUp.apContext != null) {
                            Intent intent1 = new Intent("autostartwidget");
                            intent1.putExtra("generic", "beep");
                            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent1);
                        }
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                }




                    // Mono input acts as a push button: every tap gives one on pulse regardless of
                    // the current state, with the beep sent first.
                    if(mono.equals("true")){
                        if(Utils.debug) Log.w("################### Input widget mono ",  str);

                                if (AutoStartUp.apContext != null) {
                                    Intent intent1 = new Intent("autostartwidget");
                                    intent1.putExtra("generic", "beep");
                                    LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent1);
                                }

                                // Momentary input: switch on, wait briefly, switch off
                                iowidgetchange.inp(str, true);
                                seticon(inputico, "on", views);
                                // Pushed before the pause so the on icon is visible for the length
                                // of the pulse.
                                appWidgetManager.updateAppWidget(appWidgetId, views);

                                try {
                                    // Sleeps 200 ms inside onReceive, holding the receiving thread
                                    // for the duration of the pulse.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                    // An interrupt only shortens the pause; the input is still switched off below.
                    e.printStackTrace();
                }

                               // Ends the pulse and restores the off icon with a second update.
                               iowidgetchange.inp(str, false);
                                seticon(inputico, "off", views);
                                appWidgetManager.updateAppWidget(appWidgetId, views);

                            }


            }

        }
        }else
        {
            // Non-tap intents must reach the base class, or the lifecycle callbacks in this
            // provider would never run.
            super.onReceive(context, intent);
        }
    }

    /**
     * Runs when the first instance is placed; pushes a bare layout to all instances of the
     * provider, before any title, colour or icon is applied.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(
                new ComponentName(context, inputwidgetlarge.class),
                new RemoteViews(context.getPackageName(), R.layout.inputwidgetlarge)
        );
        if(Utils.debug) Log.w("################### input:", "onEnable");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each deleted id is handled independently; the title is removed whether or not an input
        // was configured.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            if(Utils.debug) Log.w("################### inputwidget delete", String.valueOf(appWidgetIds[i]));
            // When the user deletes the widget, delete the preference associated with it.
            inputwidgetlargeConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            // Read after the title is removed, so the input number is still available here.
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            final String savedinputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetIds[i], null);

            // Only a configured input is switched off and broadcast; the remaining per-widget keys
            // are removed in the same branch.
            if(!Utils.isEmptyString(savedinputnumber)) {
                // Reports the input as off through iowidgetchange.impuse before the broadcast goes
                // out.
                iowidgetchange.impuse(savedinputnumber, false);
                sendbroadcast(false,savedinputnumber);
                inputwidgetlargeConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
                inputwidgetlargeConfigureActivity.deleteInputIcoPref(context, appWidgetIds[i]);
                inputwidgetlargeConfigureActivity.deleteInputMonoPref(context, appWidgetIds[i]);
            }

        }
    }
    /**
     * Sends nothing when on is true; for false it sends a "getstat" broadcast carrying the input
     * as a three-digit number plus ";OF".
     */
    private void sendbroadcast(boolean on,String inputnumber)
    {
        if(!on) {
           // Broadcast numbering is the stored input plus one, so stored "4" becomes "5".
           String inputnum=Integer.toString(Integer.parseInt(inputnumber)+1);
            // Two padding steps bring a one-digit number to three digits: "5" becomes "005" and
            // the message "005;OF", while "99" plus one gives "100" unchanged.
            if(inputnum.length()<3) inputnum="0"+inputnum;
            if(inputnum.length()<3) inputnum="0"+inputnum;
            new BroadcastSender().SendBroadcast("getstat", inputnum + ";OF");
            if(Utils.debug) Log.w("################### inputwidget delete send broadcast", inputnum + ";OF");
        }

    }

    /**
     * Draws the title loaded through the configure activity for one widget, then runs a full
     * onUpdate pass over every instance so colour, icon and tap intent are applied too.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        String titlePrefix = inputwidgetlargeConfigureActivity.loadTitlePref(context, appWidgetId);
        if(Utils.debug) Log.w("################### updateAppWidget", String.valueOf(appWidgetId));
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inputwidgetlarge);
        // This first push carries only the title; the onUpdate pass below replaces it with views
        // built from the stored preferences.
        views.setTextViewText(R.id.appwidget_text, titlePrefix);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // onUpdate is an instance method, so a fresh provider object is created just to run it
        // from this static context.
        inputwidgetlarge appWidget = new inputwidgetlarge();
        new Intent(context, inputwidgetlarge.class);
        appWidget.onUpdate(context, AppWidgetManager.getInstance(context),
                appWidgetManager.getAppWidgetIds(new ComponentName(context, inputwidgetlarge.class)));

    }
/**
 * Maps colour index "0" to "8" to a background and a contrasting text colour; "4" gives #E84524
 * with white text, "1" gives white with black text.
 */
private void setcolor(String inputcol,RemoteViews views)
   {
       // A missing, blank or "null" colour falls back to index "0", transparent with white text.
       if(Utils.isEmptyString(inputcol)) inputcol = "0";
       // Separate if statements rather than else-if; at most one matches because the indices are
       // distinct, and an unknown index leaves the views untouched.
       if (inputcol.equals("0")) {
           views.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT);
           views.setTextColor(R.id.appwidget_text, Color.WHITE);
       }
       if (inputcol.equals("1")) {
           views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF"));
           views.setTextColor(R.id.appwidget_text, Color.BLACK);
       }
       if (inputcol.equals("2")) {
           views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C"));
           views.setTextColor(R.id.appwidget_text, Color.BLACK);
       }
       if (inputcol.equals("3")) {
           views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270"));
           views.setTextColor(R.id.appwidget_text, Color.BLACK);
       }
       if (inputcol.equals("4")) {
           views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524"));
           views.setTextColor(R.id.appwidget_text, Color.WHITE);
       }
       if (inputcol.equals("5")) {
           views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D"));
           views.setTextColor(R.id.appwidget_text, Color.BLACK);
       }
       if (inputcol.equals("6")) {
           views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3"));
           views.setTextColor(R.id.appwidget_text, Color.BLACK);
       }
       if (inputcol.equals("7")) {
           views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC"));
           views.setTextColor(R.id.appwidget_text, Color.BLACK);
       }
       if (inputcol.equals("8")) {
           views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73"));
           views.setTextColor(R.id.appwidget_text, Color.WHITE);
       }
   }


    /**
     * Icon index n picks drawable w(n+1), with the lb set for "on" and la for "off"; e.g. "3" with
     * "on" gives w4lb.
     */
    private void seticon(String ico,String inp,RemoteViews views)
    {
        // inp is compared as "on" or "off"; any other value sets no icon.
        if(inp.equals("on")){
            // ico must be non-null because equals is called on it; an index outside "0" to "15"
            // leaves the current icon unchanged.
            if (ico.equals("0")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1lb);
            }
            if (ico.equals("1")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2lb);
            }
            if (ico.equals("2")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3lb);
            }
            if (ico.equals("3")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4lb);
            }
            if (ico.equals("4")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5lb);
            }
            if (ico.equals("5")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6lb);
            }
            if (ico.equals("6")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7lb);
            }
            if (ico.equals("7")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8lb);
            }
            if (ico.equals("8")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9lb);
            }
            if (ico.equals("9")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10lb);
            }
            if (ico.equals("10")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11lb);
            }
            if (ico.equals("11")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12lb);
            }
            if (ico.equals("12")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13lb);
            }
            if (ico.equals("13")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14lb);
            }
            if (ico.equals("14")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15lb);
            }
            if (ico.equals("15")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16lb);
            }
        }
        // The off set mirrors the on set index for index, so switching state only swaps lb for la.
        if(inp.equals("off")) {
            if (ico.equals("0")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1la);
            }
            if (ico.equals("1")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2la);
            }
            if (ico.equals("2")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3la);
            }
            if (ico.equals("3")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4la);
            }
            if (ico.equals("4")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5la);
            }
            if (ico.equals("5")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6la);
            }
            if (ico.equals("6")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7la);
            }
            if (ico.equals("7")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8la);
            }
            if (ico.equals("8")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9la);
            }
            if (ico.equals("9")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10la);
            }
            if (ico.equals("10")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11la);
            }
            if (ico.equals("11")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12la);
            }
            if (ico.equals("12")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13la);
            }
            if (ico.equals("13")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14la);
            }
            if (ico.equals("14")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15la);
            }
            if (ico.equals("15")) {
                views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16la);
            }
        }
    }
}
