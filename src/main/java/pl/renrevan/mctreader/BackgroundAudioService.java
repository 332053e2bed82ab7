/*
 * Plays one short sound, chosen by the static EPSOcontainer.soundplay at the moment the service is
 * started, and stops the service when playback ends. onStartCommand maps the name to a raw
 * resource, onCompletion calls stopSelf, and onDestroy releases the player.
 */
package pl.renrevan.mctreader;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the sound named in EPSOcontainer.soundplay once, then stops.
 */
public class BackgroundAudioService extends Service implements MediaPlayer.OnCompletionListener {

    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int sound;
        switch (EPSOcontainer.soundplay) {
            case "beep": sound = R.raw.beep_1x_50ms; break;
            case "deny": sound = R.raw.beep_2x_750ms_deny; break;
            case "error": sound = R.raw.beep_2x_2s_error; break;
            case "continue": sound = R.raw.beep_2x_50ms_continue; break;
            case "restart": sound = R.raw.beep_5x_50ms_restart; break;
            // An unknown name plays nothing and leaves any current player as it is.
            default: return START_NOT_STICKY;
        }
        // A new start cuts off a sound that is still playing: the old player is released before
        // the next one is made.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, sound);
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // is played.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
    }
}
