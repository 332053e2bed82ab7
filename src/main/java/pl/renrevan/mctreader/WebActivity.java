package pl.renrevan.mctreader;

import android.app.Activity;
import android.os.Bundle;

/**
 * Web screen, opened by AutoStartUp when /data/prfs/racsweb.dat exists.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }
}
