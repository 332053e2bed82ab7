/*
 * Plots one logged object's readings over the last day, week or month. The object number and an
 * icon number arrive as intent extras. drawchart opens one file per day in DATA_LOG, named like
 * the files DataLogger.AddData appends to, and parses each "yyyyMMdd_HHmm;value" line. Every
 * button only changes a field and calls drawchart again, which rebuilds the points, min, max and
 * axes from scratch.
 */
package pl.renrevan.mctreader;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;
import pl.renrevan.mctreader.Utils.UtilsStringHelper;

public class ChartLineActivity extends AppCompatActivity {

    private float mTempMin = Float.MAX_VALUE;
    private float mTempMax = -Float.MAX_VALUE;
    /**
     * Holds the last value parsed, which is shown as the third figure of chartminmax.
     */
    private float mTempCurrent;
    boolean isCubic = true;
    boolean hasPoints = false;
    int envtype=0;
    int mcurrentrange = 0; //0 - Day; 1 -Week; 2 Month
    Button mResetButton;
    Button mbuttonday;Button mbuttonweek;Button mbuttonmonth;
    Button mbuttonPoints;
    /**
     * 83 stays only when no extras arrive; with extras but no "object" key, getInt gives 0.
     */
    int objectnr=83;
    int iconr = 0;
    private File mLogFolder = new File(Environment.getExternalStorageDirectory().getPath()+"/DATA_LOG");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            objectnr = extras.getInt("object");
        }
        if (extras != null) {
            iconr = extras.getInt("iconr");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        // Selects the Y axis name in drawchart: 1 is temperature, 2 humidity and 3 pressure; any
        // other value gives no name.
        envtype = iconr;
        mbuttonday = (Button) findViewById(R.id.buttonday);
        mbuttonweek = (Button) findViewById(R.id.buttonweek);
        mbuttonmonth = (Button) findViewById(R.id.buttonmonth);
        mbuttonPoints = (Button) findViewById(R.id.buttonPoints);
        mResetButton = (Button) findViewById(R.id.buttonReset);
        // Every button redraws the chart, and new chart data sets the view back to the whole range.
        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mbuttonday) mcurrentrange = 0;
                if (v == mbuttonweek) mcurrentrange = 1;
                if (v == mbuttonmonth) mcurrentrange = 2;
                if (v == mbuttonPoints) hasPoints = !hasPoints;
                drawchart();
            }
        };
        for (Button b : new Button[]{mbuttonday, mbuttonweek, mbuttonmonth, mbuttonPoints, mResetButton}) {
            b.setOnClickListener(buttons);
        }
        drawchart();
    }

    /**
     * Reads the object's files of the range, the oldest day first, and plots value against hours
     * since the first day's midnight.
     */
    private void drawchart() {
        // Range index 0, 1 or 2 gives 1, 7 or 31 days. The calendar starts days − 1 back, so
        // today's file is read last.
        int days = new int[]{1, 7, 31}[mcurrentrange];
        mTempMin = Float.MAX_VALUE;
        mTempMax = -Float.MAX_VALUE;
        List<PointValue> values = new ArrayList<>();
        List<AxisValue> daylabels = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1 - days);
        for (int d = 0; d < days; d++, cal.add(Calendar.DATE, 1)) {
            daylabels.add(new AxisValue(d * 24).setLabel(new SimpleDateFormat("dd.MM").format(cal.getTime())));
            String plik = UtilsStringHelper.StringLeftTrim(String.valueOf(objectnr), 3) + "_"
                    + new SimpleDateFormat("yyyyMMdd").format(cal.getTime()) + ".txt";
            try (BufferedReader in = new BufferedReader(new FileReader(new File(mLogFolder, plik)))) {
                for (String line; (line = in.readLine()) != null; ) {
                    // yyyyMMdd_HHmm;value ("---" for a node that stopped reporting: no reading)
                    try {
                        // Characters 0–12 hold the stamp and 13 the semicolon. A value that does
                        // not parse, such as "---", skips the line.
                        mTempCurrent = Float.parseFloat(line.substring(14));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    mTempMin = Math.min(mTempMin, mTempCurrent);
                    mTempMax = Math.max(mTempMax, mTempCurrent);
                    // X is d·24 + hour + minute/60, so a week-view line stamped 1430 on the last
                    // day (d = 6) lands at 144 + 14 + 0.5 = 158.5.
                    values.add(new PointValue(d * 24 + Integer.parseInt(line.substring(9, 11))
                            + Integer.parseInt(line.substring(11, 13)) / 60F, mTempCurrent));
                }
            } catch (IOException e) {
                // no file for this day
            }
        }
        TextView info = (TextView) findViewById(R.id.textView);
        info.setText(values.isEmpty() ? getString(R.string.envchartnodata)
                : getString(R.string.chartminmax, mTempMin, mTempMax, mTempCurrent));
        LineChartData data = new LineChartData(Collections.singletonList(
                new Line(values).setColor(ChartUtils.COLOR_BLUE).setCubic(isCubic).setHasPoints(hasPoints)));
        // One day: the hours of the day; longer ranges: the dates.
        data.setAxisXBottom((days == 1 ? new Axis() : new Axis(daylabels)).setName(getString(R.string.ChartTime)));
        int[] names = {R.string.ChartTemperature, R.string.Charthumidity, R.string.ChartPressure};
        // Room for the widest label: a reading's whole part and the three decimals of a narrow range
        int room = values.isEmpty() ? 6 : Math.max(String.format("%.3f", mTempMin).length(), String.format("%.3f", mTempMax).length());
        data.setAxisYLeft(new Axis().setMaxLabelChars(room).setName(envtype >= 1 && envtype <= 3 ? getString(names[envtype - 1]) : null));
        ((LineChartView) findViewById(R.id.chart)).setLineChartData(data);
    }

    /**
     * Returns the current moment moved back one calendar day.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Math.random() stays below 1, so the result runs from Min to Max − 1; Min 5 and Max 8 give 5,
     * 6 or 7.
     */
    public static int random_int(int Min, int Max)
    {
        return (int) (Math.random()*(Max-Min))+Min;
    }
}
