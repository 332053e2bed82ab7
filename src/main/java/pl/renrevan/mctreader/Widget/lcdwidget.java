/*
 * Redraws every placed instance of this provider with a text from EPSOcontainer on every onUpdate.
 * The layout() and text() hooks pick the layout and the text, and lcdwidget78 overrides both.
 * Other code can call set to push a new text.
 */
package pl.renrevan.mctreader.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;

/**
 * App widget provider that shows the text held in EPSOcontainer.lcd3text.
 */
public class lcdwidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        set(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Redraws every instance of this provider with the current lcd3text (lcdwidget78: lcd4text).
     */
    public void set(Context context, AppWidgetManager appWidgetManager,
                    int[] appWidgetIds) {
        // Ignores the ids passed in. It asks for all ids registered for getClass(), so a call on
        // lcdwidget78 redraws only lcdwidget78 widgets.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                getClass()));
        for (int widgetId : ids) {
            // A fresh RemoteViews per widget, each with only this text set.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    layout());
            remoteViews.setTextViewText(R.id.appwidget_text, text());
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

    }

    int layout() {
        return R.layout.lcdwidget;
    }

    String text() {
        return EPSOcontainer.lcd3text;
    }
}
