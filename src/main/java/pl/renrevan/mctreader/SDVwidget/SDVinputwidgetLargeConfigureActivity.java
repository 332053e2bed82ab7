package pl.renrevan.mctreader.SDVwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import pl.renrevan.mctreader.R;

/**
 * Configuration screen for the {@link SDVinputwidgetlarge} AppWidget: the small widget's screen on
 * its own layout, writing the same preferences file.
 */
public class SDVinputwidgetLargeConfigureActivity extends SDVinputwidgetConfigureActivity {

    @Override
    int configureLayout() {
        return R.layout.sdvinputwidget_large_configure;
    }

    @Override
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SDVinputwidgetlarge.updateAppWidget(context, appWidgetManager, appWidgetId);
    }
}
