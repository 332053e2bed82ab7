package pl.renrevan.mctreader.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * SoundPool for the short terminal sounds: load(Context, resId, priority) is SoundPool's own,
 * play takes a sound id from load. With maxStreams 1 only the last sound played is heard.
 */
public class UtilsSoundPoolHelper extends SoundPool {

    public UtilsSoundPoolHelper(int maxStreams, Context context) {
        super(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }

    public void play(int soundId) {
        play(soundId, 0, 1f);
    }

    /**
     * loop is the number of repeats after the first play (0 = once), volume 0..1 for both channels.
     */
    public void play(int soundId, int loop, float volume) {
        play(soundId, volume, volume, 1, loop, 1f);
    }
}
