package pl.renrevan.mctreader.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;

/**
 * App widget provider that shows the text held in EPSOcontainer.lcd4text.
 */
public class lcdwidget78 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        set(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Redraws every lcdwidget78 instance with the current lcd4text.
     */
    public void set(Context context, AppWidgetManager appWidgetManager,
                    int[] appWidgetIds) {
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                lcdwidget78.class));
        for (int widgetId : ids) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.lcdwidget78);
            remoteViews.setTextViewText(R.id.appwidget_text, EPSOcontainer.lcd4text);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

    }
}
