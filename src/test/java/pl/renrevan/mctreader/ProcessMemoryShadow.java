package pl.renrevan.mctreader;

import android.app.ActivityManager;
import android.os.Debug;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Test-side stand-in: a device answers getProcessMemoryInfo with one (here empty) record per pid, as
 * the crash report reads it; Robolectric's ActivityManager answers null.
 */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {

  @Implementation
  protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
    Debug.MemoryInfo[] info = new Debug.MemoryInfo[pids.length];
    for (int i = 0; i < pids.length; i++) info[i] = new Debug.MemoryInfo();
    return info;
  }
}
