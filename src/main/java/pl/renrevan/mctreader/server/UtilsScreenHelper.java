/*
 * Sets screen brightness by writing the system settings: it switches brightness to manual mode,
 * then stores a level clamped to 0..255.
 */
package pl.renrevan.mctreader.server;

import android.content.Context;
import android.provider.Settings;

/**
 * Screen brightness through the system settings (manual mode, 0..255).
 */
public class UtilsScreenHelper {

    public static final int DEF_BRIGHTNESS = 255;

    public static void setdefBrightness(Context context) {
        setBrightness(DEF_BRIGHTNESS, context);
    }

    public static void setBrightness(int value, Context context) {
        // A null context does nothing.
        if (context == null) return;
        // Manual mode goes first; in automatic mode the stored level would not set the screen.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Clamped, so 300 is stored as 255 and -5 as 0.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Math.max(0, Math.min(255, value)));
    }
}
