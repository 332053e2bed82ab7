package pl.renrevan.mctreader.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import pl.renrevan.mctreader.R;

/**
 * The configuration screen for the {@link outputwidget outputwidget} AppWidget: the large
 * widget's screen on its own layout, writing the same preferences file.
 */
public class outputwidgetConfigureActivity extends outputwidgetlargeConfigureActivity {

    @Override
    int configureLayout() {
        return R.layout.outputwidget_configure;
    }

    @Override
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        outputwidget.updateAppWidget(context, appWidgetManager, appWidgetId);
    }
}
