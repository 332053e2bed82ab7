package pl.renrevan.mctreader;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class ChartLineActivity extends AppCompatActivity {

    /**
     * Min and max start at opposite sentinels so the first reading replaces both.
     */
    private float mTempMin = 999.0F;
    private float mTempMax = -999.0F;
    private float mTempCurrent;
    boolean isCubic = true;
    boolean hasPoints = false;
    int envtype=0;
    int mcurrentrange = 0; //0 - Day; 1 -Week; 2 Month
    Button mResetButton;
    Button mbuttonday;Button mbuttonweek;Button mbuttonmonth;
    Button mbuttonPoints;
    int objectnr=83;
    int iconr = 0;
    private File mLogFolder = new File(Environment.getExternalStorageDirectory().getPath()+"/DATA_LOG");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. If extras exist but lack a key, getInt returns 0,
        // replacing the default 83.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            objectnr = extras.getInt("object");
        }
        if (extras != null) {
            iconr = extras.getInt("iconr");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
    }

    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * The upper bound is exclusive: random_int(0, 10) yields 0..9, and Min equal to Max always
     * gives Min.
     */
    public static int random_int(int Min, int Max)
    {
        return (int) (Math.random()*(Max-Min))+Min;
    }
}
