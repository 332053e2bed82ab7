/*
 * Full-screen activity: it asks for the full-screen window flag and then shows the splash layout.
 */
package pl.renrevan.mctreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Full-screen start screen, opened by AutoStartUp when /data/prfs/fullscreen.dat exists.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is added before setContentView, so the layout is laid out without the status
        // bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
    }
}
