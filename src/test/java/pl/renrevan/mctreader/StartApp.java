package pl.renrevan.mctreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command, not a test (surefire's default name patterns leave it out):
 * {@code mvn -q test -Dtest=StartApp -Dstart.seconds=N}. Starts the launcher activity as the home
 * screen does, then plays the system's part for N seconds: creates the services and activities the
 * app starts, runs the main looper, prints what the screens, dialogs, toasts and notifications show,
 * and saves a screenshot of the top screen to target/start-screen.png. The tests use its steps too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TextToastShadow.class, ProcessMemoryShadow.class, StartApp.DeviceCamera.class})
public class StartApp {

  /** The device's camera service: while one screen or service holds the camera, it refuses another open. */
  @Implements(Camera.class)
  public static class DeviceCamera extends ShadowCamera {
    static Camera held;

    @Implementation
    protected static Camera open(int cameraId) {
      if (held != null && !shadowOf(held).isReleased()) throw new RuntimeException("Fail to connect to camera service");
      return held = ShadowCamera.open(cameraId);
    }
  }

  static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
  static final List<Activity> screens = new ArrayList<>();
  static final List<String> seen = new ArrayList<>();
  static final List<String> printed = new java.util.concurrent.CopyOnWriteArrayList<>();
  static final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
  private static int startId;
  private static final java.util.Set<Thread> threadsBefore = new java.util.HashSet<>();

  @Test
  public void start() throws Exception {
    int seconds = 10;
    try {
      seconds = Integer.parseInt(System.getProperty("start.seconds", "10"));
    } catch (NumberFormatException e) {
      // not given: 10 s
    }
    File log = new File("target/start-app.log");
    log.getParentFile().mkdirs();
    System.setErr(new java.io.PrintStream(new FileOutputStream(log), true));
    print("the app's own error output goes to " + log.getPath());
    launch();
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (System.currentTimeMillis() < end) step(200);
    Activity top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
    if (top != null) {
      print("top screen " + top.getClass().getSimpleName() + " shows: " + texts(top.getWindow().getDecorView()));
      File png = new File("target/start-screen.png");
      screenshot(top, png);
      print("screenshot of " + top.getClass().getSimpleName() + ": " + png.getPath());
    }
    end();
    print("services stopped, app threads ended");
  }

