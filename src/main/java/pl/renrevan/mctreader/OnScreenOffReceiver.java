/*
 * On each screen-off broadcast, takes a full wake lock with ACQUIRE_CAUSES_WAKEUP, which turns the
 * screen back on, and releases it at once, so the device is woken but not held awake.
 */
package pl.renrevan.mctreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Kiosk mode: when the screen goes off it is turned on again at once.
 */
public class OnScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "OnScreenOffReceiver:wakeup");
            wakeLock.acquire();
            wakeLock.release();
        }
    }
}
