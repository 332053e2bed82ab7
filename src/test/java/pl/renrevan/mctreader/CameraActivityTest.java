/*
 * Drives CameraActivity and QRCode under Robolectric and checks what the code sends out: the
 * LauncherCamera broadcasts, the broadcast to the controller, the local "autostartwidget"
 * broadcasts and EPSOcontainer.cdival. The PreviewFrame shadow makes TextureView.getBitmap return
 * a bitmap the test sets, so each onSurfaceTextureUpdated call decodes the frame the test chose.
 * setUp and tearDown change static settings that the code under test reads, so every test starts
 * from the same values.
 */
package pl.renrevan.mctreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pl.renrevan.mctreader.Utils.Utils;

/** The QR camera: launcher camera OFF/ON, preview, a frame with a QR code to the controller. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.PreviewFrame.class)
public class CameraActivityTest {

    /** The preview's current frame, which the GPU would copy out of the TextureView. */
    @Implements(TextureView.class)
    public static class PreviewFrame extends ShadowView {
        /**
         * Static and shared by every TextureView. tearDown does not clear it, so it keeps the last
         * frame set.
         */
        static Bitmap frame;

        @Implementation
        protected Bitmap getBitmap() {
            return frame;
        }
    }

    private Application app;
    /**
     * Collects the "generic" extra of each local broadcast in arrival order; the first test
     * expects "beep" and then "cdi".
     */
    private final List<String> local = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            local.add(intent.getStringExtra("generic"));
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AutoStartUp.apContext = app; // what the running service holds
        settings.UDPactive = true;   // the code goes to the controller as a broadcast
        // An empty start lets the blank-frame check tell a dropped frame from one that was read.
        EPSOcontainer.cdival = "";
        new File(Environment.getExternalStorageDirectory(), "LOG").mkdirs(); // the service's log folder
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("autostartwidget"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        settings.UDPactive = false;
        // Puts back the key under which the second test expects plain, unencrypted codes to be
        // accepted.
        settings.qrkey = "FFFFFFFFFFFFFFFF";
        Utils.AddClass = false;
    }

    private static Bitmap qrFrame(String text) throws Exception {
        // The matrix is drawn row by row into opaque black or white pixels at index y*width+x. For
        // a 320-wide matrix, module (5,2) lands at 2*320+5 = 645.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        return Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private List<String> launcherCamera() {
        List<String> got = new ArrayList<>();
        // The shadow keeps every broadcast since setup, so this list grows through a test: "[OFF]"
        // after setup, then "[OFF, ON]" after closing.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("pl.renrevan.Broad0".equals(i.getAction())) got.add(i.getStringExtra("LauncherCamera"));
        return got;
    }

    private List<String> controllerGot() {
        List<String> got = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("pl.renrevan.RACS4NET.Broad1".equals(i.getAction())) got.add(i.getStringExtra("getsv"));
        return got;
    }

    @Test
    public void previewFrameWithQrCodeReachesTheController() throws Exception {
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity a = c.get();
        assertEquals("[OFF]", launcherCamera().toString());

        TextureView view = a.findViewById(R.id.camera_view);
        SurfaceTexture surface = new SurfaceTexture(0);
        // Calling the listener directly plays the part of the system providing the surface. The
        // activity then starts a preview 640 pixels wide on the private mCamera, which the test
        // reads by reflection.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 480);
        Field f = CameraActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(a);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(640, camera.getParameters().getPreviewSize().width);

        PreviewFrame.frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888); // nothing to read
        view.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
        assertEquals("", EPSOcontainer.cdival);

        PreviewFrame.frame = qrFrame("4000/8120/0000123456");
        view.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
        // Runs the queued main-looper work so that posted broadcasts are delivered before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The read text gets a "NO:" prefix and a "/N" suffix. The controller receives it under
        // "getsv", prefixed with "067;".
        assertEquals("NO:4000/8120/0000123456/N", EPSOcontainer.cdival);
        assertEquals("[067;NO:4000/8120/0000123456/N]", controllerGot().toString());
        assertEquals("[beep, cdi]", local.toString());

        // the same code still in view next frame is a repeat
        view.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
        // The same frame a second time changes only the suffix, from /N to /R.
        assertEquals("NO:4000/8120/0000123456/R", EPSOcontainer.cdival);

        a.findViewById(R.id.close_button).performClick();
        assertTrue(a.isFinishing());
        // Destroying the surface after the close releases the camera and sends the final ON.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("[OFF, ON]", launcherCamera().toString());
    }

    private static String encrypt(String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A 16-character key gives 16 UTF-8 bytes, which is an AES-128 key. The cipher uses ECB
        // with PKCS5 padding, and Base64.DEFAULT output adds a line break.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(c.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
    }

    @Test
    public void qrKeyAndClassPrefixRules() throws Exception {
        settings.qrkey = "0123456789ABCDEF";
        // When settings.qrkey equals the encryption key, onRead decrypts the text and stores it
        // with the same NO: and /N framing.
        new QRCode().onRead(encrypt("0123456789ABCDEF", "4000/8120/777777"));
        assertEquals("NO:4000/8120/777777/N", EPSOcontainer.cdival);
        new QRCode().onRead(encrypt("FEDCBA9876543210", "4000/8120/888888")); // wrong key: dropped
        new QRCode().onRead("4000/8120/999999");                               // not encrypted: dropped
        assertEquals("NO:4000/8120/777777/N", EPSOcontainer.cdival);

        settings.qrkey = "FFFFFFFFFFFFFFFF";
        // AddClass makes onRead put "4000/8120/" in front of codes that lack it, as the next three
        // reads show.
        Utils.AddClass = true;
        new QRCode().onRead("123456");              // prefixed: long enough
        assertEquals("NO:4000/8120/123456/N", EPSOcontainer.cdival);
        new QRCode().onRead("4000/8120/5555");      // prefix only once
        assertEquals("NO:4000/8120/5555/N", EPSOcontainer.cdival);
        new QRCode().onRead("");                    // nothing read: the prefix alone is no code
        assertEquals("NO:4000/8120/5555/N", EPSOcontainer.cdival);

        Utils.AddClass = false;
        new QRCode().onRead("4000/8120");           // nine characters: dropped
        new QRCode().onRead("12345678901");         // no class: the controller's intake refuses it
        // Neither of the two reads above replaced the last accepted value.
        assertEquals("NO:4000/8120/5555/N", EPSOcontainer.cdival);
    }
}
