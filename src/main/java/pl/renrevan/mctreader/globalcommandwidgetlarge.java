/*
 * Drives an app widget that runs one stored command when tapped. onUpdate rebuilds every instance
 * from SharedPreferences entries keyed by a prefix plus the widget id (title, command id, icon
 * code, color code), and wires a click broadcast with no action back to this same class. onReceive
 * recognises that action-less broadcast and starts RunGlobalCommandService unless
 * BlockCommandSingleton reports work still running, then briefly swaps the icon to its pressed
 * variant. updateAppWidget is a static way to refresh without a provider instance, and onDeleted
 * removes stored entries through globalcommandlargeConfigureActivity.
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
 * Implementation of App Widget functionality.
 */
public class globalcommandwidgetlarge extends AppWidgetProvider {

    /**
     * Recreated at the start of every onReceive, so it is bound to the thread running that call;
     * it is used only to post the busy toast.
     */
    Handler handler;
    private static final String PREFS_NAME = "pl.renrevan.mctreader.globalcommandwidget";
    /**
     * Key for the widget title; every key in PREFS_NAME is a prefix followed by the widget id, so
     * widget 42's title lives under "appwidget_42" and its command id under
     * "appwidget_commandid42".
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_COMMANDID = "appwidget_commandid";
    private static final String PREF_PREFIX_KEY_COMMANDICO = "appwidget_comamndico";
    /**
     * Holds the color code that setcolor reads.
     */
    private static final String PREF_PREFIX_KEY_COMMANDCOL = "appwidget_commandcol";
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        ComponentName thisWidget = new ComponentName(context, globalcommandwidgetlarge.class);
        // The ids passed in are ignored and every instance of this provider is rebuilt, which is
        // why updateAppWidget can pass the full id list.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
            if (Utils.debug) Log.w("################### Globalcommand widget - ", "onUpdate");

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String commandID = prefs.getString(PREF_PREFIX_KEY_COMMANDID + widgetId, null);
            String commandIco = prefs.getString(PREF_PREFIX_KEY_COMMANDICO + widgetId, null);
            String commandCol = prefs.getString(PREF_PREFIX_KEY_COMMANDCOL + widgetId, null);

            // A fresh RemoteViews replaces the whole widget, so title, color, icon and click
            // target must all be set before the updateAppWidget call at the end of the loop.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.globalwidgetlarge);
            // Set the text
            String title = prefs.getString(PREF_PREFIX_KEY + widgetId, null);
            remoteViews.setTextViewText(R.id.appwidget_text, title);
            // A null icon code is skipped because seticon dereferences it; the layout's default
            // image then stays.
            if (commandIco != null) seticon(commandIco, "off", remoteViews);
            setcolor(commandCol, remoteViews);
            // Register an onClickListener
            Intent intent = new Intent(context, globalcommandwidgetlarge.class);

            // The explicit intent carries no action, which is how onReceive tells a tap apart from
            // system widget broadcasts; the widget id travels as an extra.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            // Using the widget id as the request code keeps each instance's PendingIntent
            // distinct, because intents differing only in extras would otherwise match and share
            // one; flags 0 reuse an existing match unchanged.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    widgetId, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.Widget, pendingIntent);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler = new Handler();
        if (Utils.debug) Log.w("################### galobal widget:", "onReceive");

