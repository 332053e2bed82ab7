/*
 * Drives home-screen widgets that each stand for one numbered SDV output and switch it on or off.
 * Every instance reads its title, output number, icon code and colour code from one
 * SharedPreferences file, keyed by widget id. A tap arrives in onReceive as a broadcast with no
 * action. It flips the output's value in EPSOcontainer between 0 and 1, redraws that widget's icon
 * and sends a local "beep" broadcast. Framework broadcasts go through super.onReceive to onUpdate,
 * onEnabled and onDeleted, while set and setoff let other code redraw instances from outside.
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

/**
 * Only static final fields are declared, so an instance holds no state of its own; a fresh
 * instance, as updateAppWidget creates, behaves the same as the one the framework uses.
 */
public class SDVoutputwidgetlarge extends AppWidgetProvider {
    /**
     * One preferences file holds the settings of every widget instance; each key is a prefix with
     * the widget id appended as text.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVoutputwidget";
    /**
     * Key prefix for the widget's title, so widget 7's title is stored under "appwidget_7".
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * The output number is kept as a zero-based decimal string under this prefix plus the id, for
     * example "appwidget_outputnumber7"; the icon and colour prefixes below hold the code strings
     * that seticon and setcolor read.
     */
    private static final String PREF_PREFIX_KEY_OUTPUTNUMBER = "appwidget_outputnumber";
    private static final String PREF_PREFIX_KEY_OUTPUTICO = "appwidget_outputico";
    private static final String PREF_PREFIX_KEY_OUTPUTCOL = "appwidget_outputcol";



