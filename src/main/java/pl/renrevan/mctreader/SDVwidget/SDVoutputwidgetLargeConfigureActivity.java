package pl.renrevan.mctreader.SDVwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Configuration screen for the {@link SDVoutputwidgetlarge} AppWidget: the small widget's screen
 * and layout, writing the same preferences file.
 */
public class SDVoutputwidgetLargeConfigureActivity extends SDVoutputwidgetConfigureActivity {

    @Override
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SDVoutputwidgetlarge.updateAppWidget(context, appWidgetManager, appWidgetId);
    }
}
