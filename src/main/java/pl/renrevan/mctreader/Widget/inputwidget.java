/*
 * Home-screen widget provider in which each instance shows one numbered input as an icon with a
 * title and background colour, all read from shared preferences keyed by widget id. onUpdate
 * redraws every instance, sets its input status to "NO" and, at 2:10 or 2:11, may switch the icon
 * on from a dated file on external storage. Taps come back as action-less broadcasts that
 * onReceive turns into a toggle or a 200 ms pulse through iowidgetchange, and then it redraws that
 * instance. setoff and disbleinput switch off all or matching instances, and onDeleted clears an
 * instance's settings and broadcasts an off message. setcolor and seticon map stored codes to a
 * background and an icon drawable.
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

public class inputwidget extends AppWidgetProvider {

    String input="";
    public static String WIDGET_BUTTON = "pl.renrevan.mctreader.WIDGET_BUTTON";
    boolean on;

    /**
     * Every per-widget setting lives in this preferences file under a prefix plus the widget id,
     * e.g. input number for widget 17 is "appwidget_inputnumber17"; the bare "appwidget_" key
     * holds the title, and it cannot collide with the others because the id digits follow
     * directly.
     */
    private static final String PREFS_NAME
            = "pl.renrevan.mctreader.Widget.inputwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_INPUTNUMBER = "appwidget_inputnumber"; //przedrostek wejścia
    private static final String PREF_PREFIX_KEY_INPUTICO = "appwidget_inputico"; //przedrostek wyboru ikony
    private static final String PREF_PREFIX_KEY_INPUTCOL = "appwidget_inputcol"; //przedrostek wyboru koloru
    private static final String PREF_PREFIX_KEY_INPUTMONO = "appwidget_inputmono"; //przedrostek trybu monostabilnego
    private static final String SYNC_CLICKED    = "automaticWidgetSyncButtonClick";
    private static final String ACTION_CLICK = "ACTION_CLICK";


    /**
     * Ignores the passed appWidgetIds and re-queries every instance of this provider, so one call
     * redraws all of them, each from its own stored settings.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        ComponentName thisWidget = new ComponentName(context,inputwidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : allWidgetIds) {
            if (Utils.debug) Log.w("################### Input widget - ", "onUpdate");
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String inputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER  + appWidgetId, null);
            // ustawienie statusu "NO" dla wejścia obsługiwanego przez widżet
            if (!isEmptyString(inputnumber)) {
                // The input number is stored as a string; it is parsed only after isEmptyString
                // has ruled out null, blank and the literal "null".
                int in=Integer.parseInt(inputnumber);
                try {
                    // Each update resets the input's status to "NO"; any exception from the
                    // container is printed and the redraw continues.
                    EPSOcontainer.SetInputStatus(in, "NO");
                }catch (Exception ex) {ex.printStackTrace();}
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inputwidget);
            String titlePrefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            // The title may be null if none was stored, in which case the text view gets null.
            views.setTextViewText(R.id.appwidget_text, titlePrefix);

            String inputimg = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null); // jaka ikonka
            String color = prefs.getString(PREF_PREFIX_KEY_INPUTCOL  + appWidgetId, null);
            // Each redraw starts from the "off" icon; it is switched to "on" only by the scheduled
            // file check below, and is skipped when no icon code was stored, since seticon needs a
            // non-null code.
            if (inputimg != null)  seticon(inputimg,"off",views);
            Calendar now = Calendar.getInstance();
            //o godzinie 2 (zegar 24-godzinny) w 10. lub 11. minucie wczytuje plik harmonogramu z bieżącą datą
            if (now.get(Calendar.HOUR_OF_DAY) == 2&&(now.get(Calendar.MINUTE)==10||now.get(Calendar.MINUTE)==11)  ) {
                // The file name is today's date in yyyyMMdd form plus a fixed suffix and ".dat",
                // resolved in the external storage root; a missing file leaves the icon off.
                if (!isEmptyString(inputnumber)) {
                    int in=Integer.parseInt(inputnumber);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String currentDateandTime = sdf.format(new Date());
                    String fileName = currentDateandTime+"_0209"+".dat";
                    File file = new File(Environment.getExternalStorageDirectory().getPath(), fileName );

                    if (file.exists()) {
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(file));
                            String inputValue = br.readLine();
                            // Only the first line is read and it must be exactly 32 characters,
                            // one per input: input n reads the character at index n-1, so input 5
                            // reads substring(4,5), the fifth character.
                            if ((inputValue != null) && (inputValue.length() == 32)) { // ma taka dlugość?
                                String value=inputValue.substring(in-1, in);
                                // Only a "1" marks the input and lights the icon; any other
                                // character keeps the off icon set above.
                                if (value.equals("1") && inputimg != null)  {
                                    EPSOcontainer.SetInputValue(in, "AL");
                                    Log.e("###############dupa", String.valueOf(in));
                                    seticon(inputimg, "on", views);
                                }
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Colour is applied after the icon, so background and text colour always come from the
            // stored colour code whatever the icon state.
            setcolor(color, views);
            // The intent has no action, which is how onReceive tells a tap apart from framework
            // broadcasts; the extra key "appWidgetId" is the same string as
            // AppWidgetManager.EXTRA_APPWIDGET_ID, which onReceive reads.
            Intent active= new Intent(context, inputwidget.class);
            active.putExtra("appWidgetId", appWidgetId);
            // Using the widget id as request code keeps one distinct PendingIntent per instance;
            // intents differing only in extras would otherwise match, and every instance would
            // share one id extra.
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, active, 0);
            views.setOnClickPendingIntent(R.id.Widget, actionPendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Treats null, whitespace-only and the text "null" (after trimming) as empty, so a stored
     * "null" string counts as no setting.
     */
    private static boolean isEmptyString(String text) {
        return (text == null || text.trim().equals("null") || text.trim().length() <= 0);
    }


    /**
     * Switches every instance to its "off" icon, clears its input through iowidgetchange and
     * re-applies its title; the passed appWidgetIds are ignored in favour of all instances.
     */
    public void setoff(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context,inputwidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : allWidgetIds) {

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.inputwidget);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

            String inputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER  + appWidgetId, null);
            String inputimg = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null); // jaka ikonka
            // Any exception from seticon, e.g. when no icon code is stored and it is null, is
            // swallowed so the input is still cleared and the title still pushed.
            try {
                seticon(inputimg,"off",views);
            }catch (Exception ex) {

            }
            iowidgetchange.inp(inputnumber, false);
            if (Utils.debug) Log.w("################### Input widget setoff: ", String.valueOf(appWidgetId));
            String titlePrefix =
                    prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
            views.setTextViewText(R.id.appwidget_text, titlePrefix);
            // The views hold only icon and title, so this push replaces the instance's layout
            // without its colour or tap intent.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);

            if (Utils.debug) Log.w("################### Input widget setoff/set label ", titlePrefix);
        }
    }

    /**
     * Like setoff but limited to instances whose stored input number equals in as a string, so "5"
     * matches only "5", not "05"; other instances are left untouched.
     */
    public void  disbleinput(Context context, AppWidgetManager appWidgetManager,String in) {
        ComponentName thisWidget = new ComponentName(context,inputwidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : allWidgetIds) {

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.inputwidget);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

            String inputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER  + appWidgetId, null);
            String inputimg = prefs.getString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, null); // jaka ikonka
            if (inputnumber != null && inputnumber.equals(in) ) {
                seticon(inputimg, "off", views);
                iowidgetchange.inp(inputnumber, false);
                if (Utils.debug)
                    Log.w("################### Input widget setoff: ", String.valueOf(appWidgetId));
                String titlePrefix =
                        prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
                views.setTextViewText(R.id.appwidget_text, titlePrefix);
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);

                if (Utils.debug)
                    Log.w("################### Input widget setoff/set label ", titlePrefix);
            }

        }
    }


    /**
     * Handles taps from the PendingIntents built in onUpdate; the stored mono flag picks between
     * toggling ("false") and a short pulse ("true").
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utils.debug) Log.w("################### input:", "onReceive");
        // Only tap intents arrive without an action; framework broadcasts such as updates and
        // deletions carry one and go to super, which dispatches them to onUpdate, onDeleted or
        // onEnabled.
        if (intent.getAction() == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Without the id extra, INVALID_APPWIDGET_ID is used and every preference lookup
                // returns null.
                int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

                String inputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER  + mAppWidgetId, null);
                String inputimg = prefs.getString(PREF_PREFIX_KEY_INPUTICO  + mAppWidgetId, null); // jaka ikonka
                String mono = prefs.getString(PREF_PREFIX_KEY_INPUTMONO + mAppWidgetId, null);
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inputwidget);
                // The views replace the widget's, so they carry title, colour and tap intent too.
                views.setTextViewText(R.id.appwidget_text, prefs.getString(PREF_PREFIX_KEY + mAppWidgetId, null));
                setcolor(prefs.getString(PREF_PREFIX_KEY_INPUTCOL + mAppWidgetId, null), views);
                views.setOnClickPendingIntent(R.id.Widget, PendingIntent.getBroadcast(context, mAppWidgetId,
                        new Intent(context, inputwidget.class).putExtra("appWidgetId", mAppWidgetId), 0));
                // With mono null or any other value neither branch runs, so a tap changes nothing
                // and the widget is not redrawn.
                if ("false".equals(mono)) {
                    // The current state is read from iowidgetchange and inverted: if it reports
                    // true the input is set false with the off icon, otherwise it is set true with
                    // the on icon.
                    if (iowidgetchange.inp(inputnumber)) {
                        seticon(inputimg, "off", views);
                        // The beep goes through a local broadcast on AutoStartUp's context, so it
                        // is sent only when that context is set; the toggle itself goes ahead
                        // either way.
                        if (AutoStartUp.apContext != null) {
                            Intent genericEvent = new Intent("autostartwidget");
                            genericEvent.putExtra("generic", "beep");
                            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(genericEvent);
                        }

                        iowidgetchange.inp(inputnumber, false);
                        AppWidgetManager.getInstance(context).updateAppWidget(mAppWidgetId, views);
                    } else {
                        iowidgetchange.inp(inputnumber, true);
                        seticon(inputimg, "on", views);
                        if (AutoStartUp.apContext != null) {
                            Intent genericEvent = new Intent("autostartwidget");
                            genericEvent.putExtra("generic", "beep");
                            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(genericEvent);
                        }
                        AppWidgetManager.getInstance(context).updateAppWidget(mAppWidgetId, views);
                    }
                }
                // tryb monostabilny: włączenie na 200 ms
                if ("true".equals(mono)) {
                    if (Utils.debug) Log.w("################### Input widget mono ", inputnumber);
                    if (AutoStartUp.apContext != null) {
                        Intent genericEvent = new Intent("autostartwidget");
                        genericEvent.putExtra("generic", "beep");
                        LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(genericEvent);
                    }
                    iowidgetchange.inp(inputnumber, true);
                    seticon(inputimg, "on", views);
                    AppWidgetManager.getInstance(context).updateAppWidget(mAppWidgetId, views);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    iowidgetchange.inp(inputnumber, false);
                    seticon(inputimg, "off", views);
                    AppWidgetManager.getInstance(context).updateAppWidget(mAppWidgetId, views);
                }
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Pushes a bare layout to all instances when the first one is added; titles, colours and tap
     * intents come only from later updates.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inputwidget);
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, inputwidget.class), views);
        if (Utils.debug) Log.w("################### input:", "onEnable");
    }

    /**
     * The title preference is removed for every deleted id, but the input, icon and mono settings
     * are removed and the off message sent only when an input number was stored.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            if (Utils.debug) Log.w("################### inputwidget delete", String.valueOf(appWidgetIds[i]));
            inputwidgetConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

            String inputnumber = prefs.getString(PREF_PREFIX_KEY_INPUTNUMBER  + appWidgetIds[i], null);
            if (!Utils.isEmptyString(inputnumber)) {
                iowidgetchange.impuse(inputnumber, false);
                sendbroadcast(false, inputnumber);
                inputwidgetConfigureActivity.deleteInputNumberPref(context, appWidgetIds[i]);
                inputwidgetConfigureActivity.deleteInputIcoPref(context, appWidgetIds[i]);
                inputwidgetConfigureActivity.deleteInputMonoPref(context, appWidgetIds[i]);
            }
        }
    }

    /**
     * Only stat false sends anything: the input number plus one is left-padded with zeros to three
     * digits and sent as "NNN;OF", e.g. "4" gives "005;OF" and "12" gives "013;OF"; three or more
     * digits pass unchanged.
     */
    private void sendbroadcast(boolean stat, String input) {
        if (!stat) {
            String numer = Integer.toString(Integer.parseInt(input) + 1);
            // Two padding passes are needed because a one-digit number needs two zeros to reach
            // three characters.
            if (numer.length() < 3) {
                numer = "0" + numer;
            }
            if (numer.length() < 3) {
                numer = "0" + numer;
            }
            new BroadcastSender().SendBroadcast("getstat", numer + ";OF");
            if (Utils.debug) Log.w("################### inputwidget delete send broadcast", numer + ";OF");
        }
    }

    /**
     * Sets the stored title on one instance, then runs a fresh provider's onUpdate over every
     * instance so icon, colour and tap intent are rebuilt too.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        String titlePrefix = inputwidgetConfigureActivity.loadTitlePref(context, appWidgetId);
        if (Utils.debug) Log.w("################### updateAppWidget", String.valueOf(appWidgetId));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inputwidget);
        views.setTextViewText(R.id.appwidget_text, titlePrefix);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        inputwidget provider = new inputwidget();
        // update all
        Intent update= new Intent(context, inputwidget.class);
        provider.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetManager.getAppWidgetIds( new ComponentName(context, inputwidget.class) ));
    }

    /**
     * Null, blank or "null" codes fall back to "0", which gives a transparent background with
     * white text; codes "1" to "8" set their own background and text colour, and any other code
     * leaves both as the layout defines them.
     */
    private void setcolor(String color, RemoteViews views) {

        if (Utils.isEmptyString(color)) color="0";
        if (color.equals("0")) { views.setInt(R.id.Widget, "setBackgroundColor",Color.TRANSPARENT); views.setTextColor(R.id.appwidget_text,Color.WHITE);}
        if (color.equals("1")) { views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF")); views.setTextColor(R.id.appwidget_text,Color.BLACK);}
        if (color.equals("2")) { views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C")); views.setTextColor(R.id.appwidget_text,Color.BLACK);}
        if (color.equals("3")) { views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270")); views.setTextColor(R.id.appwidget_text,Color.BLACK);}
        if (color.equals("4")) { views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524")); views.setTextColor(R.id.appwidget_text,Color.WHITE);}
        if (color.equals("5")) { views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D")); views.setTextColor(R.id.appwidget_text,Color.BLACK);}
        if (color.equals("6")) { views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3")); views.setTextColor(R.id.appwidget_text,Color.BLACK);}
        if (color.equals("7")) { views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC")); views.setTextColor(R.id.appwidget_text,Color.BLACK);}
        if (color.equals("8")) { views.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73")); views.setTextColor(R.id.appwidget_text,Color.WHITE);}

    }

    /**
     * Icon codes "0" to "15" map to drawables numbered one higher, e.g. code "3" uses w4b when on
     * and w4a when off; ico must be non-null, and an unknown code or a stat other than "on" or
     * "off" leaves the icon unchanged.
     */
    private void seticon(String ico, String stat, RemoteViews views) {
        if  (stat.equals("on"))  {
            if (ico.equals("0")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w1b);
            if (ico.equals("1")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w2b);
            if (ico.equals("2")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w3b);
            if (ico.equals("3")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w4b);
            if (ico.equals("4")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w5b);
            if (ico.equals("5")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w6b);
            if (ico.equals("6")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w7b);
            if (ico.equals("7")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w8b);
            if (ico.equals("8")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w9b);
            if (ico.equals("9")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w10b);
            if (ico.equals("10")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11b);
            if (ico.equals("11")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12b);
            if (ico.equals("12")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13b);
            if (ico.equals("13")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14b);
            if (ico.equals("14")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15b);
            if (ico.equals("15")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16b);
        }
        if  (stat.equals("off"))  {
            if (ico.equals("0")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w1a);
            if (ico.equals("1")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w2a);
            if (ico.equals("2")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w3a);
            if (ico.equals("3")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w4a);
            if (ico.equals("4")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w5a);
            if (ico.equals("5")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w6a);
            if (ico.equals("6")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w7a);
            if (ico.equals("7")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w8a);
            if (ico.equals("8")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w9a);
            if (ico.equals("9")) views.setImageViewResource(R.id.WidgetIcon,  R.drawable.w10a);
            if (ico.equals("10")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w11a);
            if (ico.equals("11")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w12a);
            if (ico.equals("12")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w13a);
            if (ico.equals("13")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w14a);
            if (ico.equals("14")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w15a);
            if (ico.equals("15")) views.setImageViewResource(R.id.WidgetIcon, R.drawable.w16a);
        }

    }


}