    /**
     * Rebuilds every instance the manager knows for this provider, not just the ids passed in, so
     * any update redraws all of them from their stored preferences.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Perform this loop procedure for each Widget that belongs to this provider
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVoutputwidgetlarge.class))) {

            if (Utils.debug) {
                Log.w("################### Input widget - ","onUpdate");
            }
            String outputnumber; String outputico=null; String outputcol=null;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

            // Read the outputNumber from SharedPreferences
            outputnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);
            if (!Utils.isEmptyString(outputnumber)) {
                Integer.parseInt(outputnumber);
            }

            // Now you have to create RemoteViews. RemoteViews allows you to use your custom XML in Widget.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidgetlarge);

            // Read title from Shared Prefs and set in TextView
            String txt = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_text, txt);


            // Ico i kolor z preferencji
            outputico = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId, null);
            outputcol = prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + appWidgetId, null);
            // The icon is drawn only in its "off" form here, whatever the output's current value
            // in EPSOcontainer; a null icon code skips the call because seticon dereferences it.
            if (outputico!=null) seticon (outputico,"off", views);

            // Called even when no colour is stored, because setcolor itself turns null or empty
            // into code "0".
            setcolor (outputcol, views);

            Intent intent = new Intent(context, SDVoutputwidgetlarge.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget id doubles as the request code; PendingIntent matching ignores extras, so
            // with a shared code every widget would get back the first PendingIntent and its
            // widget id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

            // A tap anywhere on the root view sends the broadcast that onReceive handles as a
            // toggle.
            views.setOnClickPendingIntent(R.id.Widget, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

        }
    }

    /**
     * Redraws every instance in its "off" state with its label, colour and tap action, without
     * reading or changing any output value in EPSOcontainer.
     */
    public void setoff(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVoutputwidgetlarge.class))){
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidgetlarge);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String outputnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);
            String outputico = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId, null);
            try {
                // If no icon code is stored, seticon throws a NullPointerException on the null
                // code; the empty catch swallows it and the icon stays as the layout defines it.
                seticon (outputico,"off", views);
            } catch (Exception e) {

            }

            if (Utils.debug) {
                Log.w("################### Input widget setoff: ", String.valueOf(appWidgetId));
            }

            //Label
            String txt = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_text, txt);
            setcolor(prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + appWidgetId, null), views);
            // The tap has to be set again because updateAppWidget replaces the whole view with
            // these RemoteViews.
            views.setOnClickPendingIntent(R.id.Widget, tap(context, appWidgetId));

            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            if (Utils.debug) {
                Log.w("################### Input widget setoff/set label ",txt);
            }
        }
    }


     /**
      * Redraws only the instances whose stored output number equals outNumber, showing "on" or
      * "off" from the value EPSOcontainer currently holds; instances bound to other outputs are
      * left as they are.
      */
     public void set(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String outNumber){
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVoutputwidgetlarge.class))) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidgetlarge);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

            String outputnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);

            String outputico = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId, null);

            // This compares strings, so outNumber must be written exactly as stored: "5" matches
            // but "05" does not.
            if (outputnumber != null && outputnumber.equals(outNumber)) {
                    // For example, a stored value of 0 shows the "la" icon, and any other value,
                    // such as 1 or 3, shows the "lb" one.
                    if (EPSOcontainer.GetSDVOutputValue(Integer.parseInt(outputnumber)) == 0) {
                        this.seticon(outputico,"off", views);
                    } else {
                        this.seticon(outputico, "on", views);
                    }
                //Label
                String txt = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
                views.setTextViewText(R.id.appwidget_text, txt);
                setcolor(prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + appWidgetId, null), views);
                views.setOnClickPendingIntent(R.id.Widget, tap(context, appWidgetId));

                 AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);

            }

        }

    }

    /**
     * Taps are told apart from framework broadcasts by their missing action, since tap() and
     * onUpdate build an explicit Intent to this class with only the widget id as an extra.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int appWidgetId;
        if (Utils.debug) {
            Log.w("################### input:","onReceive");
        }
        String action = intent.getAction();
        // Framework broadcasts such as update, enable and delete carry an action and fall through
        // to super.onReceive, which dispatches them to the overridden callbacks.
        if (action == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing id falls back to INVALID_APPWIDGET_ID; the null check on the output
                // number below is what stops the work when nothing is stored under that id.
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
                String outputnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);
                String outputico = prefs.getString(PREF_PREFIX_KEY_OUTPUTICO + appWidgetId, null);
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidgetlarge);
                // Label, colour and tap are set before the toggle because updateAppWidget replaces
                // the whole view, and all of them must be present in it.
                if (outputnumber!=null) {
                    views.setTextViewText(R.id.appwidget_text, prefs.getString(PREF_PREFIX_KEY + appWidgetId, null));
                    setcolor(prefs.getString(PREF_PREFIX_KEY_OUTPUTCOL + appWidgetId, null), views);
                    views.setOnClickPendingIntent(R.id.Widget, tap(context, appWidgetId));

                    // Any positive value counts as on and is switched to 0, while 0 or a negative
                    // value is switched to 1; for example, 3 becomes 0 with the "off" icon, and 0
                    // becomes 1 with the "on" icon.
                    if (EPSOcontainer.GetSDVOutputValue(Integer.parseInt(outputnumber))>0 ){
                        this.seticon(outputico, "off", views);
                        // The beep broadcast is sent only while AutoStartUp.apContext is set,
                        // because LocalBroadcastManager needs a Context to get its instance.
                        if (AutoStartUp.apContext!=null) {
                            // wysylamy broadcast do AP
                            Intent intentAP = new Intent ("autostartwidget");
                            intentAP.putExtra("generic", "beep");
                            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intentAP);
                        }
                        EPSOcontainer.SetSDVOutputValue(Integer.parseInt(outputnumber),0); //ustawia wrtosc
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        // Only the tapped widget is redrawn here; other instances bound to the
                        // same output keep their old icon until set or onUpdate runs.
                        appWidgetManager.updateAppWidget(appWidgetId, views);

                    } else {
                        // This branch writes the value before choosing the icon, while the one
                        // above does it the other way round; the widget looks the same either way
                        // because updateAppWidget runs last.
                        EPSOcontainer.SetSDVOutputValue(Integer.parseInt(outputnumber),1); //ustawia wrtosc;
                        this.seticon(outputico, "on", views); //ustawia ikone;
                        if (AutoStartUp.apContext!=null){
                            // wysylamy broadcast do AP
                            Intent intentAP = new Intent ("autostartwidget");
                            intentAP.putExtra("generic", "beep");
                            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intentAP);
                        }
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(appWidgetId, views);

                    }
                }


            }
        } else {
            // Without this call the provider's onUpdate, onEnabled and onDeleted would never run.
            super.onReceive(context, intent);
        }
    }


    /**
     * Called when the first instance of this provider is placed.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName theWidget = new ComponentName(context, SDVoutputwidgetlarge.class);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidgetlarge);
        // The ComponentName overload pushes the bare layout to every instance of this provider at
        // once, with no title, icon or tap yet.
        appWidgetManager.updateAppWidget(theWidget, views);
        if (Utils.debug) {
            Log.w("################### input:","onEnable");
        }
    }

    /**
     * Unlike onUpdate, this walks only the ids being removed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            if (Utils.debug) {
                Log.w("################### inputwidget delete", String.valueOf(appWidgetId));
            }
            SDVoutputwidgetLargeConfigureActivity.deleteTitlePref(context, appWidgetId);

            // BROADCAST
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            // The output number is read here before deleteInputNumberPref runs further down, since
            // the broadcast needs it.
            String outputnumber = prefs.getString(PREF_PREFIX_KEY_OUTPUTNUMBER + appWidgetId, null);
            if (!Utils.isEmptyString(outputnumber)) {
                // An "OF" message is sent only when a number is stored; a widget that was never
                // bound to an output sends nothing.
                this.sendbroadcast(false, outputnumber);
                SDVoutputwidgetLargeConfigureActivity.deleteInputNumberPref(context, appWidgetId);
                SDVoutputwidgetLargeConfigureActivity.deleteInputIcoPref(context, appWidgetId);
            }
        }
    }

    /**
     * Only a false value sends anything; true returns without acting.
     */
    private void sendbroadcast(boolean value, String outputnumber) {
        if (!value) {
            // The stored number is zero-based and the message uses one-based numbers, so "4" is
            // sent as output 5; a non-numeric string makes parseInt throw NumberFormatException.
            String BroadcastNumber =  Integer.toString((Integer.parseInt(outputnumber) + 1)); // +1 to numeracja od 1 A nie od 0

            // Two padding steps give three digits for results up to 999: 5 becomes "005", 42
            // becomes "042", 100 stays "100", and 1000 keeps its four digits.
            if(BroadcastNumber.length()<3) {
                BroadcastNumber = "0" + BroadcastNumber;
            }
            if(BroadcastNumber.length()<3) {
                BroadcastNumber = "0" + BroadcastNumber;
            }
            // For stored output "4" the payload is "005;OF", sent with the "getstat" tag.
            new BroadcastSender().SendBroadcast("getstat", BroadcastNumber+";OF"); //nadajemy mu wiadomosc
            if (Utils.debug) {
                Log.w("################### sdvoutputwidgetlearge delete send broadcast", BroadcastNumber+";OF");
            }
        }
    }

    /**
     * Pushes a view holding only the title for one widget, then reruns onUpdate so that every
     * instance is rebuilt with its icon, colour and tap.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        String widgetText = SDVoutputwidgetLargeConfigureActivity.loadTitlePref(context, appWidgetId);
        if (Utils.debug) {
            Log.w("################### updateAppWidget",String.valueOf(appWidgetId));
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sdvoutputwidgetlarge);
        views.setTextViewText(R.id.appwidget_text, widgetText);

        // This first update shows the title at once; the onUpdate call below overwrites it with
        // the full view.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        SDVoutputwidgetlarge widget = new SDVoutputwidgetlarge();
        Intent intent = new Intent(context, SDVoutputwidgetlarge.class);
        // Whatever id array is passed, onUpdate itself loops over all of this provider's
        // instances.
        widget.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds(new ComponentName(context, SDVoutputwidgetlarge.class)));

    }

    /**
     * A null or empty colour falls back to "0": a transparent background with white text. Codes
     * outside "0" to "8" change nothing and leave the layout defaults.
     */
    private void setcolor (String outputcol, RemoteViews views){
        if (Utils.isEmptyString(outputcol)) {outputcol="0";}
        if (outputcol.equals("0")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT);
            views.setTextColor(R.id.appwidget_text,Color.WHITE);
        }
        if (outputcol.equals("1")) {
            // Codes 1, 2, 3, 5, 6 and 7 pair their background with black text, and codes 4 and 8
            // with white text.
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (outputcol.equals("2")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C"));
            views.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (outputcol.equals("3")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270"));
            views.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (outputcol.equals("4")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524"));
            views.setTextColor(R.id.appwidget_text,Color.WHITE);
        }
        if (outputcol.equals("5")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D"));
            views.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (outputcol.equals("6")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3"));
            views.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (outputcol.equals("7")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC"));
            views.setTextColor(R.id.appwidget_text,Color.BLACK);
        }
        if (outputcol.equals("8")) {
            views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73"));
            views.setTextColor(R.id.appwidget_text,Color.WHITE);
        }
    }

    /**
     * Picks the drawable for icon code n as the "w(n+1)" resource, using the "lb" set for "on" and
     * the "la" set for "off"; a code outside "0" to "15", or any other value string, leaves the
     * icon unchanged, and a null code throws NullPointerException.
     */
    private void seticon(String outputico, String value, RemoteViews views) {
        if (value.equals("on")){
            // For example, code "3" with "on" selects w4lb, and with "off" selects w4la.
            if (outputico.equals("0")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1lb);
            if (outputico.equals("1")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2lb);
            if (outputico.equals("2")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3lb);
            if (outputico.equals("3")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4lb);
            if (outputico.equals("4")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5lb);
            if (outputico.equals("5")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6lb);
            if (outputico.equals("6")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7lb);
            if (outputico.equals("7")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8lb);
            if (outputico.equals("8")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9lb);
            if (outputico.equals("9")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10lb);
            if (outputico.equals("10")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11lb);
            if (outputico.equals("11")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12lb);
            if (outputico.equals("12")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13lb);
            if (outputico.equals("13")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14lb);
            if (outputico.equals("14")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15lb);
            if (outputico.equals("15")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16lb);
        }

        // This is a separate if rather than an else, so a value other than "on" or "off" matches
        // neither block.
        if (value.equals("off")){
            if (outputico.equals("0")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w1la);
            if (outputico.equals("1")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w2la);
            if (outputico.equals("2")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w3la);
            if (outputico.equals("3")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w4la);
            if (outputico.equals("4")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w5la);
            if (outputico.equals("5")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w6la);
            if (outputico.equals("6")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w7la);
            if (outputico.equals("7")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w8la);
            if (outputico.equals("8")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w9la);
            if (outputico.equals("9")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w10la);
            if (outputico.equals("10")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11la);
            if (outputico.equals("11")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12la);
            if (outputico.equals("12")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13la);
            if (outputico.equals("13")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14la);
            if (outputico.equals("14")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15la);
            if (outputico.equals("15")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16la);
        }
    }

    // The tap that onUpdate gives the widget: a broadcast to this provider with the widget's id.
    private PendingIntent tap(Context context, int appWidgetId) {
        Intent intent = new Intent(context, SDVoutputwidgetlarge.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Flags 0 return any existing PendingIntent with the same intent and request code
        // unchanged, which is safe here because the only extra, the widget id, equals the request
        // code.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
    }
}
