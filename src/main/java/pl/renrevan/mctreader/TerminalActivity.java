/*
 * Launcher activity: it shows the terminal layout, publishes the application context in a static
 * field and starts the AutoStartUp service each time it is created.
 */
package pl.renrevan.mctreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import pl.renrevan.mctreader.Utils.Utils;

/**
 * The launcher: the console after whose start the AutoStartUp service runs.
 */
public class TerminalActivity extends Activity {

    /**
     * Null until the first onCreate. It holds the application context rather than the activity, so
     * keeping it does not keep a finished activity alive.
     */
    public static Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal);

        appContext = getApplicationContext();

        // startService runs on every onCreate, for example after a rotation; a service that is
        // already running only gets another start command.
        startService(new Intent(this, AutoStartUp.class));
    }

    public void terminalclose() {
        if (Utils.debug) {
            Log.w("################### terminal activity:", "terminalclose()");
        }
        finish();
    }
}
