/*
 * A foreground service that keeps the screen on. Each start acquires a bright-screen wake lock
 * that also wakes the display, and posts notification 1 to run in the foreground. It returns
 * START_STICKY so the system restarts it after a kill. onDestroy releases the lock in the field if
 * it is still held.
 */
package pl.renrevan.mctreader;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

public class ScreenService extends Service {

    private PowerManager.WakeLock wakeLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyApp:ScreenWakeLock");

        wakeLock.acquire();

        startForeground(1, buildNotification());

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("My App is running")
                .setContentText("Keeping screen on")
                .setPriority(NotificationCompat.PRIORITY_LOW);

        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported
        return null;
    }
}