  /**
   * What the end of the process does to a run: the services are destroyed and the app's own
   * threads (timer, serial lines) stop, so that they do not run on into the next test.
   */
  @SuppressWarnings("removal")
  static void end() {
    for (ServiceController<? extends Service> service : services.values()) service.destroy();
    services.clear();
    Thread.setDefaultUncaughtExceptionHandler(null); // the process is gone: no crash report for its end
    try { // and so are its local receivers (the destroyed service's still listen in this JVM)
      java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
      local.setAccessible(true);
      local.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getClass().getName().startsWith("pl.renrevan.mctreader.") && !threadsBefore.contains(thread)) {
        try {
          thread.stop();
        } catch (UnsupportedOperationException e) {
          thread.interrupt();
        }
      }
    }
  }

  /** Resets what the previous run left and starts the app's launcher activity. */
  static Activity launch() {
    services.clear();
    screens.clear();
    threadsBefore.clear();
    threadsBefore.addAll(Thread.getAllStackTraces().keySet());
    seen.clear();
    printed.clear();
    crashes.clear();
    // as in a fresh process: the photo folder under this run's storage folder
    settings.fullphotodirectory = android.os.Environment.getExternalStorageDirectory().getPath() + settings.photodirectory;
    // the sound files are placeholders: let the media player stand-in know them as 0.2 s sounds
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    // the device's back camera (DeviceCamera); its preview frames come from frame()
    DeviceCamera.held = null;
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, back);
    pngAsStream();
    // Android's last handler: report the exception, then the process would end
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
      crashes.add(e);
      print("uncaught " + e + " in thread " + thread.getName() + " (Android ends the process here)");
    });
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    print("launch " + launcher.getComponent().getShortClassName());
    Activity activity = startActivity(launcher);
    step(0);
    return activity;
  }

  /** One turn of the system: start what the app asked for, run the main looper, report. */
  static void step(long millis) {
    Application app = RuntimeEnvironment.getApplication();
    do {
      // the recorder hands out the latest first: start them in the order the app asked
      List<Intent> asked = new ArrayList<>();
      for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) asked.add(0, i);
      for (Intent i : asked) startService(i);
      asked.clear();
      for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) asked.add(0, i);
      for (Intent i : asked) startActivity(i);
      frame();
      idle(0);
    } while (shadowOf(app).peekNextStartedService() != null || shadowOf(app).peekNextStartedActivity() != null);
    report();
    if (millis > 0) {
      idle(millis);
      try {
        Thread.sleep(millis);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private static long lastFrame;

  /**
   * Android's part: URL.getContent() of a PNG file gives its stream (the function-key icon scan
   * reads it); the desktop JVM would give an AWT image source. Set once per JVM.
   */
  static void pngAsStream() {
    try {
      URLConnection.setContentHandlerFactory(type -> !"image/png".equals(type) ? null : new ContentHandler() {
        @Override
        public Object getContent(URLConnection c) throws IOException {
          return c.getInputStream();
        }
      });
    } catch (Error alreadySet) {
    }
  }

  /**
   * The camera's part: while the service's camera previews, one plain red NV21 frame a second,
   * handed to its preview callback on the main looper as the device does (a one-shot callback
   * then is cleared).
   */
  static void frame() {
    ServiceController<? extends Service> service = services.get(AutoStartUp.class.getName());
    Camera camera = service == null ? null : ((AutoStartUp) service.get()).mServiceCamera;
    if (camera == null || !shadowOf(camera).isPreviewing() || System.currentTimeMillis() < lastFrame + 1000) return;
    lastFrame = System.currentTimeMillis();
    Camera.Size size = camera.getParameters().getPreviewSize();
    byte[] nv21 = new byte[size.width * size.height * 3 / 2];
    java.util.Arrays.fill(nv21, 0, size.width * size.height, (byte) 81); // brightness
    for (int i = size.width * size.height; i < nv21.length; i += 2) {
      nv21[i] = (byte) 240; // V
      nv21[i + 1] = (byte) 90; // U
    }
    new Handler(Looper.getMainLooper()).post(() -> {
      shadowOf(camera).invokePreviewCallback(nv21);
      camera.setPreviewCallback(null);
    });
  }

  /** Runs the main looper (for millis of its clock); an exception there is reported as a crash. */
  static void idle(long millis) {
    try {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    } catch (RuntimeException e) {
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), e);
    }
  }

  @SuppressWarnings("unchecked")
  static void startService(Intent intent) {
    String name = intent.getComponent().getClassName();
    ServiceController<? extends Service> controller = services.get(name);
    if (controller == null) {
      try {
        controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
      } catch (ClassNotFoundException e) {
        print("service " + name + ": not installed here");
        return;
      }
      services.put(name, controller);
      print("service " + intent.getComponent().getShortClassName() + " created");
      controller.create();
    }
    controller.withIntent(intent).startCommand(0, ++startId);
  }

  @SuppressWarnings("unchecked")
  static Activity startActivity(Intent intent) {
    String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
    Class<? extends Activity> type;
    try {
      type = (Class<? extends Activity>) Class.forName(name);
    } catch (ClassNotFoundException e) {
      print("screen " + name + ": not installed here");
      return null;
    }
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    screens.add(activity);
    print("screen " + type.getSimpleName() + " shows: " + texts(activity.getWindow().getDecorView()));
    return activity;
  }

  /** Prints each toast, dialog and notification once. */
  static void report() {
    Context app = RuntimeEnvironment.getApplication();
    for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
      once("toast: " + toastText(toast) + " #" + System.identityHashCode(toast));
    }
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog instanceof AlertDialog) {
        ShadowAlertDialog d = shadowOf((AlertDialog) dialog);
        once("dialog: " + d.getTitle() + " / " + d.getMessage() + " #" + System.identityHashCode(dialog));
      }
    }
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      once("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
          + n.extras.getCharSequence(Notification.EXTRA_TEXT)
          + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? ", ongoing" : "")
          + (n.contentIntent == null ? "" : ", tap starts " + (shadowOf(n.contentIntent).isService() ? "service " : "activity ")
              + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName()) + " #" + System.identityHashCode(n));
    }
  }

  /** The text a toast shows (the stand-in keeps it only in a private field), or the texts of its own view. */
  static String toastText(Toast toast) {
    try {
      java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
      text.setAccessible(true);
      Object shown = text.get(shadowOf(toast));
      return shown == null && toast.getView() != null ? texts(toast.getView()).trim() : String.valueOf(shown);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void once(String line) {
    if (!seen.contains(line)) {
      seen.add(line);
      print(line.substring(0, line.lastIndexOf(" #")));
    }
  }

  /** The texts a view shows (a view not in a window, such as a toast's, shows all of them). */
  static String texts(View view) {
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      return (view.isShown() || !view.isAttachedToWindow()) && text.length() > 0 ? "[" + text + "] " : "";
    }
    StringBuilder all = new StringBuilder();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        all.append(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return all.toString();
  }

  /** Draws the screen and, over it, the dialogs showing, into a PNG file. */
  static void screenshot(Activity activity, File png) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing()) {
        View d = dialog.getWindow().getDecorView();
        if (d.getWidth() == 0) {
          d.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
          d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
        d.draw(canvas);
        canvas.restore();
      }
    }
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  static void print(String line) {
    printed.add(line);
    System.out.println("[start] " + line);
  }
}
