package pl.renrevan.mctreader.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import pl.renrevan.mctreader.R;

/**
 * The configuration screen for the {@link inputwidgetlarge inputwidgetlarge} AppWidget: the small
 * widget's screen on its own layout, writing the same preferences file.
 */
public class inputwidgetlargeConfigureActivity extends inputwidgetConfigureActivity {

	@Override
	int configureLayout() {
		return R.layout.inputwidgetlarge_configure;
	}

	@Override
	void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		inputwidgetlarge.updateAppWidget(context, appWidgetManager, appWidgetId);
	}
}