        // Only the tap intent built in onUpdate arrives without an action; everything else,
        // including APPWIDGET_UPDATE, goes to the base class, which dispatches to onUpdate,
        // onDeleted and onEnabled.
        if ( intent.getAction() == null) {

            Bundle extras = intent.getExtras();
            if(extras!=null) {
                // If the extra is missing, the id falls back to INVALID_APPWIDGET_ID and the
                // preference lookups below return null.
                int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
                String commandID = prefs.getString(PREF_PREFIX_KEY_COMMANDID + widgetId, null);
                String commandIco = prefs.getString(PREF_PREFIX_KEY_COMMANDICO + widgetId, null);
                String widgetName = prefs.getString(PREF_PREFIX_KEY + widgetId, null);
                // The local broadcast is sent on every tap, whether or not the command starts, but
                // only while AutoStartUp.apContext is set.
                if (AutoStartUp.apContext != null) {
                    Intent myIntent = new Intent("autostartwidget");
                    myIntent.putExtra("generic", "beep");
                    LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(myIntent);
                }
                // When the previous run has not finished, no service is started and the tap only
                // shows the alert string.
                if (BlockCommandSingleton.isServiceFinishedWork()) {
                    Intent intenGlobalService = new Intent(context, RunGlobalCommandService.class);
                    intenGlobalService.putExtra("commandID", commandID);
                    intenGlobalService.putExtra("widgetName", widgetName);
                    context.startService(intenGlobalService);
                } else {
                    handler.post(new DisplayToast(context, context.getResources().getString(R.string.blockExecutingCommandAlert)));
                    BlockCommandSingleton.setServiceFinishedWork(false);
                }

                // This RemoteViews holds only the icon and is applied with
                // partiallyUpdateAppWidget, which merges into the current views so the title,
                // color and click target set by onUpdate survive.
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.globalwidgetlarge);
                // Shows the pressed (lb) drawable, then after the pause the normal (la) one,
                // giving a 200 ms flash.
                seticon(commandIco, "on", views);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                mgr.partiallyUpdateAppWidget(widgetId, views);
                try {
                    // The pause blocks the thread running onReceive for 200 ms and separates the
                    // two partial updates.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                seticon(commandIco, "off", views);
                mgr.partiallyUpdateAppWidget(widgetId, views);

            }

        } else
            super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, globalcommandwidgetlarge.class);

        // Runs when the first instance is added and pushes the bare layout to every instance of
        // the component, with no title, color or click target until onUpdate runs.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.globalwidgetlarge);
        widgetManager.updateAppWidget(widgetComponent, remoteViews);
        if (Utils.debug) Log.w("################### globalcommand:", "onEnable");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        for (int i=0; i<N; i++) {
            if (Utils.debug) Log.w("################### globalcommand delete", String.valueOf(appWidgetIds[i]));
            // Each deleted id first loses its title entry; the command id and icon entries are
            // removed only if a non-empty command id is still stored.
            globalcommandlargeConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);


            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            String commandID = prefs.getString(PREF_PREFIX_KEY_COMMANDID + appWidgetIds[i], null);
            if (!Utils.isEmptyString(commandID)) {
                globalcommandlargeConfigureActivity.deleteCommandIDPref(context, appWidgetIds[i]);
                globalcommandlargeConfigureActivity.deleteCommandIcoPref(context, appWidgetIds[i]);
                globalcommandlargeConfigureActivity.deleteTitlePref(context, appWidgetIds[i]);
            }

        }
    }

    /**
     * Refreshes one id in two steps: it first pushes a layout holding only the title loaded
     * through globalcommandlargeConfigureActivity, then runs onUpdate, which rebuilds every
     * instance of the widget (not just appWidgetId) with icon, color and click target.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        String titlePrefix = globalcommandlargeConfigureActivity.loadTitlePref(context, appWidgetId);

        if (Utils.debug) Log.w("################### globalcommand updateAppWidget", String.valueOf(appWidgetId));

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.globalwidgetlarge);
        remoteViews.setTextViewText(R.id.appwidget_text, titlePrefix);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        // onUpdate touches no instance field, so a throwaway instance is enough.
        globalcommandwidgetlarge widget = new globalcommandwidgetlarge();
        Intent onBtnclick = new Intent(context, globalcommandwidgetlarge.class);
        widget.onUpdate(context,
                AppWidgetManager.getInstance(context),
                appWidgetManager.getAppWidgetIds(new ComponentName(context, globalcommandwidgetlarge.class)));
    }

    /**
     * Maps a color code to the background of R.id.Widget and the text color. Null or empty counts
     * as "0", which gives a transparent background with white text. Codes "4" and "8" also use
     * white text, while "1" to "3" and "5" to "7" use black. Any other code changes nothing,
     * leaving the layout's defaults.
     */
    private void setcolor(String commandCol, RemoteViews remoteViews){
        if (Utils.isEmptyString(commandCol)) commandCol = "0";
        if (Utils.debug) Log.w("################### globalcommand widget color ", String.valueOf(commandCol));
        if (commandCol.equals("0")) {remoteViews.setInt(R.id.Widget, "setBackgroundColor", Color.TRANSPARENT); remoteViews.setTextColor(R.id.appwidget_text, Color.WHITE);}
        if (commandCol.equals("1")) {remoteViews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FFFFFF")); remoteViews.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (commandCol.equals("2")) {remoteViews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#FAB80C")); remoteViews.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (commandCol.equals("3")) {remoteViews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#EE7270")); remoteViews.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (commandCol.equals("4")) {remoteViews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#E84524")); remoteViews.setTextColor(R.id.appwidget_text, Color.WHITE);}
        if (commandCol.equals("5")) {remoteViews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#9CB61D")); remoteViews.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (commandCol.equals("6")) {remoteViews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#01A4B3")); remoteViews.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (commandCol.equals("7")) {remoteViews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#3ABAEC")); remoteViews.setTextColor(R.id.appwidget_text, Color.BLACK);}
        if (commandCol.equals("8")) {remoteViews.setInt(R.id.Widget, "setBackgroundColor", Color.parseColor("#004F73")); remoteViews.setTextColor(R.id.appwidget_text, Color.WHITE);}
    }

    /**
     * Picks the icon drawable from code and mode: codes "0" to "15" map to drawable number code+1,
     * with suffix lb for "on" and la for "off", so ("3","on") gives w4lb. Unknown codes or modes
     * set nothing; a null code with either mode throws NullPointerException, so callers must pass
     * a non-null code.
     */
    private void seticon(String commandIco, String mode, RemoteViews remoteViews){
        if (mode.equals("on")) {
            if (commandIco.equals("0")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w1lb);
            }

            if (commandIco.equals("1")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w2lb);
            }

            if (commandIco.equals("2")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w3lb);
            }

            if (commandIco.equals("3")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w4lb);
            }

            if (commandIco.equals("4")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w5lb);
            }

            if (commandIco.equals("5")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w6lb);
            }

            if (commandIco.equals("6")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w7lb);
            }

            if (commandIco.equals("7")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w8lb);
            }

            if (commandIco.equals("8")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w9lb);
            }

            if (commandIco.equals("9")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w10lb);
            }

            if (commandIco.equals("10")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w11lb);
            }

            if (commandIco.equals("11")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w12lb);
            }

            if (commandIco.equals("12")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w13lb);
            }

            if (commandIco.equals("13")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w14lb);
            }

            if (commandIco.equals("14")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w15lb);
            }

            if (commandIco.equals("15")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w16lb);
            }
        }
        if (mode.equals("off")) {
            if (commandIco.equals("0")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w1la);
            }

            if (commandIco.equals("1")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w2la);
            }

            if (commandIco.equals("2")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w3la);
            }

            if (commandIco.equals("3")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w4la);
            }

            if (commandIco.equals("4")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w5la);
            }

            if (commandIco.equals("5")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w6la);
            }

            if (commandIco.equals("6")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w7la);
            }

            if (commandIco.equals("7")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w8la);
            }

            if (commandIco.equals("8")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w9la);
            }

            if (commandIco.equals("9")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w10la);
            }

            if (commandIco.equals("10")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w11la);
            }

            if (commandIco.equals("11")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w12la);
            }

            if (commandIco.equals("12")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w13la);
            }

            if (commandIco.equals("13")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w14la);
            }

            if (commandIco.equals("14")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w15la);
            }

            if (commandIco.equals("15")) {
                remoteViews.setImageViewResource(R.id.WidgetIcon, R.drawable.w16la);
            }
        }

    }

}
